/*
 * Checks the card layout, column count and header visibility that screen components take from
 * their configuration. The components are read from TvScreensManager once TvStart has reached the
 * main screen. The test has no waits of its own and relies on the screens being available when
 * TvStart returns.
 */
package com.calletro.genericapp.androidTv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.calletro.genericapp.R;
import com.calletro.genericapp.androidTv.interfaces.Component;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-television")
public class UiBuilderComponentTest {
    private TvStart tv;

    @Before
    public void setUp() throws Exception {
        tv = new TvStart();
    }

    @After
    public void tearDown() {
        tv.close();
    }

    private static Component component(String screenId, int index) {
        // Reads a component by index from the screen registered under that id; the screen must
        // exist, as the result is dereferenced at once.
        return TvScreensManager.getInstance().getScreenForID(screenId).getComponentWithIndex(index);
    }

    @Test
    public void aComponentsLayoutsAndColumnsComeFromItsStylesFamilyAndRules() {
        // the cell style and the screen's family name the card layout
        assertEquals(R.layout.tv_cell_grid_1_family_3, component("tv_rails", 0).getCardLayoutId());
        assertEquals(R.layout.tv_sidebar_item_family_1, component("tv_sidebar", 0).getCardLayoutId());
        // a style the family lacks falls back to the default card
        assertEquals(R.layout.tv_cell_grid_1_family_1, component("home", 0).getCardLayoutId());
        // columns_num, unless a numeric item_limit overrides it
        assertEquals(4, component("tv_rails", 0).getNumberOfColumns());
        assertEquals(6, component("home", 0).getNumberOfColumns());
        assertTrue(component("tv_rails", 0).isHeaderVisible());
    }
}
