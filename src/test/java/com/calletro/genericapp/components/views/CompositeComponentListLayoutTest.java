/*
 * Shows the "ui_set" screen and checks its composite rows through their holders rather than their
 * views. Each row is a CompositeRowHolder with an internal type, meta data and a list of image
 * holders. The first test flattens every row into text; the second calls refreshData on the
 * adapter behind the list and reads the rows again. Both tests first wait for exactly 8 rows.
 */
package com.calletro.genericapp.components.views;

import static org.junit.Assert.assertEquals;

import android.widget.ListAdapter;
import android.widget.WrapperListAdapter;

import com.calletro.genericapp.UiBuilderStandIn;
import com.calletro.genericapp.components.model.ComponentMetaData.ComponentType;
import com.calletro.genericapp.components.utils.CompositeRowHolder;
import com.calletro.genericapp.fragments.base.GenericSetBaseFragment;
import com.calletro.loader.image.ImageLoader.ImageHolder;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.contentapi.ContentApiServer;

@RunWith(RobolectricTestRunner.class)
public class CompositeComponentListLayoutTest {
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

    @Test
    public void theRowsHoldTheCollectionTheCategoryAndTheFeedUnderTheirHeader() throws Exception {
        GenericSetBaseFragment fragment = UiBuilderStandIn.showScreen("ui_set");
        // Eight rows: the header at index 0, five list rows at indices 1 to 5, the grid at 6 and
        // the carousel at 7.
        UiBuilderStandIn.await(() -> UiBuilderStandIn.rowsOf(fragment) != null && UiBuilderStandIn.rowsOf(fragment).getCount() == 8);
        ListAdapter rows = UiBuilderStandIn.rowsOf(fragment);

        List<String> rowTexts = new ArrayList<>();
        for (int i = 0; i < rows.getCount(); i++) {
            CompositeRowHolder row = (CompositeRowHolder) rows.getItem(i);
            // A header row prints "HEADER" and any other row prints its component type name; then
            // " | " and each holder title are appended, giving for example "GRID | Harbour Lights
            // | Kitchen Stories".
            StringBuilder text = new StringBuilder(row.getInternalType() == CompositeRowHolder.InternalType.HEADER
                    ? "HEADER" : row.getItemMetaData().getComponentType().name());
            for (ImageHolder holder : row.getHolders()) {
                text.append(" | ").append(holder.getTitle());
            }
            rowTexts.add(text.toString());
        }
        // the list: its collection's header, then one row per item, every page of the collection
        assertEquals("HEADER | Featured", rowTexts.get(0));
        assertEquals("LIST | Harbour Lights 1: Arrival", rowTexts.get(1));
        assertEquals("LIST | Kitchen Stories: Soup", rowTexts.get(5));
        // the grid: the category's shows side by side; the carousel: the feed's entries
        assertEquals("GRID | Harbour Lights | Kitchen Stories", rowTexts.get(6));
        assertEquals("CAROUSEL | Harbour reopens | Weather turns | Market report (members)", rowTexts.get(7));
        // The header row's meta data names the LIST component it heads, not a type of its own.
        assertEquals(ComponentType.LIST, ((CompositeRowHolder) rows.getItem(0)).getItemMetaData().getComponentType());
    }

    @Test
    public void aRefreshOfTheListKeepsItsHeaderFirstAndItsItemsInOrder() throws Exception {
        GenericSetBaseFragment fragment = UiBuilderStandIn.showScreen("ui_set");
        UiBuilderStandIn.await(() -> UiBuilderStandIn.rowsOf(fragment) != null && UiBuilderStandIn.rowsOf(fragment).getCount() == 8);
        ListAdapter rows = UiBuilderStandIn.rowsOf(fragment);
        // The ListView may hand out a wrapping adapter, so the wrapped one is taken before the
        // cast to RefreshableListLayoutAdapter.
        ListAdapter adapter = rows instanceof WrapperListAdapter ? ((WrapperListAdapter) rows).getWrappedAdapter() : rows;

        // a repeat result of the list's collection refreshes its rows from the component's holders
        CompositeRowHolder header = (CompositeRowHolder) rows.getItem(0);
        ((CompositeComponentListLayout.RefreshableListLayoutAdapter) adapter).refreshData(header.getItemMetaData());
        // The header holder taken before the refresh is checked again afterwards, along with the
        // list rows at 1 and 5.
        assertEquals(CompositeRowHolder.InternalType.HEADER, header.getInternalType());
        assertEquals("Featured", header.getHolders().get(0).getTitle());
        assertEquals("Harbour Lights 1: Arrival", ((CompositeRowHolder) rows.getItem(1)).getHolders().get(0).getTitle());
        assertEquals("Kitchen Stories: Soup", ((CompositeRowHolder) rows.getItem(5)).getHolders().get(0).getTitle());
    }
}
