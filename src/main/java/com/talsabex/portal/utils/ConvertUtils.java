package com.talsabex.portal.utils;

import android.content.res.Resources;

public class ConvertUtils {

    /**
     * @return dp in pixels of the screen, rounded
     */
    public static int dp2px(float dp) {
        return Math.round(dp * Resources.getSystem().getDisplayMetrics().density);
    }
}
