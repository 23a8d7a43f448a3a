// Stand-in for the Umeng WeChat callback screen (own code): there is no WeChat here; it logs and finishes.
package com.umeng.socialize.weixin.view;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

public class WXCallbackActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d("WXCallbackActivity", "WeChat callback: " + getIntent());
        finish();
    }
}
