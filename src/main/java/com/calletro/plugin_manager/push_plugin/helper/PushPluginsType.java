package com.calletro.plugin_manager.push_plugin.helper;

/**
 * The push providers a push plugin can stand for.
 */
public enum PushPluginsType {
    urbanAirship,
    calletro
}
