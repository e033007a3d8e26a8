package com.calletro.plugin_manager;

/**
 * A plugin that is told which plugin entry it was created from. The plugin manager calls
 * setPluginModel right after creating the instance, and again before handing it a URL scheme.
 */
public interface GenericPluginI {

    void setPluginModel(Plugin plugin);
}
