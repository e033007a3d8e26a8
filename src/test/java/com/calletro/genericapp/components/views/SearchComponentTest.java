package com.calletro.genericapp.components.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import com.calletro.genericapp.UiBuilderStandIn;
import com.calletro.genericapp.fragments.base.GenericSetBaseFragment;
import com.calletro.util.OSUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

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
        searchBox = screen.getView().findViewById(OSUtil.getResourceId("searchBar"));
        assertNotNull(searchBox);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private Fragment results() {
        for (Fragment f : screen.getChildFragmentManager().getFragments()) {
            if (f instanceof GenericSetBaseFragment) {
                return f;
            }
        }
        return null;
    }

    @Test
    public void aTypedQueryShowsItsResultsOnTheTargetScreen() {
        searchBox.setText("harbour");
        UiBuilderStandIn.await(() -> results() != null);
        Fragment results = results();
        assertEquals("ui_set", results.getArguments().getString("ui_builder_screen_id"));
        assertTrue(results.getArguments().getString("source_id").endsWith("feeds/news.json?q=harbour&type=search"));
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
        assertEquals(null, results());
        assertEquals(View.GONE, screen.getView().findViewById(OSUtil.getResourceId("clearSearch")).getVisibility());
    }
}
