/*
 * Drives the today task list of an account from end to end. The task tab's re_today row opens the
 * list, and two tasks are added through its new-task button. One task is opened to check the
 * detail title, and ticking each task's box must remove that task from the list. Row checks go
 * through TestSupport.find and waitFor, because the list reloads only after the app's HTTP answers
 * reach the main looper.
 */
package com.talsabex.portal;

import static com.talsabex.portal.NewTaskActivityTest.add;
import static com.talsabex.portal.TestSupport.find;
import static com.talsabex.portal.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.ImageView;
import android.widget.ListView;
import com.talsabex.xmglportal.R;
import java.time.LocalDate;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The TODAY task list of lisi. */
@RunWith(RobolectricTestRunner.class)
public class TaskDetailActivityTest {

    @Test
    public void listsAddsOpensAndEndsTicked() {
        Activity tabs = NewTaskActivityTest.taskTab("lisi", "abc123");
        tabs.findViewById(R.id.re_today).performClick();
        // next builds the activity that the re_today click started, so it must run after that
        // click.
        Activity list = TestSupport.next(tabs);
        assertEquals("今日任务", NewTaskActivityTest.text(list, R.id.task_title));
        ImageView icon = list.findViewById(R.id.img_state);
        // getCreatedFromResId tells which mipmap the icon was made from, which the drawable itself
        // can't be compared by.
        assertEquals(R.mipmap.today, shadowOf(icon.getDrawable()).getCreatedFromResId());

        add(list, R.id.img_newtask, "交周报", LocalDate.now(), R.id.radio_today);
        add(list, R.id.img_newtask, "订会议室", LocalDate.now(), R.id.radio_today);
        ListView tasks = list.findViewById(R.id.task_listview);
        // Both adds answer asynchronously, so the test polls until each content shows in some row.
        waitFor(() -> find(tasks, "交周报") >= 0 && find(tasks, "订会议室") >= 0);
        assertEquals("任务详情", NewTaskActivityTest.text(NewTaskActivityTest.open(list, "交周报"), R.id.base_title));

        // each ticked box ends its one-off task, and the list reloads without it
        for (String content : new String[]{"交周报", "订会议室"}) {
            // The position is looked up again on every pass because removing the first task shifts
            // the rows after it.
            tasks.getAdapter().getView(find(tasks, content), null, tasks).findViewById(R.id.img_box).performClick();
            waitFor(() -> find(tasks, content) < 0);
        }
    }
}
