package com.talsabex.portal.utils;

/**
 * PreferenceUtils keys of the IM user and group caches.
 */
public class ChatPreference {
    public static final String KEY_IM_USERINFO = "im_userinfo";
    public static final String KEY_IM_GROUPINFO = "im_groupinfo";
}
