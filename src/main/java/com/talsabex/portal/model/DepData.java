/*
 * Maps the ctc.list.select answer into two lists under body.data: org entries and person entries.
 * The field names match the upper-case JSON keys, because Gson binds keys to fields by name.
 */
package com.talsabex.portal.model;

import java.util.List;

/**
 * Answer of ctc.list.select.
 */
public class DepData extends JsonData {

    private BodyBean body;

    public BodyBean getBody() {
        return body;
    }

    public static class BodyBean {

        private DataBean data;

        public DataBean getData() {
            return data;
        }

        public static class DataBean {

            /**
             * Gson leaves either list null when the JSON omits its key, so readers must handle
             * null as well as empty.
             */
            private List<OrgBean> org;
            private List<PersonBean> person;

            public List<OrgBean> getOrg() {
                return org;
            }

            public List<PersonBean> getPerson() {
                return person;
            }

            public static class OrgBean {

                /**
                 * These names must stay equal to the JSON keys. Renaming a field would leave it
                 * null after parsing.
                 */
                private String CNAME;
                private String FLAG;
                private String ORGNO;
                private String CNO;
                private String PARENTNO;

                public String getCNAME() {
                    return CNAME;
                }

                public String getFLAG() {
                    return FLAG;
                }

                public String getORGNO() {
                    return ORGNO;
                }

                public String getCNO() {
                    return CNO;
                }

                public String getPARENTNO() {
                    return PARENTNO;
                }
            }

            public static class PersonBean {

                /**
                 * Same rule as the org fields: ID, AVATAR and CNAME are filled only under those
                 * exact key names.
                 */
                private String ID;
                private String AVATAR;
                private String CNAME;

                public String getID() {
                    return ID;
                }

                public String getAVATAR() {
                    return AVATAR;
                }

                public String getCNAME() {
                    return CNAME;
                }
            }
        }
    }
}
