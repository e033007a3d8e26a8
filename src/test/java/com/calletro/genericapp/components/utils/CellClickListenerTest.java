/*
 * Taps cells of the ui_set screen and checks which activity each tap starts. A preroll episode
 * opens IMAPlayerActivity with its ad unit, and a plain episode opens Player. A show cell opens
 * GenericSetActivity on ui_set with category 102 in its data source. Feed entries open the player
 * or the article activity depending on their kind. The UiBuilderStandIn server is started before
 * each test and stopped after it.
 */
package com.calletro.genericapp.components.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.calletro.activities.IMAPlayerActivity;
import com.calletro.genericapp.CellTaps;
import com.calletro.genericapp.UiBuilderStandIn;
import com.calletro.genericapp.activities.ArticleAtomActivity;
import com.calletro.genericapp.activities.GenericSetActivity;
import com.calletro.player.Player;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.contentapi.ContentApiServer;

@RunWith(RobolectricTestRunner.class)
public class CellClickListenerTest {
    private ContentApiServer server;
    private CellTaps cells;

    @Before
    public void setUp() throws Exception {
        // The server must be running before CellTaps is built, because CellTaps loads ui_set from
        // it.
        server = UiBuilderStandIn.start();
        // ui_set, whose cells open their targets as screens of their own (CellTaps)
        cells = new CellTaps();
    }

    @After
    public void tearDown() {
        // The server is stopped after every test, so each test starts its own.
        server.stop();
    }

    @Test
    public void aVodCellOpensThePlayerAfterItsPreroll() {
        // row 0 is the header; 1: episode with a preroll, 2: episode without
        Intent preroll = cells.tapRow(1, 0);
        assertEquals(IMAPlayerActivity.class.getName(), preroll.getComponent().getClassName());
        // Only the end of the ad unit id is checked, so the test does not depend on the URL's
        // prefix.
        assertTrue(preroll.getStringExtra("ima_unit_id").endsWith("preroll/ad1"));

        Intent player = cells.tapRow(2, 0);
        assertEquals(Player.class.getName(), player.getComponent().getClassName());
    }

    @Test
    public void aShowCellOpensItsCategoryOnTheComponentsTargetScreen() {
        // Row 6 holds the show cells, and index 1 picks the second one.
        Intent intent = cells.tapRow(6, 1);
        assertEquals(GenericSetActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("ui_set", intent.getStringExtra("ui_builder_screen_id"));
        assertTrue(intent.getStringExtra("data_source_configuration").contains("\"id\":\"102\""));
    }

    @Test
    public void feedEntriesOpenByTheirKind() {
        // the carousel's entries: a video, an article
        assertEquals(Player.class.getName(), cells.tapHolder(7, 0).getComponent().getClassName());
        // tapHolder(7, i) taps the carousel's i-th entry. Entry 0 is a video and entry 1 is an
        // article.
        assertEquals(ArticleAtomActivity.class.getName(), cells.tapHolder(7, 1).getComponent().getClassName());
    }
}
