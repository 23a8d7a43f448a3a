/*
 * Checks the title-bar popup's scan row from tap to result. scan writes a QR PNG of the given text
 * and names it in the capture.image system property. It then taps the row, builds the
 * CaptureActivity from the recorded intent and hands its result back to the tabs activity. Finally
 * it delivers the latest com.top.scan broadcast by hand to the receivers openPopup took over. The
 * tests check a vCard opening the details screen and its contacts insert, a link opening a viewer,
 * plain text starting nothing, the toast without camera permission, and that destroying the tabs
 * unregisters the receiver.
 */
package com.talsabex.portal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.graphics.Bitmap;
import android.provider.ContactsContract.Intents.Insert;
import android.view.View;
import android.widget.TabHost;
import android.widget.TextView;
import com.talsabex.portal.fragment.FragmentTabs;
import com.talsabex.xmglportal.LoginActivity;
import com.talsabex.xmglportal.R;
import com.xys.libzxing.zxing.activity.CaptureActivity;
import com.xys.libzxing.zxing.encoding.EncodingUtils;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowToast;

/** The title-bar popup's 扫一扫, the camera stand-in reading a QR image, the scanned card. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScanCardTest {

    /**
     * Set by openPopup; scan reads it to tap the popup and receive results.
     */
    private FragmentTabs tabs;
    /**
     * Filled by openPopup and used by scan, which calls onReceive on each receiver itself.
     */
    private final List<BroadcastReceiver> scanReceivers = new ArrayList<>();

    @After
    public void forgetImage() {
        // Clearing the property keeps one test's image path from carrying into the next test.
        System.clearProperty("capture.image");
    }

    /** Logs in, opens the title-bar popup (FragmentTabs' location view), closes it and opens it again. */
    private void openPopup() {
        tabs = TestSupport.login("zhangsan", "123456");
        // The location view gets its click listener only once the tabs activity has set up the
        // popup, so clicking earlier would do nothing.
        TestSupport.waitFor(() -> tabs.findViewById(R.id.location).hasOnClickListeners());
        // Android's TabHost selects the first tab as it is added, Robolectric's does not: select it
        ((TabHost) tabs.findViewById(android.R.id.tabhost)).setCurrentTab(0);
        tabs.findViewById(R.id.location).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().dismiss();
        tabs.findViewById(R.id.location).performClick();
        // Android hands a receiver the context that registered it (FragmentTabs), Robolectric the
        // sender's: the test takes over TitlePopWindow's "com.top.scan" receiver and delivers to it
        for (ShadowApplication.Wrapper w : shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers()) {
            if (w.intentFilter.hasAction("com.top.scan")) {
                scanReceivers.add(w.broadcastReceiver);
            }
        }
        for (BroadcastReceiver r : scanReceivers) {
            // After unregistering, a broadcast reaches these receivers only through scan, which
            // passes the tabs activity as the context.
            tabs.unregisterReceiver(r);
        }
    }

    /** Camera stand-in: 扫一扫 in the popup, then the started CaptureActivity sees a QR of text. */
    private void scan(String text) throws IOException {
        File png = File.createTempFile("scan", ".png");
        // The file is deleted when the JVM exits.
        png.deleteOnExit();
        try (FileOutputStream out = new FileOutputStream(png)) {
            // Android ignores the quality argument for PNG, which is lossless, so the QR's pixels
            // stay exact.
            EncodingUtils.createQRCode(text, 400, 400, null).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Set before the scan row is tapped, so the capture screen built from the intent can read
        // it.
        System.setProperty("capture.image", png.getPath());
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.re_sao).performClick();
        Intent capture = shadowOf(tabs).getNextStartedActivity();
        assertEquals(CaptureActivity.class.getName(), capture.getComponent().getClassName());
        Activity camera = TestSupport.start(CaptureActivity.class, capture).get();
        // The capture result is delivered to the tabs activity as an activity result, and it
        // answers with a broadcast; the latest broadcast sent is the one checked.
        shadowOf(tabs).receiveResult(capture, shadowOf(camera).getResultCode(), shadowOf(camera).getResultIntent());
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        Intent result = sent.get(sent.size() - 1);
        assertEquals("com.top.scan", result.getAction());
        for (BroadcastReceiver r : scanReceivers) {
            r.onReceive(tabs, result);
        }
    }

    @Test
    public void scannedCardShowsAndSavesToContacts() throws IOException {
        openPopup();
        // Granted before scanning; the next test shows that without it the tap gives a toast and
        // starts nothing.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // as QRcodeActivity writes a card: CRLF lines, the mobile first, the office phone second
        scan("BEGIN:VCARD\r\nFN:王五\r\nORG:厦门市局\r\nADR;TYPE=WORK:;;湖滨南路1号\r\nTITLE:科长\r\n"
                + "TEL;CELL:13900000001\r\nTEL;WORK:0592-1234567\r\nEMAIL;TYPE=PREF,INTERNET:ww@example.com\r\nEND:VCARD");
        Activity details = TestSupport.next(tabs);
        assertEquals(QRDetailsActivity.class, details.getClass());
        // A second started activity here would mean the scan result was handled twice.
        assertNull("one scan, one screen", shadowOf(tabs).getNextStartedActivity());
        // shown and views are paired by index, and the same order pairs shown with the contact
        // keys below.
        String[] shown = {"王五", "科长", "13900000001", "0592-1234567", "ww@example.com", "湖滨南路1号", "厦门市局"};
        int[] views = {R.id.te_name, R.id.te_deptname, R.id.te_phone, R.id.te_tel, R.id.te_email, R.id.te_address,
                R.id.te_orgname};
        for (int i = 0; i < views.length; i++) {
            assertEquals(shown[i], ((TextView) details.findViewById(views[i])).getText().toString());
        }

        ArrayList<View> save = new ArrayList<>();
        details.getWindow().getDecorView().findViewsWithText(save, "保存到通讯录", View.FIND_VIEWS_WITH_TEXT);
        save.get(0).performClick();
        Intent insert = shadowOf(details).getNextStartedActivity();
        assertEquals(Intent.ACTION_INSERT, insert.getAction());
        // The office phone goes to SECONDARY_PHONE, the address to POSTAL and the organisation to
        // COMPANY.
        String[] keys = {Insert.NAME, Insert.JOB_TITLE, Insert.PHONE, Insert.SECONDARY_PHONE, Insert.EMAIL,
                Insert.POSTAL, Insert.COMPANY};
        for (int i = 0; i < keys.length; i++) {
            assertEquals(keys[i], shown[i], insert.getStringExtra(keys[i]));
        }
    }

    @Test
    public void linkOpensViewerOtherTextIgnoredNoCameraRefused() throws IOException {
        openPopup();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.re_sao).performClick();
        assertEquals("请设置权限", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(tabs).getNextStartedActivity());

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        scan("https://open.portal.example/home/3502/index.html");
        Intent view = shadowOf(tabs).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://open.portal.example/home/3502/index.html", view.getDataString());

        scan("会议室 A-301");
        // Text that is neither a card nor a link starts nothing.
        assertNull(shadowOf(tabs).getNextStartedActivity());
    }

    @Test
    public void closedTabsKeepNoScanReceiver() {
        LoginActivity login = TestSupport.typeLogin("zhangsan", "123456");
        TestSupport.waitFor(login::isFinishing);
        // The tabs activity is started through a controller the test keeps, so the test can drive
        // its lifecycle down to destroy.
        ActivityController<FragmentTabs> closing =
                TestSupport.start(FragmentTabs.class, shadowOf(login).getNextStartedActivity());
        View location = closing.get().findViewById(R.id.location);
        TestSupport.waitFor(location::hasOnClickListeners);
        location.performClick();
        // Opening the popup registers exactly one com.top.scan receiver.
        assertEquals(1, scanReceivers());
        closing.pause().stop().destroy();
        // Stopping and destroying the tabs activity leaves no such receiver registered.
        assertEquals(0, scanReceivers());
    }

    private static long scanReceivers() {
        // Counts the application's receivers for the action, whichever context registered them.
        return shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers().stream()
                .filter(w -> w.intentFilter.hasAction("com.top.scan")).count();
    }
}
