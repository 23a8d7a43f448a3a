package com.talsabex.portal.utils;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

/**
 * Static access to the single private preferences file "info". initSp must run before any other
 * method, or mContext is still null and every call throws NullPointerException.
 */
public class SpUtils {
    private static Context mContext;
    public static final String PREF_NAME = "info";

    /**
     * 初始化
     *
     * @param app app
     */
    public static void initSp(Application app) {
        // The application context is kept rather than an activity, so holding it in a static field
        // does not pin an activity in memory.
        mContext = app.getApplicationContext();
    }

    /**
     * boolean
     *
     * @param key          SpUtils.PREF_NAME
     * @param defaultValue 默认值
     * @return boolean
     */
    public static boolean getBoolean(String key, boolean defaultValue) {
        SharedPreferences sp = mContext.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        return sp.getBoolean(key, defaultValue);
    }

    /**
     * set boolean
     *
     * @param key          SpUtils.PREF_NAME
     * @param value        值
     */
    public static void setBoolean(String key, boolean value) {
        SharedPreferences sp = mContext.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        // commit() writes synchronously and blocks the calling thread until the file is written;
        // the other setters behave the same.
        sp.edit().putBoolean(key, value).commit();
    }

    /**
     * String
     *
     * @param key          SpUtils.PREF_NAME
     * @param defaultValue 默认值
     * @return String
     */
    public static String getString(String key, String defaultValue) {
        SharedPreferences sp = mContext.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        return sp.getString(key, defaultValue);
    }

    /**
     * set String
     *
     * @param key          SpUtils.PREF_NAME
     * @param value        值
     */
    public static void setString(String key, String value) {
        SharedPreferences sp = mContext.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        sp.edit().putString(key, value).commit();
    }

    /**
     * int
     * @param key          SpUtils.PREF_NAME
     * @param defaultValue  默认值
     * @return int
     */
    public static int getInt(String key, int defaultValue) {
        SharedPreferences sp = mContext.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        return sp.getInt(key, defaultValue);
    }

    /**
     * set int
     *
     * @param key          SpUtils.PREF_NAME
     * @param value        值
     */
    public static void setInt(String key, int value) {
        SharedPreferences sp = mContext.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        sp.edit().putInt(key, value).commit();
    }

    /**
     * set long
     *
     * @param key          SpUtils.PREF_NAME
     * @param value        值
     */
    public static void setLong(String key, long value) {
        SharedPreferences sp = mContext.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        sp.edit().putLong(key, value).commit();
    }

    /**
     * getLong
     *
     * @param key          SpUtils.PREF_NAME
     * @param defaultValue 默认值
     */
    public static long getLong(String key, Long defaultValue) {
        // defaultValue is unboxed for getLong, so passing null throws NullPointerException.
        SharedPreferences sp = mContext.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        return sp.getLong(key, defaultValue);
    }

    /**
     * getToken
     */
    public static String getToken() {
        SharedPreferences sp = mContext.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        // A missing token yields the four-letter string "null", not null or an empty string.
        return sp.getString("token", "null");
    }

    /**
     * 清空
     */
    public static void clear() {
        // Removes every key in the file, including cached tokens and the "tid" counter.
        SharedPreferences share = mContext.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = share.edit();
        edit.clear();
        edit.commit();
    }

    /**
     * 清除指定key 值
     *
     * @param key SpUtils.PREF_NAME
     */
    public static void remove(String key) {
        SharedPreferences share = mContext.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = share.edit();
        edit.remove(key);
        edit.commit();
    }

    /**
     * 判断是否存在
     *
     * @param key SpUtils.PREF_NAME
     */
    public static boolean contains(String key) {
        SharedPreferences sp = mContext.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        return sp.contains(key);
    }
}
