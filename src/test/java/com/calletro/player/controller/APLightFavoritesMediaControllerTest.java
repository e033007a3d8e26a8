/*
 * Checks, under Robolectric, that the full-screen Player uses an APLightFavoritesMediaController
 * when the app's controller setting names the light favourites controller. The Player is built
 * from the intent a player plugin starts. The test then checks that the controller's favourites
 * button stores item 501 as a favourite and that its play/pause button stops playback. The setting
 * is written in setUp and cleared in tearDown, so later tests do not inherit it.
 */
package com.calletro.player.controller;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;

import com.calletro.model.APVodItem;
import com.calletro.player.PlaybackTestSupport;
import com.calletro.player.Player;
import com.calletro.plugin_manager.PluginManager;
import com.calletro.plugin_manager.playersmanager.PlayerContract;
import com.calletro.plugin_manager.playersmanager.internal.PlayersManager;
import com.calletro.util.AppData;
import com.calletro.util.FavoritesClientUtil;
import com.calletro.util.OSUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class APLightFavoritesMediaControllerTest {

    private ActivityController<Player> player;

    @Before
    public void setUp() throws Exception {
        PlaybackTestSupport.start();
        // the app's setting that chooses the player's controller
        AppData.setProperty("mediaPlayerController", Player.LIGHT_FAVORITES_PLAYER_CONTROLLER);
        // Initialised for each test with the plugin manager's singleton, which createPlayer in the
        // test relies on.
        PlayersManager.init(PluginManager.getInstance());
    }

    @After
    public void tearDown() {
        if (player != null) {
            // The activity is taken back through pause, stop and destroy only when the test got
            // far enough to build it.
            player.pause().stop().destroy();
        }
        AppData.setProperty("mediaPlayerController", null);
        PlaybackTestSupport.stop();
    }

    @Test
    public void thePlayersLightControllerPausesAndKeepsTheItemAsAFavourite() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        APVodItem item = PlaybackTestSupport.loadVodItem("501");
        // Registers a 1,480,000 ms stream for the item's content URL so the video view has
        // something to play.
        PlaybackTestSupport.registerStream(item.getContentVideoURL(), 1_480_000);
        PlayersManager.getInstance().createPlayer(item, app).playInFullscreen(null, PlayerContract.NO_REQUEST_CODE, app);
        // playInFullscreen only starts an intent; the Player is built from that recorded intent
        // and taken through its creation lifecycle by setup().
        player = Robolectric.buildActivity(Player.class, shadowOf(app).getNextStartedActivity()).setup();
        Player screen = player.get();
        // Playback starts asynchronously, so the test idles until the video view reports playing
        // before checking the controller.
        PlaybackTestSupport.idleUntil(() -> screen.getVideoViewWrapper().isPlaying());
        assertTrue(screen.getCustomMediaController() instanceof APLightFavoritesMediaController);

        // Resource ids are looked up by name at run time through OSUtil.
        screen.findViewById(OSUtil.getResourceId("player_favorites")).performClick();
        assertTrue(FavoritesClientUtil.isInFavorites("501"));

        screen.findViewById(OSUtil.getResourceId("play_pause")).performClick();
        // Pausing also settles asynchronously; waiting for isPlaying to turn false keeps the
        // assert from racing it.
        PlaybackTestSupport.idleUntil(() -> !screen.getVideoViewWrapper().isPlaying());
        assertFalse(screen.getVideoViewWrapper().isPlaying());
    }
}
