package com.calletro.util;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ApplicationInfo;

import androidx.appcompat.app.AlertDialog;

import com.calletro.analytics.AnalyticsAgentUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Debug-build helpers. The app is in debug mode when it is built debuggable
 * (ApplicationInfo.FLAG_DEBUGGABLE); outside debug mode every option here is off.
 *
 * Options, as app properties: "show_debug_dialog" (true: ask at start whether to use the
 * servers set in the properties), "react_native_local_bundle" (true: React Native screens load
 * their bundle from the local packager), and the server settings "server_&lt;name&gt;" with an
 * integer value.
 */
public class APDebugUtil {

    private static final String TAG = APDebugUtil.class.getSimpleName();
    private static final String SERVER_PROPERTY_PREFIX = "server_";

    /**
     * Receives the server settings chosen in the debug dialog; null means the defaults.
     */
    public interface DebugDialogListener {
        void onDataRecieved(HashMap<String, Integer> properties);
    }

    private static volatile boolean debugMode;
    private static volatile HashMap<String, Integer> serverProperties;

    private APDebugUtil() {
    }

    /**
     * Reads whether the app is debuggable. Called once the application is created.
     */
    public static void OnApplicationLoaded(Context context) {
        debugMode = context != null
                && (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    public static boolean getIsInDebugMode() {
        return debugMode;
    }

    public static boolean shouldShowDialog() {
        return debugMode && AppData.getBooleanProperty("show_debug_dialog");
    }

    public static boolean shouldLoadReactNativeLocalBundle() {
        return debugMode && AppData.getBooleanProperty("react_native_local_bundle");
    }

    /**
     * The "server_&lt;name&gt;" properties with integer values, keyed by name. Others are skipped.
     */
    public static HashMap<String, Integer> getPropertiesServerData() {
        HashMap<String, Integer> data = new HashMap<>();
        for (String key : AppData.getPropertyNames()) {
            if (key.startsWith(SERVER_PROPERTY_PREFIX) && key.length() > SERVER_PROPERTY_PREFIX.length()) {
                try {
                    data.put(key.substring(SERVER_PROPERTY_PREFIX.length()), Integer.parseInt(AppData.getProperty(key).trim()));
                } catch (RuntimeException e) {
                    APLogger.warn(TAG, "Ignoring server property " + key);
                }
            }
        }
        return data;
    }

    /**
     * The server settings in use; null for the defaults.
     */
    public static HashMap<String, Integer> getServerProperties() {
        return serverProperties;
    }

    public static void setServerProperties(HashMap<String, Integer> properties) {
        serverProperties = properties;
    }

    /**
     * Lists the server settings of the properties and lets the developer use them or keep the
     * defaults; the choice goes to the listener.
     */
    public static void showDebugDialog(Activity activity, final DebugDialogListener listener) {
        final HashMap<String, Integer> data = getPropertiesServerData();
        StringBuilder message = new StringBuilder("Servers set in the properties:");
        if (data.isEmpty()) {
            message.append("\n(none)");
        }
        for (Map.Entry<String, Integer> entry : new TreeMap<>(data).entrySet()) {
            message.append('\n').append(entry.getKey()).append(" = ").append(entry.getValue());
        }
        new AlertDialog.Builder(activity)
                .setTitle("Debug")
                .setMessage(message.toString())
                .setCancelable(false)
                .setPositiveButton("Use these", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.onDataRecieved(data);
                    }
                })
                .setNegativeButton("Defaults", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.onDataRecieved(null);
                    }
                })
                .show();
    }

    /**
     * In debug mode, logs an analytics event with the agents it went to.
     */
    public static void displayAnalyticsEventData(AnalyticsAgentUtil.DataTypes type, List<?> agents, String name, String details) {
        if (!debugMode) {
            return;
        }
        List<String> agentNames = new ArrayList<>();
        if (agents != null) {
            for (Object agent : agents) {
                agentNames.add(agent != null ? agent.getClass().getSimpleName() : "null");
            }
        }
        APLogger.info(TAG, type + " \"" + name + "\" " + details + " -> " + agentNames);
    }
}
