/*
 * Immutable holder of an IM group's id, name and avatar URL, all set once in the constructor and
 * only read afterwards.
 */
package com.talsabex.portal.model;

/**
 * An IM group kept in the group-info cache.
 */
public class Groups {

    private String group_id;
    private String name;
    private String avatar_url;

    public Groups(String group_id, String name, String avatar_url) {
        this.group_id = group_id;
        this.name = name;
        this.avatar_url = avatar_url;
    }

    public String getGroup_id() {
        return group_id;
    }

    public String getName() {
        return name;
    }

    public String getAvatar_url() {
        return avatar_url;
    }
}
