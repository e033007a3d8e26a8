/*
 * Clicks a PlayAllView bound to a feed's data source and checks the Player activity it starts and
 * the playlist it passes. Before each test a fresh ContentApiServer is started through
 * PipesTestSupport and PlayersManager is set up with the PluginManager singleton. After each test
 * the server is stopped.
 */
package com.calletro.util.playall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.calletro.jspipes.PipesTestSupport;
import com.calletro.player.Player;
import com.calletro.plugin_manager.PluginManager;
import com.calletro.plugin_manager.playersmanager.Playable;
import com.calletro.plugin_manager.playersmanager.internal.PlayersManager;
import com.calletro.views.PlayAllView;

import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.contentapi.ContentApiServer;

@RunWith(RobolectricTestRunner.class)
public class PlayAllUtilTest {

    private ContentApiServer server;

    @Before
    public void setUp() throws Exception {
        server = PipesTestSupport.start();
        PlayersManager.init(PluginManager.getInstance());
    }

    @After
    public void tearDown() {
        PipesTestSupport.stop(server);
    }

    @Test
    public void playAllOfAFeedComponentPlaysTheFeedsVideosInOrder() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // a feed component's header: its data source through the pipes
        PlayAllView playAll = new PlayAllView(app);
        playAll.setIsDS(true);
        playAll.setKey(PipesTestSupport.feedPipe(server, "news"));

        // The click starts loading in the background, so the test runs the main looper until an
        // activity has been started.
        playAll.performClick();
        // getNextStartedActivity removes the intent it returns, so the first one seen is kept
        // here. A holder object is used because the lambda cannot assign a local variable.
        AtomicReference<Intent> started = new AtomicReference<>();
        PipesTestSupport.idleMainUntil(() -> {
            started.set(shadowOf(app).getNextStartedActivity());
            return started.get() != null;
        });

        assertNotNull("nothing played", started.get());
        assertEquals(Player.class.getName(), started.get().getComponent().getClassName());
        // The playlist extra is a serializable Object array whose elements are Playables in feed
        // order, so index 0 must be the feed's first video.
        Object[] playlist = (Object[]) started.get().getSerializableExtra(Player.PLAYABLE_KEY);
        // the article between them is left out
        assertEquals(2, playlist.length);
        assertEquals("Harbour reopens", ((Playable) playlist[0]).getPlayableName());
        assertEquals("Market report (members)", ((Playable) playlist[1]).getPlayableName());
    }
}
