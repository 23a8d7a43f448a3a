/*
 * Immutable value for a person: user id, display name and portrait Uri. All three are fixed by the
 * constructor and only read afterwards. Null values are accepted without checks.
 */
package com.talsabex.portal.rongcloud.db;

import android.net.Uri;

/**
 * A person found by a search, with the portrait to show.
 */
public class Friend {

    private final String userId;
    private final String name;
    private final Uri portraitUri;

    public Friend(String userId, String name, Uri portraitUri) {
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

    public Uri getPortraitUri() {
        return portraitUri;
    }
}
