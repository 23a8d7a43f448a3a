/*
 * Hosts a single web page whose address arrives in the launching intent's "CONURL" extra, loading
 * it only when NetUtils reports a connection and otherwise showing a retry panel in place of the
 * WebView. The retry panel, the on-screen back control and the hardware back key all work through
 * the same WebView. Back first steps through the page history and only closes the activity when no
 * history is left. Links clicked inside the page load in this same WebView, so the history fills
 * up as the user navigates.
 */
package com.talsabex.portal;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import com.talsabex.portal.utils.NToast;
import com.talsabex.portal.utils.NetUtils;
import com.talsabex.xmglportal.R;
import com.umeng.analytics.MobclickAgent;
import com.zhy.autolayout.AutoRelativeLayout;

public class WebActivity extends BaseOneActivity {

    private WebView web_content;
    /**
     * Set once in onCreate and read again by the retry listener, so a retry always reloads the
     * first page, not the last page visited.
     */
    private String conUrl;
    private RelativeLayout onlineError;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.web_content);
        // Read before init() because init() loads it right away; if the extra is absent this is
        // null.
        conUrl = getIntent().getStringExtra("CONURL");
        init();
    }

    private final String mPageName = "WebActivity";

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(mPageName);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(mPageName);
    }

    private void init() {

        web_content = (WebView) findViewById(R.id.web_content);
        AutoRelativeLayout linBack = (AutoRelativeLayout) findViewById(R.id.lin_back);
        onlineError = (RelativeLayout) findViewById(R.id.online_error_btn_retry);
        linBack.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // The back control pops one history entry per tap and closes the screen only when
                // no history remains.
                if (web_content.canGoBack()){
                    web_content.goBack();
                }else{
                    finish();
                }

            }
        });

        onlineError.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Connectivity is checked again on each tap, so the panel stays up and the toast
                // shows until a connection exists.
                boolean connected = NetUtils.isConnected(WebActivity.this);
                if (connected) {
                    web_content.loadUrl(conUrl);
                    onlineError.setVisibility(View.GONE);
                    web_content.setVisibility(View.VISIBLE);
                } else {
                    onlineError.setVisibility(View.VISIBLE);
                    web_content.setVisibility(View.GONE);
                    NToast.longToast(WebActivity.this, "暂无网络");
                }

            }
        });

        WebSettings wv = web_content.getSettings();
        wv.setJavaScriptEnabled(true);
        wv.setAllowFileAccess(false);
        wv.setDomStorageEnabled(true);
        web_content.requestFocusFromTouch();

        // Initial load follows the same rule as the retry: the WebView is shown and loaded only
        // when connected, otherwise only the error panel is visible.
        boolean connected = NetUtils.isConnected(this);
        if (connected) {
            web_content.loadUrl(conUrl);
            onlineError.setVisibility(View.GONE);
            web_content.setVisibility(View.VISIBLE);
        } else {
            onlineError.setVisibility(View.VISIBLE);
            web_content.setVisibility(View.GONE);
        }

        // Keep navigation inside this WebView
        web_content.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Loading the URL here and returning true keeps every link in this view, so each
                // one adds to the back history used above.
                view.loadUrl(url);
                return true;
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Hardware back behaves like the back control while history exists; with no history the
        // event goes to the base class.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && web_content.canGoBack()) {
            web_content.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
