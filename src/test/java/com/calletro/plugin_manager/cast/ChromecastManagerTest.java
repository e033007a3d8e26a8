/*
 * Checks how ChromecastManager finds its cast plugin among the general plugins that PluginManager
 * makes. When no configured class implements CastPlugin it finds none. When one does, it gets a
 * separate instance of that class, set up with the entry's configuration, and keeps it after the
 * configuration is emptied. Cast is a CastPlugin that only remembers its receiver app id.
 */
package com.calletro.plugin_manager.cast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.content.Context;

import androidx.lifecycle.Lifecycle;
import androidx.mediarouter.app.MediaRouteButton;

import com.calletro.plugin_manager.PluginManager;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ChromecastManagerTest {

    @Test
    public void theCastPluginIsANewConfiguredInstanceKeptOnceFound() {
        PluginManager plugins = PluginManager.getInstance();
        plugins.setRemotePluginConfiguration("[{\"identifier\":\"binder\",\"type\":\"general\","
                + "\"class_name\":\"com.calletro.elbefamilyextensionsdatabinder.ElbeDataBinder\"}]");
        // ElbeDataBinder is a general plugin but not a CastPlugin, so no cast plugin is found.
        assertNull(ChromecastManager.getInstance().getChromecastPlugin());

        plugins.setRemotePluginConfiguration("[{\"identifier\":\"cast\",\"type\":\"general\",\"class_name\":\""
                + Cast.class.getName() + "\",\"configuration\":{\"chromecast_app_id\":\"CC1AD845\"}}]");
        CastPlugin cast = ChromecastManager.getInstance().getChromecastPlugin();

        // The returned plugin is not the instance PluginManager holds for the entry but another
        // one of the same class.
        assertNotSame(plugins.getInitiatedPlugin("cast").instance, cast);
        // The chromecast_app_id value in the entry's configuration reaches setPluginConfig, so the
        // same id comes back.
        assertEquals("CC1AD845", cast.getReceiverAppId());
        plugins.setRemotePluginConfiguration("[]");
        // Once found, the plugin is kept: an empty configuration does not drop it.
        assertSame(cast, ChromecastManager.getInstance().getChromecastPlugin());
    }

    /** A cast plugin (none is part of the app): keeps its receiver app id. */
    public static class Cast implements CastPlugin {
        private String appId;

        @Override
        public void init(Context context, Lifecycle lifecycle, Map<String, Object> pluginConfigurationParams) {
        }

        @Override
        public void setPluginConfig(Map<String, String> configParams) {
            // CHROMECAST_APP_ID is the key from CastPlugin; if the key is missing, appId becomes
            // null.
            appId = configParams.get(CHROMECAST_APP_ID);
        }

        @Override
        public String getReceiverAppId() {
            return appId;
        }

        @Override
        public void initCastButton(MediaRouteButton castBtn, Integer accentColor) {
        }

        @Override
        public void startCasting(Map<String, Object> remoteMediaInfo) {
        }

        @Override
        public boolean shouldPlayWithCast() {
            return false;
        }
    }
}
