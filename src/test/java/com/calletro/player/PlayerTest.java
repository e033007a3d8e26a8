/*
 * Drives the full-screen Player activity end to end with Robolectric. Items are loaded from the
 * content server through the app's loaders and their streams registered with Robolectric's media
 * player. open starts them the way a cell does, through PlayersManager and DefaultPlayerWrapper,
 * then builds the started activity. The tests cover a VOD item, a live channel, the resume offer,
 * the promoted list at the end of an item, the media error for an item with no stream URL, back
 * during a playlist and the single return-from-full-screen broadcast. Each test keeps its activity
 * controller so tearDown can destroy the activity before the server stops.
 */
package com.calletro.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.view.View;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.calletro.model.APChannel;
import com.calletro.model.APVodItem;
import com.calletro.player.defaultplayer.DefaultPlayerWrapper;
import com.calletro.plugin_manager.PluginManager;
import com.calletro.plugin_manager.playersmanager.PlayerContract;
import com.calletro.plugin_manager.playersmanager.internal.PlayersManager;
import com.calletro.plugin_manager.playersmanager.Playable;
import com.calletro.util.AppData;
import com.calletro.util.OSUtil;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class PlayerTest {

    /**
     * Kept so tearDown can destroy the activity; a test that destroys the activity itself sets
     * this to null so it is not destroyed twice.
     */
    private ActivityController<Player> controller;

    @Before
    public void setUp() throws Exception {
        PlaybackTestSupport.start();
        PlayersManager.init(PluginManager.getInstance());
    }

    @After
    public void tearDown() {
        if (controller != null) {
            // The activity is taken to destroy before the server is stopped, so playback ends
            // while the server can still answer.
            controller.pause().stop().destroy();
        }
        // Only the promoted-list test sets post_vod_promoted_list; clearing it keeps the
        // end-of-item list out of every other test.
        AppData.setProperty("post_vod_promoted_list", null);
        PlaybackTestSupport.stop();
    }

    /** Opens the item as a cell does: the player plugin, then the player screen it starts. */
    private Player open(Playable item) {
        Application app = RuntimeEnvironment.getApplication();
        PlayerContract player = PlayersManager.getInstance().createPlayer(item, app);
        // With no player plugin configured, PlayersManager has to give the DefaultPlayerWrapper,
        // or the test fails here.
        assertTrue(player instanceof DefaultPlayerWrapper);
        player.playInFullscreen(null, PlayerContract.NO_REQUEST_CODE, app);

        Intent started = shadowOf(app).getNextStartedActivity();
        // For these items the wrapper has to start the Player activity itself and not an ad
        // screen.
        assertEquals(Player.class.getName(), started.getComponent().getClassName());
        controller = Robolectric.buildActivity(Player.class, started).setup();
        return controller.get();
    }

    @Test
    public void vodItemOpensTheFullScreenPlayerWhichPlaysItsStream() throws Exception {
        APVodItem item = PlaybackTestSupport.loadVodItem("501");
        PlaybackTestSupport.registerStream(item.getContentVideoURL(), 1_480_000);

        Player activity = open(item);
        PlaybackTestSupport.idleUntil(() -> activity.getVideoViewWrapper().isPlaying());
        assertTrue(activity.getVideoViewWrapper().isPlaying());
        // The duration reported is the 1_480_000 ms registered for the stream, so the player uses
        // the media player's value.
        assertEquals(1_480_000, activity.getVideoViewWrapper().getDuration());
    }

    @Test
    public void aChannelPlaysItsLiveStreamWithoutAResumeOffer() throws Exception {
        APChannel channel = PlaybackTestSupport.loadChannel("200");
        PlaybackTestSupport.registerStream(channel.getContentVideoURL(), 3_600_000);

        Player activity = open(channel);
        PlaybackTestSupport.idleUntil(() -> activity.getVideoViewWrapper().isPlaying());
        assertTrue(activity.getVideoViewWrapper().isPlaying());
        // A live channel gets no resume dialog; a null here means no dialog appeared at any point
        // in the test.
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void aStoredPositionIsOfferedAndPlaybackResumesThere() throws Exception {
        APVodItem item = PlaybackTestSupport.loadVodItem("503");
        PlaybackTestSupport.registerStream(item.getContentVideoURL(), 900_000);
        // An earlier session stores 300_000 ms and is disposed, so the player opened next finds it
        // as saved state.
        PersistentResumeSession earlier = PersistentResumeSession.getInstance(null, item);
        earlier.updateLastPosition(300_000);
        earlier.dispose();

        Player activity = open(item);
        PlaybackTestSupport.idleUntil(() -> ShadowDialog.getLatestDialog() != null);
        Dialog resume = ShadowDialog.getLatestDialog();
        assertNotNull("no resume dialog", resume);
        // Tapping the dialog's resume button should make playback continue from the stored
        // 300_000.
        resume.findViewById(OSUtil.getResourceId("resume_btn")).performClick();

        PlaybackTestSupport.idleUntil(() -> activity.getVideoViewWrapper().isPlaying());
        assertTrue(activity.getVideoViewWrapper().isPlaying());
        // The check is at least 300_000 because playback may have moved past the resume point by
        // the time it is read.
        assertTrue(activity.getVideoViewWrapper().getCurrentPosition() >= 300_000);
    }

    @Test
    public void theEndOfAnItemShowsThePromotedListWhoseCellsOpenTheirItem() throws Exception {
        // List 102 is requested when the item ends; its cell titled "Kitchen Stories: Soup" is
        // expected to open item 504.
        AppData.setProperty("post_vod_promoted_list", "102");
        APVodItem item = PlaybackTestSupport.loadVodItem("503");
        PlaybackTestSupport.registerStream(item.getContentVideoURL(), 900_000);
        Player activity = open(item);
        PlaybackTestSupport.idleUntil(() -> activity.getVideoViewWrapper().isPlaying());

        // Seeking to 899_000 of the 900_000 ms stream leaves one second, which the idle loop plays
        // through to the end.
        activity.getVideoViewWrapper().seekTo(899_000);
        ArrayList<View> next = new ArrayList<>();
        PlaybackTestSupport.idleUntil(() -> {
            // findViewsWithText adds matches to next, and the loop stops on the first pass that
            // finds any, so exactly one match is expected.
            activity.getWindow().getDecorView().findViewsWithText(next, "Kitchen Stories: Soup", View.FIND_VIEWS_WITH_TEXT);
            return !next.isEmpty();
        });
        // Reaching the end already sets RESULT_CODE_VIDEO_ENDED while the promoted list is on
        // screen.
        assertEquals(Player.RESULT_CODE_VIDEO_ENDED, shadowOf(activity).getResultCode());
        assertEquals("no promoted cell", 1, next.size());

        ((View) next.get(0).getParent()).performClick();
        // The click goes to the parent of the matched text, the cell itself; the cell closes this
        // player and starts a new one.
        assertTrue(activity.isFinishing());
        Intent started = shadowOf(activity).getNextStartedActivity();
        // PLAYABLE_KEY carries an array of playables, and its first entry is the item to play,
        // here 504.
        Object[] playables = (Object[]) started.getSerializableExtra(Player.PLAYABLE_KEY);
        assertEquals("504", ((Playable) playables[0]).getPlayableId());
    }

    @Test
    public void anItemWithoutStreamUrlEndsInTheMediaError() throws Exception {
        // Item 506 has no stream URL, so no stream is registered with the media player.
        APVodItem item = PlaybackTestSupport.loadVodItem("506");

        Player activity = open(item);
        PlaybackTestSupport.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog error = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull("no media error", error);
        assertTrue(error.isShowing());

        // Confirming the error dialog closes the player with RESULT_CODE_VIDEO_ERROR as its
        // result.
        error.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        PlaybackTestSupport.idleUntil(activity::isFinishing);
        assertEquals(Player.RESULT_CODE_VIDEO_ERROR, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void backDuringAPlaylistClosesThePlayerWithoutGoingOnToTheNextItem() throws Exception {
        APVodItem first = PlaybackTestSupport.loadVodItem("501");
        APVodItem second = PlaybackTestSupport.loadVodItem("503");
        PlaybackTestSupport.registerStream(first.getContentVideoURL(), 1_480_000);
        PlaybackTestSupport.registerStream(second.getContentVideoURL(), 900_000);
        Application app = RuntimeEnvironment.getApplication();
        // as Play All starts a list
        PlayersManager.getInstance().createPlayer(Arrays.<Playable>asList(first, second), app)
                .playInFullscreen(null, PlayerContract.NO_REQUEST_CODE, app);
        // The list goes through the same PlayersManager path, and the player starts with the first
        // item, 501.
        controller = Robolectric.buildActivity(Player.class, shadowOf(app).getNextStartedActivity()).setup();
        Player activity = controller.get();
        PlaybackTestSupport.idleUntil(() -> activity.getVideoViewWrapper().isPlaying());

        activity.onBackPressed();
        // Idling runs whatever back posted to the main looper, so a move to the next item would
        // already have happened by the assertions.
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(activity.isFinishing());
        // The playable is still 501, which shows back finished the screen without going on to 503.
        assertEquals("501", activity.getPlayable().getPlayableId());
    }

    @Test
    public void backSendsTheReturnFromFullScreenOnce() throws Exception {
        APVodItem item = PlaybackTestSupport.loadVodItem("501");
        PlaybackTestSupport.registerStream(item.getContentVideoURL(), 1_480_000);
        Player activity = open(item);
        PlaybackTestSupport.idleUntil(() -> activity.getVideoViewWrapper().isPlaying());
        // The counter stays 1 only if back sends RETURN_FROM_FS_EVENT exactly once; a second send
        // would make it 2.
        AtomicInteger returns = new AtomicInteger();
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                returns.incrementAndGet();
            }
        };
        // The receiver is registered only after playback has started, so only broadcasts caused by
        // back are counted.
        LocalBroadcastManager.getInstance(activity).registerReceiver(receiver, new IntentFilter(Player.RETURN_FROM_FS_EVENT));

        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        LocalBroadcastManager.getInstance(activity).unregisterReceiver(receiver);

        assertTrue(activity.isFinishing());
        assertEquals(1, returns.get());
    }

    @Test
    public void aStreamStillWithoutItsDurationDoesNotStartAgainOnceThePlayerIsClosed() throws Exception {
        APVodItem item = PlaybackTestSupport.loadVodItem("501");
        // the decoder has no duration for the stream yet
        ShadowMediaPlayer.MediaInfo noDuration = new ShadowMediaPlayer.MediaInfo(1_480_000, 0);
        // Setting duration to -1 after construction overrides the 1_480_000 passed to the
        // constructor.
        noDuration.duration = -1;
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(item.getContentVideoURL()), noDuration);
        Player activity = open(item);
        PlaybackTestSupport.idleUntil(() -> activity.getVideoViewWrapper().isPlaying());

        // Destroying here, then nulling the field, closes the player inside the test and keeps
        // tearDown from destroying it again.
        controller.pause().stop().destroy();
        controller = null;
        // A second of main-looper time lets any posted work that would start the stream again run;
        // the video must still not be playing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        assertFalse(activity.getVideoViewWrapper().isPlaying());
    }
}
