package com.calletro.util;

import static org.junit.Assert.assertTrue;

import com.calletro.testutil.ContentApi;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GoogleURlShortnerTest {

    @Test
    public void withoutAnApiKeyTheListenerHearsWhyAndNothingIsSent() {
        AppData.setProperty("googleApiKey", "");
        ContentApi.Listener<String> listener = new ContentApi.Listener<>();
        new GoogleURlShortner(listener).execute("https://calletro.example/vod/n1");
        String message = listener.awaitError().getMessage();
        assertTrue(message, message.contains("The Google API key is missing"));
        assertTrue(message, message.contains("https://calletro.example/vod/n1"));
    }
}
