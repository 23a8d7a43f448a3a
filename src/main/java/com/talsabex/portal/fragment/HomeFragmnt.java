/*
 * Shows the portal home page in a WebView and keeps the inflated view in a field, so later
 * onCreateView calls reuse it without reloading the page. The page address comes from SpUtils
 * under "homeUrl", with a built-in fallback. It is loaded only when connected; otherwise a retry
 * panel replaces both the WebView and its SwipeRefreshLayout. The retry panel and pull-to-refresh
 * both re-run that check and reload the page. Only navigation to the exact home address stays in
 * this WebView. Any other link opens WebActivity, and a loading dialog is shown from page start to
 * page finish. A back press needs a second press within three seconds to close the activity.
 */
package com.talsabex.portal.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.github.ikidou.fragmentBackHandler.BackHandledFragment;
import com.talsabex.portal.WebActivity;
import com.talsabex.portal.rongcloud.widget.LoadDialog;
import com.talsabex.portal.utils.NToast;
import com.talsabex.portal.utils.NetUtils;
import com.talsabex.portal.utils.SpUtils;
import com.talsabex.xmglportal.R;
import com.umeng.analytics.MobclickAgent;

public class HomeFragmnt extends BackHandledFragment {

    private WebView web_view;
    private SwipeRefreshLayout mPullToRefreshScrollView;
    /**
     * True only when the current onCreateView call inflated the layout; it decides whether
     * initView loads the page.
     */
    private boolean isFirst = false;
    private String homeUrl;
    private Context context;
    private RelativeLayout onlineError;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        context = getActivity();
        // The layout is inflated once per fragment instance; later calls reuse the same view and
        // the WebView keeps whatever page it already shows.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_home, container, false);
            isFirst = true;
        } else {
            isFirst = false;
        }
        // A reused root view may still be attached to its former container. A view can have only
        // one parent, so it is removed there before being returned.
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }
        initView(rootView);
        return rootView;
    }

    private View rootView;

    private void initView(View rootView) {

        // Read again on every initView call, so the listeners below always use the value current
        // when the view was last set up.
        homeUrl = SpUtils.getString("homeUrl", "http://portal.example:6080/e1b7d5b624fd4a1c8d3684ad3516d449/portal_mobile.xdo");
        web_view = (WebView) rootView.findViewById(R.id.main_web);
        mPullToRefreshScrollView = (SwipeRefreshLayout) rootView.findViewById(R.id.sr);
        onlineError = (RelativeLayout) rootView.findViewById(R.id.online_error_btn_retry);

        onlineError.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean connected = NetUtils.isConnected(context);
                if (connected) {
                    web_view.loadUrl(homeUrl);
                    onlineError.setVisibility(View.GONE);
                    web_view.setVisibility(View.VISIBLE);
                    mPullToRefreshScrollView.setVisibility(View.VISIBLE);
                } else {
                    onlineError.setVisibility(View.VISIBLE);
                    web_view.setVisibility(View.GONE);
                    mPullToRefreshScrollView.setVisibility(View.GONE);
                    NToast.longToast(context, "暂无网络");
                }

            }
        });

        mPullToRefreshScrollView.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The refresh spinner is stopped at once; load progress is shown by the LoadDialog
                // in onPageStarted and onPageFinished instead.
                mPullToRefreshScrollView.setRefreshing(false);
                boolean connected = NetUtils.isConnected(context);
                if (connected) {
                    web_view.loadUrl(homeUrl);
                    onlineError.setVisibility(View.GONE);
                    web_view.setVisibility(View.VISIBLE);
                    mPullToRefreshScrollView.setVisibility(View.VISIBLE);
                } else {
                    onlineError.setVisibility(View.VISIBLE);
                    web_view.setVisibility(View.GONE);
                    mPullToRefreshScrollView.setVisibility(View.GONE);
                }
            }
        });

        // Only a freshly inflated view triggers a load; a reused view keeps its page and skips the
        // connectivity check.
        if (isFirst) {
            boolean connected = NetUtils.isConnected(context);
            if (connected) {
                web_view.loadUrl(homeUrl);
                onlineError.setVisibility(View.GONE);
                web_view.setVisibility(View.VISIBLE);
                mPullToRefreshScrollView.setVisibility(View.VISIBLE);
            } else {
                onlineError.setVisibility(View.VISIBLE);
                web_view.setVisibility(View.GONE);
                mPullToRefreshScrollView.setVisibility(View.GONE);
            }
        }
        WebSettings wv = web_view.getSettings();
        wv.setDomStorageEnabled(true);
        wv.setJavaScriptEnabled(true);
        wv.setAllowFileAccess(true);//设置可以访问文件
        web_view.requestFocusFromTouch();
        web_view.setWebChromeClient(new WebChromeClient());

        // 设置网页在加载的时候dialog显示
        web_view.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // The match is exact string equality. Returning false lets this WebView load the
                // home address itself. Any other URL, such as a link from the home page to a
                // detail page, is passed to WebActivity as "CONURL" and returning true leaves this
                // view on its current page.
                if (homeUrl.equals(url)) {
                    return false;
                } else {
                    Intent intent = new Intent(getActivity(), WebActivity.class);
                    intent.putExtra("CONURL", url);
                    startActivity(intent);
                    return true;
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Pairs with the show in onPageStarted so the dialog closes once the page has
                // loaded.
                LoadDialog.dismiss(context);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // Each page start, including refresh and retry reloads, shows the dialog again.
                LoadDialog.show(context);
            }
        });
    }


    private final String mPageName = "HomeFragmnt";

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

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the WebView's resources when the fragment itself is destroyed.
        web_view.destroy();
    }

    /**
     * True for three seconds after the first back press; a second press in that window closes the
     * activity.
     */
    private boolean isBackPressed;

    @Override
    public boolean interceptBackPressed() {
        if (isBackPressed) {
            getActivity().finish();
        } else {
            Toast.makeText(getActivity(), "再按一次back键退出", Toast.LENGTH_SHORT).show();
            isBackPressed = true;
            // The Handler is bound to the thread that created it, and after 3000 ms it clears the
            // flag so a later press starts the cycle again.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    isBackPressed = false;
                }
            }, 3000);
        }
        // Returns true in both branches, so the fragment always reports the back press as handled.
        return true;
    }
}
