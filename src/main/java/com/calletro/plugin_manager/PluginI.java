package com.calletro.plugin_manager;

import java.util.Map;

/**
 * A plugin that takes the configuration map of its plugin entry.
 */
public interface PluginI {

    /**
     * Map<Object, Object> rather than a raw Map, so that Kotlin implementers can override it with
     * MutableMap<Any, Any>. Java implementers may still declare a raw Map parameter.
     */
    void setPluginConfigurationParams(Map<Object, Object> configurationParams);
}
