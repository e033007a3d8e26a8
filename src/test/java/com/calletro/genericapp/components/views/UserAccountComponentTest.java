/*
 * Robolectric test of the user-account row on screen "ui_account", which signs in through the
 * login plugin. The order in setUp matters. The content server starts first. The plugin
 * configuration is then loaded through APPluginsLoader and given to PluginManager. Next the login
 * plugin's configuration is copied with host_url pointing at a local sign-in server, and only
 * after that is the plugin's start-up hook run. Each asynchronous step is awaited through an
 * AtomicReference before the next one. The test taps the row's button, drives the login activity
 * that Robolectric recorded, and checks the stored credentials and that the screen is rebuilt.
 */
package com.calletro.genericapp.components.views;

import static com.calletro.genericapp.UiBuilderStandIn.await;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.calletro.genericapp.R;
import com.calletro.genericapp.UiBuilderStandIn;
import com.calletro.genericapp.fragments.base.GenericSetBaseFragment;
import com.calletro.loader.json.APPluginsLoader;
import com.calletro.plugin.login.funke.FunkeLoginActivity;
import com.calletro.plugin.login.funke.FunkeLoginContract;
import com.calletro.plugin.login.funke.data.storage.AccountDataProviderImpl;
import com.calletro.plugin_manager.PluginManager;
import com.calletro.plugin_manager.login.LoginManager;
import com.calletro.util.asynctask.AsyncTaskListener;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import stubs.authapi.AuthApiServer;
import stubs.contentapi.ContentApiServer;

/** The user-account row of a UI-builder screen, logging in through the login plugin. */
@RunWith(RobolectricTestRunner.class)
// the login plugin keeps its services, with the API base URL they were built with, for the process
@Config(instrumentedPackages = "com.calletro.plugin.login.funke")
public class UserAccountComponentTest {
    private ContentApiServer server;
    private AuthApiServer authApi;

    @Before
    public void setUp() throws Exception {
        server = UiBuilderStandIn.start();
        // as the intro does: the plugin configuration, then the login plugin's start-up hook
        AtomicReference<Object> plugins = new AtomicReference<>();
        new APPluginsLoader(org.robolectric.RuntimeEnvironment.getApplication(), new AsyncTaskListener<Object>() {
            @Override
            public void onTaskStart() {
            }

            @Override
            public void onTaskComplete(Object o) {
                plugins.set(o);
            }

            @Override
            public void handleException(Exception e) {
                plugins.set(e);
            }
        }).doQuery();
        await(() -> plugins.get() != null);
        PluginManager.getInstance().setRemotePluginConfiguration((String) plugins.get());
        // the setting that points the login plugin's API at the sign-in stand-in
        authApi = AuthApiServer.start(0);
        FunkeLoginContract plugin = (FunkeLoginContract) LoginManager.getLoginPlugin();
        // The plugin's configuration is copied into a new HashMap, so host_url is changed on the
        // copy rather than in the map PluginManager holds, and the copy is passed to the plugin.
        Map<Object, Object> configuration = new HashMap<>(PluginManager.getInstance().getPlugin("funke_login").configuration);
        configuration.put("host_url", authApi.getBaseUrl());
        plugin.setPluginConfigurationParams(configuration);
        AtomicReference<Boolean> hook = new AtomicReference<>();
        // The start-up hook needs an activity, so a plain Activity is built and set up by
        // Robolectric. The hook's callback sets hook, which is awaited so the test does not begin
        // before start-up finishes.
        plugin.executeOnStartup(Robolectric.buildActivity(android.app.Activity.class).setup().get(), () -> hook.set(true));
        await(() -> hook.get() != null);
    }

    @After
    public void tearDown() {
        authApi.stop();
        server.stop();
    }

    @Test
    public void theRowLogsInThroughTheLoginPlugin() throws Exception {
        GenericSetBaseFragment screen = UiBuilderStandIn.showScreen("ui_account");
        // The test waits for the action button, which the row may add after the screen's view
        // first exists.
        await(() -> screen.getView().findViewById(R.id.tv_user_account_action_button) != null);
        TextView header = screen.getView().findViewById(R.id.tv_user_account_header);
        TextView button = screen.getView().findViewById(R.id.tv_user_account_action_button);
        assertEquals("Your account", header.getText().toString());
        assertEquals("Sign in", button.getText().toString());

        // The current view is kept so the end of the test can detect that the screen was rebuilt.
        android.view.View shown = screen.getView();
        button.performClick();
        // The row's tap is recorded rather than run, so the login activity is built from that same
        // intent and sees whatever extras the row passed.
        Intent login = shadowOf(screen.getActivity()).getNextStartedActivity();
        assertEquals(FunkeLoginActivity.class.getName(), login.getComponent().getClassName());
        ActivityController<FunkeLoginActivity> controller = Robolectric.buildActivity(FunkeLoginActivity.class, login).setup();
        FunkeLoginActivity loginScreen = controller.get();
        ((EditText) loginScreen.findViewById(com.calletro.plugin.login.funke.R.id.login_email_edit)).setText("reader@calletro.example");
        ((EditText) loginScreen.findViewById(com.calletro.plugin.login.funke.R.id.login_password_edit)).setText("reader-pass-1");
        // Main-looper tasks due within a second of the typing run before the enter tap.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        loginScreen.findViewById(com.calletro.plugin.login.funke.R.id.login_enter_button).performClick();
        // The login activity finishes itself after signing in, and the controller then takes it
        // through pause, stop and destroy as the system would.
        await(loginScreen::isFinishing);
        controller.pause().stop().destroy();
        // Credentials are polled through a fresh AccountDataProviderImpl until stored, and their
        // email must equal the one typed.
        await(() -> new AccountDataProviderImpl().getCredentials() != null);
        assertEquals("reader@calletro.example", new AccountDataProviderImpl().getCredentials().getEmail());
        // the sign-in reloads the shown screen (AppRefreshReceiver): its view is built again
        await(() -> screen.getView() != null && screen.getView() != shown);
    }
}
