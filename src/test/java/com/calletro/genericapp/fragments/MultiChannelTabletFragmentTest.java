/*
 * Checks the older tablet TV guide: tapping the toolbar's guide button shows
 * MultiChannelTabletFragment with a row for each channel and their programmes in the time grid.
 * setUp first pins the clock to midday, then starts the app, then passes true to
 * EpgStart.oldTabletGrid. The test waits for the guide button to appear, lets the click debounce
 * pass, clicks it, waits for two channel rows, and reads the grid's texts and its current-time
 * controls.
 */
package com.calletro.genericapp.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.calletro.genericapp.AppStart;
import com.calletro.genericapp.EpgStart;
import com.calletro.genericapp.R;
import com.calletro.genericapp.activities.GenericMainFragmentActivity;
import com.calletro.testutil.ContentApi;

import java.time.Duration;
import java.util.ArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The xlarge-land qualifier gives the tablet layout that this grid needs.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "xlarge-land")
public class MultiChannelTabletFragmentTest {
    /**
     * Created anew for each test and closed in tearDown.
     */
    private AppStart start;

    @Before
    public void setUp() throws Exception {
        // The clock is pinned before AppStart is created, so the app sees midday from its first
        // read of the time.
        EpgStart.atMidday();
        start = new AppStart();
        // With true, the TV guide is expected to open MultiChannelTabletFragment;
        // NewTabletMultiChannelFragmentTest passes false.
        EpgStart.oldTabletGrid(true);
    }

    @After
    public void tearDown() {
        start.close();
    }

    @Test
    public void theTvGuideMenuItemShowsTheChannelsProgrammesInTheTimeGrid() throws Exception {
        GenericMainFragmentActivity main = (GenericMainFragmentActivity) start.runUntil(start.launcherIntent(), GenericMainFragmentActivity.class);
        // the toolbar's TV Guide item (by its automation id, once its icon has loaded), past the toolbar's click debounce (1 s)
        ArrayList<View> guide = new ArrayList<>();
        // The button is found by its content description, which is filled in only after the icon
        // loads, so the lookup is repeated until the list is non-empty.
        ContentApi.await(() -> {
            main.getWindow().getDecorView().findViewsWithText(guide, "nav-epg", View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
            return !guide.isEmpty();
        });
        // Advances the main looper's clock by one second, so the click below falls outside the
        // toolbar's debounce window and is not dropped.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        guide.get(0).performClick();
        AppStart.idle(300);

        Fragment content = main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        assertTrue(String.valueOf(content), content instanceof MultiChannelTabletFragment);
        ListView list = content.getView().findViewById(R.id.lvChannelList);
        // Two child rows means both channels of the data set are bound, so the grid's texts can be
        // read.
        ContentApi.await(() -> list.getAdapter() != null && list.getChildCount() == 2);
        AppStart.idle(200);

        String grid = AppStart.texts(list).toString();
        // Each channel's row holds its name and its programmes, so both the channel name and the
        // programme titles are looked for in the same text dump.
        assertTrue(grid, grid.contains("Calletro One") && grid.contains("Midday Magazine") && grid.contains("Kitchen Stories"));
        assertTrue(grid, grid.contains("Calletro Two") && grid.contains("Quiz Hour"));
        // the grid opens at the start of the day: the current-time line is out of view, the "now" button shows
        View timeLine = content.getView().findViewById(R.id.vTimeLine);
        assertEquals(View.INVISIBLE, timeLine.getVisibility());
        assertEquals(View.VISIBLE, content.getView().findViewById(R.id.ivChannelNowImage).getVisibility());
    }
}
