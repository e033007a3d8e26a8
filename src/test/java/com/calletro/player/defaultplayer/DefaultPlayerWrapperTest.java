/*
 * Drives DefaultPlayerWrapper inline under Robolectric. playInACell loads an item, registers its
 * stream and makes an empty FrameLayout in a bare activity the cell. It then attaches the wrapper
 * and plays until the inner player reports playing. One test pauses inline and expects the Paused
 * state. The other seeks to 120 s and taps the wrapper's Full screen control. It then checks that
 * the Player intent carries a position at least that far and that the full-screen Player resumes
 * from it. tearDown stops inline playback of whichever wrapper a test created.
 */
package com.calletro.player.defaultplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;

import com.calletro.model.APVodItem;
import com.calletro.player.PlaybackTestSupport;
import com.calletro.player.Player;
import com.calletro.plugin_manager.PluginManager;
import com.calletro.plugin_manager.playersmanager.PlayerContract;
import com.calletro.plugin_manager.playersmanager.internal.PlayersManager;

import java.util.ArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class DefaultPlayerWrapperTest {

    private Activity screen;
    private DefaultPlayerWrapper player;

    @Before
    public void setUp() throws Exception {
        PlaybackTestSupport.start();
        PlayersManager.init(PluginManager.getInstance());
    }

    @After
    public void tearDown() {
        if (player != null) {
            player.stopInline();
        }
        PlaybackTestSupport.stop();
    }

    /** A cell of the screen plays the item inline through the player plugin. */
    private void playInACell(String id, int durationMs) throws Exception {
        APVodItem item = PlaybackTestSupport.loadVodItem(id);
        PlaybackTestSupport.registerStream(item.getContentVideoURL(), durationMs);
        screen = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout cell = new FrameLayout(screen);
        screen.setContentView(cell);

        // The cast expects PlayersManager to choose DefaultPlayerWrapper for these items; any
        // other player type fails here with ClassCastException.
        player = (DefaultPlayerWrapper) PlayersManager.getInstance().createPlayer(item, screen);
        player.attachInline(cell);
        // Attaching alone moves the state to AttachedToCell; playInline is called only after this
        // is checked.
        assertEquals(PlayerContract.State.AttachedToCell, player.getPlayerState());
        player.playInline(null);
        // mGmfPlayer is created asynchronously during playInline, so the wait checks it for null
        // before asking whether it plays.
        PlaybackTestSupport.idleUntil(() -> player.mGmfPlayer != null && player.mGmfPlayer.isPlaying());
        assertTrue(player.mGmfPlayer.isPlaying());
        assertEquals(PlayerContract.State.Playing, player.getPlayerState());
    }

    @Test
    public void aCellPlaysTheItemInlineAndPauses() throws Exception {
        playInACell("503", 900_000);

        // Checked without idling, so the pause must take effect synchronously.
        player.pauseInline();
        assertFalse(player.mGmfPlayer.isPlaying());
        assertEquals(PlayerContract.State.Paused, player.getPlayerState());
    }

    @Test
    public void fullScreenFromTheCellGoesOnFromTheInlinePosition() throws Exception {
        playInACell("504", 960_000);
        // 120,000 ms is two minutes into the 960,000 ms stream.
        player.mGmfPlayer.setPlaybackPosition(120_000);
        // A condition that is always true runs a single idle pass so work queued by the seek
        // settles.
        PlaybackTestSupport.idleUntil(() -> true);

        ArrayList<View> fullScreen = new ArrayList<>();
        // The control is found by its visible text anywhere in the window; if nothing matches,
        // get(0) throws IndexOutOfBoundsException.
        screen.getWindow().getDecorView().findViewsWithText(fullScreen, "Full screen", View.FIND_VIEWS_WITH_TEXT);
        fullScreen.get(0).performClick();

        Intent started = shadowOf(screen).getNextStartedActivity();
        assertEquals(Player.class.getName(), started.getComponent().getClassName());
        int handedOver = started.getIntExtra(Player.CURRENT_POSITION, 0);
        // Greater-or-equal rather than equal because playback runs on between the seek and the
        // click; for example, 120,400 passes.
        assertTrue("handed over " + handedOver, handedOver >= 120_000);

        ActivityController<Player> controller = Robolectric.buildActivity(Player.class, started).setup();
        Player fullScreenPlayer = controller.get();
        PlaybackTestSupport.idleUntil(() -> fullScreenPlayer.getVideoViewWrapper().isPlaying());
        assertTrue(fullScreenPlayer.getVideoViewWrapper().isPlaying());
        // The full-screen Player must start at or past the handed-over position, not from zero.
        assertTrue(fullScreenPlayer.getVideoViewWrapper().getCurrentPosition() >= handedOver);
        // This second activity is not kept in a field, so it is torn down here instead of in
        // tearDown.
        controller.pause().stop().destroy();
    }
}
