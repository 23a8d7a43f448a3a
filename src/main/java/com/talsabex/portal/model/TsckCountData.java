/*
 * Data model of the tsk.type.count answer. It is a list of task types, each with its count. cnt is
 * a primitive int, so a missing count reads as 0 rather than null.
 */
package com.talsabex.portal.model;

import java.util.List;

/**
 * Answer of tsk.type.count.
 */
public class TsckCountData extends JsonData {

    private BodyBean body;

    public BodyBean getBody() {
        return body;
    }

    public static class BodyBean {

        private List<DataBean> data;

        public List<DataBean> getData() {
            return data;
        }

        public static class DataBean {

            private String type;
            private int cnt;

            public String getType() {
                return type;
            }

            public int getCnt() {
                return cnt;
            }
        }
    }
}
