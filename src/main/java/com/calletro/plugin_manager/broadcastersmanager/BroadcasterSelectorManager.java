package com.calletro.plugin_manager.broadcastersmanager;

import com.calletro.plugin_manager.PluginManager;

/**
 * Finds the broadcaster selector among the plugins.
 */
public class BroadcasterSelectorManager {

    private static BroadcasterSelectorManager instance;

    private BroadcasterSelectorManager() {
    }

    public static synchronized BroadcasterSelectorManager getInstance() {
        if (instance == null) {
            instance = new BroadcasterSelectorManager();
        }
        return instance;
    }

    /**
     * The first plugin instance, of any type, that is a BroadcasterSelectorInterface, or null when
     * the app has none.
     */
    public BroadcasterSelectorInterface getBroadcasterSelector() {
        for (PluginManager.InitiatedPlugin initiatedPlugin : PluginManager.getInstance().getAllInitiatedPlugins()) {
            if (initiatedPlugin.instance instanceof BroadcasterSelectorInterface) {
                return (BroadcasterSelectorInterface) initiatedPlugin.instance;
            }
        }
        return null;
    }
}
