/*
 * Robolectric tests of the login screen that drive it through TestSupport helpers and check what
 * it leaves behind in SpUtils preferences, toasts, dialogs and the next started activity. The
 * cases are a successful sign-in, refusals for empty fields and a wrong password, a refused token
 * fetched on a worker thread, and a login answer that is not JSON. They also cover region
 * switching, including a region not yet open and a start with no region list, and the stored-login
 * shortcut that a changed version cancels. pickRegion opens the region dialog, confirms it and
 * idles the main looper, so posted work has run before each assert.
 */
package com.talsabex.xmglportal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;
import com.talsabex.portal.TestSupport;
import com.talsabex.portal.fragment.FragmentTabs;
import com.talsabex.portal.utils.Constant;
import com.talsabex.portal.utils.SpUtils;
import com.talsabex.portal.utils.TokenManager;
import java.util.concurrent.FutureTask;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    @Test
    public void logsInWithRegionAndAccount() {
        // After a login the stored profile holds the region's name and its city code, here 厦门 with
        // 3502, next to the account and person ids.
        TestSupport.login("zhangsan", "123456");
        assertTrue(SpUtils.getBoolean("isLogin", false));
        assertEquals("zhangsan", SpUtils.getString("userId", ""));
        assertEquals("p1001", SpUtils.getString("personId", ""));
        assertEquals("厦门", SpUtils.getString("region", ""));
        assertEquals("3502", SpUtils.getString("cityCode", ""));
    }

    @Test
    public void refusesEmptyFieldsAndWrongPassword() throws Exception {
        // An empty account is checked before the password, so each call produces its own toast.
        LoginActivity login = TestSupport.typeLogin("", "123456");
        assertEquals("请输入账号", ShadowToast.getTextOfLatestToast());
        TestSupport.typeLogin("zhangsan", "");
        assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());

        login = TestSupport.typeLogin("zhangsan", "wrong");
        TextView button = login.findViewById(R.id.blogin);
        // The button is disabled while the request runs. Once it is enabled again, the refused
        // answer has been handled, so the toast and the unset isLogin flag can be checked.
        TestSupport.waitFor(button::isEnabled);
        assertEquals("密码错误", ShadowToast.getTextOfLatestToast());
        assertFalse(login.isFinishing());
        assertFalse(SpUtils.getBoolean("isLogin", false));

        // a refused token, fetched on a worker thread: its message still shows
        FutureTask<String> fetch = new FutureTask<>(() -> TokenManager.getToken("nosuch", "厦门"));
        new Thread(fetch).start();
        assertEquals("", fetch.get());
        TestSupport.waitForToast("请求异常(2)");

        // an answer that is not the portal's JSON gives the button back and closes the dialog
        SpUtils.setString("serviceUrl", "https://open.portal.example/home/3502/index.html");
        button.performClick();
        // The button is disabled as soon as it is clicked, before any answer arrives.
        assertFalse(button.isEnabled());
        TestSupport.waitFor(button::isEnabled);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void pickingAnotherRegionChangesItsPreferences() {
        TestSupport.startPortal();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        TextView label = login.findViewById(R.id.te_location);
        assertEquals("厦门", label.getText().toString());

        // Index 1 is 福州. Picking it rewrites favCityCode, sidTopUid, serviceUrl and filesvc
        // together, so all four are checked.
        pickRegion(login, 1);
        assertEquals("福州", label.getText().toString());
        assertEquals("3501", SpUtils.getString("favCityCode", ""));
        assertEquals("10002", SpUtils.getString("sidTopUid", ""));
        assertEquals("https://open.portal.example/fz/api/router", SpUtils.getString("serviceUrl", ""));
        assertEquals("https://open.portal.example/files/", SpUtils.getString("filesvc", ""));

        pickRegion(login, 2);
        // Index 2 is a region not yet open: only a toast appears, and both the label and the
        // stored city code keep 福州.
        assertEquals("暂未开通", ShadowToast.getTextOfLatestToast());
        assertEquals("福州", label.getText().toString());
        assertEquals("3501", SpUtils.getString("favCityCode", ""));

        // a new screen opens on 福州: 确定 without a tap keeps it
        LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // A fresh screen starts on the stored region, so confirming without a tap keeps 福州 and
        // does not fall back to index 0.
        pickRegion(again, -1);
        assertEquals("福州", ((TextView) again.findViewById(R.id.te_location)).getText().toString());
        assertEquals("3501", SpUtils.getString("favCityCode", ""));

        // without the region list (the portal can't be reached) the server switch fetches it again
        LoginActivity[] cut = new LoginActivity[1];
        // cut is a one-element array so the lambda can hand the activity out. Built offline, the
        // screen has no region list and shows an empty label.
        TestSupport.offline(() -> cut[0] = Robolectric.buildActivity(LoginActivity.class).setup().get());
        TextView none = cut[0].findViewById(R.id.te_location);
        assertEquals("", none.getText().toString());
        // With the portal reachable again, the switch button fetches the list, and the stored 福州
        // shows on the label.
        cut[0].findViewById(R.id.switserve).performClick();
        assertEquals("福州", none.getText().toString());
    }

    /** Opens the region dialog, taps item index (none if negative) and presses 确定. */
    private static void pickRegion(LoginActivity login, int index) {
        login.findViewById(R.id.switserve).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        if (index >= 0) {
            // Clicking the dialog's ListView selects the item as a tap would; both the position
            // and the id are the index.
            dialog.getListView().performItemClick(null, index, index);
        }
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs the work the click posted, so the label and preferences are
        // updated before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void storedLoginSkipsToTabsUntilTheVersionChanges() {
        TestSupport.startPortal();
        SpUtils.setBoolean("isLogin", true);
        SpUtils.setString("userId", "zhangsan");
        // A cacheVersion equal to Constant.getV() marks the stored login as current, so the screen
        // starts FragmentTabs and finishes itself.
        SpUtils.setString("cacheVersion", Constant.getV());
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(FragmentTabs.class.getName(), next.getComponent().getClassName());
        assertTrue(login.isFinishing());

        // With an older cacheVersion the screen stays open, clears isLogin and stores the current
        // version.
        SpUtils.setString("cacheVersion", "0.9.0");
        login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertNull(shadowOf(login).getNextStartedActivity());
        assertFalse(SpUtils.getBoolean("isLogin", true));
        assertEquals(Constant.getV(), SpUtils.getString("cacheVersion", ""));
    }
}
