/*
 * Robolectric tests of the search screen "ui_search". In setUp each test starts the content API
 * server, shows the screen and finds its search box by resource name. Results appear as a child
 * GenericSetBaseFragment of the screen, and results() and resultTitles() poll for that fragment
 * and its row adapter, so assertions run only once a search has produced rows. tearDown stops the
 * server, so each test starts with its own. The tests cover a matching word, a word that matches
 * nothing, play-all over the results, and a query that is cleared before the search runs.
 */
package com.calletro.genericapp.components.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.calletro.genericapp.UiBuilderStandIn;
import com.calletro.genericapp.components.utils.CompositeRowHolder;
import com.calletro.genericapp.fragments.base.GenericSetBaseFragment;
import com.calletro.loader.image.ImageLoader.ImageHolder;
import com.calletro.player.Player;
import com.calletro.plugin_manager.PluginManager;
import com.calletro.plugin_manager.playersmanager.Playable;
import com.calletro.plugin_manager.playersmanager.internal.PlayersManager;
import com.calletro.util.OSUtil;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.contentapi.ContentApiServer;

@RunWith(RobolectricTestRunner.class)
public class SearchComponentTest {
    private ContentApiServer server;
    private GenericSetBaseFragment screen;
    private EditText searchBox;

    @Before
    public void setUp() throws Exception {
        server = UiBuilderStandIn.start();
        screen = UiBuilderStandIn.showScreen("ui_search");
        // The box is found through OSUtil.getResourceId by name, and assertNotNull stops setup at
        // once if the layout lacks it, instead of a null pointer failing inside a test.
        searchBox = screen.getView().findViewById(OSUtil.getResourceId("searchBar"));
        assertNotNull(searchBox);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Takes the first child fragment of the search screen that is a GenericSetBaseFragment, or
     * null before any search has shown results. Callers call it again each time, since a later
     * search replaces that child.
     */
    private Fragment results() {
        for (Fragment f : screen.getChildFragmentManager().getFragments()) {
            if (f instanceof GenericSetBaseFragment) {
                return f;
            }
        }
        return null;
    }

    /** The titles of the results screen's cells, once it shows any. */
    private List<String> resultTitles() {
        // The wait needs a row count above one, so a list of a single row does not end it. The
        // lookup is repeated inside the condition because the fragment and its adapter may not
        // exist yet.
        UiBuilderStandIn.await(() -> results() != null && UiBuilderStandIn.rowsOf(results()) != null
                && UiBuilderStandIn.rowsOf(results()).getCount() > 1);
        ListAdapter rows = UiBuilderStandIn.rowsOf(results());
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < rows.getCount(); i++) {
            // Every adapter item is cast to CompositeRowHolder. Header rows are skipped, and each
            // other row adds the titles of all its holders in order, so a row of two cells adds
            // two titles.
            CompositeRowHolder row = (CompositeRowHolder) rows.getItem(i);
            if (row.getInternalType() != CompositeRowHolder.InternalType.HEADER) {
                for (ImageHolder holder : row.getHolders()) {
                    titles.add(holder.getTitle());
                }
            }
        }
        return titles;
    }

    @Test
    public void aTypedWordShowsTheEntriesThatHoldItOnTheResultsScreen() {
        searchBox.setText("harbour");
        assertEquals(List.of("Harbour reopens", "Market report (members)"), resultTitles());
        // The results child is built from the screen id "ui_results", which it receives in its
        // arguments.
        assertEquals("ui_results", results().getArguments().getString("ui_builder_screen_id"));
    }

    @Test
    public void aWordNoEntryHoldsShowsNoResults() {
        // A matching search runs first so that a results fragment exists, and it is kept as
        // earlier so the later wait can tell its replacement apart.
        searchBox.setText("harbour");
        resultTitles();
        Fragment earlier = results();
        // The no-results text belongs to the search screen itself, not to the results child, and
        // is looked up before the second query.
        View noResults = screen.getView().findViewById(OSUtil.getResourceId("tvNoResults"));
        searchBox.setText("zebra");
        UiBuilderStandIn.await(() -> noResults.getVisibility() == View.VISIBLE);
        assertEquals("No results", ((TextView) noResults).getText().toString());
        // the search feed's no-results screen, over the empty answer, takes the earlier results' place
        UiBuilderStandIn.await(() -> results() != null && results() != earlier && UiBuilderStandIn.rowsOf(results()) != null);
        // The replacing fragment has an adapter, but with zero rows.
        assertEquals(0, UiBuilderStandIn.rowsOf(results()).getCount());
    }

    /** Play-all in the header over the results plays the feed's videos in order. */
    @Test
    public void playAllInTheResultsHeaderPlaysTheirVideosInOrder() {
        searchBox.setText("harbour");
        resultTitles();
        // PlayersManager is set up with the plugin manager after the results load and before the
        // play-all tap.
        PlayersManager.init(PluginManager.getInstance());
        results().getView().findViewById(OSUtil.getResourceId("play_all_button")).performClick();
        Application app = RuntimeEnvironment.getApplication();
        // Robolectric records started activities instead of launching them: peek waits without
        // taking the intent, and get then takes it.
        UiBuilderStandIn.await(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(Player.class.getName(), started.getComponent().getClassName());
        List<String> played = new ArrayList<>();
        // The player intent carries the playables as a serialized array under Player.PLAYABLE_KEY.
        // Their names are collected in array order, so the assertion checks both the content and
        // the order against the result titles.
        for (Object playable : (Object[]) started.getSerializableExtra(Player.PLAYABLE_KEY)) {
            played.add(((Playable) playable).getPlayableName());
        }
        assertEquals(List.of("Harbour reopens", "Market report (members)"), played);
    }

    @Test
    public void anEmptiedQueryDoesNotSearch() throws Exception {
        // a query typed and cleared before the search box's wait is over
        searchBox.setText("harbour");
        searchBox.setText("");
        // longer than the search box's 500 ms wait
        long end = System.currentTimeMillis() + 1500;
        while (System.currentTimeMillis() < end) {
            UiBuilderStandIn.await(() -> true);
            Thread.sleep(50);
        }
        // With the box emptied, no results fragment may exist and the clear button must stay
        // hidden.
        assertEquals(null, results());
        assertEquals(View.GONE, screen.getView().findViewById(OSUtil.getResourceId("clearSearch")).getVisibility());
    }
}
