package com.calletro.plugin_manager;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import com.calletro.loader.json.APPluginsLoader;
import com.calletro.util.AppData;
import com.calletro.util.asynctask.AsyncTaskListener;
import com.calletro.util.server.ServerUtil;

import java.io.IOException;
import java.util.concurrent.atomic.AtomicReference;

import stubs.contentapi.ContentApiServer;

/**
 * Test setup: points the app at the content API stand-in and loads the plugin configuration with
 * the app's loader, handing it to the plugin manager as the intro does.
 */
public final class PluginConfigurationLoading {

    private PluginConfigurationLoading() {
    }

    private static ContentApiServer server;

    /**
     * The content API stand-in, one for the test JVM: the app builds its Retrofit stack once per
     * process, with the base URL set at its first request, so every test must reach the same
     * server. It is stopped when the JVM exits. Also sets the settings the app builds and signs
     * its requests from.
     */
    public static synchronized ContentApiServer contentApi() throws IOException {
        if (server == null) {
            server = ContentApiServer.start(0);
            Runtime.getRuntime().addShutdownHook(new Thread(server::stop));
        }
        System.setProperty(ServerUtil.HOST_BASE_URL_KEY, server.getBaseUrl());
        // the app's settings (modularapp.properties) that the requests use
        AppData.setProperty("crossDomainAccountsId", "xd-calletro-demo");
        AppData.setProperty("apiPrivateKey", "test-private-key");
        return server;
    }

    /** APPluginsLoader, then PluginManager.setRemotePluginConfiguration; returns the manager. */
    public static PluginManager loadPlugins() {
        AtomicReference<Object> result = new AtomicReference<>();
        new APPluginsLoader(RuntimeEnvironment.getApplication(), new AsyncTaskListener<Object>() {
            @Override
            public void onTaskStart() {
            }

            @Override
            public void onTaskComplete(Object o) {
                result.set(o);
            }

            @Override
            public void handleException(Exception e) {
                result.set(e);
            }
        }).doQuery();
        long end = System.currentTimeMillis() + 10000;
        while (result.get() == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        if (!(result.get() instanceof String)) {
            throw new AssertionError("plugin configuration not loaded", result.get() instanceof Throwable ? (Throwable) result.get() : null);
        }
        PluginManager.getInstance().setRemotePluginConfiguration((String) result.get());
        return PluginManager.getInstance();
    }
}
