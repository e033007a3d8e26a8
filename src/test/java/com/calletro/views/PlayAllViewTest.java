/*
 * Checks that a PlayAllView keyed to "favorites" plays every favourite in turn. Setup starts
 * playback support and initializes the players manager with the plugin manager before each test.
 * Two VOD items are favourited, each with a registered stream of a different duration, so the
 * duration tells which one plays. A click must start the Player with a playlist of both. Inside
 * the Player, the first entry plays and moving to the next plays the other.
 */
package com.calletro.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.calletro.model.APVodItem;
import com.calletro.player.PlaybackTestSupport;
import com.calletro.player.Player;
import com.calletro.plugin_manager.PluginManager;
import com.calletro.plugin_manager.playersmanager.Playable;
import com.calletro.plugin_manager.playersmanager.internal.PlayersManager;
import com.calletro.util.FavoritesClientUtil;
import com.calletro.util.ui.ImageHolderBuilder;

import java.util.Collections;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class PlayAllViewTest {

    @Before
    public void setUp() throws Exception {
        PlaybackTestSupport.start();
        // The players manager must be initialized before a click can start playback.
        PlayersManager.init(PluginManager.getInstance());
    }

    @After
    public void tearDown() {
        PlaybackTestSupport.stop();
    }

    /**
     * Loads the item, registers its stream with a fake duration, and favourites it through the
     * image holder built from it.
     */
    private APVodItem favourite(String id, int durationMs) throws Exception {
        APVodItem item = PlaybackTestSupport.loadVodItem(id);
        PlaybackTestSupport.registerStream(item.getContentVideoURL(), durationMs);
        FavoritesClientUtil.toggleFavoriteState(
                ImageHolderBuilder.getVodItemImageHolders(Collections.singletonList(item), "thumbnail").get(0));
        return item;
    }

    @Test
    public void playAllFavouritesPlaysThemOneAfterAnother() throws Exception {
        // The durations differ, 900 000 and 960 000 ms, so the playing video can be told apart by
        // its duration.
        favourite("503", 900_000);
        favourite("504", 960_000);
        Application app = RuntimeEnvironment.getApplication();

        PlayAllView playAll = new PlayAllView(app);
        // The key selects the favourites list as what to play.
        playAll.setKey("favorites");
        playAll.performClick();

        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(Player.class.getName(), started.getComponent().getClassName());
        // The Player gets its playlist as an array of Playable in the PLAYABLE_KEY extra.
        Object[] playlist = (Object[]) started.getSerializableExtra(Player.PLAYABLE_KEY);
        assertEquals(2, playlist.length);
        // The later favourite, 504, comes first in the playlist.
        assertEquals("504", ((Playable) playlist[0]).getPlayableId());

        // The Player is built from the intent the click started, so it plays that playlist.
        ActivityController<Player> controller = Robolectric.buildActivity(Player.class, started).setup();
        Player player = controller.get();
        // Playback starts asynchronously, so the test idles until the wrapper reports playing.
        PlaybackTestSupport.idleUntil(() -> player.getVideoViewWrapper().isPlaying());
        // A duration of 960 000 ms shows that item 504 is playing.
        assertEquals(960_000, player.getVideoViewWrapper().getDuration());

        assertTrue(player.isNextAvailable());
        player.goToNextVideo();
        // The wait also needs the new duration, since the wrapper can still report the previous
        // video's state right after the switch.
        PlaybackTestSupport.idleUntil(() -> player.getVideoViewWrapper().isPlaying()
                && player.getVideoViewWrapper().getDuration() == 900_000);
        assertTrue(player.getVideoViewWrapper().isPlaying());
        assertEquals(900_000, player.getVideoViewWrapper().getDuration());
        // Running the lifecycle to destroy releases the player before teardown stops playback
        // support.
        controller.pause().stop().destroy();
    }
}
