/*
 * Runs the TV data loader on configured screens and checks the card rows it reports. load feeds a
 * screen to UiDataComponentsLoader, whose callback appends every row in each update to a list. It
 * then waits until at least one row has arrived. The tests check row titles and order, card types
 * and targets, paging through collections, a failing feed being left out, and a channel card's
 * schedule.
 */
package com.calletro.genericapp.androidTv.loaders;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.calletro.genericapp.androidTv.TvScreensManager;
import com.calletro.genericapp.androidTv.TvStart;
import com.calletro.genericapp.androidTv.interfaces.Component;
import com.calletro.genericapp.androidTv.interfaces.Screen;
import com.calletro.genericapp.androidTv.models.Card;
import com.calletro.genericapp.androidTv.models.CardRow;
import com.calletro.testutil.ContentApi;
import com.calletro.util.DateUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-television")
public class UiDataComponentsLoaderTest {
    private TvStart tv;

    @Before
    public void setUp() throws Exception {
        tv = new TvStart();
    }

    @After
    public void tearDown() {
        tv.close();
    }

    private static List<CardRow> load(String screenId) {
        // Each call asks TvScreensManager for the screen by id, so a test can change the result
        // before loading, as the failing-feed test does with its component.
        Screen screen = TvScreensManager.getInstance().getScreenInstanceFromID(screenId);
        List<CardRow> rows = new ArrayList<>();
        // The callback receives a map from component to row and adds all of its values.
        new UiDataComponentsLoader((Map<Component, CardRow> update) -> rows.addAll(update.values())).loadGenericSetData(screen);
        // Returns as soon as any update has added rows; the tests then index into what has arrived
        // by that point.
        ContentApi.await(() -> !rows.isEmpty());
        return rows;
    }

    @Test
    public void eachComponentsFeedBecomesACardRowInScreenOrder() {
        List<CardRow> rows = load("tv_rails");
        // Index 0 and 1 follow the screen's component order, so this checks that the rows keep
        // that order.
        assertEquals(List.of("Featured", "News"), List.of(rows.get(0).getEntry().getTitle(), rows.get(1).getEntry().getTitle()));
        List<Card> featured = rows.get(0).getCards();
        // a feed opens the component's target screen; videos and channels play
        assertEquals(Card.Type.ZAPP_SCREEN, featured.get(0).getType());
        assertEquals("tv_sidebar", featured.get(0).getTargetScreenId());
        assertEquals(Card.Type.PLAYER, featured.get(1).getType());
        // The video's length arrives as a duration string in hours, minutes and seconds.
        assertEquals("00:25:00", featured.get(1).getDuration());
        assertEquals(Card.Type.PLAYER, featured.get(2).getType());
    }

    @Test
    public void numericCollectionAndCategoryIdsLoadThroughTheContentPipes() {
        List<CardRow> rows = load("home");
        // collection 301 comes in pages of two; category 101 holds three videos
        assertEquals(List.of("Featured", "Harbour Lights"), List.of(rows.get(0).getEntry().getTitle(), rows.get(1).getEntry().getTitle()));
        // Five cards from pages of two means the loader fetched at least three pages of the
        // collection.
        assertEquals(5, rows.get(0).getCards().size());
        assertEquals("Harbour Lights 3: Storm", rows.get(1).getCards().get(2).getTitle());
        // The third episode keeps the player type, so a category's videos play like feed videos.
        assertEquals(Card.Type.PLAYER, rows.get(1).getCards().get(2).getType());
    }

    @Test
    public void aComponentWhoseFeedFailsIsLeftOutAndTheOtherRowsStillArrive() {
        Screen screen = TvScreensManager.getInstance().getScreenInstanceFromID("home");
        // the content API answers an unknown category with an error
        screen.getComponents().get(1).setDataSourceId("999");
        List<CardRow> rows = new ArrayList<>();
        new UiDataComponentsLoader((Map<Component, CardRow> update) -> rows.addAll(update.values())).loadGenericSetData(screen);
        ContentApi.await(() -> !rows.isEmpty());
        // Exactly one row arrives: the failed component adds nothing, and the other component's
        // row still comes through.
        assertEquals(1, rows.size());
        assertEquals("Featured", rows.get(0).getEntry().getTitle());
    }

    @Test
    public void aChannelCardShowsItsNextProgramme() {
        List<Card> spotlight = load("tv_preview").get(0).getCards();
        Card channel = spotlight.get(2);
        assertEquals("Quiz Hour", channel.getTitle());
        // Start and end are compared as values parsed with DateUtil.getOrderDate, so the card must
        // hold the same parsed times.
        assertEquals(DateUtil.getOrderDate("2024-05-01T20:00:00+00:00"), channel.getStartTime());
        assertEquals(DateUtil.getOrderDate("2024-05-01T21:00:00+00:00"), channel.getEndTime());
        // a plain entry has no schedule
        assertNull(spotlight.get(0).getStartTime());
    }
}
