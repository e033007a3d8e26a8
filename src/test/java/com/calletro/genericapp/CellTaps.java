package com.calletro.genericapp;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;

import com.calletro.genericapp.components.utils.CellClickListener;
import com.calletro.genericapp.components.utils.CompositeRowHolder;
import com.calletro.genericapp.fragments.base.GenericSetBaseFragment;
import com.calletro.loader.image.ImageLoader.ImageHolder;
import com.calletro.util.AppData;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * Test helper: a UI-builder screen of the stand-in's data set ("ui_set" unless named), whose cells
 * open their targets as screens of their own (root API off), and taps on its cells.
 */
public final class CellTaps {
    public final GenericSetBaseFragment fragment;
    public final ListAdapter rows;

    public CellTaps() throws Exception {
        this("ui_set", 8);
    }

    /** The data set's UI-builder screen, once it shows at least the given number of rows. */
    public CellTaps(String screenId, int minRows) throws Exception {
        AppData.setProperty("isUiBuilderRootApiEnabled", "false");
        fragment = UiBuilderStandIn.showScreen(screenId);
        UiBuilderStandIn.await(() -> UiBuilderStandIn.rowsOf(fragment) != null && UiBuilderStandIn.rowsOf(fragment).getCount() >= minRows);
        rows = UiBuilderStandIn.rowsOf(fragment);
    }

    /** Taps the n-th clickable view of the row as the list shows it; returns what started. */
    public Intent tapRow(int row, int n) {
        View rowView = rows.getView(row, null, fragment.getView().findViewById(R.id.list));
        List<View> clickable = new ArrayList<>();
        collectClickable(rowView, clickable);
        clickable.get(n).performClick();
        return nextStarted();
    }

    /** Taps the n-th cell of the row through the click handler the cells get; returns what started. */
    public Intent tapHolder(int row, int n) {
        CompositeRowHolder rowHolder = (CompositeRowHolder) rows.getItem(row);
        ImageHolder holder = rowHolder.getHolders().get(n);
        View cell = new View(fragment.requireActivity());
        new CellClickListener(fragment.requireActivity(), cell, holder, rowHolder.getItemMetaData()).onClick(cell);
        return nextStarted();
    }

    /** Starts the intent's activity as the system would. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T start(Intent intent) throws Exception {
        Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static Intent nextStarted() {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull("a screen opens", intent);
        return intent;
    }

    /** The views under the view that take taps, in the order the view shows them. */
    public static void collectClickable(View view, List<View> out) {
        if (view.hasOnClickListeners()) {
            out.add(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectClickable(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
