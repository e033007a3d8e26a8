package com.calletro.plugin_manager.reactnative;

import com.calletro.plugin_manager.Plugin;
import com.calletro.plugin_manager.PluginManager;
import com.calletro.reactnative.plugins.APReactNativeAdapter;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Finds the React Native plugins ("react_native": true) of the plugin configuration.
 */
public final class ReactNativePluginManager {

    /** Adapters made here for RN plugins that have no instance of their own, by identifier. */
    private static final Map<String, ReactNativeBasePlugin> ADAPTERS = new HashMap<>();

    private ReactNativePluginManager() {
    }

    /** The RN plugin with this identifier, or null. */
    public static ReactNativeBasePlugin getReactNativePluginById(String identifier) {
        if (identifier == null) {
            return null;
        }
        Plugin plugin = PluginManager.getInstance().getPlugin(identifier);
        return plugin != null && plugin.isRNPlugin ? basePluginFor(plugin) : null;
    }

    /**
     * The first RN plugin with this name (ignoring case), else the RN plugin with this identifier
     * (callers pass either), or null.
     */
    public static ReactNativeBasePlugin getReactNativePlugin(String name) {
        if (name == null) {
            return null;
        }
        for (List<Plugin> plugins : PluginManager.getInstance().getPluginsMap().values()) {
            for (Plugin plugin : plugins) {
                if (plugin.isRNPlugin && name.equalsIgnoreCase(plugin.name)) {
                    return basePluginFor(plugin);
                }
            }
        }
        return getReactNativePluginById(name);
    }

    /**
     * The plugin's own instance when it is a ReactNativeBasePlugin, otherwise an adapter kept for
     * its identifier; either holds the current plugin entry.
     */
    private static synchronized ReactNativeBasePlugin basePluginFor(Plugin plugin) {
        ReactNativeBasePlugin basePlugin = null;
        PluginManager.InitiatedPlugin initiatedPlugin = PluginManager.getInstance().getInitiatedPlugin(plugin.identifier);
        if (initiatedPlugin != null && initiatedPlugin.instance instanceof ReactNativeBasePlugin) {
            basePlugin = (ReactNativeBasePlugin) initiatedPlugin.instance;
        } else {
            String key = plugin.identifier != null ? plugin.identifier : plugin.name;
            basePlugin = ADAPTERS.get(key);
            if (basePlugin == null) {
                basePlugin = new APReactNativeAdapter();
                ADAPTERS.put(key, basePlugin);
            }
        }
        basePlugin.setPlugin(plugin);
        return basePlugin;
    }
}
