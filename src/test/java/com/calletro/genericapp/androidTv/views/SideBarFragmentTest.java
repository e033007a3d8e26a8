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
@Config(qualifiers = "w960dp-h540dp-television")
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

        // another entry, a single video, replaces the grid's cards
        bar.getChildAt(1).performClick();
        AppStart.idle(1500);
        assertEquals(List.of("Harbour Lights 1: Arrival"), gridTitles(grid));
    }
}
