/*
 * Builds every native module that the bridge package creates for a fresh React application
 * context, indexes the modules by their JS-visible name, and calls each one the way JS would.
 * JsPromise objects record whether each call resolved or rejected, and with what value. Before
 * calling a bridge, each test initialises the singleton that bridge uses: local storage, session
 * storage, the hook manager, plugins or players. The modules therefore depend on that setup order
 * rather than on each other. The content API stub server is started once for the class and
 * supplies the plugin configuration and the media URLs.
 */
package com.calletro.reactnative;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.calletro.hook_screen.HookScreen;
import com.calletro.hook_screen.HookScreenListener;
import com.calletro.hook_screen.HookScreenManager;
import com.calletro.hook_screen.HookScreenMangerListener;
import com.calletro.player.Player;
import com.calletro.plugin_manager.PluginConfigurationLoading;
import com.calletro.plugin_manager.PluginManager;
import com.calletro.plugin_manager.playersmanager.internal.PlayersManager;
import com.calletro.reactnative.JvmReactNative.JsPromise;
import com.calletro.session.SessionStorage;
import com.calletro.storage.LocalStorage;
import com.calletro.storage.SharedPreferencesRepository;
import com.facebook.react.bridge.JavaOnlyArray;
import com.facebook.react.bridge.JavaOnlyMap;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import stubs.contentapi.ContentApiServer;

