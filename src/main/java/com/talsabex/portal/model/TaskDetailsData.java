/*
 * Models a response whose body holds one entry with fields named CONTENT, BEGIN_DATE, END_DATE,
 * NEXT_DATE, REMIND_AHEAD, REMIND_TIME, CTYPE and CID. The outer class adds only the body to
 * JsonData. The nested BodyBean keeps its values in private fields behind plain accessors. Dates
 * and times stay strings, so nothing here parses or checks their format.
 */
package com.talsabex.portal.model;

public class TaskDetailsData extends JsonData {

    /**
     * Null until set or filled from data, so callers of getBody must handle null.
     */
    private BodyBean body;

    public BodyBean getBody() {
        return body;
    }

    public void setBody(BodyBean body) {
        this.body = body;
    }

    /**
     * Static nested class, so it can be created without an enclosing TaskDetailsData instance.
     */
    public static class BodyBean {

        private String CID;
        private String CONTENT;
        private String BEGIN_DATE;
        private String END_DATE;
        private String NEXT_DATE;
        /**
         * A primitive int defaults to 0 when never set, while the String fields default to null.
         * An absent value and an explicit 0 therefore look the same.
         */
        private int REMIND_AHEAD;
        private String REMIND_TIME;
        private String CTYPE;

        public String getNEXT_DATE() {
            return NEXT_DATE;
        }

        public void setNEXT_DATE(String NEXT_DATE) {
            this.NEXT_DATE = NEXT_DATE;
        }

        public String getCID() {
            return CID;
        }

        public void setCID(String CID) {
            this.CID = CID;
        }

        public String getCONTENT() {
            return CONTENT;
        }

        public void setCONTENT(String CONTENT) {
            this.CONTENT = CONTENT;
        }

        public String getBEGIN_DATE() {
            return BEGIN_DATE;
        }

        public void setBEGIN_DATE(String BEGIN_DATE) {
            this.BEGIN_DATE = BEGIN_DATE;
        }

        public String getEND_DATE() {
            return END_DATE;
        }

        public void setEND_DATE(String END_DATE) {
            this.END_DATE = END_DATE;
        }

        public int getREMIND_AHEAD() {
            return REMIND_AHEAD;
        }

        public void setREMIND_AHEAD(int REMIND_AHEAD) {
            this.REMIND_AHEAD = REMIND_AHEAD;
        }

        public String getREMIND_TIME() {
            return REMIND_TIME;
        }

        public void setREMIND_TIME(String REMIND_TIME) {
            this.REMIND_TIME = REMIND_TIME;
        }

        public String getCTYPE() {
            return CTYPE;
        }

        public void setCTYPE(String CTYPE) {
            this.CTYPE = CTYPE;
        }

    }
}
