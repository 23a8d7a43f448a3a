/*
 * Data model of the ctc.search answer. The body holds a list of result groups. Each group has a
 * type, a name and the items found for it, and each item has an id, a name and an avatar. No
 * setters exist, so a field keeps null unless a reflective JSON parser fills it from a key of the
 * same name.
 */
package com.talsabex.portal.model;

import java.util.List;

/**
 * Answer of ctc.search.
 */
public class SearchData extends JsonData {

    private BodyBean body;

    public BodyBean getBody() {
        return body;
    }

    public static class BodyBean {

        /**
         * One entry per group of hits. This is null when the answer has no results key.
         */
        private List<ResultsBean> results;

        public List<ResultsBean> getResults() {
            return results;
        }

        public static class ResultsBean {

            private String restype;
            private String resname;
            /**
             * These are the hits of this group only. Each group carries its own list.
             */
            private List<ItemsBean> items;

            public String getRestype() {
                return restype;
            }

            public String getResname() {
                return resname;
            }

            public List<ItemsBean> getItems() {
                return items;
            }

            /**
             * A single hit. All three values are strings as sent, and avatar is not turned into a
             * Uri here.
             */
            public static class ItemsBean {

                private String id;
                private String name;
                private String avatar;

                public String getId() {
                    return id;
                }

                public String getName() {
                    return name;
                }

                public String getAvatar() {
                    return avatar;
                }
            }
        }
    }
}
