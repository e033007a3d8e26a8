/*
 * Checks that tapping a show cell opens the set screen with that show's items. Before each test a
 * ContentApiServer is started through UiBuilderStandIn, and it is stopped after each test. The
 * test taps a row through CellTaps and waits until the set fragment's adapter holds rows. It then
 * checks that the collection header and an item title are among the fragment's texts.
 */
package com.calletro.genericapp.activities;

import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.List;

import androidx.fragment.app.Fragment;

import com.calletro.genericapp.AppStart;
import com.calletro.genericapp.CellTaps;
import com.calletro.genericapp.R;
import com.calletro.genericapp.UiBuilderStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.contentapi.ContentApiServer;

@RunWith(RobolectricTestRunner.class)
public class GenericSetActivityTest {
    /**
     * Started in setUp and stopped in tearDown for every test, so no server outlives its test.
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
    public void aShowCellOpensTheSetScreenWithTheShowsItems() throws Exception {
        GenericSetActivity activity = CellTaps.start(new CellTaps().tapRow(6, 1));
        Fragment fragment = activity.getSupportFragmentManager().findFragmentById(R.id.generic_set_fragment_frame);
        // The null check comes first so getCount is never called on an adapter that is not there
        // yet; the wait ends once at least one row is present.
        UiBuilderStandIn.await(() -> UiBuilderStandIn.rowsOf(fragment) != null && UiBuilderStandIn.rowsOf(fragment).getCount() > 0);
        AppStart.idle(500);
        // the target screen ui_set, its collection's rows under the component header
        List<String> texts = AppStart.texts(fragment.getView());
        // The whole text list is the failure message, so a failing run shows everything that was
        // on screen.
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("Featured", "Harbour Lights 1: Arrival")));
    }
}
