/*
 * Robolectric test that starts the UI builder server, loads the plugin configuration, taps an
 * entry of the ui_gallery screen, and checks that the resulting intent targets
 * ExtendedWebViewActivity with a "url" extra of the server's base URL plus "cam". The server is
 * stopped after each test.
 */
package com.calletro.genericapp.pluginScreen;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.calletro.extendedwebview.ExtendedWebViewActivity;
import com.calletro.genericapp.CellTaps;
import com.calletro.genericapp.UiBuilderStandIn;
import com.calletro.plugin_manager.PluginConfigurationLoading;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.contentapi.ContentApiServer;

@RunWith(RobolectricTestRunner.class)
public class PluginScreenUtilTest {
    private ContentApiServer server;

    @Before
    public void setUp() throws Exception {
        server = UiBuilderStandIn.start();
        // Plugins are loaded before any tap so the tapped entry can resolve the screen plugin it
        // names.
        PluginConfigurationLoading.loadPlugins();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** An entry that names a screen plugin opens that plugin's screen (the extended web view) with its page. */
    @Test
    public void anEntryNamingAScreenPluginOpensThePluginsScreen() throws Exception {
        Intent intent = new CellTaps("ui_gallery", 1).tapHolder(0, 1);
        assertEquals(ExtendedWebViewActivity.class.getName(), intent.getComponent().getClassName());
        // The URL is built from the running server's base, so the check holds whatever port the
        // server gets.
        assertEquals(server.getBaseUrl() + "cam", intent.getStringExtra("url"));
    }
}
