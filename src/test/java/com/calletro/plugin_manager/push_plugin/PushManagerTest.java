/*
 * Checks PushManager with push plugins from the served configuration. Tags registered through the
 * calletro plugin decide which incoming push broadcasts become notifications. Tag requests for a
 * provider that has no plugin fail. The push helper builds the broadcast with an id, title,
 * message and tag, and the content API settings are applied once per class before the tests.
 */
package com.calletro.plugin_manager.push_plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.calletro.plugin_manager.PluginConfigurationLoading;
import com.calletro.plugin_manager.push_plugin.helper.PushPluginsType;
import com.calletro.plugin_manager.push_plugin.listeners.PushTagRegistrationI;
import com.calletro.testutil.ContentApi;
import com.calletro.util.push.PushUtilCommon;
import com.calletro.util.push.PushWithTagManager;

import java.util.ArrayList;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PushManagerTest {

    @BeforeClass
    public static void contentApi() throws Exception {
        PluginConfigurationLoading.contentApi();
    }

    /**
     * The message text is built from the tag, so the notification text shows which push was the
     * one displayed.
     */
    private static Intent push(String id, String tag) {
        return new Intent("com.calletro.push.RECEIVE").putExtra("push_id", id).putExtra("title", "Calletro")
                .putExtra("message", "The " + tag + " starts now").putExtra("tag", tag);
    }

    @Test
    public void tagsRegisteredThroughThePushPluginDecideWhichPushesAreShown() {
        Context context = RuntimeEnvironment.getApplication();
        // Plugins are loaded before initPushProviders so that the calletro provider is there to
        // register with.
        PluginConfigurationLoading.loadPlugins();
        PushManager.initPushProviders(context);
        List<Boolean> registered = new ArrayList<>();
        // The assertion right after expects this callback to have run once by then, reporting
        // success.
        PushManager.addTagToPlugins(context, PushPluginsType.calletro, List.of("news"), new PushTagRegistrationI() {
            @Override
            public void pushRregistrationTagComplete(PushPluginsType type, boolean ok) {
                registered.add(ok);
            }

            @Override
            public void pushUnregistrationTagComplete(PushPluginsType type, boolean ok) {
            }
        });
        assertEquals(List.of(true), registered);

        // Only the push whose tag was registered is expected to be shown; sports was never
        // registered.
        context.sendBroadcast(push("p1", "news"));
        context.sendBroadcast(push("p2", "sports"));
        ContentApi.await(() -> true);

        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> shown = shadowOf(manager).getAllNotifications();
        assertEquals(1, shown.size());
        assertEquals("The news starts now", shadowOf(shown.get(0)).getContentText().toString());
        // The notification's content intent carries the message under EXTRA_PUSH_MESSAGE.
        Intent open = shadowOf(shown.get(0).contentIntent).getSavedIntent();
        assertEquals("The news starts now", open.getStringExtra(PushUtilCommon.EXTRA_PUSH_MESSAGE));
    }

    @Test
    public void tagRequestsForAProviderWithoutAPluginFail() {
        List<Boolean> registered = new ArrayList<>();
        // No plugin handles urbanAirship here, so the callback is expected to get false.
        PushManager.addTagToPlugins(RuntimeEnvironment.getApplication(), PushPluginsType.urbanAirship, List.of("news"), new PushTagRegistrationI() {
            @Override
            public void pushRregistrationTagComplete(PushPluginsType type, boolean ok) {
                registered.add(ok);
            }

            @Override
            public void pushUnregistrationTagComplete(PushPluginsType type, boolean ok) {
            }
        });
        assertEquals(List.of(false), registered);

        ContentApi.Listener<Boolean> listener = new ContentApi.Listener<>();
        // The failure comes back through the listener's error, whose message is expected to say
        // the provider is not found.
        PushWithTagManager.register(new ArrayList<>(List.of("news")), listener, PushPluginsType.calletro);
        assertTrue(listener.error.getMessage(), listener.error.getMessage().contains("provider is not found"));
    }
}
