package com.calletro.genericapp.components.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;

import com.calletro.activities.IMAPlayerActivity;
import com.calletro.genericapp.R;
import com.calletro.genericapp.UiBuilderStandIn;
import com.calletro.genericapp.activities.ArticleAtomActivity;
import com.calletro.genericapp.activities.GenericSetActivity;
import com.calletro.genericapp.fragments.base.GenericSetBaseFragment;
import com.calletro.loader.image.ImageLoader.ImageHolder;
import com.calletro.player.Player;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import com.calletro.util.AppData;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.contentapi.ContentApiServer;

@RunWith(RobolectricTestRunner.class)
public class CellClickListenerTest {
    private ContentApiServer server;
    private GenericSetBaseFragment fragment;
    private ListAdapter rows;

    @Before
    public void setUp() throws Exception {
        server = UiBuilderStandIn.start();
        // cells open their targets as screens of their own, not inside the main screen's frame
        AppData.setProperty("isUiBuilderRootApiEnabled", "false");
        fragment = UiBuilderStandIn.showScreen("ui_set");
        UiBuilderStandIn.await(() -> UiBuilderStandIn.rowsOf(fragment) != null && UiBuilderStandIn.rowsOf(fragment).getCount() > 7);
        rows = UiBuilderStandIn.rowsOf(fragment);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Taps the n-th clickable view of the row as the list shows it, and returns what started. */
    private Intent tapRow(int row, int n) {
        View rowView = rows.getView(row, null, fragment.getView().findViewById(R.id.list));
        List<View> clickable = new ArrayList<>();
        collectClickable(rowView, clickable);
        clickable.get(n).performClick();
        return nextStarted();
    }

    /** Taps a cell of the row through the handler the cells get, and returns what started. */
    private Intent tapHolder(int row, int n) {
        CompositeRowHolder rowHolder = (CompositeRowHolder) rows.getItem(row);
        ImageHolder holder = rowHolder.getHolders().get(n);
        View cell = new View(fragment.requireActivity());
        new CellClickListener(fragment.requireActivity(), cell, holder, rowHolder.getItemMetaData()).onClick(cell);
        return nextStarted();
    }

    private Intent nextStarted() {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull("a screen opens", intent);
        return intent;
    }

    private static void collectClickable(View view, List<View> out) {
        if (view.hasOnClickListeners()) {
            out.add(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectClickable(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    @Test
    public void aVodCellOpensThePlayerAfterItsPreroll() {
        // row 0 is the header; 1: episode with a preroll, 2: episode without
        Intent preroll = tapRow(1, 0);
        assertEquals(IMAPlayerActivity.class.getName(), preroll.getComponent().getClassName());
        assertTrue(preroll.getStringExtra("ima_unit_id").endsWith("preroll/ad1"));

        Intent player = tapRow(2, 0);
        assertEquals(Player.class.getName(), player.getComponent().getClassName());
    }

    @Test
    public void aShowCellOpensItsCategoryOnTheComponentsTargetScreen() {
        Intent intent = tapRow(6, 1);
        assertEquals(GenericSetActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("ui_set", intent.getStringExtra("ui_builder_screen_id"));
        assertTrue(intent.getStringExtra("data_source_configuration").contains("\"id\":\"102\""));
    }

    @Test
    public void feedEntriesOpenByTheirKind() {
        // the carousel's entries: a video, an article
        assertEquals(Player.class.getName(), tapHolder(7, 0).getComponent().getClassName());
        assertEquals(ArticleAtomActivity.class.getName(), tapHolder(7, 1).getComponent().getClassName());
    }
}
