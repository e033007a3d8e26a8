package com.calletro.genericapp.activities;

import static org.junit.Assert.assertTrue;

import androidx.fragment.app.Fragment;

import com.calletro.genericapp.AppStart;
import com.calletro.genericapp.EpgStart;
import com.calletro.genericapp.R;
import com.calletro.genericapp.fragments.ChannelListFragment;
import com.calletro.genericapp.fragments.MultiChannelTabletFragment;
import com.calletro.genericapp.fragments.NewTabletMultiChannelFragment;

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
        EpgStart.atMidday();
        start = new AppStart();
        EpgStart.oldTabletGrid(false);
    }

    @After
    public void tearDown() {
        start.close();
    }

    @Test
    public void onAPhoneTheEpgLinkOpensTheChannelList() throws Exception {
        assertTrue(epg() instanceof ChannelListFragment);
    }

    @Test
    @Config(qualifiers = "xlarge-land")
    public void onATabletTheEpgLinkOpensTheTabletGuide() throws Exception {
        assertTrue(epg() instanceof NewTabletMultiChannelFragment);
    }

    @Test
    @Config(qualifiers = "xlarge-land")
    public void onATabletSetToTheOldGridTheEpgLinkOpensTheGrid() throws Exception {
        EpgStart.oldTabletGrid(true);
        assertTrue(epg() instanceof MultiChannelTabletFragment);
    }

    private Fragment epg() throws Exception {
        GenericEPGFragmentActivity activity = (GenericEPGFragmentActivity)
                EpgStart.open(start, "presentEPG", "", GenericEPGFragmentActivity.class);
        return activity.getSupportFragmentManager().findFragmentById(R.id.generic_set_fragment_frame);
    }
}
