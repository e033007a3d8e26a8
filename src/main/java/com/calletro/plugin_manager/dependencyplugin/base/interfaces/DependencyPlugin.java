package com.calletro.plugin_manager.dependencyplugin.base.interfaces;

/**
 * A plugin that takes part in sender/receiver events. Senders and receivers are matched by their
 * dependency type, e.g. "PLAYER".
 */
public interface DependencyPlugin {

    String getDependencyType();
}
