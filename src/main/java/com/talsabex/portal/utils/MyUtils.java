package com.talsabex.portal.utils;

import android.content.Context;
import android.content.pm.PackageInfo;

import java.io.File;

public class MyUtils {

    public static boolean isEmptyString(String s) {
        return s == null || s.trim().length() == 0;
    }

    /**
     * Compares dotted versions part by part as numbers ("1.10" > "1.9", "1.0" == "1"); an empty
     * version is older than any other.
     *
     * @return below 0, 0 or above 0 as a is older than, the same as or newer than b
     */
    public static int versionCompare(String a, String b) {
        if (isEmptyString(a) || isEmptyString(b)) {
            return (isEmptyString(a) ? 0 : 1) - (isEmptyString(b) ? 0 : 1);
        }
        String[] pa = a.trim().split("\\.");
        String[] pb = b.trim().split("\\.");
        for (int i = 0; i < Math.max(pa.length, pb.length); i++) {
            int diff = Long.compare(part(pa, i), part(pb, i));
            if (diff != 0) {
                return diff;
            }
        }
        return 0;
    }

    private static long part(String[] parts, int i) {
        if (i >= parts.length) {
            return 0;
        }
        String digits = parts[i].replaceAll("\\D", "");
        return digits.length() == 0 ? 0 : Long.parseLong(digits);
    }

    /**
     * @return the versionName of the apk at path, "" when there is none
     */
    public static String getApkFileVersion(Context context, String path) {
        if (!new File(path).isFile()) {
            return "";
        }
        PackageInfo info = context.getPackageManager().getPackageArchiveInfo(path, 0);
        if (info == null || info.versionName == null) {
            return "";
        }
        return info.versionName;
    }
}
