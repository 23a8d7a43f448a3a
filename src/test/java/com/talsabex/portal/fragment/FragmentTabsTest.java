/*
 * Covers the main tabbed screen after login. It checks that the five tabs are built, that the side
 * drawer is filled, that the IM client connects and that an expired stored login goes back to
 * login. It also checks the message list, the user and group info fallbacks, the apps grid, and
 * the drawer's person card, settings and logout. Every test starts from tabs, which logs in and
 * then waits in built, where tab 0 is selected by hand. say inserts outgoing IM messages, and
 * Result collects the answers of IM calls. row and the text helpers read views by id, and
 * pumpFrames draws the window so that the drawer animation can advance.
 */
package com.talsabex.portal.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.FragmentTabHost;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import com.talsabex.portal.PersonActivity;
import com.talsabex.portal.TestSupport;
import com.talsabex.portal.model.IMUserInfos;
import com.talsabex.portal.settingActivity;
import com.talsabex.portal.utils.ChatPreference;
import com.talsabex.portal.utils.PreferenceUtils;
import com.talsabex.portal.utils.SpUtils;
import com.talsabex.xmglportal.LoginActivity;
import com.talsabex.xmglportal.R;
import io.rong.imkit.RongIM;
import io.rong.imkit.userInfoCache.RongUserInfoManager;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.message.TextMessage;
import java.io.File;
import java.io.IOException;
import java.time.Duration;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FragmentTabsTest {

    /** Logs in and waits until loginexpired.check has built the tabs. */
    static FragmentTabs tabs(String account, String password) {
        return built(TestSupport.login(account, password));
    }

    /**
     * Waits for the tabs, then selects the first one as a device's TabHost does on its first addTab
     * (Robolectric's ShadowTabHost leaves that out, so the home tab would stay empty).
     */
    static FragmentTabs built(FragmentTabs tabs) {
        // The test polls rather than idling once, because the tabs are added only after an HTTP
        // answer that arrives on another thread.
        TestSupport.waitFor(() -> host(tabs).getCurrentTabTag() != null);
        // Idling after setCurrentTab(0) lets the tab host attach the first fragment, which it does
        // on the main looper.
        host(tabs).setCurrentTab(0);
        shadowOf(Looper.getMainLooper()).idle();
        return tabs;
    }

    static FragmentTabHost host(Activity tabs) {
        return (FragmentTabHost) tabs.findViewById(android.R.id.tabhost);
    }

    /** Draws frames: the drawer's open animation advances only when the window is drawn. */
    static void pumpFrames(Activity activity, int millis) {
        View root = activity.getWindow().getDecorView();
        // One bitmap the size of the decor view is reused for every frame, because only drawing
        // the window moves the animation on.
        Bitmap frame = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        // Steps are 16 ms each, so 600 ms gives 38 draws (t = 0, 16, …, 592).
        for (int t = 0; t < millis; t += 16) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            root.draw(new Canvas(frame));
        }
    }

    @Test
    public void startBuildsTabsFillsDrawerAndConnectsIm() {
        FragmentTabs tabs = tabs("lisi", "abc123");
        TextView name = (TextView) tabs.findViewById(R.id.te_name);
        // The drawer name is filled asynchronously, and so is the IM connect log polled on the
        // next line.
        TestSupport.waitFor(() -> "李四".equals(name.getText().toString()));
        TestSupport.waitFor(() -> ShadowLog.getLogsForTag("FragmentTabs").stream()
                .anyMatch(l -> l.msg.endsWith("onSuccess—-p1002")));
        // The stored rongToken must carry the account id p1002, the same id that the connect log
        // ends with.
        assertTrue(SpUtils.getString("rongToken", "").startsWith("rc-p1002-"));
        ImageView avatar = (ImageView) tabs.findViewById(R.id.icon_avatar);
        TestSupport.waitFor(() -> avatar.getDrawable() != null);

        TextView title = (TextView) tabs.findViewById(R.id.fist_title);
        // tags and screens are parallel arrays: selecting tags[i] must show a fragment of
        // screens[i] under that tag and set the title to the tag itself.
        String[] tags = {"消息", "通讯录", "任务", "应用", "首页"};
        Class<?>[] screens = {ConListFragment.class, AddressBookFragment.class, MissionFragment.class, MyFragment.class,
                HomeFragmnt.class};
        for (int i = 0; i < tags.length; i++) {
            host(tabs).setCurrentTabByTag(tags[i]);
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(screens[i].isInstance(tabs.getSupportFragmentManager().findFragmentByTag(tags[i])));
            assertEquals(tags[i], title.getText().toString());
            // Only the 任务 tab shows lotask in place of location, and every other tab shows
            // location.
            boolean task = tags[i].equals("任务");
            assertEquals(task ? View.VISIBLE : View.GONE, tabs.findViewById(R.id.lotask).getVisibility());
            assertEquals(task ? View.GONE : View.VISIBLE, tabs.findViewById(R.id.location).getVisibility());
        }

        DrawerLayout drawer = (DrawerLayout) tabs.findViewById(R.id.drawer_layout);
        // The logo click starts the drawer opening, but isDrawerOpen becomes true only after
        // frames have been drawn.
        tabs.findViewById(R.id.img_logo).performClick();
        pumpFrames(tabs, 600);
        assertTrue(drawer.isDrawerOpen(GravityCompat.START));
    }

    @Test
    public void expiredStoredLoginGoesBackToLoginAndAnUnreadableCheckCountsAsNone() {
        FragmentTabs first = tabs("zhangsan", "123456");
        String serviceUrl = SpUtils.getString("serviceUrl", "");
        // While only create runs, serviceUrl points at an HTML page, so the login check gets an
        // answer it can't read. As the test name states, that must count as no expiry, and built
        // must still see the tabs.
        SpUtils.setString("serviceUrl", "https://open.portal.example/home/3502/index.html");
        ActivityController<FragmentTabs> unread = Robolectric.buildActivity(FragmentTabs.class, first.getIntent()).create();
        SpUtils.setString("serviceUrl", serviceUrl); // only the check gets the page
        // The remaining lifecycle steps run after the value has been restored, and built then
        // waits for the tabs as usual.
        built(unread.start().postCreate(null).resume().visible().get());

        // A login time long past makes the stored login expired. The activity that LoginActivity
        // forwards to must finish, clear isLogin and start LoginActivity again.
        SpUtils.setString("logintime", "2000-01-01 08:00:00");
        Activity stored = TestSupport.next(TestSupport.start(LoginActivity.class, null).get());
        TestSupport.waitFor(stored::isFinishing);
        assertFalse(SpUtils.getBoolean("isLogin", true));
        assertEquals(LoginActivity.class.getName(),
                shadowOf(stored).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void messagesListConversationsByNameAndOpenTheChat() {
        FragmentTabs tabs = tabs("zhangsan", "123456");
        // Messages to a user and to a group create both conversations, so the message list has two
        // rows to show.
        say(Conversation.ConversationType.PRIVATE, "p1003", "明天开会");
        say(Conversation.ConversationType.GROUP, "G1", "收到");
        host(tabs).setCurrentTabByTag("消息");
        shadowOf(Looper.getMainLooper()).idle();
        // a user's name shows on the first showing, as soon as person.get has answered
        ListView shown = (ListView) tabs.findViewById(R.id.con_list);
        TestSupport.waitFor(() -> row(shown, "王芳") != null);
        // text2 of a conversation row holds the last message sent in it.
        assertEquals("明天开会", text(row(shown, "王芳"), android.R.id.text2));
        // a group's name (no refresh call for groups) from the next showing on
        TestSupport.waitFor(() -> RongUserInfoManager.getInstance().getGroupInfo("G1") != null);
        // Leaving for 应用 and coming back to 消息 is what produces the next showing, which reads the
        // cached group name.
        host(tabs).setCurrentTabByTag("应用");
        host(tabs).setCurrentTabByTag("消息");
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = (ListView) tabs.findViewById(R.id.con_list);
        View group = row(list, "信息科工作群");
        // The row's position among the shown children is passed as the clicked position.
        list.performItemClick(group, list.indexOfChild(group), 0);
        // The chat is started with a URI whose path carries the conversation type and whose
        // targetId query carries the group id.
        Uri chat = shadowOf(tabs).getNextStartedActivity().getData();
        assertEquals("/conversation/group", chat.getPath());
        assertEquals("G1", chat.getQueryParameter("targetId"));
    }

    @Test
    public void unknownUserAndGroupFallBackToProvidersAndStayCached() {
        FragmentTabs tabs = tabs("zhangsan", "123456");
        // Both getters answer null on the first call and fetch in the background, so polling later
        // finds the names.
        assertNull(tabs.getUserInfo("p1006"));
        assertNull(tabs.getGroupInfo("G2"));
        TestSupport.waitFor(() -> tabs.getUserInfo("p1006") != null && tabs.getGroupInfo("G2") != null);
        assertEquals("林晓", tabs.getUserInfo("p1006").getName());
        assertEquals("档案局通知群", tabs.getGroupInfo("G2").getName());
        // The fetched user is also written to preferences under KEY_IM_USERINFO, as an IMUserInfos
        // map keyed by user id.
        assertEquals("林晓", PreferenceUtils.getPreference()
                .getObject(ChatPreference.KEY_IM_USERINFO, IMUserInfos.class).results.get("p1006").getName());
    }

    @Test
    public void appsTabListsRegionAppsAndLaunchesInstalledOnes() {
        FragmentTabs tabs = tabs("zhangsan", "123456");
        ComponentName meeting = new ComponentName("com.talsabex.meeting", "com.talsabex.meeting.MainActivity");
        ShadowPackageManager pm = shadowOf(tabs.getPackageManager());
        // A launcher activity is registered for this package only, so only that grid app counts as
        // installed.
        pm.addActivityIfNotPresent(meeting);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        pm.addIntentFilterForActivity(meeting, launcher);

        host(tabs).setCurrentTabByTag("应用");
        shadowOf(Looper.getMainLooper()).idle();
        GridView grid = (GridView) tabs.findViewById(R.id.app_gridview);
        // The grid is filled after an HTTP answer, so the test waits for the three app views.
        TestSupport.waitFor(() -> grid.getChildCount() == 3);
        assertEquals("移动审批", text(grid.getChildAt(0), R.id.te_app_name));
        // Icons load asynchronously, so the third view's icon is waited for separately from the
        // names.
        TestSupport.waitFor(() -> ((ImageView) grid.getChildAt(2).findViewById(R.id.img_app_icon)).getDrawable() != null);
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        // The first app has no registered activity, so clicking it only toasts 应用未安装.
        assertEquals("应用未安装", ShadowToast.getTextOfLatestToast());
        grid.performItemClick(grid.getChildAt(1), 1, 1);
        assertEquals(meeting, shadowOf(tabs).getNextStartedActivity().getComponent());
    }

    @Test
    public void drawerPersonCardShowsUserAndDuties() {
        FragmentTabs tabs = tabs("zhangsan", "123456");
        tabs.findViewById(R.id.relacontactUs).performClick();
        // The first person screen is destroyed before its request answers. waitForAnswers then
        // delivers that late answer, which must not break the test, and a second screen is opened
        // for the checks.
        Robolectric.buildActivity(PersonActivity.class, shadowOf(tabs).getNextStartedActivity())
                .create().start().resume().pause().stop().destroy(); // left before its answer
        TestSupport.waitForAnswers();
        tabs.findViewById(R.id.relacontactUs).performClick();
        Activity person = TestSupport.next(tabs);
        TestSupport.waitFor(() -> "张三".equals(text(person, R.id.friend_name)));
        assertEquals("13800000001", text(person, R.id.te_mobile));
        assertEquals("厦门市行政服务中心", text(person, R.id.te_orgname));
        ListView duties = (ListView) person.findViewById(R.id.duty_listview);
        // Two duties come back, and the second duty's row is built from the adapter to read its
        // org, department and duty names.
        assertEquals(2, duties.getAdapter().getCount());
        View second = duties.getAdapter().getView(1, null, duties);
        assertEquals("厦门市档案局", text(second, R.id.te_orgname));
        assertEquals("综合科", text(second, R.id.te_deptname));
        assertEquals("信息员", text(second, R.id.te_dutyname));
    }

    @Test
    public void drawerSettingsFlipsSwitchAndClearsCache() throws IOException {
        FragmentTabs tabs = tabs("zhangsan", "123456");
        tabs.findViewById(R.id.Setting).performClick();
        // The first click on the switch must store isSwitch as false.
        TestSupport.next(tabs).findViewById(R.id.img_switch).performClick();
        assertFalse(SpUtils.getBoolean("isSwitch", true));
        // A fresh settingActivity reads the stored value back and shows switch_down. One click
        // then stores true and shows switch_open.
        Activity again = TestSupport.start(settingActivity.class, null).get();
        ImageView flip = (ImageView) again.findViewById(R.id.img_switch);
        assertEquals(R.mipmap.switch_down, shadowOf(flip.getDrawable()).getCreatedFromResId());
        flip.performClick();
        assertTrue(SpUtils.getBoolean("isSwitch", false));
        assertEquals(R.mipmap.switch_open, shadowOf(flip.getDrawable()).getCreatedFromResId());

        again.findViewById(R.id.re_clean).performClick();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("请确认是否清理缓存", shadowOf(ask).getMessage().toString());
        // The cache file is created after the dialog opens, so the confirmed clean must remove
        // both that file and its directory.
        File cached = new File(new File(again.getCacheDir(), "image_manager_disk_cache"), "avatar.0");
        cached.getParentFile().mkdirs();
        assertTrue(cached.createNewFile());
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling runs the clean's work posted to the main looper before the toast is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("清理成功", ShadowToast.getTextOfLatestToast());
        assertFalse(cached.exists() || cached.getParentFile().exists());
    }

    @Test
    public void drawerLogoutDropsSessionAndImThenShowsLogin() {
        FragmentTabs tabs = tabs("zhangsan", "123456");
        // The message creates a conversation, so an empty list after logout shows that logout
        // removed it.
        say(Conversation.ConversationType.PRIVATE, "p1002", "再见");
        tabs.findViewById(R.id.relacount).performClick();
        assertTrue(tabs.isFinishing());
        assertFalse(SpUtils.getBoolean("isLogin", true));
        Result<List<Conversation>> left = new Result<>();
        // Result only records the value, and left.value is read right after the call, so the
        // answer must already have come by then.
        RongIM.getInstance().getConversationList(left);
        assertTrue(left.value.isEmpty());
        assertTrue(TestSupport.next(tabs) instanceof LoginActivity);
    }

    private static void say(Conversation.ConversationType type, String targetId, String text) {
        RongIMClient.getInstance().insertOutgoingMessage(type, targetId, Message.SentStatus.SENT,
                TextMessage.obtain(text), new Result<>());
    }

    /**
     * Result keeps the last success value and ignores errors, so value stays null after a failed
     * call.
     */
    static class Result<T> extends RongIMClient.ResultCallback<T> {
        T value;

        @Override
        public void onSuccess(T t) {
            value = t;
        }

        @Override
        public void onError(RongIMClient.ErrorCode errorCode) {
        }
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** The shown row of the list titled title, else null. */
    private static View row(ListView list, String title) {
        // Only views laid out on screen are searched, not the adapter, so a row scrolled out of
        // view returns null.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (title.equals(text(list.getChildAt(i), android.R.id.text1))) {
                return list.getChildAt(i);
            }
        }
        return null;
    }
}
