/*
 * Runs the single-bundle React Native host on the JVM, with Robolectric shadows in place of native
 * loading, the bridge, native maps and arrays, and the instance manager. The first case turns on
 * single_bundle_version 2.1 and loads plugins. It then downloads the bundle through
 * BundleRepository and checks that the host points at that file, starts the engine once, and
 * registers the app's native modules. The second case calls the AppDataProvider module directly
 * through JsPromise objects. The content API starts once per class, and singleBundleOff clears the
 * version after each case so it does not leak.
 */
package com.calletro.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.calletro.plugin_manager.PluginConfigurationLoading;
import com.calletro.reactnative.AppDataProviderPackage;
import com.calletro.reactnative.JvmReactNative;
import com.calletro.reactnative.JvmReactNative.JsPromise;
import com.calletro.reactnative.ReactNativeManager;
import com.calletro.reactnative.utils.BundleRepository;
import com.calletro.testutil.ContentApi;
import com.calletro.util.AppData;
import com.calletro.zapp.model.APAppMetaData;
import com.facebook.react.ReactInstanceManager;
import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.shell.MainReactPackage;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import kotlin.Unit;

import org.json.JSONObject;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;

/** The single-bundle React Native host, as the intro sets it up, and the app data JS reads from it. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {JvmReactNative.ShadowSoLoader.class, JvmReactNative.ShadowReactBridge.class,
        JvmReactNative.ShadowWritableNativeMap.class, JvmReactNative.ShadowWritableNativeArray.class,
        JvmReactNative.ShadowReactInstanceManager.class})
public class SingleBundleReactNativeHostTest {

    // The Robolectric application; the first case casts it to CustomApplication.
    private final Application app = RuntimeEnvironment.getApplication();

    @BeforeClass
    public static void startServer() throws Exception {
        // Started once for the whole class, before any case loads plugins.
        PluginConfigurationLoading.contentApi();
    }

    @After
    public void singleBundleOff() {
        // AppData keeps the property beyond the case, so it is cleared here.
        AppData.setProperty("single_bundle_version", null);
    }

    @Test
    public void theIntroDownloadsTheBundleAndStartsReactOnItWithTheAppsModules() throws Exception {
        AppData.setProperty("single_bundle_version", "2.1");
        PluginConfigurationLoading.loadPlugins();
        // Built from the data-sources path, the version 2.1 set above and the bundle file name, so
        // the download matches the file the host will look for.
        String url = APAppMetaData.buildUrl(SingleBundleReactNativeHost.DATA_SOURCES_PATH, "2.1",
                SingleBundleReactNativeHost.JS_BUNDLE_FILE_NAME);
        AtomicReference<Object> fetched = new AtomicReference<>();
        // The callbacks are Kotlin functions and must return Unit.INSTANCE. The path and the error
        // both land in fetched, so the wait ends either way.
        new BundleRepository(app).fetchReactNativeBundlePathAsync(url,
                path -> { fetched.set(path); return Unit.INSTANCE; },
                error -> { fetched.set(error); return Unit.INSTANCE; });
        ContentApi.await(() -> fetched.get() != null);

        SingleBundleReactNativeHost host = new SingleBundleReactNativeHost(app);
        ((CustomApplication) app).reactNativeHost = host;
        // If the fetch failed, fetched holds the error and this comparison fails.
        assertEquals(fetched.get(), host.getJSBundleFile());
        String js = new String(Files.readAllBytes(new File(host.getJSBundleFile()).toPath()), StandardCharsets.UTF_8);
        // The downloaded JS must register the rn_epg component.
        assertTrue(js.contains("AppRegistry.registerComponent('rn_epg'"));

        List<Boolean> started = new ArrayList<>();
        // started::add receives each outcome that the manager reports for starting the engine.
        ReactNativeManager.sharedInstance.injectReactInstanceManager(host.getReactInstanceManager(), started::add);
        ReactNativeManager.sharedInstance.start(app);

        ReactInstanceManager manager = ReactNativeManager.sharedInstance.getReactInstanceManager();
        // The shadow counts engine starts; start must cause exactly one.
        assertEquals(1, Shadow.<JvmReactNative.ShadowReactInstanceManager>extract(manager).engineStarts);
        // Still empty straight after start, because the outcome arrives asynchronously.
        assertEquals(new ArrayList<Boolean>(), started);
        ContentApi.await(() -> !started.isEmpty()); // told once the JS engine is up
        assertEquals(Arrays.asList(true), started);
        List<String> modules = new ArrayList<>();
        ReactApplicationContext context = new ReactApplicationContext(app);
        boolean main = false;
        for (ReactPackage reactPackage : manager.getPackages()) {
            main |= reactPackage instanceof MainReactPackage;
            // Only the app's own packages are scanned for module names; MainReactPackage is
            // checked on its own through the main flag.
            if (reactPackage.getClass().getName().startsWith("com.calletro.")) {
                for (NativeModule module : reactPackage.createNativeModules(context)) {
                    modules.add(module.getName());
                }
            }
        }
        assertTrue(main);
        // containsAll allows extra modules; the full list becomes the failure message.
        assertTrue(modules.toString(), modules.containsAll(Arrays.asList("AppDataProvider", "HookManager", "LocalStorage",
                "SessionStorage", "ZappLogin", "ZappPlayer", "ZappPlugin", "PushNotifications", "OrientationBridge")));
    }

    @Test
    public void appDataProviderGivesAThemeStyleAsJsonAndRejectsAnUnknownStyle() throws Exception {
        // The provider is the first module that the package creates.
        NativeModule provider = new AppDataProviderPackage().createNativeModules(new ReactApplicationContext(app)).get(0);
        JsPromise title = new JsPromise();
        ((AppDataProviderPackage.AppDataProviderModule) provider).getStyle("TvCardTitle", title.promise);
        JsPromise unknown = new JsPromise();
        ((AppDataProviderPackage.AppDataProviderModule) provider).getStyle("NoSuchStyle", unknown.promise);

        // The promise resolves with the style as a JSON string.
        JSONObject style = new JSONObject((String) title.resolved);
        assertEquals("16.0", style.getString("textSize"));
        assertTrue(style.getString("textColor").startsWith("#"));
        // An unknown style name rejects with code "404".
        assertEquals("404", unknown.rejected.get("code"));
    }
}
