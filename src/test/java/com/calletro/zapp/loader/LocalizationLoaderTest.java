package com.calletro.zapp.loader;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.calletro.loader.json.APAccountLoader;
import com.calletro.plugin_manager.PluginConfigurationLoading;
import com.calletro.zapp.model.APAppMetaData;

import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.contentapi.ContentApiServer;

@RunWith(RobolectricTestRunner.class)
public class LocalizationLoaderTest {

    private static ContentApiServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = PluginConfigurationLoading.contentApi();
    }

    @Test
    public void theStringsOfTheAppsLanguageComeFromTheContentApi() throws Exception {
        APAppMetaData metaData = APAccountLoader.createMetaData();
        metaData.setLanguage("de");
        AtomicReference<Object> result = new AtomicReference<>();

        new LocalizationLoader(metaData).getLocalization().subscribe(result::set, result::set);
        long end = System.currentTimeMillis() + 10000;
        while (result.get() == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }

        if (result.get() instanceof Throwable) {
            throw new AssertionError("localization not loaded", (Throwable) result.get());
        }
        assertEquals("Code einlösen", ((Map<?, ?>) result.get()).get("storefront_redeem_code_title"));
    }
}
