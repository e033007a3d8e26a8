package com.calletro.zapp_automation;

import android.view.View;

import com.calletro.plugin_manager.PluginManager;

/**
 * Marks views for UI test automation. Enabled when the plugin configuration has the plugin
 * "zapp_automation"; then an identifier becomes the view's content description.
 */
public class AutomationManager {

    public static final String PLUGIN_IDENTIFIER = "zapp_automation";

    private static final AutomationManager INSTANCE = new AutomationManager();

    private AutomationManager() {
    }

    public static AutomationManager getInstance() {
        return INSTANCE;
    }

    public boolean isPluginEnable() {
        return PluginManager.getInstance().getPlugin(PLUGIN_IDENTIFIER) != null;
    }

    /**
     * Sets (or with null, clears) the view's automation identifier. Does nothing for a null view
     * or while automation is off.
     */
    public void setAccessibilityIdentifier(View view, String identifier) {
        if (view != null && isPluginEnable()) {
            view.setContentDescription(identifier);
        }
    }
}
