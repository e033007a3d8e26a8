/*
 * Launches the app from a deep link that picks the bottom tab bar plugin and the "tab_bar" screens
 * configuration, then checks the bar it builds. launch() creates an AppStart, sets the link as the
 * launcher intent's data, and runs until the main activity is up. It keeps that activity and its
 * bottom bar for the test, and tearDown closes the AppStart. The tests cover tab titles, colours,
 * text sizes and automation ids, switching tabs by tap, and the tabPosition link parameter,
 * including a position with no tab.
 */
package com.calletro.bottomtabbar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import com.calletro.genericapp.AppStart;
import com.calletro.genericapp.CellTaps;
import com.calletro.genericapp.UiBuilderStandIn;
import com.calletro.genericapp.activities.GenericMainFragmentActivity;
import com.calletro.testutil.ContentApi;
import com.calletro.util.OSUtil;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The main screen laid out as a bottom tab bar, chosen by the navigation data of the screens
 * configuration "tab_bar" (the launch link's rivers_configuration_id).
 */
@RunWith(RobolectricTestRunner.class)
public class BottomTabBarRootActivityManagerTest {
    /**
     * The query names the plugin and the screens configuration id; tests append tabPosition to it.
     */
    private static final String LINK = "calletro://plugin?plugin_identifier=bottom_tab_bar&rivers_configuration_id=tab_bar";
    private AppStart start;
    private GenericMainFragmentActivity main;
    private BottomBar bar;

    /**
     * tearDown closes the AppStart set here, so every test must call launch first.
     */
    private void launch(String link) throws Exception {
        start = new AppStart();
        Intent launch = start.launcherIntent().setData(Uri.parse(link));
        // runUntil returns the running activity of the requested class, which is what makes this
        // cast hold.
        main = (GenericMainFragmentActivity) start.runUntil(launch, GenericMainFragmentActivity.class);
        bar = main.findViewById(R.id.bottom_bar);
    }

    @After
    public void tearDown() {
        start.close();
    }

    /**
     * Each tab's title view is looked up inside the tab view at the given position.
     */
    private TextView title(int tab) {
        return bar.getTabAt(tab).findViewById(R.id.bottom_bar_tab_title);
    }

    @Test
    public void tabsComeStyledFromTheNavigationDataWithTheHomeTabSelected() throws Exception {
        launch(LINK);
        assertEquals(List.of("Home", "Shows"), AppStart.texts(bar));
        // Position 0 is selected by default, and the activity title follows the selected tab.
        assertEquals(0, bar.getSelectedPosition());
        assertEquals("Home", main.getTitle().toString());
        // The content frame fills asynchronously, so the home screen's item is awaited rather than
        // asserted at once.
        ContentApi.await(() -> AppStart.texts(main.findViewById(R.id.content_frame)).contains("Harbour Lights 1: Arrival"));

        // the menu style: "#ff203040" bar, #aaaaaa 12sp titles, the selected one #ffcc00 14sp
        assertEquals(Color.rgb(0x20, 0x30, 0x40), ((ColorDrawable) bar.getBackground()).getColor());
        // The selected tab's title takes the selected colour, while the other tab keeps the normal
        // one.
        assertEquals(Color.rgb(0xff, 0xcc, 0x00), title(0).getCurrentTextColor());
        assertEquals(Color.rgb(0xaa, 0xaa, 0xaa), title(1).getCurrentTextColor());
        // Sizes are compared in pixels with a tolerance of half a pixel, since the dp conversion
        // gives a float.
        assertEquals(OSUtil.convertDPToPixels(14), title(0).getTextSize(), 0.5f);
        assertEquals(OSUtil.convertDPToPixels(12), title(1).getTextSize(), 0.5f);

        // the automation ids (plugin zapp_automation): the bar's, and each tab's navigation item id
        assertEquals("bottom_tab_bar_container", bar.getContentDescription());
        assertEquals("tab-home", bar.getTabAt(0).getContentDescription());
        assertEquals("tab-shows", bar.getTabAt(1).getContentDescription());
    }

    @Test
    public void aTabOpensItsScreen() throws Exception {
        launch(LINK);
        // The idle call lets the tab switch and its screen change run before the assertions.
        bar.getTabAt(1).performClick();
        AppStart.idle(500);
        assertEquals(1, bar.getSelectedPosition());
        assertEquals("Shows", main.getTitle().toString());
        ContentApi.await(() -> AppStart.texts(main.findViewById(R.id.content_frame)).contains("Kitchen Stories"));
        // The selected colour moves to the tapped tab.
        assertEquals(Color.rgb(0xff, 0xcc, 0x00), title(1).getCurrentTextColor());

        // a show opens its episodes (the grid's target screen)
        androidx.fragment.app.Fragment grid = main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        List<View> cells = new ArrayList<>();
        // The grid's first row is rendered through its adapter, and its clickable cells are
        // collected in order; cell 1 is then tapped.
        CellTaps.collectClickable(UiBuilderStandIn.rowsOf(grid).getView(0, null, grid.getView().findViewById(R.id.list)), cells);
        cells.get(1).performClick();
        ContentApi.await(() -> AppStart.texts(main.findViewById(R.id.content_frame)).contains("Kitchen Stories: Bread"));
    }

    @Test
    public void aTabPositionLinkSelectsItsTab() throws Exception {
        launch(LINK + "&tabPosition=1");
        // tabPosition=1 selects the second tab at launch, along with its title.
        assertEquals(1, bar.getSelectedPosition());
        assertEquals("Shows", main.getTitle().toString());
    }

    @Test
    public void anUnknownTabPositionKeepsTheHomeTab() throws Exception {
        // The bar has only two tabs, so position 7 matches none; both tabs stay and the first one
        // remains selected.
        launch(LINK + "&tabPosition=7");
        assertEquals(List.of("Home", "Shows"), AppStart.texts(bar));
        assertEquals(0, bar.getSelectedPosition());
        assertEquals("Home", main.getTitle().toString());
    }
}
