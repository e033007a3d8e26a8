package com.calletro.plugin_manager.push_plugin;

import android.content.Context;

import com.calletro.plugin_manager.Plugin;
import com.calletro.plugin_manager.PluginManager;
import com.calletro.plugin_manager.push_plugin.helper.PushPluginsType;
import com.calletro.plugin_manager.push_plugin.listeners.PushTagRegistrationI;
import com.calletro.util.APLogger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * Drives the PUSH plugins: starts their providers and adds or removes device tags.
 */
public class PushManager {

    private static final String TAG = PushManager.class.getSimpleName();

    /**
     * Plugin instances whose provider was started; the app calls initPushProviders at several
     * points of its start.
     */
    private static final Set<PushContract> startedProviders =
            Collections.newSetFromMap(new WeakHashMap<PushContract, Boolean>());

    private PushManager() {
    }

    /**
     * Starts the provider of every PUSH plugin not yet started. A failing provider is logged and
     * the others still start.
     */
    public static void initPushProviders(Context context) {
        for (PushContract pushPlugin : getPushPlugins(null)) {
            synchronized (startedProviders) {
                if (!startedProviders.add(pushPlugin)) {
                    continue;
                }
            }
            try {
                pushPlugin.initPushProvider(context);
            } catch (Exception e) {
                APLogger.error(TAG, "push provider " + pushPlugin.getPluginType() + " failed to start", e);
            }
        }
    }

    /**
     * Adds the tags through every PUSH plugin of the given provider type (all of them when type is
     * null). Without such a plugin the listener is told at once that nothing was registered.
     */
    public static void addTagToPlugins(Context context, PushPluginsType type, List<String> tags, PushTagRegistrationI listener) {
        List<PushContract> pushPlugins = getPushPlugins(type);
        if (pushPlugins.isEmpty()) {
            if (listener != null) {
                listener.pushRregistrationTagComplete(type, false);
            }
            return;
        }
        for (PushContract pushPlugin : pushPlugins) {
            pushPlugin.addTagToProvider(context, tags, listener);
        }
    }

    /**
     * Removes the tags through every PUSH plugin of the given provider type (all of them when type
     * is null). Without such a plugin the listener is told at once that nothing was removed.
     */
    public static void removeTagToPlugins(Context context, PushPluginsType type, List<String> tags, PushTagRegistrationI listener) {
        List<PushContract> pushPlugins = getPushPlugins(type);
        if (pushPlugins.isEmpty()) {
            if (listener != null) {
                listener.pushUnregistrationTagComplete(type, false);
            }
            return;
        }
        for (PushContract pushPlugin : pushPlugins) {
            pushPlugin.removeTagFromProvider(context, tags, listener);
        }
    }

    private static List<PushContract> getPushPlugins(PushPluginsType type) {
        List<PushContract> result = new ArrayList<>();
        for (PluginManager.InitiatedPlugin initiatedPlugin : PluginManager.getInstance().getInitiatedPlugins(Plugin.Type.PUSH)) {
            if (initiatedPlugin.instance instanceof PushContract) {
                PushContract pushPlugin = (PushContract) initiatedPlugin.instance;
                if (type == null || type == pushPlugin.getPluginType()) {
                    result.add(pushPlugin);
                }
            }
        }
        return result;
    }
}
