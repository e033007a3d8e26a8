package com.calletro.plugin_manager;

import android.content.Context;

import java.io.Serializable;

/**
 * A plugin that opens a content item (an atom entry) itself, instead of the app's built-in screen.
 */
public interface PluginPresenterI extends GenericPluginI {

    void present(Context context, Serializable dataSource);
}
