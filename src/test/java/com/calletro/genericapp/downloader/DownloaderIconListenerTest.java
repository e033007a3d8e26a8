/*
 * Robolectric tests of downloads started from content cells. A DownloaderHelper, or the downloader
 * plugin directly, toggles a download of media served by the content API server. A
 * DownloaderIconListener registered with LocalDownloaderPlugin keeps the matching
 * DownloaderSpinner's icon in step with the download state. The server is started once for the
 * class, and each test loads the plugins first, since the downloader plugin comes from that
 * configuration. The tests cover the icon through a download and its removal, a download toggled
 * without a holder, a paid entry that asks for login, and a full app start that downloads from a
 * news cell.
 */
package com.calletro.genericapp.downloader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.calletro.R;
import com.calletro.atom.model.APAtomEntry;
import com.calletro.downloader.DownloadState;
import com.calletro.downloader.DownloaderUtil;
import com.calletro.genericapp.AppStart;
import com.calletro.genericapp.UiBuilderStandIn;
import com.calletro.genericapp.activities.GenericMainFragmentActivity;
import com.calletro.interfaces.Downloader;
import com.calletro.loader.image.ImageLoader;
import com.calletro.plugin.login.funke.FunkeLoginActivity;
import com.calletro.plugin_manager.PluginConfigurationLoading;
import com.calletro.plugins.downloader.LocalDownloaderPlugin;
import com.calletro.testutil.ContentApi;
import com.calletro.util.UrlSchemeUtil;
import com.calletro.widgets.DownloaderSpinner;

import java.util.HashMap;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.contentapi.ContentApiServer;

@RunWith(RobolectricTestRunner.class)
public class DownloaderIconListenerTest {

    private static ContentApiServer server;

    @BeforeClass
    public static void contentApi() throws Exception {
        server = PluginConfigurationLoading.contentApi();
    }

    @Test
    public void aCellsSpinnerFollowsItsDownloadToTheDownloadedIcon() {
        Context context = RuntimeEnvironment.getApplication();
        PluginConfigurationLoading.loadPlugins();
        Downloader downloader = DownloaderUtil.INSTANCE.getDownloaderPlugin();

        FrameLayout row = new FrameLayout(context);
        // The spinner is tagged with the entry id "n2", the same id the helper is given and the
        // state lookups use, and it sits inside the row given to the listener.
        DownloaderSpinner spinner = new DownloaderSpinner(context, Robolectric.buildAttributeSet().build());
        spinner.setTag("n2");
        row.addView(spinner);
        DownloaderIconListener listener = new DownloaderIconListener(row);
        LocalDownloaderPlugin.addListener(listener);

        APAtomEntry entry = new APAtomEntry();
        entry.setId("n2");
        entry.setTitle("News");
        entry.setContent(new APAtomEntry.Content());
        entry.getContent().type = "video";
        // The content source is an image URL on the test server, and the entry is marked free with
        // a boolean true.
        entry.getContent().src = server.getBaseUrl() + "images/logo_10.png?w=1024&h=1024&word=News";
        entry.setExtension("free", true);
        DownloaderHelper helper = new DownloaderHelper(new ImageLoader.ImageHolder("News", "n2", ""), null);
        helper.setModel(entry);
        helper.processDownloadRequest(context);
        // The test waits on the downloader's own state for n2, not on the icon, and only then
        // checks which drawable the icon was made from.
        ContentApi.await(() -> downloader.getDownloadState(context, "n2").getState() == DownloadState.State.STATE_COMPLETED);

        ImageView icon = spinner.findViewById(R.id.custom_image);
        assertEquals(R.drawable.generic_item_downloaded_btn, shadowOf(icon.getDrawable()).getCreatedFromResId());

        // a second tap removes the download and the cell offers it again
        helper.processDownloadRequest(context);
        ContentApi.await(() -> downloader.getDownloadState(context, "n2").getState() != DownloadState.State.STATE_COMPLETED);
        assertEquals(R.drawable.generic_item_download_btn, shadowOf(icon.getDrawable()).getCreatedFromResId());

        // stopped while the server still makes the image and started again: the stopped worker
        // leaves the new download alone
        helper.processDownloadRequest(context);
        helper.processDownloadRequest(context);
        helper.processDownloadRequest(context);
        ContentApi.await(() -> downloader.getDownloadState(context, "n2").getState() != DownloadState.State.STATE_QUEUED
                && downloader.getDownloadState(context, "n2").getState() != DownloadState.State.STATE_DOWNLOADING);
        assertEquals(DownloadState.State.STATE_COMPLETED, downloader.getDownloadState(context, "n2").getState());
        // the downloader's listeners outlive the test; this row has no downloader_spinner by id
        LocalDownloaderPlugin.removeListener(listener);
    }

