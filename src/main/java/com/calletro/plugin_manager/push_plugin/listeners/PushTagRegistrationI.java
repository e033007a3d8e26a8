package com.calletro.plugin_manager.push_plugin.listeners;

import com.calletro.plugin_manager.push_plugin.helper.PushPluginsType;

/**
 * Told when a push provider has added or removed device tags.
 */
public interface PushTagRegistrationI {

    void pushRregistrationTagComplete(PushPluginsType type, boolean registered);

    void pushUnregistrationTagComplete(PushPluginsType type, boolean unregistered);
}
