/*
 * Drives the refresh receiver singleton: a refresh is triggered for one screen id, or for every
 * screen with a blank id, and then each screen is asked whether it should reload given the time it
 * was shown. Each test calls init first. A trigger is expected to reach only the named screen and
 * only screens shown before it, and to stop once the request is removed.
 */
package com.calletro.receivers;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppRefreshReceiverTest {

    @Test
    public void aTriggeredScreenReloadsUntilItsRequestIsRemoved() {
        AppRefreshReceiver.INSTANCE.init();
        // The screen is shown one second before the trigger, so the trigger is newer than the
        // screen.
        long shownAt = System.currentTimeMillis() - 1000;

        AppRefreshReceiver.INSTANCE.triggerRefreshEvent("home");

        assertTrue(AppRefreshReceiver.INSTANCE.shouldReloadScreen("home", shownAt));
        assertFalse(AppRefreshReceiver.INSTANCE.shouldReloadScreen("settings", shownAt));
        // A screen shown a minute after the trigger is expected not to reload.
        assertFalse(AppRefreshReceiver.INSTANCE.shouldReloadScreen("home", System.currentTimeMillis() + 60_000));

        AppRefreshReceiver.INSTANCE.removeReloadRequest("home");
        assertFalse(AppRefreshReceiver.INSTANCE.shouldReloadScreen("home", shownAt));
    }

    @Test
    public void aBlankTriggerReloadsEveryScreenAndANullRemovalIsHarmless() {
        AppRefreshReceiver.INSTANCE.init();
        // The "feed" request starts as false; the blank trigger below must turn it on.
        AppRefreshReceiver.INSTANCE.setReloadRequest("feed", false);
        long shownAt = System.currentTimeMillis() - 1000;

        AppRefreshReceiver.INSTANCE.triggerRefreshEvent("");

        assertTrue(AppRefreshReceiver.INSTANCE.shouldReloadScreen("feed", shownAt));
        // a fragment without a screen id removes its request on destroy
        AppRefreshReceiver.INSTANCE.removeReloadRequest(null);
        // Removing with a null id leaves the "feed" request untouched.
        assertTrue(AppRefreshReceiver.INSTANCE.shouldReloadScreen("feed", shownAt));
    }
}
