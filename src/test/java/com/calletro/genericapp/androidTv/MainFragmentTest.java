/*
 * Checks the TV start screen: the menu titles appear as browse headers, and each row opens its own
 * screen. With the television qualifier the root manager must be a TvBrowseManager. The Featured
 * row must give a rows fragment whose rails load, and the Shows row a grid of the category's
 * shows. The test then selects every row in turn and compares the screen id serialized into the
 * page's arguments with the menu item's screen id.
 */
package com.calletro.genericapp.androidTv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Fragment;

import com.calletro.genericapp.AppStart;
import androidx.leanback.widget.ObjectAdapter;

import com.calletro.genericapp.androidTv.helpers.SerializationHelper;
import com.calletro.genericapp.androidTv.interfaces.Screen;
import com.calletro.genericapp.androidTv.models.Card;
import com.calletro.genericapp.androidTv.views.ZappDetailRowsFragment;
import com.calletro.genericapp.androidTv.views.ZappGridFragment;
import com.calletro.genericapp.androidTv.views.ZappTvActivity;
import com.calletro.genericapp.zapp_root.RootManager;
import com.calletro.testutil.ContentApi;
import com.calletro.zapproot.datatype.APPageRow;
import com.calletro.zapproot.datatype.NavigationMenuItem;
import com.calletro.zapproot.root_managers.TvBrowseManager;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-television")
public class MainFragmentTest {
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
    public void theTvStartShowsTheMenuAsBrowseRowsAndARowOpensItsScreen() throws Exception {
        // Which root manager is used depends on the device configuration, here the television
        // qualifier.
        assertTrue(RootManager.getInstance().rootActivityManager() instanceof TvBrowseManager);
        List<String> headers = AppStart.texts(tv.main.getWindow().getDecorView());
        assertTrue(headers.toString(), headers.containsAll(List.of("Home", "Shows", "Featured", "Spotlight", "News")));

        Fragment rails = tv.selectRow("Featured");
        // Compares exact classes, so a subclass of ZappDetailRowsFragment would fail this check.
        assertEquals(ZappDetailRowsFragment.class, rails.getClass());
        // its rails' feeds load from the content stand-in
        ContentApi.await(() -> AppStart.texts(rails.getView()).contains("Harbour reopens"));
        List<String> texts = AppStart.texts(rails.getView());
        assertTrue(texts.toString(), texts.containsAll(List.of("Featured", "Harbour Lights 1: Arrival", "News", "Harbour reopens")));

        // a screen of one component is a grid
        Fragment shows = tv.selectRow("Shows");
        assertTrue(shows instanceof ZappGridFragment);
        // its category's shows, from the content pipes
        assertEquals(List.of("Harbour Lights", "Kitchen Stories"),
                TvStart.cards(shows).stream().map(card -> ((Card) card[0]).getTitle()).collect(Collectors.toList()));

        // each row opens its own screen: a row whose screen the TV lacks (the phone's TV Guide) would show the home screen
        ObjectAdapter rows = tv.browse().getAdapter();
        // Covers every row the browse adapter holds, not just the ones named above.
        for (int i = 0; i < rows.size(); i++) {
            NavigationMenuItem item = ((APPageRow) rows.get(i)).getNavigationMenuItem();
            Fragment page = tv.selectRow(item.getName());
            // The page receives its screen serialized as a string under ZAPP_SCREEN_KEY; it is
            // rebuilt here to read its id.
            Screen screen = new SerializationHelper().injectSerializable(page.getArguments().getString(ZappTvActivity.ZAPP_SCREEN_KEY));
            assertEquals(item.getName(), item.screenId, screen.getId());
        }
    }
}
