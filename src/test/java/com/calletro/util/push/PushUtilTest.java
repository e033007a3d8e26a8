/*
 * Launches the app with a launcher intent that carries push extras and checks two things. The push
 * opening must be logged to analytics exactly once, and the push id must be gone from the intent
 * that GenericIntroActivity receives. A new AppStart is made before each test and closed after it.
 * The nested Agent keeps only the push-related events it receives.
 */
package com.calletro.util.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.content.Intent;

import com.calletro.analytics.BaseAnalyticsAgent;
import com.calletro.genericapp.AppStart;
import com.calletro.genericapp.activities.GenericIntroActivity;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PushUtilTest {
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
    public void anOpenedPushIsReportedOnceWhenItStartsTheApp() throws Exception {
        Agent agent = new Agent();
        // the launch intent a shown push notification opens (the push plugin puts these extras)
        Intent open = start.launcherIntent()
                .putExtra(PushUtilCommon.EXTRA_PUSH_ID, "p1")
                .putExtra(PushUtilCommon.EXTRA_PUSH_MESSAGE, "The news starts now");
        // Runs the launch until a GenericIntroActivity is reached and returns that activity.
        Activity intro = start.runUntil(open, GenericIntroActivity.class, 0);

        assertEquals(List.of("Open Push Notification Push ID=p1 Message=The news starts now"), agent.pushEvents);
        // With the push id removed from the intent, reading the intent again cannot report the
        // same push a second time.
        assertFalse(intro.getIntent().hasExtra(PushUtilCommon.EXTRA_PUSH_ID));
    }

    /** An analytics plugin (none is part of the app): keeps the push events. */
    static class Agent extends BaseAnalyticsAgent {
        /**
         * A copy-on-write list lets events be added from any thread while the test reads the list
         * without locking.
         */
        final List<String> pushEvents = new CopyOnWriteArrayList<>();

        @Override
        public void logEvent(String eventName, Map<String, String> params) {
            // Only event names containing "Push" are kept. Each is formatted as the name plus its
            // "Push ID" and "Message" parameters, and a missing parameter shows as null.
            if (eventName.contains("Push")) {
                pushEvents.add(eventName + " Push ID=" + params.get("Push ID") + " Message=" + params.get("Message"));
            }
        }
    }
}
