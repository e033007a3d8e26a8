/*
 * Checks that PlayerLoader, given only an item id, fetches the full VOD item or channel from a
 * local content API server and returns a playable with its stream URL. setUp starts the server and
 * points the app's base URL and account properties at it. load() builds a PlayerLoaderI that
 * records either the loaded playable or a media error. It then drives the main looper until one of
 * the two happens.
 */
package com.calletro.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.calletro.model.APChannel;
import com.calletro.model.APVodItem;
import com.calletro.player.PlayerLoaderI;
import com.calletro.plugin_manager.playersmanager.Playable;
import com.calletro.util.AppData;
import com.calletro.util.server.ServerUtil;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.contentapi.ContentApiServer;

import static org.robolectric.Shadows.shadowOf;
import android.os.Looper;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class PlayerLoaderTest {

    private ContentApiServer server;

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the server pick a free port; the base URL is read back from the server.
        server = ContentApiServer.start(0);
        System.setProperty(ServerUtil.HOST_BASE_URL_KEY, server.getBaseUrl());
        AppData.setProperty("apiPrivateKey", "test-key");
        AppData.setProperty("accountId", "1");
    }

    @After
    public void tearDown() {
        server.stop();
        // Clearing the property keeps later tests from reaching a stopped server.
        System.clearProperty(ServerUtil.HOST_BASE_URL_KEY);
    }

    /** Runs the loader for a playable known only by id, as a player screen does. */
    private Playable load(Playable byId) throws InterruptedException {
        AtomicReference<Playable> loaded = new AtomicReference<>();
        AtomicBoolean error = new AtomicBoolean();
        new PlayerLoader(new PlayerLoaderI() {
            // The loader gets the id through getItemId; the playable passed in has nothing set but
            // its id.
            @Override public String getItemId() { return byId.getPlayableId(); }
            @Override public Playable getPlayable() { return byId; }
            @Override public void onItemLoaded(Playable playable) { loaded.set(playable); }
            @Override public boolean isFinishing() { return false; }
            @Override public void showMediaErroDialog() { error.set(true); }
        }, "10").loadItem();
        // Runs up to 300 rounds, each advancing the main looper by 100 ms and sleeping 10 ms of
        // real time. It ends on a result, on an error, or after 30 s of looper time.
        for (int i = 0; i < 300 && loaded.get() == null && !error.get(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(10);
        }
        // The error is checked first, so a media error is reported as such and not as a missing
        // result.
        assertTrue("media error for " + byId.getPlayableId(), !error.get());
        assertNotNull("nothing loaded for " + byId.getPlayableId(), loaded.get());
        return loaded.get();
    }

    @Test
    public void vodItemAndChannelAreLoadedByIdWithTheirStreamUrl() throws Exception {
        Playable vod = load(new APVodItem("503", null, null));
        assertTrue(vod instanceof APVodItem);
        // The stream URL is the server's base URL plus media/<id>.m3u8; for id 503 that gives
        // media/503.m3u8.
        assertEquals(server.getBaseUrl() + "media/503.m3u8", vod.getContentVideoURL());

        APChannel channelById = new APChannel();
        channelById.setId("200");
        Playable channel = load(channelById);
        assertTrue(channel instanceof APChannel);
        assertEquals(server.getBaseUrl() + "media/200.m3u8", channel.getContentVideoURL());
    }
}
