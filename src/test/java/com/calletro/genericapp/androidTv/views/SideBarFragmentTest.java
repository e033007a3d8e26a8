package com.calletro.genericapp.androidTv.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;

import com.calletro.genericapp.AppStart;
import com.calletro.genericapp.R;
import com.calletro.genericapp.androidTv.TvStart;
import com.calletro.genericapp.androidTv.models.Card;
import com.calletro.util.OSUtil;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
// a 1080p TV (xhdpi), as the start command runs it: the families place grids in pixels
@Config(qualifiers = "w960dp-h540dp-television-xhdpi")
public class SideBarFragmentTest {
    private TvStart tv;

    @Before
    public void setUp() throws Exception {
        tv = new TvStart();
    }

    @After
    public void tearDown() {
        tv.close();
    }

    private static List<String> gridTitles(ZappGridFragment grid) {
        List<String> titles = new ArrayList<>();
        for (Object[] card : TvStart.cards(grid)) {
            titles.add(((Card) card[0]).getTitle());
        }
        return titles;
    }

    @Test
    public void aScreenCardOpensItsSideBarScreenWhoseEntriesReloadTheGrid() throws Exception {
        ShadowLog.clear();
        TvStart.clickCard(tv.selectRow("Featured"), "News");
        Intent open = shadowOf(tv.start.app).getNextStartedActivity();
        assertEquals("tv_sidebar", open.getStringExtra(ZappTvActivity.TARGET_SCREEN_KEY));
        String events = String.valueOf(ShadowLog.getLogsForTag("AnalyticsAgentUtil").stream().map(l -> l.msg).toList());
        assertTrue(events, events.contains("EVENT Click Category {Item ID=news}"));

        ZappTvActivity screen = (ZappTvActivity) tv.start.runUntil(open, ZappTvActivity.class);
        AppStart.idle(500);
        SideBarFragment sideBarScreen = (SideBarFragment) screen.getFragmentManager().findFragmentById(R.id.content_frame);
        ViewGroup bar = sideBarScreen.getView().findViewById(OSUtil.getResourceId("sidebar_container"));
        assertEquals(List.of("News", "Harbour Lights 1: Arrival", "Calletro One"), AppStart.texts(bar, false));

        // the grid shows the first entry, a feed, through the picker's target screen
        ZappGridFragment grid = (ZappGridFragment) sideBarScreen.getChildFragmentManager()
                .findFragmentById(OSUtil.getResourceId("sidebar_content_frame"));
        assertEquals(List.of("Harbour reopens", "Weather turns", "Market report (members)"), gridTitles(grid));
        // its cards are laid out on the screen beside the side bar, and stay there when the last card is selected
        androidx.leanback.widget.VerticalGridView cards = grid.getView().findViewById(androidx.leanback.R.id.browse_grid);
        assertCardsOnScreen(screen, cards, 3, bar);
        cards.setSelectedPosition(2);
        AppStart.idle(200);
        assertCardsOnScreen(screen, cards, 3, bar);
        assertEquals(2, cards.getChildAdapterPosition(cards.getLayoutManager().findViewByPosition(cards.getSelectedPosition())));
        // the focused card is drawn in the focus colour, the others not (the family neither zooms nor lifts it)
        cards.requestFocus();
        AppStart.idle(200);
        for (int i = 0; i < 3; i++) {
            ViewGroup card = (ViewGroup) cards.getLayoutManager().findViewByPosition(i);
            int body = ((android.graphics.drawable.ColorDrawable) card.getChildAt(0).getBackground().getCurrent()).getColor();
            assertEquals("card " + i, screen.getColor(i == 2 ? R.color.tv_card_focused_background : R.color.tv_card_background), body);
        }

        // another entry, a single video, replaces the grid's cards
        bar.getChildAt(1).performClick();
        AppStart.idle(1500);
        assertEquals(List.of("Harbour Lights 1: Arrival"), gridTitles(grid));
    }

    /** Lays the screen out at the display's size, as it is drawn, and checks the grid's cards lie within it, right of the side bar. */
    private static void assertCardsOnScreen(ZappTvActivity screen, ViewGroup cards, int count, ViewGroup bar) {
        android.util.DisplayMetrics display = screen.getResources().getDisplayMetrics();
        android.view.View root = screen.getWindow().getDecorView();
        root.measure(android.view.View.MeasureSpec.makeMeasureSpec(display.widthPixels, android.view.View.MeasureSpec.EXACTLY),
                android.view.View.MeasureSpec.makeMeasureSpec(display.heightPixels, android.view.View.MeasureSpec.EXACTLY));
        root.layout(0, 0, display.widthPixels, display.heightPixels);
        assertEquals(count, cards.getChildCount());
        for (int i = 0; i < count; i++) {
            int[] at = new int[2];
            cards.getChildAt(i).getLocationInWindow(at);
            assertTrue("card " + i + " at y=" + at[1], at[1] >= 0 && at[1] + cards.getChildAt(i).getHeight() <= display.heightPixels);
            assertTrue("card " + i + " at x=" + at[0], at[0] >= bar.getWidth() && at[0] + cards.getChildAt(i).getWidth() <= display.widthPixels);
        }
    }
}
