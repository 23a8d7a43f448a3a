/*
 * Exercises the version check after login and the download and install steps that follow it.
 * Before logging in, the installed version is set on the package info, and the upgrade dialog is
 * found as any shown dialog holding tv_version. One test walks the download from a refusal for
 * missing storage permissions, through the grants, to an apk that matches the portal's file byte
 * for byte, and then shows the install check refusing that apk and deleting it. Another test shows
 * no dialog when the versions are equal, and a third calls MyUtils.versionCompare directly.
 */
package com.talsabex.portal;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.os.Environment;
import android.widget.TextView;
import com.talsabex.portal.fragment.FragmentTabs;
import com.talsabex.portal.utils.Constant;
import com.talsabex.portal.utils.MyUtils;
import com.talsabex.xmglportal.R;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** The version check after login, the download of the new apk and its check before install. */
@RunWith(RobolectricTestRunner.class)
public class UpgradeTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /** Logs in with the installed app at version v (the portal's newest is 1.0.0). */
    private FragmentTabs loginAt(String v) {
        // Changing the package info that the app reads back makes the check after login compare
        // the portal's version with v instead of the build's own version name.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = v;
        return TestSupport.login("lisi", "abc123");
    }

    private static Dialog upgradeDialog() {
        // Every shown dialog is searched, not only the latest one, because a permission alert can
        // be shown after the upgrade dialog.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.findViewById(R.id.tv_version) != null) {
                return d;
            }
        }
        return null;
    }

    private static String text(Dialog d, int id) {
        return ((TextView) d.findViewById(id)).getText().toString();
    }

    @Test
    public void newerVersionDownloadsAndRefusesApkSignedOtherwise() throws IOException {
        // 0.9.10 is older than 1.0.0 when parts compare as numbers, so the dialog must appear.
        FragmentTabs tabs = loginAt("0.9.10");
        TestSupport.waitFor(() -> upgradeDialog() != null);
        Dialog dlg = upgradeDialog();
        assertEquals("版本更新 (1.0.0)", text(dlg, R.id.tv_version));

        dlg.findViewById(R.id.bt_download).performClick();
        // With storage not mounted and no permissions granted, the first press only toasts and
        // opens an alert.
        assertEquals("请设置权限", ShadowToast.getTextOfLatestToast());
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());

        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        dlg.findViewById(R.id.bt_download).performClick();
        assertEquals("开始下载新版本！", ShadowToast.getTextOfLatestToast());
        // The button must be disabled as soon as the download has started.
        assertFalse(dlg.findViewById(R.id.bt_download).isEnabled());
        TestSupport.waitFor(() -> "下载完成，请点击安装".equals(text(dlg, R.id.tv_title)));
        File apk = new File(Constant.APKPATH);
        // The portal.data.dir system property locates the portal's files, and the saved apk at
        // Constant.APKPATH must equal its download/xmglportal.apk.
        assertArrayEquals(Files.readAllBytes(Paths.get(System.getProperty("portal.data.dir"), "download", "xmglportal.apk")),
                Files.readAllBytes(apk.toPath()));

        // the portal's apk carries no signature of the installed app: refused and removed
        dlg.findViewById(R.id.bt_install).performClick();
        assertFalse(dlg.isShowing());
        assertEquals("安装包校验失败！", ShadowToast.getTextOfLatestToast());
        assertFalse(apk.exists());
        // No activity was started, so no installer was launched for the refused apk.
        assertNull(shadowOf(tabs).getNextStartedActivity());
    }

    @Test
    public void sameVersionShowsNoDialog() {
        // 1.0 compares equal to the portal's 1.0.0, as the last test asserts, so no upgrade is
        // offered.
        FragmentTabs tabs = loginAt("1.0");
        // Waiting until mNewVersion holds the answer makes sure the check has finished, otherwise
        // the null assertion could pass before any dialog had a chance to appear.
        TestSupport.waitFor(() -> "1.0.0".equals(ReflectionHelpers.getField(tabs, "mNewVersion")));
        assertNull(upgradeDialog());
    }

    @Test
    public void versionsCompareByNumberedParts() {
        assertTrue(MyUtils.versionCompare("1.0.0", "0.9.10") > 0);
        // Parts compare as numbers and not as text, so 10 beats 9 even though "10" sorts before
        // "9" as a string.
        assertTrue(MyUtils.versionCompare("0.9.10", "0.9.9") > 0);
        assertEquals(0, MyUtils.versionCompare("1.0", "1.0.0"));
        // no apk downloaded yet ("") is older than any version
        assertTrue(MyUtils.versionCompare("", "0.5.0") < 0);
    }
}
