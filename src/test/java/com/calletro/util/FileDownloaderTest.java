/*
 * Downloads an image from the local content API with FileDownloader. It checks the path and bytes
 * of the saved file, and what a URL the server cannot serve leaves behind.
 */
package com.calletro.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.content.Context;

import com.calletro.testutil.ContentApi;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.contentapi.ContentApiServer;

@RunWith(RobolectricTestRunner.class)
public class FileDownloaderTest {

    @Test
    public void theImageIsSavedUnderTheEntryIdAndAFailedOneLeavesNoFile() throws Exception {
        ContentApiServer server = ContentApi.start();
        Context context = RuntimeEnvironment.getApplication();
        String url = server.getBaseUrl() + "images/logo_10.png";

        ContentApi.Listener<String> done = new ContentApi.Listener<>();
        new FileDownloader(context, url, "e1", done).execute();
        // The file is named after the entry id with a .jpg extension in the external cache dir,
        // even though the source is a .png.
        assertEquals(new File(context.getExternalCacheDir(), "e1.jpg").getPath(), done.awaitResult());
        byte[] expected;
        // The expected bytes are fetched again from the same URL, so the saved file is compared
        // byte for byte.
        try (InputStream in = new URL(url).openStream()) {
            expected = in.readAllBytes();
        }
        assertArrayEquals(expected, Files.readAllBytes(new File(context.getExternalCacheDir(), "e1.jpg").toPath()));

        ContentApi.Listener<String> failed = new ContentApi.Listener<>();
        new FileDownloader(context, server.getBaseUrl() + "images/missing.png", "e2", failed).execute();
        // A missing image is reported as a null result rather than as an error, and no e2.jpg file
        // is left.
        assertNull(failed.awaitResult());
        assertFalse(new File(context.getExternalCacheDir(), "e2.jpg").exists());
    }
}
