package com.talsabex.portal.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Environment;

import com.talsabex.portal.Myapp;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class Constant {

    /**
     * Where the downloaded update of the app is kept.
     */
    public static final String APKPATH = Environment.getExternalStorageDirectory() + "/xmglportal/xmglportal.apk";

    /**
     * Portal API address of the chosen region: the callers append further "&k=v" parameters.
     */
    public static String createUrl(String tid, String sid, String method, String token) {
        return SpUtils.getString("serviceUrl", "") + "?tid=" + tid + "&sid=" + sid + "&method=" + method + "&token=" + token;
    }

    /**
     * Same as above with the tid, the portal sid and its token filled in.
     */
    public static String createUrl(String method) {
        String sidTopUid = SpUtils.getString("sidTopUid", "");
        String region = SpUtils.getString("region", "");
        return createUrl(String.valueOf(SpUtils.getInt("tid", 0)), sidTopUid, method, TokenManager.getToken(sidTopUid, region));
    }

    /**
     * @return the app's versionName
     */
    public static String getV() {
        return getV(Myapp.getApplication());
    }

    public static String getV(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /**
     * @return the current time, yyyy-MM-dd HH:mm:ss
     */
    public static String getTime() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
    }
}
