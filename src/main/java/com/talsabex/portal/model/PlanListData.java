/*
 * Maps the tsk.plan.list answer as a two-level list. body.data holds groups, and each group has a
 * date string and its own data list of entries carrying CID, CONTENT and CTYPE.
 */
package com.talsabex.portal.model;

import java.util.List;

/**
 * Answer of tsk.plan.list.
 */
public class PlanListData extends JsonData {

    private BodyBean body;

    public BodyBean getBody() {
        return body;
    }

    public static class BodyBean {

        private List<DataBeanX> data;

        public List<DataBeanX> getData() {
            return data;
        }

        public static class DataBeanX {

            private String date;
            /**
             * Uses the same JSON key, data, as the outer list, but Gson types its elements as
             * DataBean rather than DataBeanX because of the field's declared type.
             */
            private List<DataBean> data;

            public String getDate() {
                return date;
            }

            public List<DataBean> getData() {
                return data;
            }

            public static class DataBean {

                private String CID;
                private String CONTENT;
                private String CTYPE;

                public String getCID() {
                    return CID;
                }

                public String getCONTENT() {
                    return CONTENT;
                }

                public String getCTYPE() {
                    return CTYPE;
                }
            }
        }
    }
}
