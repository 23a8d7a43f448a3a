/*
 * Tests single sign-on for a client app. fromClient builds the intent a client sends, and signOn
 * runs the logged-out path through LoginActivity and back. open starts the screen as a given
 * calling package and waits for the three scopes, and click presses a button found by its label.
 * The tests check the extras handed to the client, the refusal when the caller differs from the
 * named package, and the cancel, back and re-login paths.
 */
package com.talsabex.portal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;
import com.talsabex.portal.utils.SpUtils;
import com.talsabex.xmglportal.LoginActivity;
import com.talsabex.xmglportal.R;
import java.util.ArrayList;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/** A client app signs on through the exported AuthorizationActivity. */
@RunWith(RobolectricTestRunner.class)
public class AuthorizationActivityTest {

    /** As the client app 移动审批 (stubs/portal/apps.json) starts it. */
    private static Intent fromClient() {
        // An explicit component under the app's package, carrying the client's app id and package
        // name.
        return new Intent().setClassName("com.talsabex.xmglportal", AuthorizationActivity.class.getName())
                .putExtra("clientappid", "20180001").putExtra("packagename", "com.talsabex.approve");
    }

    /**
     * Logged out: AuthorizationActivity -> LoginActivity in sign-on mode -> login -> back to it, scopes shown.
     * Each step hands the client's result on, so Android reports the client as the caller at the end.
     */
    private static AuthorizationActivity signOn() {
        TestSupport.startPortal();
        Activity auth = TestSupport.start(AuthorizationActivity.class, fromClient()).get();
        // Logged out, the screen finishes at once and hands over to the login screen.
        assertTrue(auth.isFinishing());
        Intent toLogin = shadowOf(auth).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), toLogin.getComponent().getClassName());
        assertEquals("20180001", toLogin.getStringExtra("clientappid"));
        // FLAG_ACTIVITY_FORWARD_RESULT passes the login's result to whoever started the
        // authorization screen, so the client stays the caller.
        assertEquals(Intent.FLAG_ACTIVITY_FORWARD_RESULT, toLogin.getFlags() & Intent.FLAG_ACTIVITY_FORWARD_RESULT);
        // The "autho" preference marks the login as running in sign-on mode.
        assertEquals("autho", SpUtils.getString("autho", ""));

        LoginActivity login = TestSupport.start(LoginActivity.class, toLogin).get();
        ((TextView) login.findViewById(R.id.ed_loginUser)).setText("zhangsan");
        ((TextView) login.findViewById(R.id.ed_loginpassword)).setText("123456");
        // the person lookup after the login fails: the button comes back
        TextView button = login.findViewById(R.id.blogin);
        button.performClick();
        String serviceUrl = SpUtils.getString("serviceUrl", "");
        // Swapped only after the click, so the login request goes out first and the later lookup
        // reaches an address with no service; it is restored once the error toast appears.
        SpUtils.setString("serviceUrl", "https://open.portal.example/files/none");
        TestSupport.waitFor(button::isEnabled);
        assertEquals("请求异常", ShadowToast.getTextOfLatestToast());
        SpUtils.setString("serviceUrl", serviceUrl);

        button.performClick();
        // A successful login finishes LoginActivity and starts the authorization screen again with
        // the client's extras.
        TestSupport.waitFor(login::isFinishing);
        Intent back = shadowOf(login).getNextStartedActivity();
        assertEquals(AuthorizationActivity.class.getName(), back.getComponent().getClassName());
        assertEquals("com.talsabex.approve", back.getStringExtra("packagename"));
        assertEquals(Intent.FLAG_ACTIVITY_FORWARD_RESULT, back.getFlags() & Intent.FLAG_ACTIVITY_FORWARD_RESULT);
        return open(back, "com.talsabex.approve");
    }

    /** The screen as Android starts it for the caller (null: not started for a result). */
    private static AuthorizationActivity open(Intent intent, String caller) {
        AuthorizationActivity auth = TestSupport.start(AuthorizationActivity.class, intent).get();
        // Set after start, so the caller is checked only when the user confirms, not while the
        // screen loads.
        shadowOf(auth).setCallingPackage(caller);
        ListView scopes = auth.findViewById(R.id.oauthlistview);
        // The scopes arrive asynchronously; three rows mean the answer is in.
        TestSupport.waitFor(() -> scopes.getCount() == 3);
        return auth;
    }

    private static void click(Activity a, String text) {
        ArrayList<View> found = new ArrayList<>();
        a.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        // FIND_VIEWS_WITH_TEXT matches any view whose text contains the label, ignoring case; only
        // the first Button is pressed, and get() throws when there is none.
        found.stream().filter(v -> v instanceof Button).findFirst().get().performClick();
    }

    @Test
    public void signsOnAndStartsTheClientWithAnAuthCode() {
        AuthorizationActivity auth = signOn();
        assertEquals("张三", ((TextView) auth.findViewById(R.id.login_name)).getText().toString());
        assertEquals("移动审批", ((TextView) auth.findViewById(R.id.app_name)).getText().toString());
        ListView scopes = auth.findViewById(R.id.oauthlistview);
        boolean[] locked = new boolean[3];
        for (int i = 0; i < 3; i++) {
            CheckBox box = scopes.getAdapter().getView(i, null, scopes).findViewById(R.id.check_button);
            // Locked means checked and disabled, i.e. a scope the user cannot turn off.
            locked[i] = box.isChecked() && !box.isEnabled();
        }
        // The first two scopes are locked and the third is optional.
        assertTrue(locked[0] && locked[1] && !locked[2]);

        // another app that names the client gets nothing
        AuthorizationActivity other = open(fromClient(), "com.talsabex.other");
        click(other, "授权登录");
        // Lets any request the click started finish before checking that nothing happened.
        TestSupport.waitForAnswers();
        assertFalse(other.isFinishing());

        click(auth, "授权登录");
        TestSupport.waitFor(auth::isFinishing);
        // The client is started at its own package's LoginActivity with the portal URL, ids and a
        // 32-character authcode.
        Intent client = shadowOf(auth).getNextStartedActivity();
        assertEquals("com.talsabex.approve.LoginActivity", client.getComponent().getClassName());
        assertEquals("com.talsabex.approve", client.getComponent().getPackageName());
        assertEquals("https://open.portal.example/xm/api/router", client.getStringExtra("portalUrl"));
        assertEquals("20180001", client.getStringExtra("clientappid"));
        assertEquals("10000", client.getStringExtra("resappid"));
        assertEquals("zhangsan", client.getStringExtra("userid"));
        assertEquals("zhangsan", client.getStringExtra("userName"));
        assertEquals("10001", client.getStringExtra("sidTopUid"));
        assertEquals("3502", client.getStringExtra("cityCode"));
        assertEquals(32, client.getStringExtra("authcode").length());
    }

    @Test
    public void cancelAndBackAnswerUpdateAndNotMeSignsOnAgain() {
        AuthorizationActivity cancelled = signOn();
        click(cancelled, "取消");
        // A null caller means the screen was not started for a result.
        AuthorizationActivity backed = open(fromClient(), null);
        backed.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        for (Activity a : new Activity[]{cancelled, backed}) {
            ShadowActivity shadow = shadowOf(a);
            assertTrue(a.isFinishing());
            assertEquals(Activity.RESULT_CANCELED, shadow.getResultCode());
            // Cancel and back both finish with RESULT_CANCELED and an "update" extra.
            assertEquals("update", shadow.getResultIntent().getStringExtra("update"));
        }

        AuthorizationActivity other = open(fromClient(), null);
        // "Not me" sends the user to login again in sign-on mode, keeping the client's package,
        // and clears isLogin.
        other.findViewById(R.id.re_notlog).performClick();
        Intent toLogin = shadowOf(other).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), toLogin.getComponent().getClassName());
        assertEquals("com.talsabex.approve", toLogin.getStringExtra("packagename"));
        assertEquals("autho", SpUtils.getString("autho", ""));
        assertFalse(SpUtils.getBoolean("isLogin", true));
    }
}
