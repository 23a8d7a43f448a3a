/*
 * Checks the plan screen, where tasks are grouped under date headers. It adds four tasks through
 * the shared add helper: two one-off tasks today, a weekly one two months ahead and a one-off one
 * a year ahead. It then checks each header's date text, the weekly task's period icon and its tap,
 * and that ticking the boxes of the one-off tasks removes them.
 */
package com.talsabex.portal;

import static com.talsabex.portal.NewTaskActivityTest.add;
import static com.talsabex.portal.NewTaskActivityTest.text;
import static com.talsabex.portal.TestSupport.find;
import static com.talsabex.portal.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import com.talsabex.xmglportal.R;
import java.time.LocalDate;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The plan with tasks of lisi. */
@RunWith(RobolectricTestRunner.class)
public class PlanActivityTest {

    /**
     * Indexed by DayOfWeek.ordinal, which runs from 0 for MONDAY to 6 for SUNDAY, so WEDNESDAY (2)
     * maps to 三.
     */
    private static final String WEEK = "一二三四五六日";

    @Test
    public void groupsByDateEndsByBoxAndOpens() {
        Activity tabs = NewTaskActivityTest.taskTab("lisi", "abc123");
        tabs.findViewById(R.id.re_calendar).performClick();
        Activity plan = TestSupport.next(tabs);
        assertEquals("计划", text(plan, R.id.task_title));
        LocalDate today = LocalDate.now();
        LocalDate later = today.plusMonths(2);
        LocalDate nextYear = today.plusYears(1);
        add(plan, R.id.img_newtask, "买票", today, R.id.radio_today);
        add(plan, R.id.img_newtask, "取票", today, R.id.radio_today);
        add(plan, R.id.img_newtask, "周会", later, R.id.radio_everyweek);
        add(plan, R.id.img_newtask, "年会", nextYear, R.id.radio_today);
        ListView days = plan.findViewById(R.id.mlistview);
        // Waiting for the last row added in each group shows the list has reloaded after all four
        // adds.
        waitFor(() -> find(days, "取票") >= 0 && find(days, "周会") >= 0 && find(days, "年会") >= 0);

        // this month: day and weekday; another month: the full date
        View thisMonth = days.getAdapter().getView(find(days, "买票"), null, days);
        // %02d pads the day, so the 5th gives "05日,星期" followed by the weekday character.
        assertEquals(String.format("%02d日,星期", today.getDayOfMonth()) + WEEK.charAt(today.getDayOfWeek().ordinal()),
                text(thisMonth, R.id.tv_date));
        View otherMonth = days.getAdapter().getView(find(days, "周会"), null, days);
        assertEquals(later + ",星期" + WEEK.charAt(later.getDayOfWeek().ordinal()), text(otherMonth, R.id.tv_date));
        // this month of another year: the full date
        View otherYear = days.getAdapter().getView(find(days, "年会"), null, days);
        assertEquals(nextYear + ",星期" + WEEK.charAt(nextYear.getDayOfWeek().ordinal()), text(otherYear, R.id.tv_date));

        // a repeating task shows its period and opens on a tap
        ListView weekly = otherMonth.findViewById(R.id.mitem_listview);
        View item = weekly.getAdapter().getView(find(weekly, "周会"), null, weekly);
        ImageView period = item.findViewById(R.id.img_img);
        // getCreatedFromResId shows which resource built the icon.
        assertEquals(R.mipmap.everyweek, shadowOf(period.getDrawable()).getCreatedFromResId());
        assertEquals(View.GONE, item.findViewById(R.id.img_check).getVisibility());
        weekly.performItemClick(item, find(weekly, "周会"), 0);
        // The tap only records the start request; the intent is read back from the plan activity.
        Intent open = shadowOf(plan).getNextStartedActivity();
        assertEquals(NewTaskActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("list", open.getStringExtra("flag"));

        // a one-off task has a box that ends it: two ticks in one day, before the list reloads, end both
        ListView once = thisMonth.findViewById(R.id.mitem_listview);
        for (String task : new String[] {"买票", "取票"}) {
            // getView with a null convertView builds a fresh row each time. Both boxes are clicked
            // back to back, before any reload.
            once.getAdapter().getView(find(once, task), null, once).findViewById(R.id.img_check).performClick();
        }
        waitFor(() -> find(days, "买票") < 0 && find(days, "取票") < 0);
    }
}
