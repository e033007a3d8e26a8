/*
 * Robolectric tests of the channel list on the EPG screen. setUp fixes the clock at midday with
 * EpgStart.atMidday before creating AppStart, so the programmes listed as on now are predictable.
 * open() opens the presentEPG link and waits until the list shows two channel rows. One test
 * checks the list's two repeating alarms, the reload caused by the half-hour one, and their
 * cancellation once a channel opens. The other checks the row texts and that tapping a channel
 * shows its ScheduleFragment with that channel's id and name.
 */
package com.calletro.genericapp.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.widget.ListAdapter;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.calletro.genericapp.AppStart;
import com.calletro.genericapp.EpgStart;
import com.calletro.genericapp.R;
import com.calletro.genericapp.activities.GenericEPGFragmentActivity;
import com.calletro.testutil.ContentApi;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

@RunWith(RobolectricTestRunner.class)
public class ChannelListFragmentTest {
    private AppStart start;

    @Before
    public void setUp() throws Exception {
        EpgStart.atMidday();
        start = new AppStart();
    }

    @After
    public void tearDown() {
        start.close();
    }

    @Test
    public void twoRepeatingAlarmsKeepTheListCurrentUntilAChannelOpens() throws Exception {
        GenericEPGFragmentActivity activity = open();
        ListView list = activity.findViewById(R.id.lvChannelList);
        ShadowAlarmManager alarms = shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE));
        List<Long> intervals = new ArrayList<>();
        // The intervals are sorted so the order in which the alarms were set does not matter:
        // 60000 ms is one minute and 1800000 ms is thirty minutes.
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            intervals.add(alarm.getIntervalMs());
        }
        Collections.sort(intervals);
        assertEquals("[60000, 1800000]", intervals.toString());

        // the half-hour alarm reloads the channels into a new list
        ListAdapter before = list.getAdapter();
        // The half-hour alarm is chosen by its interval of 1_800_000 ms, and its PendingIntent is
        // delivered to the activity.
        EpgStart.deliverAlarm(activity, alarms.getScheduledAlarms().stream().filter(a -> a.getIntervalMs() == 1_800_000).findFirst().get().operation);
        ContentApi.await(() -> list.getAdapter() != before && list.getAdapter().getCount() == 2);

        list.performItemClick(list.getChildAt(0), 0, list.getItemIdAtPosition(0));
        AppStart.idle(300);
        // the list's alarms are cancelled (the schedule's pages keep their own)
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            assertNotEquals(ChannelListFragment.AlarmReceiver.class.getName(),
                    shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
        }
    }

    private GenericEPGFragmentActivity open() throws Exception {
        GenericEPGFragmentActivity activity = (GenericEPGFragmentActivity)
                EpgStart.open(start, "presentEPG", "", GenericEPGFragmentActivity.class);
        ListView list = activity.findViewById(R.id.lvChannelList);
        // The test waits for both the adapter and two child views, so rows are laid out before
        // texts are read or rows are tapped.
        ContentApi.await(() -> list.getAdapter() != null && list.getChildCount() == 2);
        return activity;
    }

    @Test
    public void listsTheChannelsWithWhatIsOnAndOpensTheChosenChannelsSchedule() throws Exception {
        GenericEPGFragmentActivity activity = open();
        ListView list = activity.findViewById(R.id.lvChannelList);

        String rows = AppStart.texts(list).toString();
        assertTrue(rows, rows.contains("Calletro One") && rows.contains("Midday Magazine"));
        assertTrue(rows, rows.contains("Calletro Two") && rows.contains("Cartoon Morning") && rows.contains("Quiz Hour"));

        // The tap on the second row, position 1, must open the schedule for channel id "201" under
        // that channel's name.
        list.performItemClick(list.getChildAt(1), 1, list.getItemIdAtPosition(1));
        AppStart.idle(300);

        // All fragments are scanned, and the last ScheduleFragment found is the one checked.
        ScheduleFragment schedule = null;
        List<Fragment> fragments = activity.getSupportFragmentManager().getFragments();
        for (Fragment fragment : fragments) {
            if (fragment instanceof ScheduleFragment) {
                schedule = (ScheduleFragment) fragment;
            }
        }
        assertTrue(String.valueOf(fragments), schedule != null && schedule.isVisible());
        assertEquals("201", schedule.getArguments().getString("argument_channel_id"));
        assertEquals("Calletro Two", schedule.getArguments().getString("argument_channel_name"));
    }
}
