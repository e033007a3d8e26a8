/*
 * Tests what clicking a TV card starts, under a television configuration. TvStart brings the app
 * up to the browse screen. Each test selects a row, clicks a card through TvStart.clickCard, and
 * inspects the next intent recorded by Robolectric. A free item must start TvVideoActivity and log
 * analytics events. Locked items must start only the web sign-in activity.
 */
package com.calletro.genericapp.androidTv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.calletro.genericapp.AppStart;
import com.calletro.genericapp.R;
import com.calletro.genericapp.androidTv.views.ZappTvActivity;
import com.calletro.genericapp.androidTv.media.TvVideoActivity;
import com.calletro.genericapp.androidTv.media.VideoConsumptionFragment;
import com.calletro.player.PlaybackTestSupport;
import com.calletro.plugin_manager.playersmanager.Playable;
import com.calletro.activities.OrientedWebView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-television")
public class CardClickedListenerTest {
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
    public void aFreePlayerCardPlaysWithTheTvPlayerInTvVideoActivityWithPlayerAnalytics() throws Exception {
        // The stream is registered under the URL the item's media resolves to, before the click,
        // so the player can open it.
        PlaybackTestSupport.registerStream(tv.start.server.getBaseUrl() + "media/501.m3u8", 1_480_000);
        android.app.Fragment rails = tv.selectRow("Spotlight");
        // Clears the log so the analytics check below sees only what the click and playback
        // logged.
        ShadowLog.clear();
        TvStart.clickCard(rails, "Harbour Lights 2: Fog");
        AppStart.idle(300);

        // Taking the intent removes it from Robolectric's queue; runUntil on the next line is what
        // actually starts the activity.
        Intent play = shadowOf(tv.start.app).getNextStartedActivity();
        assertEquals(TvVideoActivity.class.getName(), play.getComponent().getClassName());
        assertEquals("501", ((Playable) play.getSerializableExtra(TvVideoActivity.PLAYABLE_ITEM_KEY)).getPlayableId());
        Activity video = tv.start.runUntil(play, TvVideoActivity.class);
        AppStart.idle(500);
        assertTrue(video.getFragmentManager().findFragmentByTag("VideoConsumptionFragment") instanceof VideoConsumptionFragment);
        // Collects every message logged under the AnalyticsAgentUtil tag into one string, used
        // both for the check and as the failure message.
        String events = String.valueOf(ShadowLog.getLogsForTag("AnalyticsAgentUtil").stream().map(l -> l.msg).toList());
        assertTrue(events, events.contains("EVENT Click Cell") && events.contains("Play Item"));
    }

    @Test
    public void aLockedItemWithoutAccessGoesToTheProviderSignInAndDoesNotPlay() throws Exception {
        android.app.Fragment preview = tv.selectRow("Spotlight");
        TvStart.clickCard(preview, "Harbour Lights 3: Storm");
        AppStart.idle(300);

        Intent next = shadowOf(tv.start.app).getNextStartedActivity();
        assertEquals(OrientedWebView.class.getName(), next.getComponent().getClassName());
        // After the sign-in intent the queue is empty, which shows the player was not started as
        // well.
        assertNull(shadowOf(tv.start.app).getNextStartedActivity());
    }

    @Test
    public void aLockedEpisodeOfAShowFromTheContentPipesGoesToTheProviderSignInToo() throws Exception {
        TvStart.clickCard(tv.selectRow("Shows"), "Harbour Lights");
        // The show card starts a ZappTvActivity whose content_frame fragment holds the episode
        // cards clicked next.
        Activity episodes = tv.start.runUntil(shadowOf(tv.start.app).getNextStartedActivity(), ZappTvActivity.class);
        TvStart.clickCard(episodes.getFragmentManager().findFragmentById(R.id.content_frame), "Harbour Lights 3: Storm");
        AppStart.idle(300);

        assertEquals(OrientedWebView.class.getName(), shadowOf(tv.start.app).getNextStartedActivity().getComponent().getClassName());
    }
}
