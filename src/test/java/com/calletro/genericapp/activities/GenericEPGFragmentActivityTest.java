package com.calletro.genericapp.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.calletro.genericapp.AppStart;
import com.calletro.genericapp.EpgStart;
import com.calletro.genericapp.R;
import com.calletro.genericapp.fragments.ChannelListFragment;
import com.calletro.genericapp.fragments.MultiChannelTabletFragment;
import com.calletro.genericapp.fragments.NewTabletMultiChannelFragment;
import com.calletro.genericapp.fragments.ScheduleFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class GenericEPGFragmentActivityTest {
    private AppStart start;

    @Before
    public void setUp() throws Exception {
        // Set before the start so that the data set's programmes fall on today while the app loads
        // them.
        EpgStart.atMidday();
        start = new AppStart();
        // Every test starts with the new tablet guide; the old-grid test switches the setting back
        // on before opening the link.
        EpgStart.oldTabletGrid(false);
    }

    @After
    public void tearDown() {
        start.close();
    }

    @Test
    public void onAPhoneTheEpgLinkOpensTheChannelList() throws Exception {
        assertTrue(epg("") instanceof ChannelListFragment);
    }

    @Test
    @Config(qualifiers = "xlarge-land")
    public void onATabletTheEpgLinkOpensTheTabletGuide() throws Exception {
        // The xlarge-land qualifier gives a large landscape configuration, which selects the
        // tablet fragments.
        assertTrue(epg("") instanceof NewTabletMultiChannelFragment);
    }

    @Test
    @Config(qualifiers = "xlarge-land")
    public void onATabletSetToTheOldGridTheEpgLinkOpensTheGrid() throws Exception {
        EpgStart.oldTabletGrid(true);
        assertTrue(epg("") instanceof MultiChannelTabletFragment);
    }

    @Test
    public void aChannelsEpgLinkShowsItsScheduleUnderItsName() throws Exception {
        Fragment schedule = epg("?channel_id=201");
        assertTrue(schedule instanceof ScheduleFragment);
        assertEquals("Calletro Two", ((TextView) schedule.getView().findViewById(R.id.tvChannelNameTitle)).getText().toString());
    }

    /**
     * An empty query opens the multi-channel entry. The fragment is read from the frame once the
     * EPG activity has shown.
     */
    private Fragment epg(String query) throws Exception {
        GenericEPGFragmentActivity activity = (GenericEPGFragmentActivity)
                EpgStart.open(start, "presentEPG", query, GenericEPGFragmentActivity.class);
        return activity.getSupportFragmentManager().findFragmentById(R.id.generic_set_fragment_frame);
    }
}
