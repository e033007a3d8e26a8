/*
 * Checks a list cell's favourites star on the screen that CellTaps opens. A first press adds the
 * cell's item to the favourites and shows the favourites toast, and a second press within two
 * seconds changes nothing. setUp starts the content API server through UiBuilderStandIn and then
 * creates CellTaps, which needs the server already running.
 */
package com.calletro.genericapp.listeners;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.calletro.genericapp.CellTaps;
import com.calletro.genericapp.R;
import com.calletro.genericapp.UiBuilderStandIn;
import com.calletro.genericapp.components.utils.CompositeRowHolder;
import com.calletro.loader.image.ImageLoader.ImageHolder;
import com.calletro.util.FavoritesClientUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubs.contentapi.ContentApiServer;

@RunWith(RobolectricTestRunner.class)
public class FavoritesButtonClickListenerTest {
    /**
     * Stopped after each test.
     */
    private ContentApiServer server;
    /**
     * Gives the shown fragment and its row adapter.
     */
    private CellTaps screen;

    @Before
    public void setUp() throws Exception {
        server = UiBuilderStandIn.start();
        screen = new CellTaps();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void aListCellsStarAddsItsItemToTheFavoritesAndIgnoresAPressWithinTwoSeconds() {
        // The scan stops at the first row whose view has a star, so the screen must hold at least
        // one such row.
        int row = 0;
        while (screen.rows.getView(row, null, screen.fragment.getView().findViewById(R.id.list))
                .findViewById(R.id.favorite_star_button) == null) {
            row++;
        }
        View rowView = screen.rows.getView(row, null, screen.fragment.getView().findViewById(R.id.list));
        // The star acts on the first item holder of the composite row, so that holder's image id
        // is the one looked up in the favourites.
        ImageHolder item = ((CompositeRowHolder) screen.rows.getItem(row)).getHolders().get(0);
        View star = rowView.findViewById(R.id.favorite_star_button);
        // The item starts outside the favourites, so the first press can be seen to add it.
        assertFalse(FavoritesClientUtil.isInFavorites(item.getImageId()));

        star.performClick();
        assertTrue(FavoritesClientUtil.isInFavorites(item.getImageId()));
        assertNotNull("the toast tells of it", ShadowToast.getLatestToast().getView().findViewById(R.id.favorites_toast_text));

        // The two presses run back to back with no clock advance between them, so the second falls
        // inside the two-second window.
        star.performClick();
        assertTrue("a second press within two seconds is ignored", FavoritesClientUtil.isInFavorites(item.getImageId()));
    }
}
