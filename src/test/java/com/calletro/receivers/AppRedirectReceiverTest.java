/*
 * Observes the redirect LiveData forever, asks the receiver singleton to redirect to a screen and
 * then home, and checks that the last two values seen are the screen id and then null. The
 * observer is removed in finally, so a failing redirect does not leave it attached to the shared
 * singleton.
 */
package com.calletro.receivers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;

import androidx.lifecycle.Observer;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AppRedirectReceiverTest {

    @Test
    public void observersSeeTheRequestedScreenThenHome() {
        List<String> seen = new ArrayList<>();
        Observer<String> observer = seen::add;
        AppRedirectReceiver.INSTANCE.getRedirectLiveData().observeForever(observer);
        try {
            AppRedirectReceiver.INSTANCE.redirect("screen-42");
            AppRedirectReceiver.INSTANCE.redirectHome();
        } finally {
            AppRedirectReceiver.INSTANCE.getRedirectLiveData().removeObserver(observer);
        }
        // an observer is handed the latest value first, if there is one
        int n = seen.size();
        assertEquals("screen-42", seen.get(n - 2));
        assertNull(seen.get(n - 1));
    }
}
