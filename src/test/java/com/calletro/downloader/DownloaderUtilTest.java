package com.calletro.downloader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import com.calletro.model.APVodItem;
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
    public void theConfiguredDownloaderIsFoundAndHasNoCopyOfAnItemNotDownloaded() {
        PluginManager manager = PluginConfigurationLoading.loadPlugins();

        com.calletro.interfaces.Downloader downloader = DownloaderUtil.INSTANCE.getDownloaderPlugin();

        assertSame(manager.getInitiatedPlugin("downloader").instance, downloader);
        assertNull(DownloaderUtil.INSTANCE.getDownloadedPlayable(RuntimeEnvironment.getApplication(),
                new APVodItem("500", "Pilot", "Show"), downloader));
        manager.setRemotePluginConfiguration("[]");
        assertNull(DownloaderUtil.INSTANCE.getDownloaderPlugin());
    }

    @Test
    public void stateIdsMapToStatesAndUnknownIdsCountAsQueued() {
        assertEquals(DownloadState.State.STATE_COMPLETED, new DownloadState(3, 100).getState());
        assertEquals(DownloadState.State.STATE_RESTARTING, new DownloadState(7, 0).getState());
        assertEquals(DownloadState.State.STATE_QUEUED, new DownloadState(6, 0).getState());
    }
}
