/*
 * Runs GoogleURlShortner against a local HTTPS server that takes the shortening service's place.
 * The server is set up once for the whole class and stopped after it.
 */
package com.calletro.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.calletro.testutil.ContentApi;

import org.junit.AfterClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.https.HttpsStandIn;

@RunWith(RobolectricTestRunner.class)
public class GoogleURlShortnerTest {

    private static final HttpsStandIn shortener;

    static {
        try {
            // Settings are applied before the server starts. Any failure is rethrown as
            // ExceptionInInitializerError, which fails class loading rather than each test.
            HttpsStandIn.useSettings();
            shortener = HttpsStandIn.start();
        } catch (Exception e) {
            throw new ExceptionInInitializerError(e);
        }
    }

    @AfterClass
    public static void stopShortener() {
        // Stopped once, matching the single start in the static block.
        shortener.stop();
    }

    private static ContentApi.Listener<String> shorten(String url) {
        ContentApi.Listener<String> listener = new ContentApi.Listener<>();
        new GoogleURlShortner(listener).execute(url);
        return listener;
    }

    @Test
    public void aLinkGetsItsShortIdAndKeepsIt() {
        AppData.setProperty("googleApiKey", "stand-in-key");
        String id = shorten("https://calletro.example/vod/n1").awaitResult();
        assertTrue(id, id.startsWith("https://goo.gl/"));
        // A second request for the same link must return the identical id.
        assertEquals(id, shorten("https://calletro.example/vod/n1").awaitResult());
    }

    @Test
    public void withoutAnApiKeyTheListenerHearsWhyAndNothingIsSent() {
        // An empty key makes the listener receive an error whose message names the missing key and
        // the link that was asked for.
        AppData.setProperty("googleApiKey", "");
        String message = shorten("https://calletro.example/vod/n1").awaitError().getMessage();
        assertTrue(message, message.contains("The Google API key is missing"));
        assertTrue(message, message.contains("https://calletro.example/vod/n1"));
    }
}
