/*
 * Maps the person.get answer. body holds one person's name, ids, contact details, organisation,
 * department and duty, plus dutylist, a list of organisation, department and duty entries. Gson
 * fills every field. Some fields also have setters, so callers can overwrite them after parsing,
 * and reset sets every field back to null.
 */
package com.talsabex.portal.model;

import java.util.List;

/**
 * Answer of person.get.
 */
public class PersonGetData extends JsonData {

    private BodyBean body;

    public BodyBean getBody() {
        return body;
    }

    public static class BodyBean {

        private String name;
        private String id;
        private String avatar;
        private String orgno;
        private String gender;
        private String linkop;
        private String email;
        private String mobile;
        private String mobile2;
        private String orgname;
        private String address;
        private String dutyname;
        private String deptname;
        private String tel;
        /**
         * Null when the JSON has no dutylist key. Otherwise it holds one entry per organisation,
         * department and duty combination.
         */
        private List<DutylistBean> dutylist;

        public String getName() {
            return name;
        }

        /**
         * Setters exist only for name, email, mobile, mobile2, orgname, address and dutyname. id,
         * avatar, orgno, gender, linkop, deptname, tel and dutylist change only through parsing or
         * reset.
         */
        public void setName(String name) {
            this.name = name;
        }

        public String getId() {
            return id;
        }

        public String getAvatar() {
            return avatar;
        }

        public String getOrgno() {
            return orgno;
        }

        public String getGender() {
            return gender;
        }

        public String getLinkop() {
            return linkop;
        }

        public String getEmail() {
            return email;
        }

        public void setEmail(String email) {
            this.email = email;
        }

        public String getMobile() {
            return mobile;
        }

        public void setMobile(String mobile) {
            this.mobile = mobile;
        }

        public String getMobile2() {
            return mobile2;
        }

        public void setMobile2(String mobile2) {
            this.mobile2 = mobile2;
        }

        public String getOrgname() {
            return orgname;
        }

        public void setOrgname(String orgname) {
            this.orgname = orgname;
        }

        public String getAddress() {
            return address;
        }

        public void setAddress(String address) {
            this.address = address;
        }

        public String getDutyname() {
            return dutyname;
        }

        public void setDutyname(String dutyname) {
            this.dutyname = dutyname;
        }

        public String getDeptname() {
            return deptname;
        }

        public String getTel() {
            return tel;
        }

        public List<DutylistBean> getDutylist() {
            return dutylist;
        }

        /**
         * Clears every field, for a fresh vCard.
         */
        public void reset() {
            // All fifteen fields are nulled, including those without setters, so nothing from the
            // previous person remains.
            name = null;
            id = null;
            avatar = null;
            orgno = null;
            gender = null;
            linkop = null;
            email = null;
            mobile = null;
            mobile2 = null;
            orgname = null;
            address = null;
            dutyname = null;
            deptname = null;
            tel = null;
            dutylist = null;
        }

        /**
         * Each entry has its own orgname, deptname and dutyname, separate from the top-level
         * fields with the same names.
         */
        public static class DutylistBean {

            private String orgname;
            private String deptname;
            private String dutyname;

            public String getOrgname() {
                return orgname;
            }

            public String getDeptname() {
                return deptname;
            }

            public String getDutyname() {
                return dutyname;
            }
        }
    }
}
