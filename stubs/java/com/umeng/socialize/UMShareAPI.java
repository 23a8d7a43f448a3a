// Stand-in for the Umeng share service (called members only, own code): there is no share service here;
// it logs and does nothing else.
package com.umeng.socialize;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class UMShareAPI {

    private static final UMShareAPI INSTANCE = new UMShareAPI();

    public static UMShareAPI get(Context context) {
        return INSTANCE;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d("UMShareAPI", "activity result " + requestCode + "/" + resultCode);
    }
}
