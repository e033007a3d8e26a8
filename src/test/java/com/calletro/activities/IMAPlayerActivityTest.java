/*
 * Checks that when the ad screen gets a load error from the IMA SDK, it gives up the ad, finishes,
 * and starts the content player on the same VOD item, which then plays. setUp starts playback
 * support and then initialises the players manager before each case. The player field is the only
 * state shared with tearDown, which shuts the player down when one was built and then stops
 * playback support.
 */
package com.calletro.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.calletro.model.APVodItem;
import com.calletro.player.PlaybackTestSupport;
import com.calletro.player.Player;
import com.calletro.player.VideoAdsUtil;
import com.calletro.plugin_manager.PluginManager;
import com.calletro.plugin_manager.playersmanager.internal.PlayersManager;
import com.google.ads.interactivemedia.v3.api.AdError;
import com.google.ads.interactivemedia.v3.api.AdErrorEvent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class IMAPlayerActivityTest {

    /**
     * Stays null until the content screen is built, so tearDown can tell whether there is a player
     * to shut down.
     */
    private ActivityController<Player> player;

    @Before
    public void setUp() throws Exception {
        PlaybackTestSupport.start();
        PlayersManager.init(PluginManager.getInstance());
    }

    @After
    public void tearDown() {
        if (player != null) {
            // Runs the resumed player through Android's own teardown order so its playback does
            // not carry into the next case.
            player.pause().stop().destroy();
        }
        PlaybackTestSupport.stop();
    }

    @Test
    public void anAdTheAdServiceCannotServeLeavesTheContentPlaying() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        APVodItem item = PlaybackTestSupport.loadVodItem("500");
        // Gives the item's content URL a registered stream, so the player has something to open
        // once the ad gives up.
        PlaybackTestSupport.registerStream(item.getContentVideoURL(), 600_000);
        VideoAdsUtil.launchPlayerActivity(app, item);
        // The first activity the launch starts is the ad screen, not the content player; it is
        // built from that intent.
        Intent adScreen = shadowOf(app).getNextStartedActivity();
        IMAPlayerActivity ad = Robolectric.buildActivity(IMAPlayerActivity.class, adScreen).setup().get();

        // the IMA SDK reports that it cannot serve the ad unit
        ad.onAdError(new AdErrorEvent() {
            @Override
            public AdError getError() {
                // A LOAD error with VAST_EMPTY_RESPONSE models an ad server that returned nothing;
                // the message text is not checked.
                return new AdError(AdError.AdErrorType.LOAD, AdError.AdErrorCode.VAST_EMPTY_RESPONSE, "no ad");
            }

            @Override
            public Object getUserRequestContext() {
                return null;
            }
        });

        assertTrue(ad.isFinishing());
        Intent content = shadowOf(ad).getNextStartedActivity();
        // Finishing alone is not enough: the next intent must name Player.
        assertEquals(Player.class.getName(), content.getComponent().getClassName());
        player = Robolectric.buildActivity(Player.class, content).setup();
        // Playback starts asynchronously, so the looper is idled until the wrapper reports
        // playing.
        PlaybackTestSupport.idleUntil(() -> player.get().getVideoViewWrapper().isPlaying());
        assertTrue(player.get().getVideoViewWrapper().isPlaying());
        // Comparing URLs shows the content player got the original item rather than an ad
        // playable.
        assertEquals(item.getContentVideoURL(), player.get().getPlayable().getContentVideoURL());
    }
}
