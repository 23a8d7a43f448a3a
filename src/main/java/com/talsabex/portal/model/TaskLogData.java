/*
 * Data model of the tsk.his.list answer. The body's data is grouped by month, and each month holds
 * its own task log entries with an id, a worked date and the content. When this is read by Gson
 * with its default naming, the upper-case field names must match the JSON keys exactly.
 */
package com.talsabex.portal.model;

import java.util.List;

/**
 * Answer of tsk.his.list.
 */
public class TaskLogData extends JsonData {

    private BodyBean body;

    public BodyBean getBody() {
        return body;
    }

    public static class BodyBean {

        private List<DataBeanX> data;

        public List<DataBeanX> getData() {
            return data;
        }

        /**
         * One month of entries. This data list is separate from the outer BodyBean.data, which
         * holds the months themselves.
         */
        public static class DataBeanX {

            private String month;
            private List<DataBean> data;

            public String getMonth() {
                return month;
            }

            public List<DataBean> getData() {
                return data;
            }

            public static class DataBean {

                private String CID;
                /**
                 * The date is kept as the string sent and is not parsed.
                 */
                private String WORKED_DATE;
                private String CONTENT;

                public String getCID() {
                    return CID;
                }

                public String getWORKED_DATE() {
                    return WORKED_DATE;
                }

                public String getCONTENT() {
                    return CONTENT;
                }
            }
        }
    }
}
