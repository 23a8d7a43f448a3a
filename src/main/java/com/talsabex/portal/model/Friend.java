/*
 * Immutable holder of an IM user's id, display name and portrait string, all set once in the
 * constructor.
 */
package com.talsabex.portal.model;

/**
 * An IM user kept in the user-info cache.
 */
public class Friend {

    private String userId;
    private String name;
    private String portraitUri;

    public Friend(String userId, String name, String portraitUri) {
        this.userId = userId;
        this.name = name;
        this.portraitUri = portraitUri;
    }

    public String getUserId() {
        return userId;
    }

    public String getName() {
        return name;
    }

    public String getPortraitUri() {
        return portraitUri;
    }
}
