/*
 * Maps the oauth.scope.list answer. body.scope lists each scope with its number, name and
 * mandotary flag, and body.clientapp gives the client app's name and icon.
 */
package com.talsabex.portal.model;

import java.util.List;

/**
 * Answer of oauth.scope.list.
 */
public class OauthListData extends JsonData {

    private BodyBean body;

    public BodyBean getBody() {
        return body;
    }

    public static class BodyBean {

        private List<ScopeBean> scope;
        private ClientappBean clientapp;

        public List<ScopeBean> getScope() {
            return scope;
        }

        public ClientappBean getClientapp() {
            return clientapp;
        }

        public static class ScopeBean {

            /**
             * Gson fills this from the key spelled mandotary, so the field name must stay as it
             * is. When the key is absent, the flag stays false.
             */
            private boolean mandotary;
            private String scopeno;
            private String scopename;

            public boolean isMandotary() {
                return mandotary;
            }

            public String getScopeno() {
                return scopeno;
            }

            public String getScopename() {
                return scopename;
            }
        }

        public static class ClientappBean {

            private String appname;
            private String icon;

            public String getAppname() {
                return appname;
            }

            public String getIcon() {
                return icon;
            }
        }
    }
}
