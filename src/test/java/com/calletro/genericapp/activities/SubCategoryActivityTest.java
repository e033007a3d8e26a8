/*
 * Starts the sub-category screen through its static launcher and checks that it lists the
 * category's items. The launcher is called from a bare host Activity. The intent it fires is taken
 * from Robolectric's record of started activities and passed to CellTaps.start, which runs it.
 */
package com.calletro.genericapp.activities;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.Arrays;
import java.util.List;

import android.app.Activity;

import com.calletro.genericapp.AppStart;
import com.calletro.genericapp.CellTaps;
import com.calletro.genericapp.UiBuilderStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.contentapi.ContentApiServer;

@RunWith(RobolectricTestRunner.class)
public class SubCategoryActivityTest {
    private ContentApiServer server;

    @Before
    public void setUp() throws Exception {
        server = UiBuilderStandIn.start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Nothing in the app opens it yet: started by its own launcher, as its callers would. */
    @Test
    public void theSubCategoryScreenListsTheCategorysItems() throws Exception {
        // A plain Activity, fully set up, gives the launcher a context to start from.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        SubCategoryActivity.launchSubCategoryActivity(host, "102", "Kitchen Stories", "#33aa55", null, "Show");
        // Robolectric only records the intent the launcher started; it is taken here and run by
        // CellTaps.start.
        SubCategoryActivity activity = CellTaps.start(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        // Waits longer than the other screen tests before the window's texts are collected.
        AppStart.idle(1000);
        List<String> texts = AppStart.texts(activity.getWindow().getDecorView());
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("Kitchen Stories: Bread", "Kitchen Stories: Soup")));
    }
}
