/*
 * Checks which screen VideoAdsUtil starts for a VOD item. An item with a preroll opens
 * IMAPlayerActivity with its preroll URL as the ad unit. An item with no ad, or an
 * AdsConfiguration that skips ads, opens the Player screen. Items come from the content server
 * through the app's loader, and the started activity is read back from the application's shadow.
 */
package com.calletro.player;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.calletro.activities.IMAPlayerActivity;
import com.calletro.model.APVodItem;
import com.calletro.plugin_manager.PluginManager;
import com.calletro.plugin_manager.playersmanager.AdsConfiguration;
import com.calletro.plugin_manager.playersmanager.internal.PlayersManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class VideoAdsUtilTest {

    /**
     * The application starts the activities, and its shadow records them for
     * getNextStartedActivity.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        PlaybackTestSupport.start();
        PlayersManager.init(PluginManager.getInstance());
    }

    @After
    public void tearDown() {
        PlaybackTestSupport.stop();
    }

    @Test
    public void anItemWithAPrerollOpensTheAdScreenFirst() throws Exception {
        APVodItem item = PlaybackTestSupport.loadVodItem("500");

        VideoAdsUtil.launchPlayerActivity(app, item);

        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(IMAPlayerActivity.class.getName(), started.getComponent().getClassName());
        // The preroll URL reaches the ad screen in the IMA_UNIT_ID extra.
        assertEquals(item.getPrerollVideoURL(), started.getStringExtra(IMAPlayerActivity.IMA_UNIT_ID));
    }

    @Test
    public void withoutAnAdToShowTheContentPlaysDirectly() throws Exception {
        // no ad extension and no preroll: the player screen itself
        VideoAdsUtil.launchPlayerActivity(app, PlaybackTestSupport.loadVodItem("504"));
        // Each getNextStartedActivity call takes one intent, so the next check sees only what
        // playAdVideo starts.
        assertEquals(Player.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        // a preroll, but the configuration skips ads
        AdsConfiguration skip = new AdsConfiguration();
        skip.setSkipAd(true);
        // Item 500, which opened the ad screen in the previous test, now goes straight to the
        // player because setSkipAd(true) takes priority over its preroll.
        VideoAdsUtil.playAdVideo(app, PlaybackTestSupport.loadVodItem("500"), -777, skip);
        assertEquals(Player.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }
}
