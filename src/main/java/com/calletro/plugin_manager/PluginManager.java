package com.calletro.plugin_manager;

import android.content.Context;
import android.content.SharedPreferences;

import com.calletro.plugin_manager.hook.ApplicationLoaderHookUpI;
import com.calletro.util.APLogger;
import com.calletro.util.AppContext;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Holds the plugin configuration (a JSON list of {@link Plugin} entries) and the plugin instances
 * made from it. Each entry with a class name is instantiated once, by reflection, and kept as an
 * {@link InitiatedPlugin}; entries without a class (JS data-source providers, for example) are only
 * listed. The last configuration set is stored, so the next start has it before it is loaded
 * again.
 */
public class PluginManager {

    private static final String TAG = PluginManager.class.getSimpleName();
    private static final String PREFERENCES_NAME = "plugin_manager";
    private static final String KEY_REMOTE_CONFIGURATION = "remote_plugin_configuration";

    private static PluginManager instance;

    private final Gson gson;

    /**
     * All entries, in configuration order.
     */
    private List<Plugin> plugins = new ArrayList<>();

    private Map<Plugin.Type, List<Plugin>> pluginsMap = new EnumMap<>(Plugin.Type.class);

    /**
     * Instances by plugin key (identifier, or class name when there is none), in configuration
     * order.
     */
    private Map<String, InitiatedPlugin> initiatedPlugins = new LinkedHashMap<>();

    /**
     * A plugin entry with the instance made from its class name and the configuration it was
     * given.
     */
    public static class InitiatedPlugin {
        public final Plugin plugin;
        public final Object instance;
        /**
         * The plugin's configuration; raw, so it can be passed to
         * PluginI.setPluginConfigurationParams.
         */
        public final Map configuration;

        public InitiatedPlugin(Plugin plugin, Object instance, Map configuration) {
            this.plugin = plugin;
            this.instance = instance;
            this.configuration = configuration;
        }

        public Plugin getPlugin() {
            return plugin;
        }

        public Object getInstance() {
            return instance;
        }

        public Map getConfiguration() {
            return configuration;
        }
    }

    private PluginManager() {
        gson = new GsonBuilder()
                .registerTypeAdapter(Plugin.Type.class, (JsonDeserializer<Plugin.Type>) (json, typeOfT, context) -> {
                    // An unknown or missing type is treated as GENERAL.
                    Plugin.Type type = json.isJsonPrimitive() ? Plugin.Type.fromStr(json.getAsString()) : null;
                    if (type == null) {
                        APLogger.warn(TAG, "unknown plugin type " + json + ", using GENERAL");
                        return Plugin.Type.GENERAL;
                    }
                    return type;
                })
                .registerTypeAdapter(new TypeToken<Map<String, String>>() {
                }.getType(), (JsonDeserializer<Map<String, String>>) (json, typeOfT, context) -> {
                    Map<String, String> values = new HashMap<>();
                    if (json.isJsonObject()) {
                        for (Map.Entry<String, JsonElement> entry : json.getAsJsonObject().entrySet()) {
                            JsonElement value = entry.getValue();
                            if (value.isJsonNull()) {
                                values.put(entry.getKey(), null);
                            } else if (value.isJsonPrimitive()) {
                                values.put(entry.getKey(), value.getAsString());
                            } else {
                                values.put(entry.getKey(), value.toString());
                            }
                        }
                    }
                    return values;
                })
                .create();
    }

    /**
     * On first use, the configuration stored by the last setRemotePluginConfiguration is applied,
     * when the application context is known.
     */
    public static synchronized PluginManager getInstance() {
        if (instance == null) {
            instance = new PluginManager();
            instance.applyStoredConfiguration();
        }
        return instance;
    }

    /**
     * Replaces the plugin configuration with the given JSON: either an array of plugin entries or
     * an object with such an array under "plugins". Plugins already created for the same key and
     * class keep their instance. Invalid JSON is logged and leaves the current configuration.
     */
    public synchronized void setRemotePluginConfiguration(String json) {
        if (applyConfiguration(json)) {
            SharedPreferences preferences = getPreferences();
            if (preferences != null) {
                preferences.edit().putString(KEY_REMOTE_CONFIGURATION, json).apply();
            }
        }
    }

    /**
     * The entries by type. Every type with at least one entry has a list.
     */
    public synchronized Map<Plugin.Type, List<Plugin>> getPluginsMap() {
        return pluginsMap;
    }

