/*
 * Lazily creates one cast plugin and caches it in a process-wide manager. The first lookup scans
 * the initiated general plugins and builds a fresh instance from the first one whose running
 * instance implements CastPlugin, then configures it. Every later call returns that cached object.
 */
package com.calletro.plugin_manager.cast;

import com.calletro.plugin_manager.Plugin;
import com.calletro.plugin_manager.PluginManager;

import java.util.List;

public class ChromecastManager {
    /**
     * volatile lets the double-checked locking in getInstance hand a fully constructed manager to
     * other threads.
     */
    private static volatile ChromecastManager instance;

    private CastPlugin initializedCastPluginInstance;

    private ChromecastManager() {
    }

    public static ChromecastManager getInstance() {
        if (instance == null) {
            synchronized (ChromecastManager.class) {
                // The second null check inside the lock stops two threads that both passed the
                // outer check from each creating a manager.
                if (instance == null) {
                    instance = new ChromecastManager();
                }
            }
        }
        return instance;
    }

    public CastPlugin getChromecastPlugin() {
        if(initializedCastPluginInstance != null) {
            return initializedCastPluginInstance;
        }

        List<PluginManager.InitiatedPlugin> plugins = PluginManager.getInstance()
                .getInitiatedPlugins(Plugin.Type.GENERAL);

        if (plugins != null) {
            for (PluginManager.InitiatedPlugin plugin : plugins) {
                if (plugin.instance instanceof CastPlugin) {
                    // The returned plugin is a new object built from the plugin descriptor; the
                    // instanceof test on the initiated instance only decides which descriptor is
                    // used.
                    CastPlugin castPlugin = (CastPlugin) plugin.plugin.createNewInstance();
                    castPlugin.setPluginConfig(plugin.plugin.configuration);
                    this.initializedCastPluginInstance = castPlugin;
                    return castPlugin;
                }
            }
        }
        // Nothing is cached on this path, so the next call scans the plugin list again.
        return null;
    }
}
