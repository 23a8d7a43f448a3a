/*
 * Exercises a person's card screen, reached through the address book's search. The first test
 * opens one card while the service address points elsewhere, to check the QR row then does
 * nothing. It then checks on a properly loaded card the hidden empty rows, the dial confirmation,
 * the vCard text inside the shown QR image, the save-to-contacts intent and the chat start. The
 * second test goes through the IM client. It checks that the top and do-not-disturb switches carry
 * over to a reopened card, that message search finds inserted messages, and that clearing the
 * history empties the search. decode reads the QR bitmap back with ZXing, and shown waits until a
 * card has loaded its name.
 */
package com.talsabex.portal;

import static com.talsabex.portal.AddressBookFragmentTest.item;
import static com.talsabex.portal.AddressBookFragmentTest.openSearch;
import static com.talsabex.portal.AddressBookFragmentTest.search;
import static com.talsabex.portal.AddressBookFragmentTest.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.provider.ContactsContract.Intents.Insert;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.talsabex.portal.rongcloud.PrivateChatDetailActivity;
import com.talsabex.portal.utils.SpUtils;
import com.talsabex.xmglportal.R;
import io.rong.imkit.RongIM;
import io.rong.imkit.userInfoCache.RongUserInfoManager;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.UserInfo;
import io.rong.message.TextMessage;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PrivateChatDetailActivityTest {

    @Test
    public void cardHidesEmptyRowsDialsShowsQrSavesAndStartsChat() throws Exception {
        ListView found = search(openSearch(), "李四");
        RongIM.getInstance().refreshUserInfoCache(new UserInfo("p1002", "李四", null)); // known, no portrait
        // the person's answer fails: no duty, so the QR card does nothing
        String serviceUrl = SpUtils.getString("serviceUrl", "");
        SpUtils.setString("serviceUrl", "https://open.portal.example/files/none");
        Activity failed = item(found, 0, 0);
        SpUtils.setString("serviceUrl", serviceUrl);
        assertNull(shadowOf(popup(failed, R.id.re_code)).getNextStartedActivity());
        // The same search row opened again, now with the saved service address, gives a card whose
        // data has loaded.
        PrivateChatDetailActivity card = shown((PrivateChatDetailActivity) item(found, 0, 0), "李四");
        assertEquals(View.VISIBLE, card.findViewById(R.id.lin_email).getVisibility());
        assertEquals(View.GONE, card.findViewById(R.id.lin_tel).getVisibility());
        assertEquals(View.GONE, card.findViewById(R.id.lin_address).getVisibility());
        // texts collects te_deptname from each row of the duty list.
        assertEquals(Arrays.asList("网络组"), texts(card.findViewById(R.id.duty_listview), R.id.te_deptname));

        card.findViewById(R.id.lin_mobile).performClick();
        AlertDialog ask = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        // Dialling happens only after this confirmation. Idling the main looper runs the click's
        // posted work before the intent is read.
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent dial = shadowOf(card).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:13800000002", dial.getDataString());

        // Fields are joined by CRLF. TITLE joins the department and the title as "dept(title)",
        // and an absent office phone still leaves an empty TEL;WORK line.
        assertEquals("BEGIN:VCARD\r\nFN:李四\r\nORG:厦门市行政服务中心\r\nADR;TYPE=WORK:;;\r\nTITLE:网络组(工程师)\r\n"
                + "TEL;CELL:13800000002\r\nTEL;WORK:\r\nEMAIL;TYPE=PREF,INTERNET:lisi@portal.example\r\nEND:VCARD",
                decode(TestSupport.next(popup(card, R.id.re_code))));
        // a card without some fields leaves them empty
        Activity bare = TestSupport.start(QRcodeActivity.class,
                new Intent().putExtra("name", "王五").putExtra("mobile", "13900000001")).get();
        assertEquals("BEGIN:VCARD\r\nFN:王五\r\nORG:\r\nADR;TYPE=WORK:;;\r\nTITLE:\r\nTEL;CELL:13900000001\r\n"
                + "TEL;WORK:\r\nEMAIL;TYPE=PREF,INTERNET:\r\nEND:VCARD", decode(bare));

        Intent save = shadowOf(popup(card, R.id.re_save)).getNextStartedActivity();
        assertEquals(Insert.ACTION, save.getAction());
        assertEquals("李四", save.getStringExtra(Insert.NAME));
        assertEquals("网络组(工程师)", save.getStringExtra(Insert.JOB_TITLE));
        assertEquals("13800000002", save.getStringExtra(Insert.PHONE));

        ArrayList<View> start = new ArrayList<>();
        // The button is found by its visible text.
        card.getWindow().getDecorView().findViewsWithText(start, "发起聊天", View.FIND_VIEWS_WITH_TEXT);
        start.get(0).performClick();
        Intent chat = shadowOf(card).getNextStartedActivity();
        // The chat is opened through a URI whose path names the conversation type and whose
        // targetId names the person.
        assertEquals("/conversation/private", chat.getData().getPath());
        assertEquals("p1002", chat.getData().getQueryParameter("targetId"));
        TestSupport.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing()); // the contact is recorded
    }

    @Test
    public void switchesRecordsSearchAndClearingGoThroughTheIm() {
        PrivateChatDetailActivity first = card("陈七");
        // the IM knows the person once FragmentTabs' provider has fetched it; cards opened then use it
        TestSupport.waitFor(() -> RongUserInfoManager.getInstance().getUserInfo("p1005") != null);
        // switches returns the states before setting them. Setting true, then reopening, shows
        // true, true. Setting false, then reopening, shows false, false. So the states outlive
        // each card activity.
        switches(reopen(first), true);
        assertEquals(Arrays.asList(true, true), switches(reopen(first), false));
        PrivateChatDetailActivity card = reopen(first);
        assertEquals(Arrays.asList(false, false), switches(card, false));

        for (String text : new String[]{"周五例会改到三楼", "收到", "例会记录已发"}) {
            // onError throws, so a failed insert shows up as an AssertionError and not as a silent
            // missing record.
            RongIMClient.getInstance().insertOutgoingMessage(Conversation.ConversationType.PRIVATE, "p1005",
                    Message.SentStatus.SENT, TextMessage.obtain(text), new RongIMClient.ResultCallback<Message>() {
                        @Override
                        public void onSuccess(Message message) {
                        }

                        @Override
                        public void onError(RongIMClient.ErrorCode errorCode) {
                            throw new AssertionError(errorCode);
                        }
                    });
        }
        // Only the two messages containing 例会 match, and the one inserted last is listed first.
        assertEquals(Arrays.asList("例会记录已发", "周五例会改到三楼"), records(card, "例会"));

        card.findViewById(R.id.clean_friend).performClick();
        // Clearing is done only after the prompt's OK.
        ShadowDialog.getLatestDialog().findViewById(R.id.rc_prompt_ok).performClick();
        assertEquals(card.getString(R.string.clear_success), ShadowToast.getTextOfLatestToast());
        assertEquals(Arrays.asList(), records(card, "例会"));
    }

    /** The text of the QR code the screen shows. */
    private static String decode(Activity qr) throws Exception {
        // The bitmap comes from the ImageView's drawable. It is copied into an ARGB array, turned
        // into luminance and binarized for QRCodeReader, whose decode throws if no code is found.
        Bitmap code = ((BitmapDrawable) ((ImageView) qr.findViewById(R.id.img)).getDrawable()).getBitmap();
        int[] pixels = new int[code.getWidth() * code.getHeight()];
        code.getPixels(pixels, 0, code.getWidth(), 0, 0, code.getWidth(), code.getHeight());
        BinaryBitmap image = new BinaryBitmap(
                new HybridBinarizer(new RGBLuminanceSource(code.getWidth(), code.getHeight(), pixels)));
        return new QRCodeReader().decode(image).getText();
    }

    /** The card of a person found by name through the address book's search. */
    static PrivateChatDetailActivity card(String name) {
        // Takes the first row of the search results.
        return shown((PrivateChatDetailActivity) item(search(openSearch(), name), 0, 0), name);
    }

    private static PrivateChatDetailActivity reopen(PrivateChatDetailActivity card) {
        // Starts a new activity from the first card's intent, so each reopen shows the stored
        // state and not a view left over from before.
        return shown(TestSupport.start(PrivateChatDetailActivity.class, card.getIntent()).get(), "陈七");
    }

    private static PrivateChatDetailActivity shown(PrivateChatDetailActivity card, String name) {
        TextView shown = card.findViewById(R.id.friend_name);
        // The name text changes only after the card's data arrives, so waiting for it shows the
        // card has loaded.
        TestSupport.waitFor(() -> name.equals(shown.getText().toString()));
        return card;
    }

    /** The top and do-not-disturb switches as shown, then turned to the given state. */
    private static List<Boolean> switches(Activity card, boolean to) {
        List<Boolean> shown = new ArrayList<>();
        // The order is the top switch, then the do-not-disturb switch, in both the returned list
        // and the states set.
        for (int id : new int[]{R.id.sw_freind_top, R.id.sw_friend_notfaction}) {
            CompoundButton button = card.findViewById(id);
            shown.add(button.isChecked());
            button.setChecked(to);
        }
        return shown;
    }

    /** Opens the card's popup and taps one of its rows. */
    private static Activity popup(Activity card, int row) {
        card.findViewById(R.id.location).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(row).performClick();
        // The card itself is returned, so callers can read the activity the row started from it.
        return card;
    }

    /** The messages "search records" finds for the word. */
    private static List<String> records(Activity card, String word) {
        card.findViewById(R.id.ac_ll_search_messages).performClick();
        Activity records = TestSupport.next(card);
        ((EditText) records.findViewById(R.id.seal_search_edit)).setText(word);
        // Entering the word runs the search; column 0 of each result row is read.
        return texts(records.findViewById(R.id.seal_search_list), 0);
    }
}
