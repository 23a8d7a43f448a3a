/*
 * Checks that a task closed from the today list appears in the task log under its month, and that
 * opening it from the log gives a read-only detail screen. The task is added from the task tab,
 * the today list is opened, and the task's detail screen is handed to press with 0 before the log
 * tab is clicked. Each month row of the log holds a nested ListView of entries, which
 * TestSupport.find searches into when it looks for the task's content.
 */
package com.talsabex.portal;

import static com.talsabex.portal.NewTaskActivityTest.text;
import static com.talsabex.portal.TestSupport.find;
import static com.talsabex.portal.TestSupport.next;
import static com.talsabex.portal.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;
import com.talsabex.xmglportal.R;
import java.time.LocalDate;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The task log with a task of lisi. */
@RunWith(RobolectricTestRunner.class)
public class TaskLogActivityTest {

    @Test
    public void listsDoneByMonthAndOpensReadOnly() {
        Activity tabs = NewTaskActivityTest.taskTab("lisi", "abc123");
        // LocalDate.toString gives yyyy-MM-dd, the form the log is expected to show for each
        // entry's date.
        String today = LocalDate.now().toString();
        NewTaskActivityTest.add(tabs, R.id.lotask, "报销", LocalDate.now(), R.id.radio_today);
        tabs.findViewById(R.id.re_today).performClick();
        Activity list = next(tabs);
        // The task must be handled on its detail screen before the log is opened, or it would not
        // be listed there.
        NewTaskActivityTest.press(list, NewTaskActivityTest.open(list, "报销"), 0);

        tabs.findViewById(R.id.re_log).performClick();
        Activity log = next(tabs);
        assertEquals("任务日志", text(log, R.id.task_title));
        ListView months = log.findViewById(R.id.mlistview);
        waitFor(() -> find(months, "报销") >= 0);
        // The month row is built from the adapter, and its nested entry list is read from that
        // built view.
        View month = months.getAdapter().getView(find(months, "报销"), null, months);
        // substring(0, 7) keeps the yyyy-MM part of today, so the month header is expected as that
        // part followed by 月.
        assertEquals(today.substring(0, 7) + "月", text(month, R.id.tv_date));
        ListView done = month.findViewById(R.id.mitem_listview);
        View entry = done.getAdapter().getView(find(done, "报销"), null, done);
        assertEquals(today, text(entry, R.id.title_date));

        // A tap on the entry at its own position makes the log start the detail activity that
        // next(log) then builds.
        done.performItemClick(entry, find(done, "报销"), 0);
        Activity history = next(log);
        // The content arrives asynchronously, so the test waits for it before checking the
        // read-only state.
        waitFor(() -> text(history, R.id.edit_content).equals("报销"));
        // Read-only shows in two ways: the save button and bottom bar are gone, and each editable
        // row in the loop is disabled.
        assertEquals(View.GONE, history.findViewById(R.id.btn_save).getVisibility());
        assertEquals(View.GONE, history.findViewById(R.id.auto_bottom).getVisibility());
        for (int field : new int[]{R.id.edit_content, R.id.re_starttime, R.id.re_endtime, R.id.re_repetition,
                R.id.re_reminder}) {
            assertFalse(history.findViewById(field).isEnabled());
        }
    }
}
