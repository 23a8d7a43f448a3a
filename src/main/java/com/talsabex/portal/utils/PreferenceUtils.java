package com.talsabex.portal.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.talsabex.portal.Myapp;

/**
 * Objects kept as Gson JSON in the application's preferences file "chat".
 */
public class PreferenceUtils {

    private static final String PREF_NAME = "chat";
    private static final PreferenceUtils PREFERENCE = new PreferenceUtils();
    private final Gson gson = new Gson();

    public static PreferenceUtils getPreference() {
        return PREFERENCE;
    }

    private SharedPreferences sp() {
        return Myapp.getApplication().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    public void setObject(String key, Object value) {
        sp().edit().putString(key, gson.toJson(value)).commit();
    }

    /**
     * @return the object stored under key, null when there is none
     */
    public <T> T getObject(String key, Class<T> cls) {
        String json = sp().getString(key, null);
        return json == null ? null : gson.fromJson(json, cls);
    }
}