/** The app's bridge modules, made by its package for a React context and called as JS calls them. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {JvmReactNative.ShadowReactBridge.class, JvmReactNative.ShadowWritableNativeMap.class,
        JvmReactNative.ShadowWritableNativeArray.class})
public class ReactNativeBridgesTest {

    // This field is static because the @BeforeClass method fills it once for all tests. Its base
    // URL builds the expected host_url and the media src.
    private static ContentApiServer server;
    private final Application app = RuntimeEnvironment.getApplication();
    private ReactApplicationContext reactContext;
    private Map<String, NativeModule> modules;

    @BeforeClass
    public static void startServer() throws Exception {
        // The server is started a single time; if it fails, every test in the class fails with it.
        server = PluginConfigurationLoading.contentApi();
    }

    @Before
    public void createModules() {
        // Each test gets a new context and a rebuilt module map, so an activity resumed in one
        // test does not carry over to the next.
        reactContext = new ReactApplicationContext(app);
        modules = new HashMap<>();
        for (NativeModule module : new APReactNativeBridgePackage().createNativeModules(reactContext)) {
            // Modules are keyed by getName(), the name JS uses to reach them; if two modules
            // returned the same name, the later one would replace the earlier in the map.
            modules.put(module.getName(), module);
        }
    }

    @SuppressWarnings("unchecked")
    private <T> T module(String name) {
        // The cast is unchecked, so a wrong type only fails as a ClassCastException where the
        // result is assigned. An unknown name returns null and fails on the first call.
        return (T) modules.get(name);
    }

    private static Map<?, ?> map(Object value) {
        // Bridges resolve with a plain Object; this cast lets the tests read keys from a resolved
        // map.
        return (Map<?, ?>) value;
    }

    @Test
    public void localStorageKeepsWhatJsSetsPerNamespace() {
        // LocalStorage needs a repository before the bridge can read or write through it.
        LocalStorage.INSTANCE.init(new SharedPreferencesRepository(app));
        ReactNativeLocalStorageBridge storage = module("LocalStorage");

        // This value is stored under a null namespace, and the getItem below reads it back under
        // "", so the test expects null and empty namespaces to reach the same default namespace.
        storage.setItem("volume", "7", null);
        storage.setItem("volume", "3", "player");
        JsPromise plain = new JsPromise();
        storage.getItem("volume", "", plain.promise);
        JsPromise player = new JsPromise();
        storage.getItem("volume", "player", player.promise);
        JsPromise missing = new JsPromise();
        // For a missing key, the promise must still settle, but with no resolved value.
        storage.getItem("no-such-key", null, missing.promise);

        assertEquals("7", plain.resolved);
        assertEquals("3", player.resolved);
        // Reading the LocalStorage singleton directly shows that the bridge writes through to it
        // rather than keeping its own copy.
        assertEquals("3", LocalStorage.INSTANCE.get("volume", "player"));
        assertTrue(missing.settled);
        assertNull(missing.resolved);
    }

    @Test
    public void sessionStorageGivesTheAppSessionAndKeepsWhatJsSets() throws Exception {
        SessionStorage.INSTANCE.init(app);
        ReactNativeSessionStorageBridge session = module("SessionStorage");

        session.setItem("lastScreen", "home", "rn");
        JsPromise item = new JsPromise();
        session.getItem("lastScreen", "rn", item.promise);
        JsPromise all = new JsPromise();
        // A null namespace asks for everything: a JSON string whose "zapp" object holds one object
        // per namespace, the seeded default one and "rn" alike.
        session.getAllItems(null, all.promise);

        assertEquals("home", item.resolved);
        assertEquals("home", SessionStorage.INSTANCE.get("lastScreen", "rn"));
        JSONObject zapp = new JSONObject((String) all.resolved).getJSONObject("zapp");
        assertEquals("android", zapp.getJSONObject(SessionStorage.DEFAULT_NAMESPACE).getString(SessionStorage.OS_TYPE));
        assertEquals("home", zapp.getJSONObject("rn").getString("lastScreen"));
    }

    @Test
    public void hookManagerCompletesTheCurrentHookWithJsPropsAndFailsAnUnfinishedBlocker() throws Exception {
        // The manager's callbacks may arrive off the test thread, so outcomes go into a blocking
        // queue that is polled with a 5 second timeout.
        BlockingQueue<String> outcome = new LinkedBlockingQueue<>();
        HookScreenMangerListener listener = new HookScreenMangerListener() {
            @Override public void hookManagerStarted() { }
            @Override public void hookManagerCompleted() { outcome.add("completed"); }
            @Override public void hookManagerFailed() { outcome.add("failed"); }
        };
        ReactNativeHookScreenBridge hooks = module("HookManager");

        // The manager starts with one blocking JsHook and runs it asynchronously, so the test
        // waits for executeHook before reporting the result from JS.
        HookScreenManager.INSTANCE.init(app, "rn-1", listener, Collections.singletonList(new JsHook()), null, null);
        JavaOnlyMap props = JavaOnlyMap.of("token", "t-1");
        awaitHookStarted();
        // JS reports success with props and no error message, and the manager must then report
        // completed.
        hooks.hookFinishedWork(true, null, props, true);
        assertEquals("completed", outcome.poll(5, TimeUnit.SECONDS));

        // The same singleton is re-initialised under a new id with a fresh JsHook, so no listener
        // from the first run is reused.
        HookScreenManager.INSTANCE.init(app, "rn-2", listener, Collections.singletonList(new JsHook()), null, null);
        awaitHookStarted();
        // A blocking hook that JS reports as unsuccessful, with the message "declined", must make
        // the manager fail.
        hooks.hookFinishedWork(false, "declined", new JavaOnlyMap(), true);
        assertEquals("failed", outcome.poll(5, TimeUnit.SECONDS));
    }

    // This queue is filled by JsHook.executeHook and drained by awaitHookStarted; as an instance
    // field, it is new for each test.
    private final BlockingQueue<String> hookStarts = new LinkedBlockingQueue<>();

    // Up to 500 rounds of idling the main looper and sleeping 10 ms give about 5 seconds. If the
    // hook never starts, poll returns null and the assertion fails.
    private void awaitHookStarted() throws InterruptedException {
        for (int i = 0; i < 500 && hookStarts.isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertEquals("started", hookStarts.poll());
    }

    /** A blocking hook whose screen is JS: it finishes when JS calls the HookManager bridge. */
    private class JsHook implements HookScreen {
        /**
         * executeHook stores the listener it is handed, and getListener returns it, so the manager
         * can reach the same listener later.
         */
        HookScreenListener listener;
        HashMap<String, String> hook;

        /**
         * This method only records the listener and signals the start, so the hook stays open
         * until JS calls the bridge.
         */
        @Override public void executeHook(Context c, HookScreenListener l, Map<String, ?> p) {
            listener = l;
            hookStarts.add("started");
        }
        @Override public HookScreenListener getListener() { return listener; }
        @Override public boolean shouldPresent() { return true; }
        @Override public boolean isFlowBlocker() { return true; }
        @Override public boolean isRecurringHook() { return true; }
        @Override public HashMap<String, String> getHook() { return hook; }
        @Override public void setHook(HashMap<String, String> h) { hook = h; }
        @Override public void hookDismissed() { }
    }

    @Test
    public void zappLoginAnswersFromTheConfiguredLoginPlugin() {
        // Plugin configuration is loaded from the stub server, because the login bridge answers
        // from whichever login plugin it names.
        PluginConfigurationLoading.loadPlugins();
        ReactNativeLoginBridge login = module("ZappLogin");

        JsPromise loggedIn = new JsPromise();
        login.isUserLoggedIn(loggedIn.promise);
        JsPromise token = new JsPromise();
        login.getUserToken(token.promise);

        // the Funke plugin holds no token of its own and takes its session as valid
        assertEquals(Collections.singletonMap("isUserLoggedIn", true), loggedIn.resolved);
        // The token request is rejected with code "5" rather than resolved.
        assertEquals("5", token.rejected.get("code"));
    }

    @Test
    public void zappPluginGivesAPluginsConfigurationTypedAndRejectsAnUnknownPlugin() {
        PluginConfigurationLoading.loadPlugins();
        ReactNativePluginBridge plugins = module("ZappPlugin");

        JsPromise login = new JsPromise();
        // Configuration is looked up by plugin identifier, and values come back typed: IAP_support
        // is the boolean false, not a string.
        plugins.getConfiguration("funke_login", login.promise);
        JsPromise unknown = new JsPromise();
        plugins.getConfiguration("no_such_plugin", unknown.promise);

        assertEquals("ta", map(login.resolved).get("application"));
        assertEquals(false, map(login.resolved).get("IAP_support"));
        // The host_url is expected to be the stub server's base URL plus "auth/", so URL values
        // follow the server the test started.
        assertEquals(server.getBaseUrl() + "auth/", map(login.resolved).get("host_url"));
        assertEquals("404", unknown.rejected.get("code"));
    }

    @Test
    public void zappPlayerPlaysAnAtomEntryFullScreenFromTheCurrentActivity() throws Exception {
        // PlayersManager is built from the loaded plugins before the player bridge needs a player.
        PlayersManager.init(PluginConfigurationLoading.loadPlugins());
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Resuming the host makes this activity the context's current one; the player intent below
        // is expected to start from it.
        reactContext.onHostResume(activity);
        ReactNativePlayerBridge player = module("ZappPlayer");
        // The atom entry carries a type value, an id, a title, and content whose type and src
        // point at the stub server's HLS file.
        String entry = new JSONObject()
                .put("type", new JSONObject().put("value", "video"))
                .put("id", "n1")
                .put("title", "Harbour reopens")
                .put("content", new JSONObject().put("type", "video/hls").put("src", server.getBaseUrl() + "media/n1.m3u8"))
                .toString();

        JsPromise played = new JsPromise();
        player.playFullScreen("atom_entry", entry, new JavaOnlyMap(), played.promise);

        assertEquals(true, played.resolved);
        // The Player intent is read from the resumed activity, not from the application.
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Player.class.getName(), started.getComponent().getClassName());
    }

    @Test
    public void pushNotificationsRegisterTagsWithTheConfiguredPushPlugin() {
        PluginConfigurationLoading.loadPlugins();
        ReactNativePushBridge push = module("PushNotifications");

        JsPromise register = new JsPromise();
        push.registerTags(JavaOnlyArray.of("news"), register.promise);
        JsPromise tags = new JsPromise();
        push.getRegisteredTags(tags.promise);

        assertEquals(true, register.resolved);
        // Tags registered through the bridge come back as a Java list holding just "news".
        assertEquals(java.util.List.of("news"), tags.resolved);
    }
}
