/*
 * Tests the full-screen Player with the native video view, chosen by clearing the video_view_type
 * setting. open() has a created player start full screen and builds the Player from the recorded
 * intent. The first test prepares the video with a 1,480,000 ms duration, then seeks, pauses,
 * resumes and completes it, expecting the Player to finish with RESULT_CODE_VIDEO_ENDED. The
 * second keeps reporting decoder errors and expects ten retries of the same URL before the Player
 * finishes with RESULT_CODE_VIDEO_ERROR.
 */
package com.calletro.player.wrappers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.media.MediaPlayer;

import com.calletro.model.APVodItem;
import com.calletro.player.PlaybackTestSupport;
import com.calletro.player.Player;
import com.calletro.plugin_manager.PluginManager;
import com.calletro.plugin_manager.playersmanager.PlayerContract;
import com.calletro.plugin_manager.playersmanager.internal.PlayersManager;
import com.calletro.util.AppData;
import com.calletro.util.ui.APVideoViewWrapper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowVideoView;

@RunWith(RobolectricTestRunner.class)
public class NativePlayerWrapperTest {

    private ActivityController<Player> controller;

    @Before
    public void setUp() throws Exception {
        PlaybackTestSupport.start();
        PlayersManager.init(PluginManager.getInstance());
        AppData.setProperty("video_view_type", null); // unset: the native video view
    }

    @After
    public void tearDown() {
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        PlaybackTestSupport.stop();
    }

    /**
     * Stores the controller in the field so tearDown can destroy the Player even when an assert
     * fails partway.
     */
    private Player open(APVodItem item) {
        Application app = RuntimeEnvironment.getApplication();
        PlayersManager.getInstance().createPlayer(item, app).playInFullscreen(null, PlayerContract.NO_REQUEST_CODE, app);
        Intent started = shadowOf(app).getNextStartedActivity();
        controller = Robolectric.buildActivity(Player.class, started).setup();
        return controller.get();
    }

    @Test
    public void byDefaultTheItemPlaysInTheNativeVideoViewThroughPauseSeekAndItsEnd() throws Exception {
        APVodItem item = PlaybackTestSupport.loadVodItem("501");
        Player player = open(item);
        APVideoViewWrapper video = player.getVideoViewWrapper();
        assertTrue(video.getPlayerView() instanceof NativePlayerWrapper);

        // Robolectric's VideoView decodes nothing, so the support class marks the video prepared
        // with the given duration before any assertions.
        PlaybackTestSupport.prepareNativeVideo(player, item.getContentVideoURL(), 1_480_000);
        ShadowVideoView decoder = shadowOf(PlaybackTestSupport.nativeVideoView(player));
        assertTrue(video.isPlaying());
        assertEquals(1_480_000, video.getDuration());

        video.seekTo(600_000);
        player.pauseVideo();
        assertFalse(video.isPlaying());
        // While paused, no playback time passes, so the cached position stays at the 600,000 ms
        // seek target.
        assertEquals(600_000, video.getCachedCurrentPosition());
        player.startVideo();
        assertTrue(video.isPlaying());
        assertEquals(600_000, video.getCurrentPosition());

        // Completion is fired by hand through the listener the wrapper registered on the shadow
        // view.
        decoder.getOnCompletionListener().onCompletion(new MediaPlayer());
        PlaybackTestSupport.idleUntil(player::isFinishing);
        assertTrue(player.isFinishing());
        assertEquals(Player.RESULT_CODE_VIDEO_ENDED, shadowOf(player).getResultCode());
    }

    @Test
    public void aStreamTheDecoderKeepsRejectingIsRetriedTenTimesThenEndsInTheError() throws Exception {
        APVodItem item = PlaybackTestSupport.loadVodItem("504");
        Player player = open(item);
        ShadowVideoView decoder = shadowOf(PlaybackTestSupport.nativeVideoView(player));
        // The error listener is set asynchronously while the screen starts, so the loop waits for
        // it.
        PlaybackTestSupport.idleUntil(() -> decoder.getOnErrorListener() != null);

        int tries = 0;
        // The cap of 20 keeps the loop bounded if the Player never finishes.
        while (!player.isFinishing() && tries < 20) {
            // Each retry must reload the same content URL.
            assertEquals(item.getContentVideoURL(), decoder.getVideoURIString());
            decoder.getOnErrorListener().onError(new MediaPlayer(), MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
            PlaybackTestSupport.idleUntil(() -> true);
            tries++;
        }
        // The first error plus ten retries makes eleven; the eleventh error finishes the Player
        // and ends the loop with tries at 11.
        assertEquals(11, tries);
        assertEquals(Player.RESULT_CODE_VIDEO_ERROR, shadowOf(player).getResultCode());
    }
}
