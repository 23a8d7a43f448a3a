/*
 * Data model of the region.list answer. Each region has a name, a sid, a service address and a
 * settings block. The settings block holds a city code, a file service, a home page and two
 * numeric sids. No setters exist, so the values only come from the parsed answer.
 */
package com.talsabex.portal.model;

import java.util.List;

/**
 * Answer of region.list.
 */
public class acquirePortData extends JsonData {

    private BodyBean body;

    public BodyBean getBody() {
        return body;
    }

    public static class BodyBean {

        private List<RegionlistBean> regionlist;

        public List<RegionlistBean> getRegionlist() {
            return regionlist;
        }

        public static class RegionlistBean {

            private String name;
            private String sid;
            /**
             * The region's base service address as sent. It is not checked or normalised here.
             */
            private String serviceurl;
            private SettingBean setting;

            public String getName() {
                return name;
            }

            public String getSid() {
                return sid;
            }

            public String getServiceurl() {
                return serviceurl;
            }

            public SettingBean getSetting() {
                return setting;
            }

            /**
             * Settings of one region. This is null when the region entry has no setting key, so
             * callers must check it before reading.
             */
            public static class SettingBean {

                private String citycode;
                private String filesvc;
                private String homepage;
                /**
                 * appstoresid and portalsid are ints. An absent key gives 0, which cannot be told
                 * apart from a real 0.
                 */
                private int appstoresid;
                private int portalsid;

                public String getCitycode() {
                    return citycode;
                }

                public String getFilesvc() {
                    return filesvc;
                }

                public String getHomepage() {
                    return homepage;
                }

                public int getAppstoresid() {
                    return appstoresid;
                }

                public int getPortalsid() {
                    return portalsid;
                }
            }
        }
    }
}
