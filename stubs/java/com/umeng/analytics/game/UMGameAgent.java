// Stand-in for the Umeng game analytics service (called members only, own code): logs the account
// sign-in/off, sends nothing.
package com.umeng.analytics.game;

import android.util.Log;

public class UMGameAgent {

    private static final String TAG = "UMGameAgent";

    public static void onProfileSignIn(String id) {
        Log.d(TAG, "profile sign-in " + id);
    }

    public static void onProfileSignOff() {
        Log.d(TAG, "profile sign-off");
    }
}
