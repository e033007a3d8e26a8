/*
 * Shows three UI-builder screens and checks how each behaves as a whole. On the tab screen the
 * pager holds one page per feed entry. On the sections screen the list changes when another tab is
 * picked. On the consumption screen a second GenericSetBaseFragment is added to the activity.
 * Small helpers read the LIST row titles, find a pager page by its screen id and find the related
 * fragment.
 */
package com.calletro.genericapp.components.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.widget.ListAdapter;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.calletro.genericapp.AppStart;
import com.calletro.genericapp.R;
import com.calletro.genericapp.UiBuilderStandIn;
import com.calletro.genericapp.components.utils.CompositeRowHolder;
import com.calletro.genericapp.fragments.base.GenericSetBaseFragment;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.contentapi.ContentApiServer;

/**
 * The screen-wide UI-builder components of the data set: the screen picker (tab swipe), the
 * section picker and the consumption screen.
 */
@RunWith(RobolectricTestRunner.class)
public class ScreenComponentsTest {
    /**
     * Started before each test and stopped after it.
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

    /**
     * Collects, in adapter order, the first holder's title of each row whose meta data names the
     * LIST component type; rows of other types are skipped.
     */
    private static List<String> titles(ListAdapter rows) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < rows.getCount(); i++) {
            CompositeRowHolder row = (CompositeRowHolder) rows.getItem(i);
            if (row.getItemMetaData().getComponentType() == com.calletro.genericapp.components.model.ComponentMetaData.ComponentType.LIST) {
                titles.add(row.getHolders().get(0).getTitle());
            }
        }
        return titles;
    }

    @Test
    public void theScreenPickerShowsEachFeedEntrysScreenAsATab() throws Exception {
        GenericSetBaseFragment screen = UiBuilderStandIn.showScreen("ui_tabs");
        // The pager and its adapter are looked up again on each poll until both exist.
        UiBuilderStandIn.await(() -> screen.getView().findViewById(R.id.pager) instanceof ViewPager
                && ((ViewPager) screen.getView().findViewById(R.id.pager)).getAdapter() != null);
        ViewPager pager = screen.getView().findViewById(R.id.pager);
        assertEquals(2, pager.getAdapter().getCount());
        // The tab labels must appear in this order.
        assertEquals(List.of("News", "Find"), AppStart.texts(screen.getView().findViewById(R.id.tabLayout)));

        // Moving to the second page makes the pager create its fragment; the first page's fragment
        // must still be among the child fragments.
        pager.setCurrentItem(1);
        UiBuilderStandIn.await(() -> page(screen, "ui_search") != null);
        assertNotNull(page(screen, "ui_set"));
    }

    /**
     * Returns the first child fragment whose arguments carry the given ui_builder_screen_id, or
     * null; fragments without arguments are skipped.
     */
    private static Fragment page(Fragment screen, String screenId) {
        for (Fragment f : screen.getChildFragmentManager().getFragments()) {
            if (f.getArguments() != null && screenId.equals(f.getArguments().getString("ui_builder_screen_id"))) {
                return f;
            }
        }
        return null;
    }

    @Test
    public void theSectionPickerShowsTheChosenSectionsItems() throws Exception {
        GenericSetBaseFragment screen = UiBuilderStandIn.showScreen("ui_sections");
        // Waits until the list holds three LIST rows, the episodes of the first section.
        UiBuilderStandIn.await(() -> UiBuilderStandIn.rowsOf(screen) != null && titles(UiBuilderStandIn.rowsOf(screen)).size() == 3);
        assertEquals("Harbour Lights 1: Arrival", titles(UiBuilderStandIn.rowsOf(screen)).get(0));

        // The tab layout is waited for separately from the rows.
        UiBuilderStandIn.await(() -> screen.getView().findViewById(R.id.tabLayout) != null);
        TabLayout tabs = screen.getView().findViewById(R.id.tabLayout);
        // the category's shows, by their promotion name when they have one
        assertEquals("New season", tabs.getTabAt(0).getText().toString());
        assertEquals("Kitchen Stories", tabs.getTabAt(1).getText().toString());

        // Selecting the second tab replaces the rows; the wait ends only when the titles are
        // exactly the two Kitchen Stories episodes, in order.
        tabs.getTabAt(1).select();
        UiBuilderStandIn.await(() -> UiBuilderStandIn.rowsOf(screen) != null
                && titles(UiBuilderStandIn.rowsOf(screen)).equals(List.of("Kitchen Stories: Bread", "Kitchen Stories: Soup")));
    }

    @Test
    public void theConsumptionScreenShowsTheFeedAndItsFirstEntrysContentBelow() throws Exception {
        GenericSetBaseFragment screen = UiBuilderStandIn.showScreen("ui_consume");
        UiBuilderStandIn.await(() -> related(screen) != null);
        Fragment related = related(screen);
        assertEquals("ui_set", related.getArguments().getString("ui_builder_screen_id"));
        // Only the ending of source_id is compared, the news feed path, so the server address in
        // front of it does not matter.
        assertTrue(related.getArguments().getString("source_id"), related.getArguments().getString("source_id").endsWith("feeds/news.json"));
    }

    /**
     * Searches the activity's fragment manager, not the screen's child manager, and returns the
     * first GenericSetBaseFragment other than the screen itself, or null.
     */
    private static Fragment related(Fragment screen) {
        for (Fragment f : screen.requireActivity().getSupportFragmentManager().getFragments()) {
            if (f != screen && f instanceof GenericSetBaseFragment) {
                return f;
            }
        }
        return null;
    }
}
