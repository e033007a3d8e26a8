package com.calletro.util;

import android.content.Context;
import android.content.Intent;

import com.calletro.msgbroker.APMessageBroker;
import com.calletro.msgbroker.listeners.IAPBrokerListener;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Restarts the app, or only reloads its localization.
 *
 * A localization reload is the broker event {@link #LOCALIZATION_RELOAD_EVENT}, which the intro
 * activity handles while it is registered. With no intro registered, the app is restarted, and
 * the start loads the localization again.
 */
public class ReloadManager {

    private static final String TAG = ReloadManager.class.getSimpleName();

    /** Broker event that asks the intro activity to load the localization again. */
    public static final int LOCALIZATION_RELOAD_EVENT = 268435487;

    private static final ReloadManager instance = new ReloadManager();

    private final Set<IAPBrokerListener> localizationListeners = new CopyOnWriteArraySet<>();

    private ReloadManager() {
    }

    public static ReloadManager getInstance() {
        return instance;
    }

    /**
     * Starts the app again from its launcher activity, in a new task that replaces the current
     * one.
     */
    public void reload(Context context) {
        Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        Intent intent = appContext.getPackageManager().getLaunchIntentForPackage(appContext.getPackageName());
        if (intent == null) {
            APLogger.error(TAG, "No launcher activity to reload the app with");
            return;
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        appContext.startActivity(intent);
    }

    /**
     * Loads the localization again through a registered intro activity, or restarts the app when
     * none is registered.
     */
    public void reloadLocalization(Context context) {
        if (localizationListeners.isEmpty()) {
            reload(context);
        } else {
            APMessageBroker.getInstance().fireNotificationsByType(LOCALIZATION_RELOAD_EVENT, null);
        }
    }

    public void registerLocalizationReloadEvent(IAPBrokerListener listener) {
        if (listener != null) {
            localizationListeners.add(listener);
            APMessageBroker.getInstance().addListener(LOCALIZATION_RELOAD_EVENT, listener);
        }
    }

    public void unregisterLocalizationReloadEvent(IAPBrokerListener listener) {
        if (listener != null) {
            localizationListeners.remove(listener);
            APMessageBroker.getInstance().removeListener(LOCALIZATION_RELOAD_EVENT, listener);
        }
    }
}
