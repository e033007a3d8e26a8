/*
 * Checks the configured data binder plugin in two ways. First, each entry of a news feed loaded
 * from the local content API is bound to a share cell's extra views. Second, a full app start
 * presents the widgets screen and reads the texts of its news cell.
 */
package com.calletro.elbefamilyextensionsdatabinder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import com.calletro.atom.model.APAtomEntry;
import com.calletro.atom.model.APAtomFeed;
import com.calletro.genericapp.AppStart;
import com.calletro.genericapp.UiBuilderStandIn;
import com.calletro.genericapp.activities.GenericMainFragmentActivity;
import com.calletro.genericapp.views.ShareButtonsView;
import com.calletro.loader.xml.APAtomFeedLoader;
import com.calletro.plugin_manager.PluginConfigurationLoading;
import com.calletro.testutil.ContentApi;
import com.calletro.util.UrlSchemeUtil;

import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.contentapi.ContentApiServer;

@RunWith(RobolectricTestRunner.class)
public class ElbeDataBinderTest {

    @Test
    public void theConfiguredBinderHidesTheShareButtonOfEachFeedEntrysCell() throws Exception {
        // Starting the content API server and then loading the plugins gives the binder its
        // configuration, including hide_share.
        ContentApiServer server = PluginConfigurationLoading.contentApi();
        ElbeDataBinder binder = (ElbeDataBinder) PluginConfigurationLoading.loadPlugins()
                .getInitiatedPlugin("elbe_data_binder").instance;
        ContentApi.Listener<APAtomFeed> feed = new ContentApi.Listener<>();
        // The listener receives the feed asynchronously, and awaitResult below waits for it.
        new APAtomFeedLoader(feed, server.getBaseUrl() + "feeds/news.json", false).loadBean();

        for (APAtomEntry entry : feed.awaitResult().getEntries()) {
            // Each entry gets a fresh cell, so every check starts from a share button set visible
            // just below.
            ShareButtonsView cell = new ShareButtonsView(RuntimeEnvironment.getApplication(), null);
            Map<String, View> views = binder.getExtraViews(cell, "cell");
            // For the "cell" key, the binder exposes exactly one extra view, the native share
            // button.
            assertEquals(Set.of("native_share_button"), views.keySet());
            // The button is made visible first, so the GONE asserted after binding can only come
            // from the binder.
            views.get("native_share_button").setVisibility(View.VISIBLE);

            // the configuration's hide_share "1"
            binder.populateExtraViews(views, entry);
            // The entry id is the assertion message, naming the entry that failed.
            assertEquals(entry.getId(), View.GONE, views.get("native_share_button").getVisibility());
        }
    }

    @Test
    public void fromTheStartAWidgetsScreensNewsCellShowsItsEntrysSectionAndTags() throws Exception {
        try (AppStart start = new AppStart()) {
            Activity main = start.runUntil(start.launcherIntent(), GenericMainFragmentActivity.class);
            // Opens the widgets screen through the app's internal URL scheme, as a deep link does.
            UrlSchemeUtil.handleInternalUrlScheme(main, "calletro://present?screen_id=ui_widgets");
            // the hero's first page, news entry n1, with its extensions
            UiBuilderStandIn.await(() -> AppStart.texts(main.getWindow().getDecorView()).contains("Harbour reopens"));
            List<String> screen = AppStart.texts(main.getWindow().getDecorView());
            // The section and tags come from the entry's extensions, and all of them must appear
            // on screen.
            assertTrue(screen.toString(), screen.containsAll(List.of("Harbour", "Port", "Boats")));
        }
    }
}
