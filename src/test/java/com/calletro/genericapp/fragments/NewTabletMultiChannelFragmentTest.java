/*
 * Checks the newer tablet guide opened by the "presentEPG" link: the channel list sits beside a
 * schedule of the first channel, and a click on a row switches the schedule. setUp pins the clock
 * to midday, starts the app, and passes false to EpgStart.oldTabletGrid. The helper
 * scheduledChannel finds the schedule inside NewTabletMultiChannelFragment's child container and
 * returns the channel id it was created with.
 */
package com.calletro.genericapp.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.pm.ActivityInfo;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.calletro.genericapp.AppStart;
import com.calletro.genericapp.EpgStart;
import com.calletro.genericapp.R;
import com.calletro.genericapp.activities.GenericEPGFragmentActivity;
import com.calletro.testutil.ContentApi;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The xlarge-land qualifier gives the tablet layout in which the list and the schedule share the
 * screen.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "xlarge-land")
public class NewTabletMultiChannelFragmentTest {
    /**
     * Created anew for each test and closed in tearDown.
     */
    private AppStart start;

    @Before
    public void setUp() throws Exception {
        EpgStart.atMidday();
        start = new AppStart();
        // With false, the guide is expected to be the newer NewTabletMultiChannelFragment.
        EpgStart.oldTabletGrid(false);
    }

    @After
    public void tearDown() {
        start.close();
    }

    @Test
    public void showsTheFirstChannelsScheduleBesideTheListAndSwitchesOnAClick() throws Exception {
        GenericEPGFragmentActivity activity = (GenericEPGFragmentActivity)
                EpgStart.open(start, "presentEPG", "", GenericEPGFragmentActivity.class);
        ListView list = activity.findViewById(R.id.channels_list);
        // Waits until both channel rows are bound before reading texts or clicking a row.
        ContentApi.await(() -> list.getAdapter() != null && list.getChildCount() == 2);
        AppStart.idle(200);

        // The activity asks for landscape orientation on tablets.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
        String rows = AppStart.texts(list).toString();
        assertTrue(rows, rows.contains("Calletro One") && rows.contains("Calletro Two"));
        // Before any click, the schedule shows the first channel, 200.
        assertEquals("200", scheduledChannel(activity));

        // Clicking the second row, with that row's own id, should replace the schedule with
        // channel 201's.
        list.performItemClick(list.getChildAt(1), 1, list.getItemIdAtPosition(1));
        AppStart.idle(300);
        assertEquals("201", scheduledChannel(activity));
    }

    /**
     * Scans every fragment the activity holds and takes the content_epg child of any
     * NewTabletMultiChannelFragment, then asserts it is a ScheduleFragment and returns the channel
     * id from its arguments.
     */
    private static String scheduledChannel(GenericEPGFragmentActivity activity) {
        Fragment content = null;
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof NewTabletMultiChannelFragment) {
                content = fragment.getChildFragmentManager().findFragmentById(R.id.content_epg);
            }
        }
        // The instanceof check also fails when no NewTabletMultiChannelFragment was found and
        // content is still null, so the getArguments call below never runs on null.
        assertTrue(String.valueOf(content), content instanceof ScheduleFragment);
        return content.getArguments().getString("argument_channel_id");
    }
}
