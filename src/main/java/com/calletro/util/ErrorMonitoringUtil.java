package com.calletro.util;

import android.app.Application;

import com.calletro.plugin_manager.PluginManager;
import com.calletro.plugin_manager.crashlog.CrashlogPlugin;

/**
 * Starts the error monitoring (crash log) plugins of the plugin configuration.
 */
public class ErrorMonitoringUtil {

    private static final String TAG = ErrorMonitoringUtil.class.getSimpleName();

    private ErrorMonitoringUtil() {
    }

    /**
     * Each initiated plugin whose instance is a CrashlogPlugin gets its configuration, then is
     * activated for the application. A plugin that fails is logged and skipped.
     */
    public static void initPlugins(Application application) {
        for (PluginManager.InitiatedPlugin initiatedPlugin : PluginManager.getInstance().getAllInitiatedPlugins()) {
            if (initiatedPlugin.instance instanceof CrashlogPlugin) {
                CrashlogPlugin crashlogPlugin = (CrashlogPlugin) initiatedPlugin.instance;
                try {
                    crashlogPlugin.init(initiatedPlugin.plugin != null ? initiatedPlugin.plugin.configuration : null);
                    crashlogPlugin.activate(application);
                } catch (RuntimeException e) {
                    APLogger.error(TAG, "Cannot start crash log plugin " + initiatedPlugin.plugin, e);
                }
            }
        }
    }
}
