/*
 * Plays a VOD item in the full-screen player with an analytics plugin registered through the
 * remote plugin configuration, then checks what that plugin receives. play loads the item from the
 * content server, registers its stream with Robolectric's media player and lets PlayersManager
 * start the Player activity. It then builds that activity from the started intent and waits until
 * the video plays. Agent turns every event into the event name plus the item id parameter, so the
 * assertions compare plain strings.
 */
package com.calletro.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;

import com.calletro.analytics.BaseAnalyticsAgent;
import com.calletro.model.APVodItem;
import com.calletro.plugin_manager.PluginManager;
import com.calletro.plugin_manager.playersmanager.PlayerContract;
import com.calletro.plugin_manager.playersmanager.internal.PlayersManager;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class PlayerAnalyticsTest {

    @Before
    public void setUp() throws Exception {
        PlaybackTestSupport.start();
        // The entry names Agent by class name, so the plugin manager builds the analytics plugin
        // from this test's own class.
        PluginManager.getInstance().setRemotePluginConfiguration("[{\"identifier\":\"stats\",\"type\":\"analytics\",\"class_name\":\""
                + Agent.class.getName() + "\"}]");
        PlayersManager.init(PluginManager.getInstance());
    }

    @After
    public void tearDown() {
        // An empty list takes the stats plugin out of the configuration before the next test
        // starts.
        PluginManager.getInstance().setRemotePluginConfiguration("[]");
        PlaybackTestSupport.stop();
    }

    private static ActivityController<Player> play(String id) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        APVodItem item = PlaybackTestSupport.loadVodItem(id);
        PlaybackTestSupport.registerStream(item.getContentVideoURL(), 1_480_000);
        PlayersManager.getInstance().createPlayer(item, app).playInFullscreen(null, PlayerContract.NO_REQUEST_CODE, app);
        // getNextStartedActivity returns the intent that playInFullscreen started, and setup runs
        // that activity through create, start and resume.
        ActivityController<Player> player = Robolectric.buildActivity(Player.class, shadowOf(app).getNextStartedActivity()).setup();
        PlaybackTestSupport.idleUntil(() -> player.get().getVideoViewWrapper().isPlaying());
        return player;
    }

    @Test
    public void theAnalyticsPluginFollowsThePlaybackOfAnItem() throws Exception {
        ActivityController<Player> player = play("501");

        player.get().getVideoViewWrapper().pause();
        // The video is paused first so a Video Pause event is sent. The lifecycle then runs to
        // destroy, after which the test expects both the start of the timed Play VOD Item event
        // and a logged Play VOD Item event.
        player.pause().stop().destroy();

        List<String> events = Agent.events;
        String id = APVodItem.ITEM_ID + "=501";
        assertTrue(events.toString(), events.contains("start Play VOD Item " + id));
        assertTrue(events.toString(), events.contains("Video Pause " + id));
        assertTrue(events.toString(), events.contains("Play VOD Item " + id));
    }

    @Test
    public void eachItemsEventsCarryItsOwnIdFromItsFirstEvent() throws Exception {
        play("501").pause().stop().destroy();
        // Clearing between the two plays leaves only item 503's events, so an id left over from
        // 501 would show in the first entry or a later one.
        Agent.events.clear();
        play("503").pause().stop().destroy();

        String id = APVodItem.ITEM_ID + "=503";
        // The very first event for the second item must be Player Info, and it must already carry
        // 503.
        assertEquals(Agent.events.toString(), "Player Info " + id, Agent.events.get(0));
        for (String event : Agent.events) {
            assertTrue(Agent.events.toString(), event.endsWith(id));
        }
    }

    /** An analytics plugin (none is part of the app): keeps each event with the item it names. */
    public static class Agent extends BaseAnalyticsAgent {
        /**
         * Static, because the plugin manager creates the Agent instance itself and the test can
         * reach the events only through the class.
         */
        static final List<String> events = new CopyOnWriteArrayList<>();

        @Override
        public void logEvent(String eventName, Map<String, String> params) {
            // An event without an item id is recorded as "=null", which makes the endsWith checks
            // fail.
            events.add(eventName + " " + APVodItem.ITEM_ID + "=" + params.get(APVodItem.ITEM_ID));
        }

        @Override
        public void startTimedEvent(String eventName, Map<String, String> params) {
            // The base class's handling of the timed event is kept, and the "start " prefix tells
            // this entry apart from a logEvent of the same name.
            super.startTimedEvent(eventName, params);
            events.add("start " + eventName + " " + APVodItem.ITEM_ID + "=" + params.get(APVodItem.ITEM_ID));
        }
    }
}
