/*
 * On an xlarge configuration with showTabletFlavor set to "2", opens category 100 in
 * ShowComponentActivity. It takes the first RecyclerListLayout in the view tree and checks that
 * its RecyclerView uses a GridLayoutManager with two spans, holds three items and shows two of the
 * episode titles.
 */
package com.calletro.genericapp.components.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.calletro.genericapp.AppStart;
import com.calletro.genericapp.R;
import com.calletro.genericapp.activities.ShowComponentActivity;
import com.calletro.util.AppData;

import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class RecyclerListLayoutTest {
    private AppStart start;

    @Before
    public void setUp() throws Exception {
        start = new AppStart();
    }

    @After
    public void tearDown() {
        start.close();
    }

    /** On a tablet the show selector's section lays its items out as a grid of two rows. */
    @Test
    @Config(qualifiers = "xlarge")
    public void aTabletSectionShowsItsItemsInAGrid() throws Exception {
        // Set before the activity starts, so the value is already there when the show screen
        // builds its sections.
        AppData.setProperty("showTabletFlavor", "2");
        Intent intent = start.launcherIntent().setAction(Intent.ACTION_VIEW)
                .setData(Uri.parse(start.app.getString(R.string.scheme_url_prefix) + "://category?item_id=100"));
        Activity activity = start.runUntil(intent, ShowComponentActivity.class);
        AppStart.idle(1500);
        RecyclerListLayout section = find(activity.getWindow().getDecorView());
        assertNotNull("a section row", section);
        RecyclerView items = section.findViewById(R.id.listV);
        // The cast fails if the section uses any layout manager other than a GridLayoutManager.
        assertEquals(2, ((GridLayoutManager) items.getLayoutManager()).getSpanCount());
        assertEquals(3, items.getAdapter().getItemCount());
        List<String> texts = AppStart.texts(items);
        // Only the first and third episodes are checked, with containsAll, so other texts in the
        // section do not matter.
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("Harbour Lights 1: Arrival", "Harbour Lights 3: Storm")));
    }

    /**
     * Depth-first search in child order that returns the first RecyclerListLayout found, or null
     * if there is none.
     */
    private static RecyclerListLayout find(View view) {
        if (view instanceof RecyclerListLayout) {
            return (RecyclerListLayout) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                RecyclerListLayout found = find(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
