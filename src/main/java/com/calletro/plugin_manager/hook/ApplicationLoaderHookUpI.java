package com.calletro.plugin_manager.hook;

import android.content.Context;

import com.calletro.plugin_manager.PluginI;

/**
 * A plugin that runs work during the app's start. The intro screen waits until every hook plugin
 * has called its listener, once at start-up and once when the application data is ready. Hook
 * plugins take their configuration (PluginI), which the plugin manager sets before they run.
 */
public interface ApplicationLoaderHookUpI extends PluginI {

    /**
     * Runs while the app loads, after the plugin configuration is set.
     */
    void executeOnStartup(Context context, HookListener listener);

    /**
     * Runs when the app has loaded and is about to open its main screen.
     */
    void executeOnApplicationReady(Context context, HookListener listener);
}
