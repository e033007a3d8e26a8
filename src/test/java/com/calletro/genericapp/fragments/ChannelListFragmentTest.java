package com.calletro.genericapp.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.calletro.genericapp.AppStart;
import com.calletro.genericapp.EpgStart;
import com.calletro.genericapp.R;
import com.calletro.genericapp.activities.GenericEPGFragmentActivity;
import com.calletro.testutil.ContentApi;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ChannelListFragmentTest {
    private AppStart start;

    @Before
    public void setUp() throws Exception {
        start = new AppStart();
    }

    @After
    public void tearDown() {
        start.close();
    }

    @Test
    public void listsTheChannelsWithWhatIsOnAndOpensTheChosenChannelsSchedule() throws Exception {
        GenericEPGFragmentActivity activity = (GenericEPGFragmentActivity)
                EpgStart.open(start, "presentEPG", "", GenericEPGFragmentActivity.class);
        ListView list = activity.findViewById(R.id.lvChannelList);
        ContentApi.await(() -> list.getAdapter() != null && list.getChildCount() == 2);

        String rows = AppStart.texts(list).toString();
        assertTrue(rows, rows.contains("Calletro One") && rows.contains("Midday Magazine"));
        assertTrue(rows, rows.contains("Calletro Two") && rows.contains("Cartoon Morning") && rows.contains("Quiz Hour"));

        list.performItemClick(list.getChildAt(1), 1, list.getItemIdAtPosition(1));
        AppStart.idle(300);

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
