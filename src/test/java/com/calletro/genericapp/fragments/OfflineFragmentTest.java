/*
 * Checks that losing the network while the main screen is showing replaces its content with
 * OfflineFragment and shows the offline message and the retry label. The test clears the shadow
 * ConnectivityManager's active network, then calls onLost on each registered network callback,
 * waits, and reads the activity's container and window texts.
 */
package com.calletro.genericapp.fragments;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;

import com.calletro.genericapp.R;

import java.util.Arrays;
import java.util.List;

import com.calletro.genericapp.AppStart;
import com.calletro.genericapp.activities.GenericMainFragmentActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowNetwork;

/**
 * Each test in this class runs under Robolectric.
 */
@RunWith(RobolectricTestRunner.class)
public class OfflineFragmentTest {
    /**
     * Created anew for each test and closed in tearDown.
     */
    private AppStart start;

    @Before
    public void setUp() throws Exception {
        start = new AppStart();
    }

    @After
    public void tearDown() {
        start.close();
    }

    /** The main screen's home screen does not support offline: losing the network shows the offline screen. */
    @Test
    public void losingTheConnectionOnTheMainScreenShowsTheOfflineScreen() throws Exception {
        GenericMainFragmentActivity main = (GenericMainFragmentActivity) start.runUntil(start.launcherIntent(), GenericMainFragmentActivity.class);
        ShadowConnectivityManager connectivity = shadowOf((ConnectivityManager) start.app.getSystemService(Context.CONNECTIVITY_SERVICE));
        // With no active network info, any later connectivity check reports the device offline, so
        // it agrees with the lost-network callbacks below.
        connectivity.setActiveNetworkInfo(null);
        // A shadow Network with id 1 is made to pass to the callbacks, since onLost needs a
        // Network argument.
        Network network = ShadowNetwork.newInstance(1);
        // Every callback registered with the connectivity service is called by hand, so each part
        // of the app that listens sees the loss.
        for (ConnectivityManager.NetworkCallback callback : connectivity.getNetworkCallbacks()) {
            callback.onLost(network);
        }
        AppStart.idle(500);
        // The fragment in the main activity's container must now be the offline screen, which is
        // possible because the home screen does not support offline use.
        assertTrue(main.getSupportFragmentManager().findFragmentById(main.getFragmentContainerID()) instanceof OfflineFragment);
        List<String> texts = AppStart.texts(main.getWindow().getDecorView());
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList(main.getString(R.string.offline_message), main.getString(R.string.offline_try_again))));
    }
}
