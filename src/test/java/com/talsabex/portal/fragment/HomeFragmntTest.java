/*
 * Tests the home tab's web content and its back handling. The region home page loads in main_web,
 * and any other link is handed to WebActivity, whose back button goes back through its history
 * before it closes. Without a network, a retry button replaces the page until a network is back,
 * and pull to refresh loads the home page again. On the home screen, a back press first asks and
 * closes only on a second press soon after. Each test logs in through FragmentTabsTest.tabs.
 */
package com.talsabex.portal.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import com.talsabex.portal.TestSupport;
import com.talsabex.portal.WebActivity;
import com.talsabex.xmglportal.R;
import java.time.Duration;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class HomeFragmntTest {

    /**
     * HOME is the page that main_web is expected to load for the logged-in account, and it is the
     * only page kept inside main_web.
     */
    private static final String HOME = "http://open.portal.example/home/3502/index.html";

    @Test
    public void homeLoadsRegionPageAndOpensOtherLinksInWebActivity() {
        FragmentTabs tabs = FragmentTabsTest.tabs("zhangsan", "123456");
        WebView web = (WebView) tabs.findViewById(R.id.main_web);
        assertEquals(HOME, shadowOf(web).getLastLoadedUrl());
        WebViewClient client = shadowOf(web).getWebViewClient();
        // shouldOverrideUrlLoading returns false for HOME, so main_web loads it itself, and true
        // for the news page, which must then open in WebActivity.
        assertFalse(client.shouldOverrideUrlLoading(web, HOME));
        String news = "http://open.portal.example/home/3502/news.html";
        assertTrue(client.shouldOverrideUrlLoading(web, news));

        Activity page = TestSupport.next(tabs);
        assertTrue(page instanceof WebActivity);
        WebView content = (WebView) page.findViewById(R.id.web_content);
        assertEquals(news, shadowOf(content).getLastLoadedUrl());
        String guide = "http://open.portal.example/home/3502/guide.html";
        // History entries are pushed by hand, so the back button finds pages to go back to.
        shadowOf(content).pushEntryToHistory(news);
        // Inside WebActivity a link stays in the same view: the client loads it and returns true.
        assertTrue(shadowOf(content).getWebViewClient().shouldOverrideUrlLoading(content, guide));
        assertEquals(guide, shadowOf(content).getLastLoadedUrl());
        shadowOf(content).pushEntryToHistory(guide);
        // With history present, the first back press goes back in the web view and does not
        // finish. The following press must close the activity.
        page.findViewById(R.id.lin_back).performClick();
        assertEquals(1, shadowOf(content).getGoBackInvocations());
        assertFalse(page.isFinishing());
        page.findViewById(R.id.lin_back).performClick();
        assertTrue(page.isFinishing());
    }

    @Test
    public void offlineHomeShowsRetryAndPullToRefreshReloads() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = cm.getActiveNetworkInfo();
        ShadowConnectivityManager net = shadowOf(cm);
        // Clearing the active network before login makes the home tab start offline.
        net.setActiveNetworkInfo(null);
        FragmentTabs tabs = FragmentTabsTest.tabs("zhangsan", "123456");
        View retry = tabs.findViewById(R.id.online_error_btn_retry);
        WebView web = (WebView) tabs.findViewById(R.id.main_web);
        assertEquals(View.VISIBLE, retry.getVisibility());
        assertEquals(View.GONE, web.getVisibility());
        // While offline, nothing is loaded into the web view.
        assertNull(shadowOf(web).getLastLoadedUrl());
        // Retry without a network only toasts 暂无网络 and keeps the retry button shown.
        retry.performClick();
        assertEquals("暂无网络", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, retry.getVisibility());

        // Restoring the saved NetworkInfo lets the next retry hide the button, show the web view
        // and load HOME.
        net.setActiveNetworkInfo(online);
        retry.performClick();
        assertEquals(View.GONE, retry.getVisibility());
        assertEquals(View.VISIBLE, web.getVisibility());
        assertEquals(HOME, shadowOf(web).getLastLoadedUrl());

        // A blank page is loaded first, so a later HOME can only come from the refresh.
        web.loadUrl("about:blank");
        // Robolectric runs view animations without View.onAnimationEnd, where SwipeRefreshLayout calls
        // its listener once the spinner has settled: call the listener the fragment set, as it would
        SwipeRefreshLayout sr = (SwipeRefreshLayout) tabs.findViewById(R.id.sr);
        ((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(sr, "mListener")).onRefresh();
        assertEquals(HOME, shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void backOnHomeAsksFirstAndClosesOnASecondPressWithinThreeSeconds() {
        FragmentTabs tabs = FragmentTabsTest.tabs("zhangsan", "123456");
        // The first press only toasts. Once three seconds have passed, the next press counts as a
        // first press again, which makes two toasts, and only the press right after it finishes.
        tabs.onBackPressed();
        assertEquals("再按一次back键退出", ShadowToast.getTextOfLatestToast());
        // idleFor moves the looper clock on by three seconds, which ends the window for a second
        // press.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        tabs.onBackPressed();
        assertEquals(2, ShadowToast.shownToastCount());
        assertFalse(tabs.isFinishing());
        tabs.onBackPressed();
        assertTrue(tabs.isFinishing());
    }
}
