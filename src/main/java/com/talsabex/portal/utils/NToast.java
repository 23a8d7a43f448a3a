/*
 * Shortcuts that build and show a Toast on the given context with a short or a long duration.
 */
package com.talsabex.portal.utils;

import android.content.Context;
import android.widget.Toast;

public class NToast {

    public static void shortToast(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }

    public static void longToast(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_LONG).show();
    }
}
