/*
 * Checks LoginManager against the configuration served by the content API server. The login plugin
 * it returns should be the LOGIN plugin PluginManager made, configured with URLs under the
 * server's base URL. Its broadcast results should reach only receivers registered for the same
 * request type, once each.
 */
package com.calletro.plugin_manager.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.calletro.plugin.login.funke.FunkeLoginContract;
import com.calletro.plugin_manager.Plugin;
import com.calletro.plugin_manager.PluginConfigurationLoading;
import com.calletro.plugin_manager.PluginManager;

import java.util.ArrayList;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.contentapi.ContentApiServer;

@RunWith(RobolectricTestRunner.class)
public class LoginManagerTest {

    private static ContentApiServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = PluginConfigurationLoading.contentApi();
    }

    @Test
    public void theLoginPluginIsTheConfiguredOneWithItsConfiguration() {
        PluginManager manager = PluginConfigurationLoading.loadPlugins();

        // Expected to be the very instance the manager holds, not a new one.
        LoginContract login = LoginManager.getLoginPlugin();

        assertSame(manager.getInitiatedPlugin(Plugin.Type.LOGIN).instance, login);
        // Both URLs are expected under the server's base URL, with auth/ and terms as their paths,
        // so the provider's values come from the served configuration.
        assertEquals(server.getBaseUrl() + "auth/", FunkeLoginContract.Companion.getConfigProvider().getHostUrl());
        assertEquals(server.getBaseUrl() + "terms", FunkeLoginContract.Companion.getConfigProvider().getTermsUrl());
    }

    @Test
    public void eachReceiverGetsOneResultOfItsOwnRequestType() {
        Context context = RuntimeEnvironment.getApplication();
        List<String> results = new ArrayList<>();
        // One receiver per request type, each appending its type and the result it gets.
        LoginManager.registerToEvent(context, LoginManager.RequestType.LOGIN,
                new LoginManager.LoginContractBroadcasterReceiver(success -> results.add("login " + success)));
        LoginManager.registerToEvent(context, LoginManager.RequestType.LOGOUT,
                new LoginManager.LoginContractBroadcasterReceiver(success -> results.add("logout " + success)));

        LoginManager.notifyEvent(context, LoginManager.RequestType.LOGIN, true);
        // Delivery happens as the main looper runs, so the looper is idled after each batch of
        // notifications.
        shadowOf(Looper.getMainLooper()).idle();
        // A second LOGIN result is expected not to reach the login receiver, which gets one result
        // only; the LOGOUT result reaches only the logout receiver.
        LoginManager.notifyEvent(context, LoginManager.RequestType.LOGIN, false);
        LoginManager.notifyEvent(context, LoginManager.RequestType.LOGOUT, false);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(List.of("login true", "logout false"), results);
    }
}
