/*
 * Checks that bringing an activity to the foreground makes the app send an app_presented event to
 * a local HTTPS collector. The event must carry the account id, the package name and the platform.
 * The collector starts once for the class and stops after it, and each case waits until the
 * collector has received an event.
 */
package com.calletro.audience;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.calletro.launcher.AppLauncher;
import com.calletro.testutil.ContentApi;
import com.google.gson.JsonObject;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.https.HttpsStandIn;

@RunWith(RobolectricTestRunner.class)
public class AudienceHelperTest {

    private static HttpsStandIn collector;

    /** Before the app starts: it builds its HTTP clients, with the JVM's trust settings, at start. */
    @BeforeClass
    public static void startCollector() throws Exception {
        HttpsStandIn.useSettings();
        // useSettings comes before start and before any app start.
        collector = HttpsStandIn.start();
    }

    @AfterClass
    public static void stopCollector() {
        collector.stop();
    }

    @Test
    public void theAppComingToTheForegroundReportsAppPresented() throws Exception {
        ContentApi.start();
        // the host's part, as the start command does: the manifest's providers (androidx startup's among them)
        AppLauncher.createProviders(RuntimeEnvironment.getApplication());
        // Building and setting up any activity is what brings the app to the foreground.
        Robolectric.buildActivity(Activity.class).setup();
        // The event is delivered asynchronously, so the case waits until the collector has one.
        ContentApi.await(() -> !collector.events().isEmpty());

        // Only the first event is checked.
        JsonObject event = collector.events().get(0);
        assertEquals("app_presented", event.get("event_name").getAsString());
        assertEquals(ContentApi.CROSS_DOMAIN, event.get("account_id").getAsString());
        assertEquals(RuntimeEnvironment.getApplication().getPackageName(), event.get("app_name").getAsString());
        assertEquals("mobile android", event.get("zapp_platform").getAsString());
    }
}
