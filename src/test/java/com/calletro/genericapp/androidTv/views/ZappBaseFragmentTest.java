/*
 * Builds a ZappBaseFragment by hand from the "tv_rails" screen and checks its flat list of cards.
 * The screen's serialized model is turned into JSON and passed under the "zapp_screen" argument,
 * and the fragment is then added to the main activity's content view. After the wait, every
 * adapter item is read as a Card. The six titles must come in the exact order asserted: the three
 * feed items first, then the three items of the other component.
 */
package com.calletro.genericapp.androidTv.views;

import static org.junit.Assert.assertEquals;

import android.os.Bundle;

import androidx.leanback.widget.ObjectAdapter;

import com.calletro.genericapp.AppStart;
import com.calletro.genericapp.androidTv.TvScreensManager;
import com.calletro.genericapp.androidTv.TvStart;
import com.calletro.genericapp.androidTv.models.Card;
import com.calletro.util.serialization.SerializationUtils;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-television")
public class ZappBaseFragmentTest {
    private TvStart tv;

    @Before
    public void setUp() throws Exception {
        tv = new TvStart();
    }

    @After
    public void tearDown() {
        tv.close();
    }

    @Test
    public void theLegacyGridShowsTheCardsOfEveryComponentLastComponentFirst() throws Exception {
        // the screen argument as every TV screen producer passes it: the screen's JSON
        Bundle args = new Bundle();
        // The JSON comes from the screen model kept by TvScreensManager, so the fragment gets the
        // same screen the app loaded.
        args.putString("zapp_screen", SerializationUtils.toJson(TvScreensManager.getInstance().getScreenForID("tv_rails").getSerializable()));
        ZappBaseFragment grid = new ZappBaseFragment();
        grid.setArguments(args);
        // commitNow attaches the fragment at once, so its view exists before the idle period
        // starts.
        tv.main.getSupportFragmentManager().beginTransaction().add(android.R.id.content, grid).commitNow();
        AppStart.idle(1000);

        ObjectAdapter cards = grid.getAdapter();
        List<String> titles = new ArrayList<>();
        // Each adapter item is cast to Card, so any other item type in the grid would fail the
        // test with a ClassCastException.
        for (int i = 0; i < cards.size(); i++) {
            titles.add(((Card) cards.get(i)).getTitle());
        }
        assertEquals(List.of("Harbour reopens", "Weather turns", "Market report (members)",
                "News", "Harbour Lights 1: Arrival", "Calletro One"), titles);
    }
}
