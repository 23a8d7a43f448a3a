package com.talsabex.portal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.design.widget.NavigationView;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;
import com.talsabex.portal.fragment.FragmentTabs;
import com.talsabex.xmglportal.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The drawer's 关于, its function notes and the update log paged ten at a time. */
@RunWith(RobolectricTestRunner.class)
public class AboutActivityTest {

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** The HTML the FunctionWebActivity shows once the portal answered. */
    private static String remark(Activity web) {
        WebView view = web.findViewById(R.id.web);
        TestSupport.waitFor(() -> shadowOf(view).getLastLoadDataWithBaseURL() != null);
        return shadowOf(view).getLastLoadDataWithBaseURL().data;
    }

    /** The user scrolls the log to its last row and lets go. */
    private static void scrollToEnd(UpdateListActivity log, ListView list) {
        list.setSelection(list.getCount() - 1);
        TestSupport.waitFor(() -> list.getLastVisiblePosition() == list.getCount() - 1);
        log.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
    }

    @Test
    public void aboutShowsVersionFunctionsAndPagedUpdateLog() {
        FragmentTabs tabs = TestSupport.login("chenqi", "qwe789");
        NavigationView nav = tabs.findViewById(R.id.nav_view);
        TestSupport.waitFor(() -> nav.getHeaderCount() > 0);
        nav.getHeaderView(0).findViewById(R.id.relaSetting).performClick();
        Activity about = TestSupport.next(tabs);
        assertEquals("版本 1.0.0", text(about, R.id.te_version));

        about.findViewById(R.id.te_function).performClick();
        Activity functions = TestSupport.next(about);
        assertEquals("功能介绍", text(functions, R.id.web_title));
        assertTrue(remark(functions).contains("<li>任务：今日、计划、每天至每年的重复任务与任务日志</li>"));

        about.findViewById(R.id.te_update).performClick();
        UpdateListActivity log = (UpdateListActivity) TestSupport.next(about);
        ListView list = log.findViewById(R.id.upadte_listview);
        TestSupport.waitFor(() -> list.getCount() == 10);
        // the next page fails: the user is told, and a later scroll asks for it again
        TestSupport.offline(() -> {
            scrollToEnd(log, list);
            TestSupport.waitForToast("请求异常");
        });
        scrollToEnd(log, list);
        TestSupport.waitFor(() -> list.getCount() == 20);
        scrollToEnd(log, list);
        TestSupport.waitFor(() -> list.getCount() == 25);
        // a page short of ten was the last: no further page (checked once the next answer is in)
        scrollToEnd(log, list);

        list.performItemClick(list.getChildAt(list.getChildCount() - 1), 24, 0);
        Activity oldest = TestSupport.next(log);
        assertEquals("更新记录", text(oldest, R.id.web_title));
        assertTrue(remark(oldest).contains("版本 0.5.0（2017-06-01）</h3><ul><li>首个测试版：登录与首页</li>"));
        assertEquals(25, list.getCount());
    }
}
