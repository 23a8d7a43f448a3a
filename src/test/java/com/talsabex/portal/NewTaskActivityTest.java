/*
 * Drives the task screens end to end under Robolectric: log in, switch the tab host to the task
 * tab, open a task screen from a "+" button or a list row, fill it in, then save, complete or
 * delete it. The static helpers are also used by other tests. fill leaves the task screen open.
 * press finishes that screen and comes back to the calling activity. open waits until the list
 * holds the row and the opened screen has loaded that task's content. Asynchronous loading is
 * handled by polling with waitFor rather than by fixed waits.
 */
package com.talsabex.portal;

import static com.talsabex.portal.TestSupport.find;
import static com.talsabex.portal.TestSupport.next;
import static com.talsabex.portal.TestSupport.returnTo;
import static com.talsabex.portal.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.os.Looper;
import android.support.v4.app.FragmentTabHost;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;
import com.talsabex.portal.fragment.FragmentTabs;
import com.talsabex.xmglportal.R;
import java.time.LocalDate;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Adding, editing, completing and deleting a task, and the steps the task tests share (tasks of lisi; each test asserts on the tasks it adds). */
@RunWith(RobolectricTestRunner.class)
public class NewTaskActivityTest {

    /** Logs in and shows the task tab (MissionFragment) once the tabs are built (after loginexpired.check). */
    static FragmentTabs taskTab(String account, String password) {
        FragmentTabs tabs = TestSupport.login(account, password);
        FragmentTabHost host = tabs.findViewById(android.R.id.tabhost);
        // Selecting the tab is repeated inside the poll because the tab host may not hold the 任务
        // tab yet. re_today appearing shows that the task fragment's view is in place.
        waitFor(() -> {
            host.setCurrentTabByTag("任务");
            return tabs.findViewById(R.id.re_today) != null;
        });
        return tabs;
    }

    /**
     * Throws ClassCastException if the id is not a TextView, and NullPointerException if no view
     * has that id.
     */
    static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    static String text(Activity a, int id) {
        // Searches the whole decor view, so title-bar views outside the content view are found
        // too.
        return text(a.getWindow().getDecorView(), id);
    }

    static void ok(AlertDialog dialog) {
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The button click posts work to the main looper. Idling runs it, so the dialog listener's
        // effects, such as a field's new text, are visible when ok returns.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void pickDate(Activity task, int row, LocalDate date) {
        task.findViewById(row).performClick();
        // The row click must have shown a DatePickerDialog as the latest dialog, or the cast
        // fails.
        DatePickerDialog dialog = (DatePickerDialog) ShadowAlertDialog.getLatestAlertDialog();
        // DatePicker months count from 0, while getMonthValue counts from 1, so March (3) is
        // passed as 2.
        dialog.updateDate(date.getYear(), date.getMonthValue() - 1, date.getDayOfMonth());
        ok(dialog);
    }

    /** Taps "+" of from and fills in content, start date and repeat (a radio of the popup). */
    static Activity fill(Activity from, int plus, String content, LocalDate start, int repeat) {
        from.findViewById(plus).performClick();
        Activity task = next(from);
        ((EditText) task.findViewById(R.id.edit_content)).setText(content);
        pickDate(task, R.id.re_starttime, start);
        task.findViewById(R.id.re_repetition).performClick();
        // The repetition choices are in the application's latest popup window. The radio alone
        // does not apply; btn_sure confirms it.
        View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        popup.findViewById(repeat).performClick();
        popup.findViewById(R.id.btn_sure).performClick();
        return task;
    }

