/*
 * Drives the start from the launcher intent and checks where it ends up. A normal start loads the
 * screens, opens the main screen and caches the loading sequence. A link naming a screens
 * configuration that is not served keeps the intro open. When offline, the start goes straight to
 * the main screen if the sequence was cached and stays on the intro if it was not.
 */
package com.calletro.genericapp.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;

import com.calletro.genericapp.AppStart;
import com.calletro.genericapp.zapp.ScreensManager;
import com.calletro.util.AppData;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GenericIntroActivityTest {
    private AppStart start;

    @Before
    public void setUp() throws Exception {
        start = new AppStart();
    }

    @After
    public void tearDown() {
        start.close();
    }

    @Test
    public void launcherIntentLoadsScreensAndOpensTheMainScreen() throws Exception {
        // runUntil returns the last activity it started even after its timeout, so the instanceof
        // assertion is what actually checks the outcome.
        Activity activity = start.runUntil(start.launcherIntent(), GenericMainFragmentActivity.class);

        assertTrue(activity instanceof GenericMainFragmentActivity);
        assertEquals("home", ScreensManager.getInstance().getHomeScreen().screenId);
        assertTrue(ScreensManager.getInstance().hasScreen("shows"));
        assertTrue(AppData.isLoadingSequenceCached());
    }

    @Test
    public void aRequiredLoadThatFailsKeepsTheIntro() throws Exception {
        // the screens configuration named by the link is not served: the loading barrier stays shut
        Intent intent = start.launcherIntent()
                .setAction(Intent.ACTION_VIEW)
                .setData(Uri.parse("calletro://present?rivers_configuration_id=missing"));
        // A short 5 second timeout, since the main screen is expected never to show; runUntil then
        // returns the intro.
        Activity activity = start.runUntil(intent, GenericMainFragmentActivity.class, 5_000);

        assertTrue(activity instanceof GenericIntroActivity);
        // The intro is still open, not on its way out.
        assertFalse(activity.isFinishing());
    }

    @Test
    public void offlineWithACachedSequenceGoesStraightToTheMainScreen() throws Exception {
        goOffline();
        AppData.setLoadingSequenceCached(true);

        Activity activity = start.runUntil(start.launcherIntent(), GenericMainFragmentActivity.class);

        assertTrue(activity instanceof GenericMainFragmentActivity);
    }

    @Test
    public void offlineWithNothingCachedStaysOnTheIntro() throws Exception {
        goOffline();
        AppData.setLoadingSequenceCached(false);

        // A 3 second timeout for the same reason: the main screen must not show.
        Activity activity = start.runUntil(start.launcherIntent(), GenericMainFragmentActivity.class, 3_000);

        assertTrue(activity instanceof GenericIntroActivity);
    }

    private void goOffline() {
        shadowOf((ConnectivityManager) start.app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        start.server.stop();
    }
}
