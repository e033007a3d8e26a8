/*
 * Looks up the configured login plugin and carries login results across the app over the
 * in-process broadcast bus. Each RequestType maps to an intent action string. registerToEvent
 * listens for that action, and notifyEvent sends a boolean extra under EVENT_SUCCESS_KEY. The
 * receiver class forwards that flag to its callback once and then unregisters itself.
 */
package com.calletro.plugin_manager.login;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.calletro.plugin_manager.Plugin;
import com.calletro.plugin_manager.PluginManager;
import com.calletro.util.APLogger;

public class LoginManager {
    public static final String EVENT_SUCCESS_KEY = "success_key";
    private static final String TAG = LoginManager.class.getSimpleName();

    public enum RequestType {
        /**
         * Each value string is used as the intent action and IntentFilter action, so senders and
         * receivers match only by this string.
         */
        LOGIN("login_event"),
        LOGOUT("logout_event"),
        GET_TOKEN("get_token_event"),
        CLOSED("closed"),
        LOCKED("locked");

        private String value;

        RequestType(final String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }

    /**
     * Returns null when no LOGIN plugin is initiated or when the cast or the configuration call
     * throws; the exception is logged, not rethrown. The plugin's configuration is pushed into the
     * instance again on every call.
     */
    public static LoginContract getLoginPlugin() {
        LoginContract loginPlugin = null;
        try {
            PluginManager.InitiatedPlugin plugin = PluginManager.getInstance().getInitiatedPlugin(Plugin.Type.LOGIN);
            if (plugin != null) {
                loginPlugin = (LoginContract) plugin.instance;
                loginPlugin.setPluginConfigurationParams(plugin.configuration);
            }
        } catch (Exception e) {
            APLogger.error(TAG, "login plugin initialization failure", e);
        }

        return loginPlugin;
    }

    public static class LoginContractBroadcasterReceiver extends BroadcastReceiver {
        private LoginContract.Callback callback;

        public LoginContractBroadcasterReceiver(final LoginContract.Callback callback) {
            this.callback = callback;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // With a null callback the broadcast is ignored and the receiver stays registered.
            if (callback != null) {
                // A broadcast without the extra counts as failure (false).
                boolean isSuccess = intent.getBooleanExtra(EVENT_SUCCESS_KEY, false);
                callback.onResult(isSuccess);
                // Unregistering after the first delivery makes the receiver one-shot; a later
                // event of the same type does not reach this callback.
                unregisterFromEvent(context, this);
            }
        }
    }

    public static void registerToEvent(final Context context,
                                       final RequestType requestType,
                                       final LoginContractBroadcasterReceiver broadcastReceiver) {
        // The filter matches only this request type's action, so a receiver hears just the events
        // it registered for.
        LocalBroadcastManager.getInstance(context).registerReceiver(broadcastReceiver,
                new IntentFilter(requestType.getValue()));
    }

    public static void unregisterFromEvent(final Context context,
                                           final LoginContractBroadcasterReceiver broadcastReceiver) {
        LocalBroadcastManager.getInstance(context).unregisterReceiver(broadcastReceiver);
    }

    public static void notifyEvent(final Context context,
                                   final RequestType requestType,
                                   final boolean result) {
        Intent intent = new Intent(requestType.getValue());
        intent.putExtra(EVENT_SUCCESS_KEY, result);
        // LocalBroadcastManager queues the intent and runs receivers later on the main thread, not
        // inside this call.
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }
}
