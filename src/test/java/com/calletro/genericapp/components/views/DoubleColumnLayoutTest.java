/*
 * Opens a category deep link on an xlarge configuration and checks the DoubleColumnLayout of
 * ShowComponentActivity. It expects one show in the left column and the other in the right. A
 * fresh AppStart is made for each test and closed after it.
 */
package com.calletro.genericapp.components.views;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.calletro.genericapp.AppStart;
import com.calletro.genericapp.R;
import com.calletro.genericapp.activities.ShowComponentActivity;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class DoubleColumnLayoutTest {
    private AppStart start;

    @Before
    public void setUp() throws Exception {
        start = new AppStart();
    }

    @After
    public void tearDown() {
        start.close();
    }

    /** On a tablet the show screen lays the category's children out in two columns, alternating. */
    @Test
    @Config(qualifiers = "xlarge")
    public void aTabletShowScreenSplitsTheCategoryIntoTwoColumns() throws Exception {
        // The link is built from the app's scheme_url_prefix string plus
        // "://category?item_id=100", so it follows whatever scheme the resources define.
        Intent intent = start.launcherIntent().setAction(Intent.ACTION_VIEW)
                .setData(Uri.parse(start.app.getString(R.string.scheme_url_prefix) + "://category?item_id=100"));
        Activity activity = start.runUntil(intent, ShowComponentActivity.class);
        // Lets pending work run (1500) so the category content is loaded and laid out before the
        // columns are read.
        AppStart.idle(1500);
        DoubleColumnLayout columns = activity.findViewById(R.id.double_column);
        assertEquals(List.of("Harbour Lights"), titles(columns.findViewById(R.id.lhs)));
        assertEquals(List.of("Kitchen Stories"), titles(columns.findViewById(R.id.rhs)));
    }

    /**
     * Keeps only the two show titles, in layout order, so any other text in a column does not
     * affect the comparison.
     */
    private static List<String> titles(android.view.View column) {
        return AppStart.texts(column).stream().filter(t -> t.equals("Harbour Lights") || t.equals("Kitchen Stories")).toList();
    }
}
