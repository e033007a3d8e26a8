/*
 * Robolectric tests of ScreensManager, which maps screen definitions served by the UI builder
 * server into ComponentMetaData trees, and of its ComponentRepository, which gives banner layouts
 * and cell icon setters from a layout family as RxJava streams read with blockingFirst. Each test
 * takes the ScreensManager singleton, looks up a screen by id and maps it. One test edits the
 * screen object before mapping, and another changes the mapped list's family. The server is
 * started before each test and stopped after it.
 */
package com.calletro.genericapp.zapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.calletro.genericapp.UiBuilderStandIn;
import com.calletro.genericapp.components.model.ComponentMetaData;
import com.calletro.genericapp.components.model.ComponentMetaData.ComponentType;
import com.calletro.genericapp.components.model.ComponentMetaData.DataSourceType;

import android.view.LayoutInflater;
import android.view.View;

import com.calletro.genericapp.R;
import com.calletro.genericapp.components.utils.ComponentsUtil.CellViewHolder;
import com.calletro.genericapp.contstants.GenericAppConstants.CellItemType;
import com.calletro.genericapp.zapp.model.ZappScreen;
import com.calletro.genericapp.zapp.uibuilder.ComponentRepository;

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
public class ScreensManagerTest {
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
    public void aScreenAndItsFamilyBecomeAComponentTree() {
        ScreensManager screens = ScreensManager.getInstance();
        ComponentMetaData root = screens.getComponentMetaData(screens.getScreenForID("ui_set"));

        assertEquals(ComponentType.COMPOSITE_COMPONENT_LIST, root.getComponentType());
        assertEquals("family_01", root.getLayoutFamily());
        List<ComponentMetaData> children = root.getComponents();
        // The three children come in a fixed order (list, grid, carousel), and the checks below
        // index them by that order.
        assertEquals(3, children.size());

        ComponentMetaData list = children.get(0);
        assertEquals(ComponentType.LIST, list.getComponentType());
        assertEquals(DataSourceType.COLLECTION, list.getSourceType());
        assertEquals("301", list.getDataSourceId());
        assertEquals("cell_list_01", list.getComponentStyle().getCellLayoutName());
        assertNotNull("the visible header gets the family's header cell", list.getHeader());
        // The header's layout comes from the family, not from the list itself.
        assertEquals("header_01", list.getHeader().getComponentLayout());

        assertEquals(ComponentType.GRID, children.get(1).getComponentType());
        assertEquals(DataSourceType.CATEGORY, children.get(1).getSourceType());
        // The grid targets the very screen that contains it.
        assertEquals("ui_set", children.get(1).getTargetScreen());
        assertEquals(ComponentType.CAROUSEL, children.get(2).getComponentType());
        assertEquals(DataSourceType.ATOM_FEED, children.get(2).getSourceType());
        // Only the ending is checked because the feed URL starts with the server's base, which
        // changes per run.
        assertTrue(children.get(2).getDataSourceId().endsWith("feeds/news.json"));
    }

    @Test
    public void aComponentWithNoCellStylesIsMappedAsParentOnly() {
        ScreensManager screens = ScreensManager.getInstance();
        ZappScreen screen = screens.getScreenForID("ui_set");
        // Emptying the first component's cell styles before mapping exercises the branch where a
        // component has no cell layout.
        screen.uiComponents.get(0).styles.cellStyles = new ArrayList<>();

        List<ComponentMetaData> children = screens.getComponentMetaData(screen).getComponents();
        // The component is still mapped as a list and nothing is dropped; only its cell layout
        // name is missing.
        assertEquals(3, children.size());
        assertEquals(ComponentType.LIST, children.get(0).getComponentType());
        assertNull(children.get(0).getComponentStyle().getCellLayoutName());
    }

    @Test
    public void aSearchBarMakesTheScreenASearchScreen() {
        ScreensManager screens = ScreensManager.getInstance();
        ComponentMetaData root = screens.getComponentMetaData(screens.getScreenForID("ui_search"));

        assertEquals(ComponentType.SEARCH_COMPONENT, root.getComponentType());
        // The search bar's feed becomes the root's data source.
        assertTrue(root.getDataSourceId().endsWith("feeds/search.json"));
        assertEquals("ui_results", root.getComponents().get(0).getTargetScreen());
    }

    @Test
    public void theFamilyGivesTheInlineBannerLayout() {
        ScreensManager screens = ScreensManager.getInstance();
        ComponentRepository repository = screens.componentRepository;
        ComponentMetaData list = screens.getComponentMetaData(screens.getScreenForID("ui_set")).getComponents().get(0);

        // blockingFirst waits for the stream's first item, here the banner layout named by
        // "family_01".
        assertEquals("banner_01", repository.getBannerLayout(list, "BANNER").blockingFirst());

        // a family with no asset is an error, not a default layout
        list.setLayoutFamily("family_99");
        try {
            // blockingFirst rethrows the stream's error as a RuntimeException, which the catch
            // accepts.
            repository.getBannerLayout(list, "BANNER").blockingFirst();
            // fail throws an AssertionError, which is not a RuntimeException, so it escapes the
            // catch and the test fails when no error occurs.
            fail("family_99 has no layout file");
        } catch (RuntimeException expected) {
            // the family load fails
        }
    }

    @Test
    public void theCellIconRulesShowAndHideTheCellViewsPerCellType() {
        ScreensManager screens = ScreensManager.getInstance();
        ComponentRepository repository = screens.componentRepository;
        ComponentMetaData list = screens.getComponentMetaData(screens.getScreenForID("ui_set")).getComponents().get(0);

        // VOD: its own view, then the GENERIC views it does not set; ATOM_VIDEO is a copy of VOD
        for (CellItemType type : new CellItemType[]{CellItemType.VOD, CellItemType.ATOM_VIDEO}) {
            CellViewHolder cell = newListCell();
            // The stream's first item is a setter function, applied to the cell type and a freshly
            // hidden cell.
            repository.getIconSetter(list, type).blockingFirst().apply(type, cell);
            // The type name is the failure message, so a failure shows which of the two types
            // broke.
            assertEquals(type.name(), View.VISIBLE, cell.primaryTextView.getVisibility());
            assertEquals(type.name(), View.VISIBLE, cell.secondaryTextView.getVisibility());
        }
        // a type with no rule leaves the cell as it is
        CellViewHolder cell = newListCell();
        repository.getIconSetter(list, CellItemType.SUBCATEGORY).blockingFirst().apply(CellItemType.SUBCATEGORY, cell);
        // The view stays GONE, as newListCell left it, because SUBCATEGORY has no rule.
        assertEquals(View.GONE, cell.primaryTextView.getVisibility());
    }

    private static CellViewHolder newListCell() {
        // The cell is inflated with no parent and is not attached to any view.
        View view = LayoutInflater.from(RuntimeEnvironment.getApplication()).inflate(R.layout.cell_list_01, null);
        CellViewHolder cell = new CellViewHolder(view);
        // Both text views start GONE, so any VISIBLE state seen afterwards was set by the icon
        // setter.
        cell.primaryTextView.setVisibility(View.GONE);
        cell.secondaryTextView.setVisibility(View.GONE);
        return cell;
    }
}