    @Test
    public void aDownloadWhoseDataSourceHasNoHolderIsKeptAndTheNextToggleRemovesIt() {
        Context context = RuntimeEnvironment.getApplication();
        PluginConfigurationLoading.loadPlugins();
        Downloader downloader = DownloaderUtil.INSTANCE.getDownloaderPlugin();
        Uri uri = Uri.parse(server.getBaseUrl() + "images/logo_10.png?w=64&h=64&word=Plain");

        // The plugin is called directly with an empty extras map and no holder. The first toggle
        // starts the download, which is awaited until it is neither queued nor downloading.
        downloader.toggleDownload(context, "Plain", "plain", new HashMap<>(), uri);
        ContentApi.await(() -> downloader.getDownloadState(context, "plain").getState() != DownloadState.State.STATE_QUEUED
                && downloader.getDownloadState(context, "plain").getState() != DownloadState.State.STATE_DOWNLOADING);
        assertTrue(downloader.isDownloaded(context, "plain"));

        // The second toggle removes the download, and isDownloaded is false straight after the
        // call, without any wait.
        downloader.toggleDownload(context, "Plain", "plain", new HashMap<>(), uri);
        assertFalse(downloader.isDownloaded(context, "plain"));
    }

    @Test
    public void aPaidEntryTheLoginPluginLocksAsksForLoginFromItsButton() {
        PluginConfigurationLoading.loadPlugins();
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();

        // the News feed's paid item, made downloadable
        APAtomEntry entry = new APAtomEntry();
        entry.setId("n3");
        entry.setTitle("Market report (members)");
        entry.setContent(new APAtomEntry.Content());
        entry.getContent().type = "video";
        entry.getContent().src = server.getBaseUrl() + "media/n3.m3u8";
        // Here "free" is the string "false" rather than a boolean, and the source is a stream on
        // the server.
        entry.setExtension("free", "false");
        DownloaderHelper helper = new DownloaderHelper(new ImageLoader.ImageHolder("Market report (members)", "n3", ""), null);
        helper.setModel(entry);
        // The helper is given an activity, so the login activity it starts is recorded on that
        // host and can be read right after.
        helper.processDownloadRequest(host);

        Intent login = shadowOf(host).getNextStartedActivity();
        assertEquals(FunkeLoginActivity.class.getName(), login.getComponent().getClassName());
    }

    @Test
    public void fromTheStartADownloadableNewsCellDownloadsItFromItsButton() throws Exception {
        // try-with-resources closes the AppStart even when an assertion fails.
        try (AppStart start = new AppStart()) {
            Activity main = start.runUntil(start.launcherIntent(), GenericMainFragmentActivity.class);
            // From the main activity, an internal present link opens the "ui_widgets" screen.
            UrlSchemeUtil.handleInternalUrlScheme(main, "calletro://present?screen_id=ui_widgets");
            // the hero's first page, news entry n1, is downloadable
            UiBuilderStandIn.await(() -> main.getWindow().getDecorView().findViewWithTag("n1") instanceof DownloaderSpinner);
            DownloaderSpinner spinner = main.getWindow().getDecorView().findViewWithTag("n1");
            ImageView icon = spinner.findViewById(R.id.custom_image);
            assertEquals(R.drawable.generic_item_download_btn, shadowOf(icon.getDrawable()).getCreatedFromResId());

            spinner.performClick();
            // The click goes through the spinner itself. The test waits on the plugin's state for
            // n1 and then checks the icon's drawable.
            ContentApi.await(() -> DownloaderUtil.INSTANCE.getDownloaderPlugin().getDownloadState(main, "n1").getState()
                    == DownloadState.State.STATE_COMPLETED);
            assertEquals(R.drawable.generic_item_downloaded_btn, shadowOf(icon.getDrawable()).getCreatedFromResId());
        }
    }
}
