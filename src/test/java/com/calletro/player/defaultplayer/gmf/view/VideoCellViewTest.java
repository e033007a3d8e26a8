/*
 * Checks that the VideoCellView which DefaultPlayerWrapper adds to a row when attached inline
 * pauses the player and puts it on hold when told its row moved from first to fourth place. It
 * also checks that the player plays again when the row returns to first. The row is a bare
 * FrameLayout in an empty activity, and positions are fed straight to onScroll.
 */
package com.calletro.player.defaultplayer.gmf.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.FrameLayout;

import com.calletro.model.APVodItem;
import com.calletro.player.PlaybackTestSupport;
import com.calletro.player.defaultplayer.DefaultPlayerWrapper;
import com.calletro.plugin_manager.PluginManager;
import com.calletro.plugin_manager.playersmanager.PlayerContract;
import com.calletro.plugin_manager.playersmanager.internal.PlayersManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class VideoCellViewTest {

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

    @Test
    public void anInlinePlayerPausesWhenItsCellScrollsAwayAndResumesWhenItComesBack() throws Exception {
        APVodItem item = PlaybackTestSupport.loadVodItem("503");
        PlaybackTestSupport.registerStream(item.getContentVideoURL(), 900_000);
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout row = new FrameLayout(screen);
        screen.setContentView(row);
        player = (DefaultPlayerWrapper) PlayersManager.getInstance().createPlayer(item, screen);
        player.attachInline(row);
        player.playInline(null);
        PlaybackTestSupport.idleUntil(player::isPlayerPlaying);
        // The cell is taken as the row's first child, so attachInline must add it at index 0.
        VideoCellView cell = (VideoCellView) row.getChildAt(0);

        // the list's scroll helper tells each row's cell its place: first, then fourth, then first
        cell.onScroll(row, 0);
        cell.onScroll(row, 3);
        // Moving to position 3 pauses without any idling, and the on-hold flag marks the player to
        // be resumed later.
        assertEquals(PlayerContract.State.Paused, player.getPlayerState());
        assertTrue(player.isPlayerOnHold());

        cell.onScroll(row, 0);
        // Resuming is asynchronous, so the test idles until the player plays before checking its
        // state.
        PlaybackTestSupport.idleUntil(player::isPlayerPlaying);
        assertEquals(PlayerContract.State.Playing, player.getPlayerState());
    }
}
