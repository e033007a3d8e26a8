package com.calletro.jspipes;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import com.calletro.session.SessionStorage;
import com.calletro.storage.LocalStorage;
import com.calletro.storage.SharedPreferencesRepository;
import com.calletro.util.AppData;

import java.lang.reflect.Field;
import java.net.URLEncoder;
import java.util.function.BooleanSupplier;

import stubs.contentapi.ContentApiServer;

/** Shared setup for the JS pipes tests: the content API stand-in and the app state the intro sets. */
public final class PipesTestSupport {

    private PipesTestSupport() {
    }

    /**
     * Starts the content API stand-in, points the app at it with pipes enabled, sets up the
     * storages as AppIntroActivity does, and forgets any JS context of an earlier test.
     */
    public static ContentApiServer start() throws Exception {
        ContentApiServer server = ContentApiServer.start(0);
        System.setProperty("calletro.host_base_url", server.getBaseUrl());
        // the app's settings for the stand-in's account (modularapp.properties in a built app)
        AppData.setProperty("crossDomainAccountsId", "xd-calletro-demo");
        AppData.setProperty("accountId", "1");
        AppData.setProperty("broadcasterId", "10");
        AppData.setProperty("apiPrivateKey", "demo-key");
        AppData.setProperty("isZappPipesEnabled", "true");
        Context context = RuntimeEnvironment.getApplication();
        LocalStorage.INSTANCE.init(new SharedPreferencesRepository(context));
        SessionStorage.INSTANCE.init(context);
        for (String name : new String[]{"instance", "isInitialized"}) {
            Field field = JSManager.class.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, name.equals("instance") ? null : false);
        }
        return server;
    }

    public static void stop(ContentApiServer server) {
        System.clearProperty("calletro.host_base_url");
        server.stop();
    }

    /** The pipe name of the stand-in's feed, as a data source names it. */
    public static String feedPipe(ContentApiServer server, String feedId) throws Exception {
        return "calletro://fetchData?type=feed&url="
                + URLEncoder.encode(server.getBaseUrl() + "feeds/" + feedId + ".json", "UTF-8");
    }

    /** Runs the main looper until done, for at most ten seconds. */
    public static void idleMainUntil(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 10_000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }
}
