package com.calletro.plugin_manager.dependencyplugin.base.interfaces;

/**
 * A plugin whose events are forwarded to the receiver plugins of the same dependency type.
 */
public interface SenderPlugin extends DependencyPlugin {
}