    /**
     * The entries of type DATA_SOURCE_PROVIDER (JS data-source plugins, which have no class).
     */
    public synchronized List<Plugin> getDataSourceProviders() {
        List<Plugin> providers = pluginsMap.get(Plugin.Type.DATA_SOURCE_PROVIDER);
        return providers != null ? new ArrayList<>(providers) : new ArrayList<>();
    }

    /**
     * The entry with the given identifier, or null.
     */
    public synchronized Plugin getPlugin(String identifier) {
        if (identifier == null) {
            return null;
        }
        for (Plugin plugin : plugins) {
            if (identifier.equals(plugin.identifier)) {
                return plugin;
            }
        }
        return null;
    }

    /**
     * The entry with the given type and identifier, or null.
     */
    public synchronized Plugin getPlugin(Plugin.Type type, String identifier) {
        Plugin plugin = getPlugin(identifier);
        return plugin != null && plugin.type == type ? plugin : null;
    }

    /**
     * The plugin instance made for the given identifier, or null.
     */
    public synchronized InitiatedPlugin getInitiatedPlugin(String identifier) {
        if (identifier == null) {
            return null;
        }
        for (InitiatedPlugin initiatedPlugin : initiatedPlugins.values()) {
            if (identifier.equals(initiatedPlugin.plugin.identifier)) {
                return initiatedPlugin;
            }
        }
        return null;
    }

    /**
     * The first plugin instance of the given type, in configuration order, or null.
     */
    public synchronized InitiatedPlugin getInitiatedPlugin(Plugin.Type type) {
        if (type == null) {
            return null;
        }
        for (InitiatedPlugin initiatedPlugin : initiatedPlugins.values()) {
            if (initiatedPlugin.plugin.type == type) {
                return initiatedPlugin;
            }
        }
        return null;
    }

    /**
     * The plugin with the given identifier when there is one, otherwise the first plugin of the
     * given type.
     */
    public synchronized InitiatedPlugin getInitiatedPluginByIdOrType(String identifier, Plugin.Type type) {
        InitiatedPlugin initiatedPlugin = null;
        if (identifier != null && !identifier.isEmpty()) {
            initiatedPlugin = getInitiatedPlugin(identifier);
        }
        return initiatedPlugin != null ? initiatedPlugin : getInitiatedPlugin(type);
    }

    /**
     * A new list on every call, so callers may change it.
     */
    public synchronized List<InitiatedPlugin> getInitiatedPlugins(Plugin.Type type) {
        List<InitiatedPlugin> result = new ArrayList<>();
        for (InitiatedPlugin initiatedPlugin : initiatedPlugins.values()) {
            if (initiatedPlugin.plugin.type == type) {
                result.add(initiatedPlugin);
            }
        }
        return result;
    }

    /**
     * A new list on every call, in configuration order.
     */
    public synchronized List<InitiatedPlugin> getAllInitiatedPlugins() {
        return new ArrayList<>(initiatedPlugins.values());
    }

    /**
     * Every plugin instance that is an ApplicationLoaderHookUpI, of any type, in configuration
     * order.
     */
    public synchronized List<ApplicationLoaderHookUpI> getHookPluginList() {
        List<ApplicationLoaderHookUpI> hooks = new ArrayList<>();
        for (InitiatedPlugin initiatedPlugin : initiatedPlugins.values()) {
            if (initiatedPlugin.instance instanceof ApplicationLoaderHookUpI) {
                hooks.add((ApplicationLoaderHookUpI) initiatedPlugin.instance);
            }
        }
        return hooks;
    }

    /**
     * Passes a plugin URL to the plugin named by identifier, or, without an identifier, to the
     * plugins of the given type in turn, until one that is a PluginSchemeI handles it. Each gets
     * its plugin model and configuration first.
     *
     * @return true when a plugin handled the URL
     */
    public boolean handlePluginScheme(Context context, Plugin.Type type, String identifier, Map<String, String> data) {
        List<InitiatedPlugin> candidates;
        if (identifier != null && !identifier.isEmpty()) {
            InitiatedPlugin initiatedPlugin = getInitiatedPlugin(identifier);
            candidates = initiatedPlugin != null
                    ? Collections.singletonList(initiatedPlugin)
                    : Collections.<InitiatedPlugin>emptyList();
        } else if (type != null) {
            candidates = getInitiatedPlugins(type);
        } else {
            candidates = Collections.emptyList();
        }

        for (InitiatedPlugin initiatedPlugin : candidates) {
            if (initiatedPlugin.instance instanceof PluginSchemeI) {
                configure(initiatedPlugin);
                try {
                    if (((PluginSchemeI) initiatedPlugin.instance).handlePluginScheme(context, data)) {
                        return true;
                    }
                } catch (Exception e) {
                    APLogger.error(TAG, "plugin " + initiatedPlugin.plugin.identifier + " failed to handle the scheme", e);
                }
            }
        }
        return false;
    }

