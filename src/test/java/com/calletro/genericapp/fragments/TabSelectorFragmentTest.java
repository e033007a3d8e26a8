package com.calletro.genericapp.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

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

@RunWith(RobolectricTestRunner.class)
public class TabSelectorFragmentTest {
    private AppStart start;

    @Before
    public void setUp() throws Exception {
        start = new AppStart();
    }

    @After
    public void tearDown() {
        start.close();
    }

    /** With the show screen's flavor 2, a category opens with a selector over its children. */
    @Test
    public void aCategoryShowsASelectorOverItsChildren() throws Exception {
        AppData.setProperty("showSmartphoneFlavor", "2");
        Intent intent = start.launcherIntent().setAction(Intent.ACTION_VIEW)
                .setData(Uri.parse(start.app.getString(R.string.scheme_url_prefix) + "://category?item_id=100"));
        Activity activity = start.runUntil(intent, ShowComponentActivity.class);
        AppStart.idle(1500);
        assertTrue(((FragmentActivity) activity).getSupportFragmentManager().findFragmentById(R.id.show_fragment_frame) instanceof TabSelectorFragment);
        // the first child (section) is selected and its items listed
        assertEquals("Harbour Lights", ((TextView) activity.findViewById(R.id.section_name)).getText().toString());
        List<String> texts = AppStart.texts(activity.getWindow().getDecorView());
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("Harbour Lights 1: Arrival", "Harbour Lights 3: Storm")));
        assertFalse(texts.toString(), texts.contains("Kitchen Stories: Bread"));
    }
}
