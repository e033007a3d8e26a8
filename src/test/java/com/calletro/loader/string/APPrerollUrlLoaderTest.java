/*
 * Checks that APPrerollUrlLoader resolves a redirect page to the stream it targets and returns a
 * direct stream URL unchanged.
 */
package com.calletro.loader.string;

import static org.junit.Assert.assertEquals;

import com.calletro.testutil.ContentApi;
import com.calletro.testutil.ContentApi.Listener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.contentapi.ContentApiServer;

@RunWith(RobolectricTestRunner.class)
public class APPrerollUrlLoaderTest {

    @Test
    public void aScriptRedirectPageResolvesToItsTargetAndAStreamStaysAsItIs() throws Exception {
        ContentApiServer server = ContentApi.start();
        Listener<String> page = new Listener<>();
        // The page at preroll/ad1 redirects by script, and the loader gives its target
        // media/ad1.m3u8 rather than the page URL.
        new APPrerollUrlLoader(page, server.getBaseUrl() + "preroll/ad1").loadUrls();
        assertEquals(server.getBaseUrl() + "media/ad1.m3u8", page.awaitResult());

        Listener<String> stream = new Listener<>();
        new APPrerollUrlLoader(stream, server.getBaseUrl() + "media/500.m3u8").loadUrls();
        assertEquals(server.getBaseUrl() + "media/500.m3u8", stream.awaitResult());
    }
}
