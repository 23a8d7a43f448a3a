package com.talsabex.portal.model;

import java.util.List;

/**
 * Answer of ctc.org.tree: the top-level organisations with their children.
 */
public class OrgTreeData extends JsonData {

    private BodyBean body;

    public BodyBean getBody() {
        return body;
    }

    public static class BodyBean {

        private List<Datum> data;

        public List<Datum> getData() {
            return data;
        }
    }
}
