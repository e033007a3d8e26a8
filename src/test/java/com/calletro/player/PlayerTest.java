package com.calletro.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;

import com.calletro.model.APChannel;
import com.calletro.model.APVodItem;
import com.calletro.player.defaultplayer.DefaultPlayerWrapper;
import com.calletro.plugin_manager.PluginManager;
import com.calletro.plugin_manager.playersmanager.PlayerContract;
import com.calletro.plugin_manager.playersmanager.internal.PlayersManager;
import com.calletro.plugin_manager.playersmanager.Playable;
import com.calletro.util.AppData;
import com.calletro.util.OSUtil;

import java.util.ArrayList;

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

@RunWith(RobolectricTestRunner.class)
public class PlayerTest {

    private ActivityController<Player> controller;

    @Before
    public void setUp() throws Exception {
        PlaybackTestSupport.start();
        PlayersManager.init(PluginManager.getInstance());
    }

    @After
    public void tearDown() {
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        AppData.setProperty("post_vod_promoted_list", null);
        PlaybackTestSupport.stop();
    }

    /** Opens the item as a cell does: the player plugin, then the player screen it starts. */
    private Player open(Playable item) {
        Application app = RuntimeEnvironment.getApplication();
        PlayerContract player = PlayersManager.getInstance().createPlayer(item, app);
        assertTrue(player instanceof DefaultPlayerWrapper);
        player.playInFullscreen(null, PlayerContract.NO_REQUEST_CODE, app);

        Intent started = shadowOf(app).getNextStartedActivity();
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
        assertEquals(1_480_000, activity.getVideoViewWrapper().getDuration());
    }

    @Test
    public void aChannelPlaysItsLiveStreamWithoutAResumeOffer() throws Exception {
        APChannel channel = PlaybackTestSupport.loadChannel("200");
        PlaybackTestSupport.registerStream(channel.getContentVideoURL(), 3_600_000);

        Player activity = open(channel);
        PlaybackTestSupport.idleUntil(() -> activity.getVideoViewWrapper().isPlaying());
        assertTrue(activity.getVideoViewWrapper().isPlaying());
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void aStoredPositionIsOfferedAndPlaybackResumesThere() throws Exception {
        APVodItem item = PlaybackTestSupport.loadVodItem("503");
        PlaybackTestSupport.registerStream(item.getContentVideoURL(), 900_000);
        PersistentResumeSession earlier = PersistentResumeSession.getInstance(null, item);
        earlier.updateLastPosition(300_000);
        earlier.dispose();

        Player activity = open(item);
        PlaybackTestSupport.idleUntil(() -> ShadowDialog.getLatestDialog() != null);
        Dialog resume = ShadowDialog.getLatestDialog();
        assertNotNull("no resume dialog", resume);
        resume.findViewById(OSUtil.getResourceId("resume_btn")).performClick();

        PlaybackTestSupport.idleUntil(() -> activity.getVideoViewWrapper().isPlaying());
        assertTrue(activity.getVideoViewWrapper().isPlaying());
        assertTrue(activity.getVideoViewWrapper().getCurrentPosition() >= 300_000);
    }

    @Test
    public void theEndOfAnItemShowsThePromotedListWhoseCellsOpenTheirItem() throws Exception {
        AppData.setProperty("post_vod_promoted_list", "102");
        APVodItem item = PlaybackTestSupport.loadVodItem("503");
        PlaybackTestSupport.registerStream(item.getContentVideoURL(), 900_000);
        Player activity = open(item);
        PlaybackTestSupport.idleUntil(() -> activity.getVideoViewWrapper().isPlaying());

        activity.getVideoViewWrapper().seekTo(899_000);
        ArrayList<View> next = new ArrayList<>();
        PlaybackTestSupport.idleUntil(() -> {
            activity.getWindow().getDecorView().findViewsWithText(next, "Kitchen Stories: Soup", View.FIND_VIEWS_WITH_TEXT);
            return !next.isEmpty();
        });
        assertEquals(Player.RESULT_CODE_VIDEO_ENDED, shadowOf(activity).getResultCode());
        assertEquals("no promoted cell", 1, next.size());

        ((View) next.get(0).getParent()).performClick();
        assertTrue(activity.isFinishing());
        Intent started = shadowOf(activity).getNextStartedActivity();
        Object[] playables = (Object[]) started.getSerializableExtra(Player.PLAYABLE_KEY);
        assertEquals("504", ((Playable) playables[0]).getPlayableId());
    }

    @Test
    public void anItemWithoutStreamUrlEndsInTheMediaError() throws Exception {
        APVodItem item = PlaybackTestSupport.loadVodItem("506");

        Player activity = open(item);
        PlaybackTestSupport.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog error = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull("no media error", error);
        assertTrue(error.isShowing());

        error.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        PlaybackTestSupport.idleUntil(activity::isFinishing);
        assertEquals(Player.RESULT_CODE_VIDEO_ERROR, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
    }
}
