/*
 * Opens the task tab as a user who has no tasks and waits until both counters are hidden. It then
 * taps each of the eight rows and checks the screen or state each one opens. Finally it adds a
 * daily task starting today and checks that both counters show 1 when the tab comes back.
 */
package com.talsabex.portal;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;
import com.talsabex.portal.fragment.FragmentTabs;
import com.talsabex.xmglportal.R;
import java.time.LocalDate;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The task counts with chenqi, whom no other test gives tasks: the counts start at zero. */
@RunWith(RobolectricTestRunner.class)
public class MissionFragmentTest {

    @Test
    public void showsCountsOpensListsAndReloadsOnReturn() {
        FragmentTabs tabs = NewTaskActivityTest.taskTab("chenqi", "qwe789");
        TextView today = tabs.findViewById(R.id.te_today);
        TextView daily = tabs.findViewById(R.id.te_everyday);
        // A zero count hides its counter instead of showing 0.
        TestSupport.waitFor(() -> today.getVisibility() == View.GONE && daily.getVisibility() == View.GONE);

        int[] rows = {R.id.re_today, R.id.re_everyday, R.id.re_everyweek, R.id.re_everymonth, R.id.re_everyseason,
                R.id.re_everyyear, R.id.re_calendar, R.id.re_log};
        String[] opens = {"TODAY", "D", "W", "M", "S", "Y", PlanActivity.class.getName(), TaskLogActivity.class.getName()};
        for (int i = 0; i < rows.length; i++) {
            tabs.findViewById(rows[i]).performClick();
            Intent list = shadowOf(tabs).getNextStartedActivity();
            String screen = list.getComponent().getClassName();
            // Rows that open TaskDetailActivity differ only by the state extra, so that extra is
            // compared; the other rows are compared by class name.
            assertEquals(opens[i], screen.equals(TaskDetailActivity.class.getName()) ? list.getStringExtra("state") : screen);
        }

        // A daily task starting today counts toward both the today and the daily counters.
        NewTaskActivityTest.add(tabs, R.id.lotask, "晨会", LocalDate.now(), R.id.radio_everyday);
        TestSupport.waitFor(() -> "1".equals(daily.getText().toString()));
        assertEquals(View.VISIBLE, daily.getVisibility());
        assertEquals("1", today.getText().toString());
        assertEquals(View.VISIBLE, today.getVisibility());
    }
}
