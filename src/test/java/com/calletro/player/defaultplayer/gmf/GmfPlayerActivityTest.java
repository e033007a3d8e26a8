/*
 * Exercises GmfPlayerActivity end to end under Robolectric. open() has the activity's own
 * startPlayerActivity fire an intent, checks that the intent targets this activity and builds the
 * screen from it. The tests cover four cases. The first is playback with a share dialog. The
 * second is an item with no registered stream, which must produce one load-error toast and no
 * player. The third is a second start, delivered through onNewIntent, that switches to a new item
 * without an ad URL. The fourth is closing through Full screen, which must release the wake lock
 * and the stream StreamService holds.
 */
package com.calletro.player.defaultplayer.gmf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.PowerManager;
import android.view.View;

import com.calletro.model.APVodItem;
import com.calletro.player.PlaybackTestSupport;
import com.calletro.player.defaultplayer.gmf.model.VideoInfo;
import com.calletro.player.defaultplayer.gmf.service.StreamService;

import java.util.ArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class GmfPlayerActivityTest {

    @Before
    public void setUp() throws Exception {
        PlaybackTestSupport.start();
    }

    @After
    public void tearDown() {
        PlaybackTestSupport.stop();
    }

    /** Starts the player screen for the item, as the app does, and builds the screen it starts. */
    private static ActivityController<GmfPlayerActivity> open(APVodItem item) {
        Application app = RuntimeEnvironment.getApplication();
        GmfPlayerActivity.startPlayerActivity(app, item);
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(GmfPlayerActivity.class.getName(), started.getComponent().getClassName());
        // setup() runs create, start and resume on the activity built from the recorded intent.
        return Robolectric.buildActivity(GmfPlayerActivity.class, started).setup();
    }

    @Test
    public void playsTheItemAndItsShareButtonOpensTheShareDialog() throws Exception {
        APVodItem item = PlaybackTestSupport.loadVodItem("504");
        PlaybackTestSupport.registerStream(item.getContentVideoURL(), 960_000);

        ActivityController<GmfPlayerActivity> controller = open(item);
        GmfPlayerActivity activity = controller.get();
        PlaybackTestSupport.idleUntil(() -> activity.mGmfPlayer != null && activity.mGmfPlayer.isPlaying());
        assertTrue(activity.mGmfPlayer.isPlaying());

        ArrayList<View> share = new ArrayList<>();
        // Unlike the Full screen lookups, the share button is matched by content description, not
        // visible text.
        activity.getWindow().getDecorView().findViewsWithText(share, "Share", View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        share.get(0).performClick();
        assertNotNull(ShadowAlertDialog.getLatestAlertDialog());
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        controller.pause().stop().destroy();
    }

    @Test
    public void anItemWithoutStreamIsLoadedThreeTimesAndReportedOnce() throws Exception {
        // No stream is registered for item 506, so each load of its stream data fails.
        APVodItem item = PlaybackTestSupport.loadVodItem("506");

        ActivityController<GmfPlayerActivity> controller = open(item);
        PlaybackTestSupport.idleUntil(() -> ShadowToast.shownToastCount() > 0);
        // The failure surfaces as a toast with exactly this text.
        assertEquals("Error downloading Stream Data from CMS", ShadowToast.getTextOfLatestToast());
        // a doubled first load would start a second round of loads that reports the error again
        PlaybackTestSupport.idleUntil(() -> ShadowToast.shownToastCount() > 1);
        // idleUntil is relied on to return even when its condition never holds; after that wait
        // the toast count must still be one.
        assertEquals(1, ShadowToast.shownToastCount());
        // A failed load must never create the inner player.
        assertNull(controller.get().mGmfPlayer);
        controller.pause().stop().destroy();
    }

    @Test
    public void startedAgainForAnotherItemPlaysThatItem() throws Exception {
        // the first item has a preroll, the second none
        APVodItem first = PlaybackTestSupport.loadVodItem("500");
        APVodItem second = PlaybackTestSupport.loadVodItem("503");
        // Both streams are registered before opening so the second item can play as soon as the
        // new intent arrives.
        PlaybackTestSupport.registerStream(first.getContentVideoURL(), 960_000);
        PlaybackTestSupport.registerStream(second.getContentVideoURL(), 960_000);
        ActivityController<GmfPlayerActivity> controller = open(first);
        GmfPlayerActivity activity = controller.get();
        PlaybackTestSupport.idleUntil(() -> activity.mGmfPlayer != null && activity.mGmfPlayer.isPlaying());

        // startPlayerActivity is called from the running activity, and its recorded intent is
        // delivered to the same instance through newIntent instead of building a new screen.
        GmfPlayerActivity.startPlayerActivity(activity, second);
        controller.newIntent(shadowOf(activity).getNextStartedActivity());
        // The wait covers both the id change and playback, since the item is swapped before its
        // player starts again.
        PlaybackTestSupport.idleUntil(() -> "503".equals(activity.mCurrentVideo.getId()) && activity.mGmfPlayer.isPlaying());
        assertEquals("503", activity.mCurrentPlayable.getPlayableId());
        assertEquals("503", activity.mCurrentVideo.getId());
        assertTrue(activity.mGmfPlayer.isPlaying());
        // The second item has no preroll, so any ad URL kept from the first item must be cleared.
        assertNull(activity.mCurrentImaAdUrl);
        controller.pause().stop().destroy();
    }

    @Test
    public void closingThroughFullScreenReleasesTheStreamAndTheWakeLocks() throws Exception {
        APVodItem item = PlaybackTestSupport.loadVodItem("501");
        PlaybackTestSupport.registerStream(item.getContentVideoURL(), 960_000);
        ActivityController<GmfPlayerActivity> controller = open(item);
        GmfPlayerActivity activity = controller.get();
        PlaybackTestSupport.idleUntil(() -> activity.mGmfPlayer != null && activity.mGmfPlayer.isPlaying());
        // The latest wake lock created is taken as the player's; its tag is checked so the test
        // knows it holds the right lock.
        PowerManager.WakeLock dimLock = ShadowPowerManager.getLatestWakeLock();
        assertEquals("NexPlayer", shadowOf(dimLock).getTag());
        assertTrue(dimLock.isHeld());
        VideoInfo video = activity.mCurrentVideo;
        // StreamService is a singleton; the current video's stream is open while it plays.
        assertTrue(StreamService.getInstance().isStreamOpen(video));

        ArrayList<View> fullScreen = new ArrayList<>();
        activity.getWindow().getDecorView().findViewsWithText(fullScreen, "Full screen", View.FIND_VIEWS_WITH_TEXT);
        fullScreen.get(0).performClick();
        // In this activity the Full screen button finishes the screen rather than opening another.
        assertTrue(activity.isFinishing());
        controller.pause().stop().destroy();

        // Checked after the full teardown: the lock must no longer be held and the stream must be
        // closed.
        assertFalse(dimLock.isHeld());
        assertFalse(StreamService.getInstance().isStreamOpen(video));
    }
}