    private void applyStoredConfiguration() {
        SharedPreferences preferences = getPreferences();
        String json = preferences != null ? preferences.getString(KEY_REMOTE_CONFIGURATION, null) : null;
        if (json != null) {
            applyConfiguration(json);
        }
    }

    private SharedPreferences getPreferences() {
        Context context = AppContext.get();
        return context != null ? context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE) : null;
    }

    private boolean applyConfiguration(String json) {
        List<Plugin> newPlugins;
        try {
            newPlugins = parse(json);
        } catch (Exception e) {
            APLogger.error(TAG, "invalid plugin configuration", e);
            return false;
        }

        Map<Plugin.Type, List<Plugin>> newPluginsMap = new EnumMap<>(Plugin.Type.class);
        Map<String, InitiatedPlugin> newInitiatedPlugins = new LinkedHashMap<>();
        for (Plugin plugin : newPlugins) {
            List<Plugin> typeList = newPluginsMap.get(plugin.type);
            if (typeList == null) {
                typeList = new ArrayList<>();
                newPluginsMap.put(plugin.type, typeList);
            }
            typeList.add(plugin);

            String key = plugin.identifier != null ? plugin.identifier : plugin.className;
            if (plugin.className == null || plugin.className.trim().isEmpty() || newInitiatedPlugins.containsKey(key)) {
                continue;
            }

            InitiatedPlugin previous = initiatedPlugins.get(key);
            Object pluginInstance = previous != null && plugin.className.equals(previous.plugin.className)
                    ? previous.instance
                    : plugin.createNewInstance();
            if (pluginInstance != null) {
                InitiatedPlugin initiatedPlugin = new InitiatedPlugin(plugin, pluginInstance, plugin.configuration);
                configure(initiatedPlugin);
                newInitiatedPlugins.put(key, initiatedPlugin);
            }
        }

        plugins = newPlugins;
        pluginsMap = newPluginsMap;
        initiatedPlugins = newInitiatedPlugins;
        return true;
    }

    private List<Plugin> parse(String json) {
        JsonElement root = JsonParser.parseString(json);
        JsonArray entries;
        if (root.isJsonArray()) {
            entries = root.getAsJsonArray();
        } else if (root.isJsonObject() && root.getAsJsonObject().has("plugins")) {
            entries = root.getAsJsonObject().getAsJsonArray("plugins");
        } else {
            throw new IllegalArgumentException("expected a JSON array of plugins");
        }

        List<Plugin> result = new ArrayList<>();
        for (JsonElement entry : entries) {
            if (!(entry instanceof JsonObject)) {
                continue;
            }
            Plugin plugin = gson.fromJson(entry, Plugin.class);
            if (plugin.type == null) {
                plugin.type = Plugin.Type.GENERAL;
            }
            if (plugin.configuration == null) {
                plugin.configuration = new HashMap<>();
            }
            if (plugin.reactPackages == null) {
                plugin.reactPackages = new ArrayList<>();
            }
            result.add(plugin);
        }
        return result;
    }

    /**
     * Hands the plugin its model and configuration. A plugin that rejects its configuration is
     * logged and kept.
     */
    @SuppressWarnings("unchecked")
    private static void configure(InitiatedPlugin initiatedPlugin) {
        try {
            if (initiatedPlugin.instance instanceof GenericPluginI) {
                ((GenericPluginI) initiatedPlugin.instance).setPluginModel(initiatedPlugin.plugin);
            }
            if (initiatedPlugin.instance instanceof PluginI) {
                ((PluginI) initiatedPlugin.instance).setPluginConfigurationParams(initiatedPlugin.configuration);
            }
        } catch (Exception e) {
            APLogger.error(TAG, "plugin " + initiatedPlugin.plugin.identifier + " rejected its configuration", e);
        }
    }
}
