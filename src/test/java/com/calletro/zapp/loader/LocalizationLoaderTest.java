/*
 * Checks that LocalizationLoader delivers the app's strings map for the metadata built from the
 * account, with the content API running.
 */
package com.calletro.zapp.loader;

import static org.junit.Assert.assertEquals;

import com.calletro.loader.json.APAccountLoader;
import com.calletro.testutil.ContentApi;
import com.calletro.zapp.model.APAppMetaData;

import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LocalizationLoaderTest {

    @Test
    public void theAppsStringsAreLoadedInItsLanguage() throws Exception {
        ContentApi.start();
        APAppMetaData metaData = APAccountLoader.createMetaData();
        AtomicReference<Map<String, String>> strings = new AtomicReference<>();
        AtomicReference<Throwable> error = new AtomicReference<>();
        // The result arrives asynchronously, so success and error are each kept in their own
        // reference.
        new LocalizationLoader(metaData).getLocalization().subscribe(strings::set, error::set);
        // Waits for either outcome, so a failed load cannot leave the test waiting for strings
        // forever.
        ContentApi.await(() -> strings.get() != null || error.get() != null);
        // Checking the error first makes a failed load fail here with its cause, instead of as a
        // null map on the next line.
        assertEquals(null, error.get());
        assertEquals("Redeem a code", strings.get().get("storefront_redeem_code_title"));

    }
}
