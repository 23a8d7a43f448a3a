/*
 * Maps the person.list answer. body.items gives each person's id, name and avatar, and is null
 * when the JSON has no items key.
 */
package com.talsabex.portal.model;

import java.util.List;

/**
 * Answer of person.list.
 */
public class PersonListData extends JsonData {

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
