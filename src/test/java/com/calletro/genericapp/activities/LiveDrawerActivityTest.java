/*
 * Tests the live drawer's "now" and "next" lists against a schedule set up by EpgStart before the
 * app starts. Each test opens the drawer through EpgStart with a query string and waits for its
 * progress view to hide. It then reads row titles and logo URLs straight from the list adapters.
 * tearDown clears the liveDrawerItemLimit property so a limit set in one test does not carry into
 * the next.
 */
package com.calletro.genericapp.activities;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.calletro.genericapp.AppStart;
import com.calletro.genericapp.EpgStart;
import com.calletro.genericapp.R;
import com.calletro.loader.image.ImageLoader.ImageHolder;
import com.calletro.testutil.ContentApi;
import com.calletro.util.AppData;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LiveDrawerActivityTest {
    private AppStart start;

    @Before
    public void setUp() throws Exception {
        // Runs before AppStart is built, so whatever it sets up is in place by the time the app
        // starts.
        EpgStart.atMidday();
        start = new AppStart();
    }

    @After
    public void tearDown() {
        // AppData properties outlive the activity, so the limit the second test sets would
        // otherwise still apply in later tests.
        AppData.setProperty("liveDrawerItemLimit", null);
        start.close();
    }

    @Test
    public void showsTheLiveProgrammeOnAirAndNextOnEachChannel() throws Exception {
        // This query makes the next section show at once; with the empty query used below it
        // starts hidden.
        LiveDrawerActivity drawer = open("?autoDisplayFuturePrograms=true");

        // the live mode is partial: only live programmes, one per channel
        assertEquals("[Midday Magazine]", titles(drawer.findViewById(R.id.live_drawer_now_list)).toString());
        assertEquals("[Quiz Hour]", titles(drawer.findViewById(R.id.live_drawer_next_list)).toString());
        // The empty-state view stays hidden because both lists have rows.
        assertEquals(View.GONE, drawer.findViewById(R.id.live_drawer_empty).getVisibility());
        // each row shows its channel's logo
        assertEquals(start.server.getBaseUrl() + "images/logo_10.png", image(drawer.findViewById(R.id.live_drawer_now_list)));
        assertEquals(start.server.getBaseUrl() + "images/logo_11.png", image(drawer.findViewById(R.id.live_drawer_next_list)));
    }

    @Test
    public void theNextSectionOpensOnlyWhenAskedOrTapped() throws Exception {
        // Set before the drawer opens so the limit is in place while it loads; the next list then
        // holds two titles.
        AppData.setProperty("liveDrawerItemLimit", "2");
        LiveDrawerActivity drawer = open("");
        View next = drawer.findViewById(R.id.live_drawer_next_list);
        assertEquals(View.GONE, next.getVisibility());

        drawer.findViewById(R.id.live_drawer_next_title).performClick();
        // Gives the click handler a turn on the main looper before visibility is checked.
        AppStart.idle(100);
        assertEquals(View.VISIBLE, next.getVisibility());
        assertEquals("[Evening News, Quiz Hour]", titles((ListView) next).toString());
    }

    private LiveDrawerActivity open(String query) throws Exception {
        LiveDrawerActivity drawer = (LiveDrawerActivity) EpgStart.open(start, "presentLiveDrawer", query, LiveDrawerActivity.class);
        // The progress view going to GONE marks the end of loading; every assertion in the tests
        // reads the lists only after this point.
        ContentApi.await(() -> drawer.findViewById(R.id.live_drawer_progress).getVisibility() == View.GONE);
        return drawer;
    }

    /** The image the list's first row loads. */
    private static String image(ListView list) {
        // Assumes the adapter's items are ImageHolder instances and reads only the first one, so
        // an empty list throws here.
        return ((ImageHolder) list.getAdapter().getItem(0)).getUrl();
    }

    private static List<String> titles(ListView list) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Each row is built fresh from the adapter with no recycled view, so titles are read
            // even for rows the ListView has not laid out.
            View row = list.getAdapter().getView(i, null, list);
            titles.add(((TextView) row.findViewById(R.id.live_drawer_item_title)).getText().toString());
        }
        return titles;
    }
}
