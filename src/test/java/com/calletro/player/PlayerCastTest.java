/*
 * Checks that when a cast plugin reports a running session, the player hands the item to it
 * instead of playing it locally. The test registers Cast through the remote plugin configuration,
 * opens a VOD item in full screen and waits until startCasting has stored the media info map. Cast
 * keeps the context it was initialized with and that map in static fields, because the plugin
 * manager creates the instance itself. shouldPlayWithCast always returns true.
 */
package com.calletro.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;

import androidx.lifecycle.Lifecycle;
import androidx.mediarouter.app.MediaRouteButton;

import com.calletro.model.APVodItem;
import com.calletro.plugin_manager.PluginManager;
import com.calletro.plugin_manager.cast.CastPlugin;
import com.calletro.plugin_manager.playersmanager.PlayerContract;
import com.calletro.plugin_manager.playersmanager.internal.PlayersManager;

import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PlayerCastTest {

    @Before
    public void setUp() throws Exception {
        PlaybackTestSupport.start();
        PluginManager.getInstance().setRemotePluginConfiguration("[{\"identifier\":\"cast\",\"type\":\"general\",\"class_name\":\""
                + Cast.class.getName() + "\",\"configuration\":{\"chromecast_app_id\":\"CC1AD845\"}}]");
        PlayersManager.init(PluginManager.getInstance());
    }

    @After
    public void tearDown() {
        PluginManager.getInstance().setRemotePluginConfiguration("[]");
        PlaybackTestSupport.stop();
    }

    @Test
    public void whileCastingThePlayerHandsTheItemToTheCastPluginAndCloses() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        APVodItem item = PlaybackTestSupport.loadVodItem("501");
        PlayersManager.getInstance().createPlayer(item, app).playInFullscreen(null, PlayerContract.NO_REQUEST_CODE, app);

        // setup runs create, start and resume, but the hand-over can finish later, so the test
        // idles until Cast.casting is set instead of asserting at once.
        Player player = Robolectric.buildActivity(Player.class, shadowOf(app).getNextStartedActivity()).setup().get();
        PlaybackTestSupport.idleUntil(() -> Cast.casting != null);

        // The plugin is initialized with the player activity itself as its context.
        assertSame(player, Cast.initializedWith);
        // The map passed to startCasting carries the item's content URL and its name under the
        // CastPlugin keys.
        assertEquals(item.getContentVideoURL(), Cast.casting.get(CastPlugin.CONTENT_VIDEO_URL));
        assertEquals(item.getName(), Cast.casting.get(CastPlugin.TITLE));
        // Once the item is handed to the cast plugin, the player screen finishes instead of
        // staying open.
        assertTrue(player.isFinishing());
    }

    /** A cast plugin with a session running (no cast plugin is part of the app). */
    public static class Cast implements CastPlugin {
        static Context initializedWith;
        static Map<String, Object> casting;

        @Override
        public void init(Context context, Lifecycle lifecycle, Map<String, Object> pluginConfigurationParams) {
            initializedWith = context;
        }

        @Override
        public void setPluginConfig(Map<String, String> configParams) {
        }

        @Override
        public String getReceiverAppId() {
            return null;
        }

        @Override
        public void initCastButton(MediaRouteButton castBtn, Integer accentColor) {
        }

        @Override
        public void startCasting(Map<String, Object> remoteMediaInfo) {
            // Holding the map in a static field lets the test read what was handed over after the
            // plugin manager's instance received it.
            casting = remoteMediaInfo;
        }

        @Override
        public boolean shouldPlayWithCast() {
            // Always true, so the player takes the cast path whenever it asks.
            return true;
        }
    }
}
