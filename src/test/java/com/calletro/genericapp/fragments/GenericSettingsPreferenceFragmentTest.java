/*
 * Drives the settings screen that opens from a "presentSettings" deep link and checks its header
 * list and the pages its items open. setUp opens the screen, finds the header fragment inside the
 * settings fragment, and keeps the header ListView. The tap helper clicks a header and collects
 * every text on the window. Two tests swap the static
 * GenericSettingsPreferenceFragment.firstSettingsItem for a hand-built item and put the old value
 * back in a finally block, because a static field outlives the test instance.
 */
package com.calletro.genericapp.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.widget.ListView;

import androidx.fragment.app.FragmentActivity;

import com.calletro.genericapp.AppStart;
import com.calletro.genericapp.R;
import com.calletro.genericapp.activities.GenericSetFragmentActivity;
import com.calletro.genericapp.contstants.GenericAppConstants;
import com.calletro.genericapp.helpers.HeaderTemplate;
import com.calletro.model.APCategory;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The settings screen, opened by the app's "presentSettings" link, over the data set's settings collection. */
@RunWith(RobolectricTestRunner.class)
public class GenericSettingsPreferenceFragmentTest {
    /**
     * Created anew for each test and closed in tearDown.
     */
    private AppStart start;
    /**
     * The settings activity opened by the deep link; tap reads its whole window, so header rows
     * and detail pages are both searched.
     */
    private Activity activity;
    /**
     * The header fragment's list, whose positions are 0 for the section row, then 1 for About, 2
     * for Privacy and 3 for Help.
     */
    private ListView headers;

    @Before
    public void setUp() throws Exception {
        start = new AppStart();
        // The deep link is built from the app's own scheme prefix plus the presentSettings host
        // with a title query, so the intent reaches the app's link handling the way a tapped link
        // would.
        Intent intent = start.launcherIntent().setAction(Intent.ACTION_VIEW)
                .setData(Uri.parse(start.app.getString(R.string.scheme_url_prefix) + "://presentSettings?title=Settings"));
        activity = start.runUntil(intent, GenericSetFragmentActivity.class);
        // The settings fragment sits in the activity's frame, and the header fragment is a child
        // inside it, so the headers must be found through the child fragment manager.
        GenericSettingsPreferenceFragment settings = (GenericSettingsPreferenceFragment)
                ((FragmentActivity) activity).getSupportFragmentManager().findFragmentById(R.id.generic_set_fragment_frame);
        SettingsHeaderFragment headerFragment = (SettingsHeaderFragment) settings.getChildFragmentManager().findFragmentById(R.id.titles);
        // The list is read only after idling, once the settings collection has loaded and filled
        // the adapter.
        AppStart.idle(500);
        headers = headerFragment.getListView();
    }

    @After
    public void tearDown() {
        start.close();
    }

    /**
     * Builds the row view from the adapter and passes the position as both the position and the
     * id, then waits one second for the page to open before collecting every text in the window.
     */
    private List<String> tap(int position) throws InterruptedException {
        headers.performItemClick(headers.getAdapter().getView(position, null, headers), position, position);
        AppStart.idle(1000);
        return AppStart.texts(activity.getWindow().getDecorView());
    }

    @Test
    public void theHeadersListTheSettingsCollectionAndOpenTheirPages() throws Exception {
        // one section (the items' show name), then its items
        assertEquals(Arrays.asList("General", "About", "Privacy", "Help"),
                AppStart.texts(headers).subList(0, 4));
        // About: its page with the item's description and the app's name and version
        List<String> texts = tap(1);
        // The About page shows the item's description and the app's name with its version.
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("Calletro demo 1.0", "Calletro 1.0")));
    }

    @Test
    public void anItemWithAnEmptyTagOpensTheDefaultPage() throws Exception {
        // "Help" has an empty ui_tag: it opens the collection's first item's page (About)
        List<String> texts = tap(3);
        // "About" is counted exactly twice: once in its header row and once more from the default
        // page that opened.
        assertEquals(texts.toString(), 2, Collections.frequency(texts, "About"));
        assertTrue(texts.toString(), texts.contains("Calletro 1.0"));
    }

    @Test
    public void anEmptyTagOpensNothingWhenTheCachedFirstItemHasNoKnownTagNorLink() throws Exception {
        // as the settings load caches a first item like "Help": empty ui_tag, no link
        APCategory help = ((HeaderTemplate) headers.getAdapter().getItem(3)).getCategory();
        // The current static value is saved first so that the finally block can restore it
        // whatever the assertions do.
        HeaderTemplate cached = GenericSettingsPreferenceFragment.firstSettingsItem;
        // The replacement is built from Help's own category with no type and no link, which
        // matches what the settings load would cache for such an item.
        GenericSettingsPreferenceFragment.firstSettingsItem = new HeaderTemplate(help.getName(), true, null, null, help);
        try {
            tap(3);
            // no page opens: the list stays
            assertEquals(Arrays.asList("General", "About", "Privacy", "Help"), AppStart.texts(headers).subList(0, 4));
        } finally {
            // Restored even when an assertion fails, so the next test sees the cached value that
            // the settings load set.
            GenericSettingsPreferenceFragment.firstSettingsItem = cached;
        }
    }

    /**
     * The xlarge-land qualifier gives a tablet layout, where a detail pane sits beside the header
     * list.
     */
    @Test
    @Config(qualifiers = "xlarge-land")
    public void aTabletReopenedOnACachedCustomFirstItemShowsItsPage() throws Exception {
        // as the settings load caches a custom (HTML) first item like "Privacy"
        APCategory privacy = ((HeaderTemplate) headers.getAdapter().getItem(2)).getCategory();
        HeaderTemplate cached = GenericSettingsPreferenceFragment.firstSettingsItem;
        GenericSettingsPreferenceFragment.firstSettingsItem = new HeaderTemplate(privacy.getName(), true,
                GenericAppConstants.SettingsCategory.HTML, null, privacy);
        try {
            Intent intent = start.launcherIntent().setAction(Intent.ACTION_VIEW)
                    .setData(Uri.parse(start.app.getString(R.string.scheme_url_prefix) + "://presentSettings?title=Settings"));
            // The screen is opened a second time only after the cache has been swapped, so the new
            // activity reads the replaced first item as it starts.
            Activity reopened = start.runUntil(intent, GenericSetFragmentActivity.class);
            AppStart.idle(500);
            // the detail pane shows the cached item's page
            WebView web = ((FragmentActivity) reopened).getSupportFragmentManager().findFragmentById(R.id.cont)
                    .getView().findViewById(R.id.webview);
            // The shadow records the last loadDataWithBaseURL call, so this compares the exact
            // HTML body given to the WebView.
            assertEquals("<p>No data leaves the device.</p>", shadowOf(web).getLastLoadDataWithBaseURL().data);
        } finally {
            GenericSettingsPreferenceFragment.firstSettingsItem = cached;
        }
    }
}
