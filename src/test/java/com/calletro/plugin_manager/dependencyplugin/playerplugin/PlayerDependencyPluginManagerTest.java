/*
 * Checks that PlayerDependencyPluginManager passes a player's lifecycle calls on to the receiver
 * plugin from PluginManager's configuration, here with sender and receiver both of dependency type
 * PLAYER. After the player is dismissed, nothing more is passed on. Recorder appends each call it
 * gets to the shared events list, so the test compares the whole order of calls at the end.
 */
package com.calletro.plugin_manager.dependencyplugin.playerplugin;

import static org.junit.Assert.assertEquals;

import com.calletro.plugin_manager.PluginManager;
import com.calletro.plugin_manager.dependencyplugin.base.interfaces.SenderPlugin;
import com.calletro.player_protocol.api.PlayerEventCompletionListener;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PlayerDependencyPluginManagerTest {

    /**
     * Static, so the Recorder that PluginManager creates by class name writes to the list the test
     * reads. The test clears it before use.
     */
    static final List<String> events = new ArrayList<>();

    @Test
    public void configuredReceiversGetThePlayersEventsUntilItIsDismissed() {
        PluginManager.getInstance().setRemotePluginConfiguration("[{\"identifier\":\"recorder\",\"type\":\"general\","
                + "\"class_name\":\"" + Recorder.class.getName() + "\"}]");
        // Anonymous sender; only its dependency type is given.
        PlayerSenderPlugin player = new PlayerSenderPlugin() {
            @Override
            public String getDependencyType() {
                return "PLAYER";
            }
        };
        PlayerDependencyPluginManager manager = PlayerDependencyPluginManager.INSTANCE;
        events.clear();

        // Create, progress and finish are expected to reach the Recorder in call order.
        manager.playerDidCreate(player);
        manager.playerProgressUpdate(player, 5, 60);
        manager.playerDidFinishPlayItem(player, success -> events.add("completed " + success));
        // After dismiss, progress is not passed on, but the finish completion is still expected to
        // be called with true although no receiver handles it.
        manager.playerDidDismiss(player);
        manager.playerProgressUpdate(player, 6, 60);
        manager.playerDidFinishPlayItem(player, success -> events.add("no receiver " + success));

        assertEquals(List.of("create", "progress 5/60", "finish", "completed true", "dismiss", "no receiver true"), events);
        // Empties the configuration so later tests do not get the Recorder.
        PluginManager.getInstance().setRemotePluginConfiguration("[]");
    }

    /** A receiver plugin (none is part of the app) that records what it is told. */
    public static class Recorder implements PlayerReceiverPlugin {
        @Override
        public String getDependencyType() {
            return "PLAYER";
        }

        @Override
        public void receiveEvent(String eventName, SenderPlugin sender) {
            // Never expected in this test: the final list has no "event" entry.
            events.add("event " + eventName);
        }

        @Override
        public void playerDidCreate(PlayerSenderPlugin player) {
            events.add("create");
        }

        @Override
        public void playerDidFinishPlayItem(PlayerSenderPlugin player, PlayerEventCompletionListener completion) {
            events.add("finish");
            // Calls the completion synchronously, so "completed true" lands right after "finish".
            completion.onFinish(true);
        }

        @Override
        public void playerDidDismiss(PlayerSenderPlugin player) {
            events.add("dismiss");
        }

        @Override
        public void playerProgressUpdate(PlayerSenderPlugin player, long currentTime, long duration) {
            events.add("progress " + currentTime + "/" + duration);
        }
    }
}
