/*
 * Drives the address book tab and its search screen under Robolectric. tabs() logs in and waits
 * for the stored adminorgnos, addressBook() switches to the tab, and openSearch() opens
 * SearchActivity. search() types a term and waits for the loading dialog to close. tap, click and
 * item press rows, and TestSupport.next returns the activity each press started. texts() reads
 * rows by building every row from the adapter, so rows off screen are read too.
 */
package com.talsabex.portal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.net.Uri;
import android.support.v4.app.FragmentTabHost;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import com.talsabex.portal.fragment.FragmentTabs;
import com.talsabex.portal.model.SearchData;
import com.talsabex.portal.utils.GsonUtils;
import com.talsabex.portal.utils.SpUtils;
import com.talsabex.xmglportal.R;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The address book tab: its tree with DepartmentActivity, its search with SearchListActivity. */
@RunWith(RobolectricTestRunner.class)
public class AddressBookFragmentTest {

    @Test
    public void treeOpensDepartmentsLevelByLevel() {
        // Organisations and their departments come back as one flat list; id 0 in texts() reads
        // the row view itself as the text.
        ListView tree = addressBook().findViewById(R.id.org_listview);
        TestSupport.waitFor(() -> tree.getAdapter().getCount() > 0);
        assertEquals(Arrays.asList("厦门市行政服务中心", "办公室", "信息科", "思明区分中心", "厦门市档案局", "综合科"),
                texts(tree, 0));

        // Position 2 is the third name in the list checked above, a department, so
        // DepartmentActivity opens on it.
        Activity dept = tap(tree, 2);
        ListView persons = dept.findViewById(R.id.contact_listview);
        TestSupport.waitFor(() -> persons.getAdapter().getCount() > 0);
        assertEquals("信息科", ((TextView) dept.findViewById(R.id.te_department)).getText().toString());
        assertEquals(Arrays.asList("张三"), texts(persons, R.id.te_contacts));
        // A person row opens a screen whose intent carries the person's id as TargetId.
        assertEquals("p1001", tap(persons, 0).getIntent().getStringExtra("TargetId"));
        ListView departs = dept.findViewById(R.id.department_listview);
        assertEquals(Arrays.asList("网络组"), texts(departs, R.id.te_department));

        Activity sub = tap(departs, 0);
        ListView subPersons = sub.findViewById(R.id.contact_listview);
        TestSupport.waitFor(() -> subPersons.getAdapter().getCount() > 0);
        // A nested department's heading joins the path with "  >  ".
        assertEquals("信息科  >  网络组", ((TextView) sub.findViewById(R.id.te_department)).getText().toString());
        assertEquals(Arrays.asList("李四"), texts(subPersons, R.id.te_contacts));

        // a sub-organisation lists its departments
        ListView orgDeparts = tap(tree, 3).findViewById(R.id.department_listview);
        // Position 3 is a sub-organisation; its screen loads departments rather than people.
        TestSupport.waitFor(() -> orgDeparts.getAdapter().getCount() > 0);
        assertEquals(Arrays.asList("综合窗口"), texts(orgDeparts, R.id.te_department));
    }

    @Test
    public void searchSectionsOpenGroupChatDepartmentOrganisationAndPerson() {
        SearchActivity search = openSearch();
        // Results are grouped by type into sections, and tv_date holds each section's heading.
        ListView sections = search(search, "信息");
        assertEquals(Arrays.asList("群组", "部门"), texts(sections, R.id.tv_date));
        // A group opens a conversation through a URI, not an activity class, so the path and the
        // targetId query parameter are checked.
        click(sections, 0, 0);
        Uri chat = shadowOf(search).getNextStartedActivity().getData();
        assertEquals("/conversation/group", chat.getPath());
        assertEquals("G1", chat.getQueryParameter("targetId"));

        Activity dept = item(sections, 1, 0);
        ListView persons = dept.findViewById(R.id.serch_listview);
        TestSupport.waitFor(() -> persons.getAdapter().getCount() > 0);
        assertEquals(Arrays.asList("张三", "李四"), texts(persons, R.id.content));
        assertEquals("p1002", tap(persons, 1).getIntent().getStringExtra("TargetId"));

        // Searching an organisation's name and opening the hit lists that organisation's people.
        ListView orgPersons = item(search(search, "档案局"), 0, 0).findViewById(R.id.serch_listview);
        TestSupport.waitFor(() -> orgPersons.getAdapter().getCount() > 0);
        assertEquals(Arrays.asList("张三", "林晓", "黄明", "吴静"), texts(orgPersons, R.id.content));

        // A person's name yields a single contacts section, whose item opens the person's card.
        ListView people = search(search, "王芳");
        assertEquals(Arrays.asList("联系人"), texts(people, R.id.tv_date));
        assertEquals("p1003", item(people, 0, 0).getIntent().getStringExtra("TargetId"));
    }

