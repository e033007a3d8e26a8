/*
 * Checks that GenericSetBaseFragment builds list rows for its screen's components from the content
 * API, and that refreshFragment replaces its view with a rebuilt one. setUp starts a
 * ContentApiServer through UiBuilderStandIn, and tearDown stops it. Both tests show the "ui_set"
 * screen and wait until its adapter holds more than three rows.
 */
package com.calletro.genericapp.fragments.base;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.widget.ListAdapter;

import com.calletro.genericapp.R;
import com.calletro.genericapp.UiBuilderStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.contentapi.ContentApiServer;

@RunWith(RobolectricTestRunner.class)
public class GenericSetBaseFragmentTest {
    /**
     * The content API server that the screen's data is fetched from; it is stopped after each
     * test.
     */
    private ContentApiServer server;

    @Before
    public void setUp() throws Exception {
        server = UiBuilderStandIn.start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void theScreenShowsItsComponentsRowsFromTheContentApi() throws Exception {
        GenericSetBaseFragment fragment = UiBuilderStandIn.showScreen("ui_set");
        // Waits for the adapter to exist and hold more than three rows, so the checks below run on
        // a filled screen.
        UiBuilderStandIn.await(() -> UiBuilderStandIn.rowsOf(fragment) != null && UiBuilderStandIn.rowsOf(fragment).getCount() > 3);
        ListAdapter rows = UiBuilderStandIn.rowsOf(fragment);
        for (int i = 0; i < rows.getCount(); i++) {
            // ListView requires each row's view type to be below the adapter's type count, or its
            // view recycling breaks.
            assertTrue(rows.getItemViewType(i) < rows.getViewTypeCount());
            // Each row is inflated against the fragment's list as parent, so layout parameters fit
            // the real container.
            assertNotNull(rows.getView(i, null, fragment.getView().findViewById(R.id.list)));
        }
    }

    @Test
    public void refreshRebuildsTheScreen() throws Exception {
        GenericSetBaseFragment fragment = UiBuilderStandIn.showScreen("ui_set");
        UiBuilderStandIn.await(() -> UiBuilderStandIn.rowsOf(fragment) != null && UiBuilderStandIn.rowsOf(fragment).getCount() > 3);
        // The old root view is kept so the rebuild can be told apart from the view that was there
        // before.
        Object before = fragment.getView();

        fragment.refreshFragment();
        // The wait lasts until there is a different root view and its rows have loaded again.
        UiBuilderStandIn.await(() -> fragment.getView() != null && fragment.getView() != before
                && UiBuilderStandIn.rowsOf(fragment) != null && UiBuilderStandIn.rowsOf(fragment).getCount() > 3);
        assertNotSame(before, fragment.getView());
    }
}
