package com.calletro.reactnative;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import com.calletro.app.CustomApplication;
import com.calletro.app.SingleBundleReactNativeHost;
import com.calletro.listeners.results.BooleanListener;
import com.calletro.plugin_manager.reactnative.ReactNativeViewController;
import com.calletro.util.AppContext;
import com.calletro.util.ui.APUIUtils;
import com.facebook.react.ReactApplication;
import com.facebook.react.ReactInstanceEventListener;
import com.facebook.react.ReactInstanceManager;
import com.facebook.react.ReactNativeHost;
import com.facebook.react.ReactRootView;
import com.facebook.react.bridge.ReactContext;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the app's single React instance manager (single-bundle mode), taken from the application's
 * React Native host, and starts its React context.
 */
public class ReactNativeManager {

    private static final String TAG = ReactNativeManager.class.getSimpleName();

    /** Made eagerly: every ReactAwareActivity reads it while it is constructed. */
    public static final ReactNativeManager sharedInstance = new ReactNativeManager();

    private ReactInstanceManager reactInstanceManager;
    /** Told whether the React context could be started. */
    private final List<BooleanListener> startListeners = new ArrayList<>();
    /** Told only once the React context has started. */
    private final List<BooleanListener> readyListeners = new ArrayList<>();

    private final ReactInstanceEventListener contextListener = new ReactInstanceEventListener() {
        @Override
        public void onReactContextInitialized(ReactContext context) {
            notifyListeners(true);
        }
    };

    ReactNativeManager() {
    }

    /** The shared instance manager, or null before one was injected or created. */
    public synchronized ReactInstanceManager getReactInstanceManager() {
        return reactInstanceManager;
    }

    /** True once the shared React context exists, i.e. JS can be called. */
    public synchronized boolean isInitialized() {
        return reactInstanceManager != null && reactInstanceManager.getCurrentReactContext() != null;
    }

    /**
     * Takes the instance manager of the app's host; the listener is told by start whether its
     * React context started.
     */
    public synchronized void injectReactInstanceManager(ReactInstanceManager manager, BooleanListener listener) {
        if (reactInstanceManager != null && reactInstanceManager != manager) {
            reactInstanceManager.removeReactInstanceEventListener(contextListener);
        }
        reactInstanceManager = manager;
        if (manager != null) {
            manager.addReactInstanceEventListener(contextListener);
        }
        if (listener != null) {
            startListeners.add(listener);
        }
    }

    /**
     * Starts creating the React context in the background (once). The listeners hear true when it
     * is up, or false at once when there is no instance manager or the engine cannot start.
     */
    public void start(Application application) {
        try {
            ReactInstanceManager manager;
            synchronized (this) {
                if (reactInstanceManager == null && application != null) {
                    ReactNativeHost host = hostOf(application);
                    if (host != null) {
                        injectReactInstanceManager(host.getReactInstanceManager(), null);
                    }
                }
                manager = reactInstanceManager;
            }
            if (manager == null) {
                Log.e(TAG, "no React instance manager to start");
                notifyListeners(false);
            } else if (manager.getCurrentReactContext() != null) {
                notifyListeners(true);
            } else if (!manager.hasStartedCreatingInitialContext()) {
                manager.createReactContextInBackground();
            }
        } catch (RuntimeException | LinkageError e) {
            // e.g. the JS engine's native libraries cannot be loaded on this host
            Log.e(TAG, "the React context cannot be created", e);
            notifyListeners(false);
        }
    }

    /**
     * Makes and starts the shared React instance on demand (an activity shown before the intro set
     * it up). The listener is called only when React is up: its callers recreate their activity,
     * which would repeat for ever if React cannot start on this device.
     */
    public void createReactNative(BooleanListener listener) {
        if (isInitialized()) {
            if (listener != null) {
                listener.onResult(true);
            }
            return;
        }
        synchronized (this) {
            if (listener != null) {
                readyListeners.add(listener);
            }
        }
        start(application());
    }

    /**
     * Wraps a root view started on the given instance manager for its host; the controller
     * forwards logout broadcasts to JS and unmounts the view when destroyed.
     */
    public ReactNativeViewController createViewController(ReactInstanceManager manager, ReactRootView rootView) {
        return new ReactRootViewController(manager, rootView);
    }

    private void notifyListeners(boolean started) {
        List<BooleanListener> toTell = new ArrayList<>();
        synchronized (this) {
            toTell.addAll(startListeners);
            startListeners.clear();
            if (started) {
                toTell.addAll(readyListeners);
            }
            // not told of a failure, but not kept either
            readyListeners.clear();
        }
        for (BooleanListener listener : toTell) {
            listener.onResult(started);
        }
    }

    /**
     * The application's React Native host; in single-bundle mode one is made and kept on the
     * application when it has none yet.
     */
    private static ReactNativeHost hostOf(Application application) {
        ReactNativeHost host = application instanceof ReactApplication
                ? ((ReactApplication) application).getReactNativeHost() : null;
        if (host == null && application instanceof CustomApplication && APUIUtils.isSingleBundleReactNative()) {
            host = new SingleBundleReactNativeHost(application);
            ((CustomApplication) application).reactNativeHost = host;
        }
        return host;
    }

    private static Application application() {
        Context context = AppContext.get();
        if (context == null) {
            context = CustomApplication.getAppContext();
        }
        if (context != null && !(context instanceof Application)) {
            context = context.getApplicationContext();
        }
        return context instanceof Application ? (Application) context : null;
    }
}