    @Test
    public void searchShowsEmptyViewAndRefusesDepartmentIdWithoutOrganisation() {
        FragmentTabs tabs = addressBook();
        tabs.findViewById(R.id.te_search).performClick();
        // Started through a controller rather than openSearch so the test can drive the lifecycle
        // below.
        ActivityController<SearchActivity> screen =
                TestSupport.start(SearchActivity.class, shadowOf(tabs).getNextStartedActivity());
        SearchActivity search = screen.get();
        // No hits leave the list empty and show the retry view.
        assertEquals(0, search(search, "不存在的名字").getAdapter().getCount());
        assertEquals(View.VISIBLE, search.findViewById(R.id.online_error_btn_retry).getVisibility());

        ListView sections = search(search, "综合科");
        assertEquals(View.GONE, search.findViewById(R.id.online_error_btn_retry).getVisibility());
        // back on the screen, the search action finds what the box still shows
        List<String> found = texts(sections, R.id.tv_date);
        // Leaving and returning to the screen; the search action then runs on the term still in
        // the box and must give the same sections.
        screen.pause().stop().restart().resume();
        ((EditText) search.findViewById(R.id.ed_search)).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // Taken right after the action, so it is the loading dialog that action showed; its
        // closing marks the answer as in.
        Dialog loading = ShadowDialog.getLatestDialog();
        TestSupport.waitFor(() -> !loading.isShowing());
        assertEquals(found, texts(sections, R.id.tv_date));
        // The first section is replaced by a DEPT result whose item names no organisation, so
        // tapping it must show a toast and start nothing.
        search.mDatumList.set(0, GsonUtils.parseJSON("{restype:DEPT,resname:部门,items:[{id:XM02,name:综合科}]}",
                SearchData.BodyBean.ResultsBean.class));
        click(sections, 0, 0);
        assertEquals("找不到该部门", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(search).getNextStartedActivity());
    }

    /** Logged in as zhangsan, FragmentTabs with the user's card loaded (as a user sees it before going on). */
    static FragmentTabs tabs() {
        FragmentTabs tabs = TestSupport.login("zhangsan", "123456");
        // Waits until a non-empty adminorgnos has been stored after the login.
        TestSupport.waitFor(() -> !SpUtils.getString("adminorgnos", "").isEmpty());
        return tabs;
    }

    /** FragmentTabs on the address book tab with its views created. */
    static FragmentTabs addressBook() {
        FragmentTabs tabs = tabs();
        ((FragmentTabHost) tabs.findViewById(android.R.id.tabhost)).setCurrentTabByTag("通讯录");
        TestSupport.waitFor(() -> tabs.findViewById(R.id.org_listview) != null);
        return tabs;
    }

    static SearchActivity openSearch() {
        FragmentTabs tabs = addressBook();
        tabs.findViewById(R.id.te_search).performClick();
        return (SearchActivity) TestSupport.next(tabs);
    }

    /** Types the term, presses the keyboard's search action and waits for the answer. */
    static ListView search(SearchActivity search, String term) {
        EditText box = search.findViewById(R.id.ed_search);
        box.setText(term);
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        Dialog loading = ShadowDialog.getLatestDialog();
        TestSupport.waitFor(() -> !loading.isShowing());
        return search.findViewById(R.id.search_listview);
    }

    /** Taps item j of search section i. */
    static void click(ListView sections, int i, int j) {
        // getView builds a fresh section row whose inner list is not the one on screen; its click
        // goes to whatever item listener that fresh row sets.
        ListView items = sections.getAdapter().getView(i, null, sections).findViewById(R.id.serch_listview);
        // No view is passed, and j serves as both position and id.
        items.performItemClick(null, j, j);
    }

    /** Taps item j of search section i and returns the screen it opens. */
    static Activity item(ListView sections, int i, int j) {
        click(sections, i, j);
        // The section list's context is the hosting activity, which is where the started intent is
        // recorded.
        return TestSupport.next((Activity) sections.getContext());
    }

    /** Taps row i of the list and returns the screen it opens. */
    static Activity tap(ListView list, int i) {
        // Passes no row view, so the listener must work from the position alone.
        list.performItemClick(null, i, i);
        return TestSupport.next((Activity) list.getContext());
    }

    /** The texts of the list's rows (of the view id in each row; 0: the row itself). */
    static List<String> texts(ListView list, int id) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View v = list.getAdapter().getView(i, null, list);
            // id 0 means the row itself is the TextView; otherwise the given child view holds the
            // text.
            out.add(((TextView) (id == 0 ? v : v.findViewById(id))).getText().toString());
        }
        return out;
    }
}