    /** Presses the title-bar button (添加/保存) or a bottom one (0 完成, 1 删除) and returns to from. */
    static void press(Activity from, Activity task, int bottom) {
        // A negative bottom picks the title-bar button. 0 and 1 index children of auto_bottom in
        // layout order.
        View button = bottom < 0 ? task.findViewById(R.id.btn_save)
                : ((ViewGroup) task.findViewById(R.id.auto_bottom)).getChildAt(bottom);
        button.performClick();
        // Only delete asks for confirmation, so its message is checked before the positive button
        // is pressed.
        if (bottom == 1) {
            assertEquals("请确认是否删除该任务", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
            ok(ShadowAlertDialog.getLatestAlertDialog());
        }
        // Waiting for the task screen to finish means the save, complete or delete has been
        // applied before control returns to from.
        waitFor(task::isFinishing);
        returnTo(from, task);
    }

    static void add(Activity from, int plus, String content, LocalDate start, int repeat) {
        // -1 selects btn_save, which is titled 添加 on a new task.
        press(from, fill(from, plus, content, start, repeat), -1);
    }

    /** Taps the row of list showing content; returns the NewTaskActivity it opens, task loaded. */
    static Activity open(Activity list, String content) {
        ListView tasks = list.findViewById(R.id.task_listview);
        // The list fills asynchronously. find returns a negative index until a row shows content,
        // and the index is looked up again once it is present.
        waitFor(() -> find(tasks, content) >= 0);
        tasks.performItemClick(null, find(tasks, content), 0);
        Activity task = next(list);
        // The content field matching is the sign that the task has loaded, so callers can read the
        // other fields straight away.
        waitFor(() -> text(task, R.id.edit_content).equals(content));
        return task;
    }

    @Test
    public void refusesNoContentAndNoStartDate() {
        FragmentTabs tabs = taskTab("lisi", "abc123");
        tabs.findViewById(R.id.lotask).performClick();
        Activity task = next(tabs);
        // A new task shows 添加 and hides the complete/delete bar, which an existing task shows.
        assertEquals("添加", text(task, R.id.btn_save));
        assertEquals(View.GONE, task.findViewById(R.id.auto_bottom).getVisibility());
        task.findViewById(R.id.btn_save).performClick();
        assertEquals("请输入内容", ShadowToast.getTextOfLatestToast());
        ((EditText) task.findViewById(R.id.edit_content)).setText("无日期");
        task.findViewById(R.id.btn_save).performClick();
        assertEquals("选择开始时间", ShadowToast.getTextOfLatestToast());
        task.findViewById(R.id.re_reminder).performClick();
        // The two validation toasts plus one more make 3, so tapping reminder before a start date
        // gives a toast instead of the picker dialog.
        assertEquals(3, ShadowToast.shownToastCount());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void addsLoadsEditsCompletesAndDeletes() {
        FragmentTabs tabs = taskTab("lisi", "abc123");
        tabs.findViewById(R.id.re_everymonth).performClick();
        Activity list = next(tabs);
        // Three days ahead leaves room for the reminder two days earlier, which is still in the
        // future.
        LocalDate start = LocalDate.now().plusDays(3);
        Activity task = fill(list, R.id.img_newtask, "月报", start, R.id.radio_everymonth);
        pickDate(task, R.id.re_endtime, start.plusYears(1));
        // reminder picker 提前2天, 08, 05: the reminder day is two days before the start
        task.findViewById(R.id.re_reminder).performClick();
        AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
        ViewGroup wheels = (ViewGroup) shadowOf(picker).getView();
        // Wheel 0 is days before the start, wheel 1 the hour and wheel 2 the minute: 2, 8, 5 give
        // start minus 2 days at 08:05.
        int[] picked = {2, 8, 5};
        for (int i = 0; i < 3; i++) {
            ((NumberPicker) wheels.getChildAt(i)).setValue(picked[i]);
        }
        ok(picker);
        // LocalDate prints as yyyy-MM-dd, so the expected text is that date followed by "
        // 08:05:00".
        String reminder = start.minusDays(2) + " 08:05:00";
        assertEquals(reminder, text(task, R.id.te_reminder));
        press(list, task, -1);
        assertEquals("添加成功", ShadowToast.getTextOfLatestToast());

        Activity detail = open(list, "月报");
        assertEquals("任务详情", text(detail, R.id.base_title));
        assertEquals(start.toString(), text(detail, R.id.te_starttime));
        assertEquals(start.plusYears(1).toString(), text(detail, R.id.te_endtime));
        assertEquals(reminder, text(detail, R.id.te_reminder));
        assertEquals("每月", text(detail, R.id.te_repetition));
        assertEquals(View.VISIBLE, detail.findViewById(R.id.auto_bottom).getVisibility());
        EditText content = detail.findViewById(R.id.edit_content);
        content.setText("");
        // Clearing the content hides the save button; typing again shows it, now titled 保存.
        assertEquals(View.INVISIBLE, detail.findViewById(R.id.btn_save).getVisibility());
        content.setText("月度总结");
        assertEquals(View.VISIBLE, detail.findViewById(R.id.btn_save).getVisibility());
        assertEquals("保存", text(detail, R.id.btn_save));
        press(list, detail, -1);
        assertEquals("修改成功", ShadowToast.getTextOfLatestToast());

        // completing a monthly task moves it on by a month
        press(list, open(list, "月度总结"), 0);
        Activity moved = open(list, "月度总结");
        // The same task reopened after completion starts one month later than before.
        assertEquals(start.plusMonths(1).toString(), text(moved, R.id.te_starttime));
        press(list, moved, 1);
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
        ListView tasks = list.findViewById(R.id.task_listview);
        // The row disappears only once the list reloads after the delete, so the test polls for
        // it.
        waitFor(() -> find(tasks, "月度总结") < 0);
    }
}
