/*
 * Opens a category deep link for item 102 and looks in the show screen's list for the row whose
 * item is a CompositeDynamicRowHolder. It renders that row through the adapter and checks that it
 * shows exactly two episode titles in order.
 */
package com.calletro.genericapp.components.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.calletro.genericapp.AppStart;
import com.calletro.genericapp.R;
import com.calletro.genericapp.activities.ShowComponentActivity;
import com.calletro.genericapp.components.utils.CompositeDynamicRowHolder;

import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DynamicComponentListLayoutTest {
    private AppStart start;

    @Before
    public void setUp() throws Exception {
        start = new AppStart();
    }

    @After
    public void tearDown() {
        start.close();
    }

    /** The show screen's dynamic rows put the category's items side by side, two to a row. */
    @Test
    public void theShowScreensDynamicRowHoldsTwoItems() throws Exception {
        Intent intent = start.launcherIntent().setAction(Intent.ACTION_VIEW)
                .setData(Uri.parse(start.app.getString(R.string.scheme_url_prefix) + "://category?item_id=102"));
        Activity activity = start.runUntil(intent, ShowComponentActivity.class);
        AppStart.idle(1500);
        // The show screen is the fragment placed in R.id.show_fragment_frame, and its list is
        // looked up inside that fragment's view.
        Fragment screen = ((FragmentActivity) activity).getSupportFragmentManager().findFragmentById(R.id.show_fragment_frame);
        ListView list = screen.getView().findViewById(R.id.list);
        ListAdapter rows = list.getAdapter();
        View row = null;
        // All adapter items are scanned, not only the attached children; if several rows are
        // dynamic, the last one is kept.
        for (int i = 0; i < rows.getCount(); i++) {
            if (rows.getItem(i) instanceof CompositeDynamicRowHolder) {
                // Calling getView with a null convertView builds a fresh view for the row, so the
                // row does not have to be on screen.
                row = rows.getView(i, null, list);
            }
        }
        assertNotNull("a dynamic row", row);
        // The row's texts must be exactly these two titles, in this order.
        assertEquals(Arrays.asList("Kitchen Stories: Bread", "Kitchen Stories: Soup"), AppStart.texts(row, false));
    }
}
