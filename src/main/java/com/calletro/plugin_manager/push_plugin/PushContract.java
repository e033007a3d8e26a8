package com.calletro.plugin_manager.push_plugin;

import android.content.Context;

import com.calletro.plugin_manager.push_plugin.helper.PushPluginsType;
import com.calletro.plugin_manager.push_plugin.listeners.PushTagLoadedI;
import com.calletro.plugin_manager.push_plugin.listeners.PushTagRegistrationI;

import java.util.List;

/**
 * A push plugin (type PUSH): one push provider.
 */
public interface PushContract {

    PushPluginsType getPluginType();

    /**
     * Registers the device with the provider; PushManager calls it once per plugin instance.
     */
    void initPushProvider(Context context);

    /**
     * Adds device tags and reports the result through pushRregistrationTagComplete.
     */
    void addTagToProvider(Context context, List<String> tags, PushTagRegistrationI listener);

    /**
     * Removes device tags and reports the result through pushUnregistrationTagComplete.
     */
    void removeTagFromProvider(Context context, List<String> tags, PushTagRegistrationI listener);

    void getTagList(Context context, PushTagLoadedI listener);
}
