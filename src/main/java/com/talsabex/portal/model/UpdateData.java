/*
 * Data model of the im.app.updatelog answer. It is a list of update entries, each with its log
 * text, its revision date and its version, all kept as strings.
 */
package com.talsabex.portal.model;

import java.util.List;

/**
 * Answer of im.app.updatelog.
 */
public class UpdateData extends JsonData {

    private BodyBean body;

    public BodyBean getBody() {
        return body;
    }

    public static class BodyBean {

        private List<ItemsBean> items;

        public List<ItemsBean> getItems() {
            return items;
        }

        public static class ItemsBean {

            private String uploadlog;
            private String revdate;
            /**
             * The version is the raw string. Dotted strings of this kind can be ordered with
             * MyUtils.versionCompare.
             */
            private String version;

            public String getUploadlog() {
                return uploadlog;
            }

            public String getRevdate() {
                return revdate;
            }

            public String getVersion() {
                return version;
            }
        }
    }
}
