/*
 * Models a response whose body wraps a list of DataBean entries. Each entry carries most of
 * TaskDetailsData's body fields, lacks END_DATE, and adds OPNO and OPTIME. The outer class adds
 * only body to JsonData. A reader goes from getBody, to getData, to each entry's getters. No step
 * fills a default, so every level can be null.
 */
package com.talsabex.portal.model;

import java.util.List;

public class TaskListData extends JsonData {

    /**
     * Null until set or filled from data, so getBody can return null.
     */
    private BodyBean body;

    public BodyBean getBody() {
        return body;
    }

    public void setBody(BodyBean body) {
        this.body = body;
    }

    public static class BodyBean {
        /**
         * Has no initializer, unlike Datum's CHILDREN, so getData returns null until set. Check it
         * before iterating. An empty list and a missing list are different states.
         */
        private List<DataBean> data;

        public List<DataBean> getData() {
            return data;
        }

        public void setData(List<DataBean> data) {
            this.data = data;
        }

        /**
         * Static nested class, so it needs no enclosing BodyBean instance to be created.
         */
        public static class DataBean {

            private String CONTENT;
            private String NEXT_DATE;
            private String OPNO;
            private String BEGIN_DATE;
            /**
             * A primitive int defaults to 0, so a missing value reads as 0, not null.
             */
            private int REMIND_AHEAD;
            private String REMIND_TIME;
            private String CTYPE;
            private String CID;
            /**
             * Kept as a raw string with no parsing or ordering, so sorting entries by it compares
             * text, not times.
             */
            private String OPTIME;

            public String getOPTIME() {
                return OPTIME;
            }

            public void setOPTIME(String OPTIME) {
                this.OPTIME = OPTIME;
            }

            public String getREMIND_TIME() {
                return REMIND_TIME;
            }

            public void setREMIND_TIME(String REMIND_TIME) {
                this.REMIND_TIME = REMIND_TIME;
            }

            public String getCONTENT() {
                return CONTENT;
            }

            public void setCONTENT(String CONTENT) {
                this.CONTENT = CONTENT;
            }

            public String getNEXT_DATE() {
                return NEXT_DATE;
            }

            public void setNEXT_DATE(String NEXT_DATE) {
                this.NEXT_DATE = NEXT_DATE;
            }

            public String getOPNO() {
                return OPNO;
            }

            public void setOPNO(String OPNO) {
                this.OPNO = OPNO;
            }

            public int getREMIND_AHEAD() {
                return REMIND_AHEAD;
            }

            public void setREMIND_AHEAD(int REMIND_AHEAD) {
                this.REMIND_AHEAD = REMIND_AHEAD;
            }

            public String getBEGIN_DATE() {
                return BEGIN_DATE;
            }

            public void setBEGIN_DATE(String BEGIN_DATE) {
                this.BEGIN_DATE = BEGIN_DATE;
            }

            public String getCTYPE() {
                return CTYPE;
            }

            public void setCTYPE(String CTYPE) {
                this.CTYPE = CTYPE;
            }

            public String getCID() {
                return CID;
            }

            public void setCID(String CID) {
                this.CID = CID;
            }
        }
    }
}
