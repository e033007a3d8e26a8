/*
 * Covers DownloaderUtil and DownloadState. The first test loads the configured plugins and
 * downloads, through DownloaderHelper, an atom entry with the same id as a VOD item. It waits for
 * the download to complete. It then checks that the player built for the VOD item plays the
 * downloaded entry instead. The second test maps numeric state ids to download states.
 */
package com.calletro.downloader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.calletro.atom.model.APAtomEntry;
import com.calletro.genericapp.downloader.DownloaderHelper;
import com.calletro.interfaces.Downloader;
import com.calletro.loader.image.ImageLoader;
import com.calletro.model.APVodItem;
import com.calletro.player.defaultplayer.BasePlayer;
import com.calletro.plugin_manager.playersmanager.Playable;
import com.calletro.plugin_manager.playersmanager.internal.PlayersManager;
import com.calletro.plugin_manager.PluginConfigurationLoading;
import com.calletro.plugin_manager.PluginManager;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.contentapi.ContentApiServer;

@RunWith(RobolectricTestRunner.class)
public class DownloaderUtilTest {

    private static ContentApiServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = PluginConfigurationLoading.contentApi();
    }

    @Test
    public void aDownloadedEntryReplacesThePlayableOfTheSameIdForThePlayer() throws Exception {
        PluginManager manager = PluginConfigurationLoading.loadPlugins();
        Context context = RuntimeEnvironment.getApplication();
        Downloader downloader = DownloaderUtil.INSTANCE.getDownloaderPlugin();
        // The downloader from DownloaderUtil must be the same instance the plugin manager created
        // for "downloader".
        assertSame(manager.getInitiatedPlugin("downloader").instance, downloader);
        APVodItem item = new APVodItem("n1", "News", "Show");
        // Before any download, id n1 has no downloaded playable.
        assertNull(DownloaderUtil.INSTANCE.getDownloadedPlayable(context, item, downloader));

        APAtomEntry entry = new APAtomEntry();
        entry.setId("n1");
        entry.setTitle("News");
        // The entry uses the VOD item's id n1; this shared id is what lets the download replace
        // the item for the player.
        entry.setContent(new APAtomEntry.Content());
        entry.getContent().type = "video";
        entry.getContent().src = server.getBaseUrl() + "media/n1.m3u8";
        entry.setExtension("free", true);
        DownloaderHelper helper = new DownloaderHelper(new ImageLoader.ImageHolder("News", "n1", ""), null);
        helper.setModel(entry);
        helper.processDownloadRequest(context);
        // Polls the download state for up to 10 seconds, running the main looper each round. If
        // the download never completes, the loop simply ends and the player assertions below fail.
        long end = System.currentTimeMillis() + 10000;
        while (downloader.getDownloadState(context, "n1").getState() != DownloadState.State.STATE_COMPLETED
                && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }

        // PlayersManager is set up only after the download, with the same plugin manager.
        PlayersManager.init(manager);
        BasePlayer player = (BasePlayer) PlayersManager.getInstance().createPlayer(item, context);
        Playable played = player.getFirstPlayable();
        // The first playable is the downloaded atom entry, not the APVodItem passed in, yet it has
        // the same id.
        assertTrue(String.valueOf(played), played instanceof APAtomEntry.APAtomEntryPlayable);
        assertEquals("n1", played.getPlayableId());
    }

    @Test
    public void stateIdsMapToStatesAndUnknownIdsCountAsQueued() {
        // Id 3 maps to completed and 7 to restarting; 6 has no state of its own and counts as
        // queued.
        assertEquals(DownloadState.State.STATE_COMPLETED, new DownloadState(3, 100).getState());
        assertEquals(DownloadState.State.STATE_RESTARTING, new DownloadState(7, 0).getState());
        assertEquals(DownloadState.State.STATE_QUEUED, new DownloadState(6, 0).getState());
    }
}
