/*
 * Gson target for the app.list answer. body.items holds each app's display name, Android package
 * name and icon path.
 */
package com.talsabex.portal.model;

import java.util.List;

/**
 * Answer of app.list: the region's apps.
 */
public class AppListData extends JsonData {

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

            private String name;
            /**
             * MyFragment uses this to look up the app's launch intent.
             */
            private String packagename;
            /**
             * MyFragment appends this to the filesvc prefix when loading the icon.
             */
            private String icon;

            public String getName() {
                return name;
            }

            public String getPackagename() {
                return packagename;
            }

            public String getIcon() {
                return icon;
            }
        }
    }
}
