package com.calletro.plugin_manager.push_plugin.listeners;

import com.calletro.plugin_manager.push_plugin.helper.PushPluginsType;

import java.util.ArrayList;

/**
 * Told the device tags a push provider holds.
 */
public interface PushTagLoadedI {

    /**
     * @param tags the tags, or null when the provider could not load them
     */
    void tagLoaded(PushPluginsType type, ArrayList<String> tags);
}
