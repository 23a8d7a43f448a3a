/*
 * Models a response whose body carries four strings named clientappid, resappid, userid and
 * authcode. The outer class adds only the body to JsonData. Every value is a nullable String with
 * plain accessors, and nothing here checks that they are present.
 */
package com.talsabex.portal.model;

public class UserauthData extends JsonData {

    /**
     * Null until set or filled from data, so getBody can return null.
     */
    private BodyBean body;

    public BodyBean getBody() {
        return body;
    }

    public void setBody(BodyBean body) {
        this.body = body;
    }

    /**
     * Static nested class, so it needs no enclosing UserauthData instance.
     */
    public static class BodyBean {

        private String clientappid;
        private String resappid;
        private String userid;
        private String authcode;

        public String getClientappid() {
            return clientappid;
        }

        public void setClientappid(String clientappid) {
            this.clientappid = clientappid;
        }

        public String getResappid() {
            return resappid;
        }

        public void setResappid(String resappid) {
            this.resappid = resappid;
        }

        public String getUserid() {
            return userid;
        }

        public void setUserid(String userid) {
            this.userid = userid;
        }

        public String getAuthcode() {
            return authcode;
        }

        public void setAuthcode(String authcode) {
            this.authcode = authcode;
        }
    }
}
