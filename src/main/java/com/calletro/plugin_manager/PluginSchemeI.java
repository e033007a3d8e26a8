package com.calletro.plugin_manager;

import android.content.Context;

import java.util.Map;

/**
 * A plugin that handles the app's "plugin" URL scheme. Kept in Java without nullness annotations,
 * because the Kotlin implementers declare different nullability for the same parameters.
 */
public interface PluginSchemeI {

    /**
     * @param data the query parameters of the URL
     * @return true when the URL was handled
     */
    boolean handlePluginScheme(Context context, Map<String, String> data);
}
