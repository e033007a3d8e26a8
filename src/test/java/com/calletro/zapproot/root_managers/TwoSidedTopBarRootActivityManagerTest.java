package com.calletro.zapproot.root_managers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.calletro.genericapp.AppStart;
import com.calletro.genericapp.CellTaps;
import com.calletro.genericapp.UiBuilderStandIn;
import com.calletro.genericapp.activities.GenericMainFragmentActivity;
import com.calletro.testutil.ContentApi;
import com.calletro.zapproot.R;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The main screen laid out as a two-sided top bar (the action button on one side, the nav bar's
 * items on the other), chosen by the navigation data of the screens configuration "top_bar".
 */
@RunWith(RobolectricTestRunner.class)
public class TwoSidedTopBarRootActivityManagerTest {
    private AppStart start;
    private GenericMainFragmentActivity main;

    @Before
    public void setUp() throws Exception {
        start = new AppStart();
        Intent launch = start.launcherIntent().setData(Uri.parse("calletro://open?rivers_configuration_id=top_bar"));
        main = (GenericMainFragmentActivity) start.runUntil(launch, GenericMainFragmentActivity.class);
    }

    @After
    public void tearDown() {
        start.close();
    }

    /**
     * The view with that automation id (the plugin zapp_automation makes it its content
     * description), once shown: a toolbar item shows when its icon has loaded.
     */
    private View byAutomationId(String id) {
        ArrayList<View> found = new ArrayList<>();
        ContentApi.await(() -> {
            found.clear();
            main.getWindow().getDecorView().findViewsWithText(found, id, View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
            return !found.isEmpty();
        });
        assertEquals(id, 1, found.size());
        return found.get(0);
    }

    private String screenTexts() {
        return AppStart.texts(main.findViewById(R.id.content_frame)).toString();
    }

    /** What the toolbar shows: its texts, and whether its action button shows. */
    private String toolbar() {
        return AppStart.texts(main.findViewById(R.id.toolbar)) + " " + main.findViewById(R.id.action_icon).isShown();
    }

    /** The screen's first row starts below the toolbar, not under it. */
    private void assertContentBelowToolbar() throws InterruptedException {
        AppStart.idle(100);
        int toolbarBottom = main.findViewById(R.id.toolbar).getBottom();
        assertTrue(toolbarBottom + " > " + main.findViewById(R.id.content_frame).getTop(),
                toolbarBottom > 0 && main.findViewById(R.id.content_frame).getTop() >= toolbarBottom);
    }

    @Test
    public void theHomeScreenAndTheNavBarItemThatOpensItsScreen() throws Exception {
        assertTrue(screenTexts(), screenTexts().contains("Harbour Lights 1: Arrival"));
        byAutomationId("default_screen_accessibility_identifier");
        String home = toolbar();
        assertContentBelowToolbar();

        // a device has been up for more than the toolbar's click debounce (1 s)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        byAutomationId("top-shows").performClick();
        AppStart.idle(500);
        assertEquals("Shows", main.getTitle().toString());
        // the shows of category 100
        ContentApi.await(() -> screenTexts().contains("Kitchen Stories"));

        // a show opens its episodes (the grid's target screen)
        Fragment grid = main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        List<View> cells = new ArrayList<>();
        CellTaps.collectClickable(UiBuilderStandIn.rowsOf(grid).getView(0, null, grid.getView().findViewById(R.id.list)), cells);
        cells.get(1).performClick();
        ContentApi.await(() -> screenTexts().contains("Kitchen Stories: Bread"));
        assertContentBelowToolbar();
        main.onBackPressed();
        AppStart.idle(300);

        // back on home, the toolbar is as it was: no title, no action button
        main.onBackPressed();
        ContentApi.await(() -> screenTexts().contains("Harbour Lights 1: Arrival"));
        AppStart.idle(300);
        assertEquals(home, toolbar());
    }
}
