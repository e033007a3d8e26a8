/*
 * Checks three things about the application's dependency graph. ConnectionManager must hand out
 * the same HTTP client instances the graph exposes. The content API client must reach a local
 * server started once for the class. JSInterface must be injected with a single shared analytics
 * storage.
 */
package com.calletro.di.component;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.calletro.app.CustomApplication;
import com.calletro.plugin_manager.PluginConfigurationLoading;
import com.calletro.util.javascript.JSInterface;
import com.calletro.util.server.ConnectionManager;

import java.lang.reflect.Field;
import java.util.HashMap;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.contentapi.ContentApiServer;

@RunWith(RobolectricTestRunner.class)
public class ComponentProviderTest {

    private static ContentApiServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = PluginConfigurationLoading.contentApi();
    }

    @Test
    public void theApplicationGraphSetsUpTheHttpClientsAndInjectsTheAnalyticsStorage() throws Exception {
        CustomApplication app = (CustomApplication) RuntimeEnvironment.getApplication();
        ApplicationComponent graph = app.getApplicationComponent();

        // assertSame compares identity, so ConnectionManager must hold the graph's own client
        // instances.
        assertSame(graph.getCalletro2Client(), ConnectionManager.getCalletroClient());
        assertSame(graph.getGeneralHttpClient(), ConnectionManager.getGeneralClient());
        // A real GET to the account endpoint shows the shared client works; the response body
        // doubles as the failure message.
        String account = ConnectionManager.getCalletroClient()
                .doGet(server.getBaseUrl() + "v12/accounts/1.json", new HashMap<>());
        assertTrue(account, account.contains("\"cross_domain_id\":\"xd-calletro-demo\""));

        // The field is private, so it is read by reflection.
        Field storage = JSInterface.class.getDeclaredField("analyticsStorage");
        storage.setAccessible(true);
        Object first = storage.get(new JSInterface(app));
        assertNotNull(first);
        // Two separate JSInterface instances get the same storage object, so the graph provides
        // one shared instance.
        assertSame(first, storage.get(new JSInterface(app)));
    }
}
