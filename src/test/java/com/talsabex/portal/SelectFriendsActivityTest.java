/*
 * Checks group creation from the title-bar popup. The friend picker opens in createGroup mode and
 * refuses to confirm an empty choice. Confirming two picked people finishes the picker and starts
 * a group conversation titled with their names. The app's group info lookup then learns of the new
 * group from the portal and stores it in preferences.
 */
package com.talsabex.portal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.ListView;
import com.talsabex.portal.fragment.FragmentTabs;
import com.talsabex.portal.model.GroupInfos;
import com.talsabex.portal.utils.ChatPreference;
import com.talsabex.portal.utils.PreferenceUtils;
import com.talsabex.xmglportal.R;
import java.util.Arrays;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SelectFriendsActivityTest {

    @Test
    public void titlePopupCreatesGroupOfPickedPeopleAndOpensItsChat() {
        FragmentTabs tabs = AddressBookFragmentTest.tabs();
        tabs.findViewById(R.id.location).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.re_group_chat).performClick();
        Activity select = TestSupport.next(tabs);
        // The popup row marks the picker as creating a group.
        assertTrue(select.getIntent().getBooleanExtra("createGroup", false));
        ListView people = select.findViewById(R.id.select_friends_list);
        TestSupport.waitFor(() -> people.getAdapter().getCount() > 0);
        assertEquals(Arrays.asList("李四", "王芳", "赵六"), AddressBookFragmentTest.texts(people, 0));

        select.findViewById(R.id.select_friends_confirm).performClick();
        // Confirming with no one picked shows a toast and starts nothing.
        assertEquals("请至少选择一位联系人", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(select).getNextStartedActivity());

        // Clicking a row view from getView toggles that person's selection.
        people.getAdapter().getView(0, null, people).performClick();
        people.getAdapter().getView(1, null, people).performClick();
        select.findViewById(R.id.select_friends_confirm).performClick();
        TestSupport.waitFor(select::isFinishing);
        Intent chat = shadowOf(select).getNextStartedActivity();
        Uri uri = chat.getData();
        assertEquals("/conversation/group", uri.getPath());
        // The title joins the picked names with 、.
        assertEquals("李四、王芳", uri.getQueryParameter("title"));
        // the portal knows the new group: the app's group info provider fetches it from there
        String id = uri.getQueryParameter("targetId");
        // The first lookup finds nothing stored yet and starts the fetch. The poll below waits
        // until the group infos have been written to preferences, so the second lookup is answered
        // from them.
        tabs.getGroupInfo(id); // unknown yet: asks the portal
        TestSupport.waitFor(() ->
                PreferenceUtils.getPreference().getObject(ChatPreference.KEY_IM_GROUPINFO, GroupInfos.class) != null);
        assertEquals("李四、王芳", tabs.getGroupInfo(id).getName());
    }
}
