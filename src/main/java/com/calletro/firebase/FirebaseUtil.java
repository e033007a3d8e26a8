/*
 * Fetches Firebase Remote Config once and shares it with every caller, then turns the keys under a
 * given prefix into a map from config value to the number in the key. getFirebaseProperties wraps
 * the caller's listener in a callback and hands it to fetchRemoteConfig, which queues callbacks in
 * the static pendingCallbacks list. The first queued caller starts the fetch, and notifySuccess or
 * notifyFailure drains and clears the whole queue. After a successful fetch the config is cached
 * and later calls are answered at once. An exception while starting a fetch disables remote
 * config, so every later call fails immediately.
 */
package com.calletro.firebase;

import android.util.Log;

import com.calletro.util.APLogger;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;

public class FirebaseUtil {
    public static String TAG = FirebaseUtil.class.getSimpleName();
    /**
     * Callbacks waiting on the current fetch; fetchRemoteConfig starts a new fetch only when this
     * list is empty.
     */
    private static ArrayList<RemoteConfigCallback> pendingCallbacks = new ArrayList<>();
    private static boolean remoteConfigEnabled = true;
    private static FirebaseRemoteConfig remoteConfig = null;

    private interface RemoteConfigCallback {
        void onSuccess(FirebaseRemoteConfig remoteConfig);
        void onFailure();
    }

    public interface FirebasePropertiesListener {
        void onFirebasePropertiesLoadingSuccess(HashMap<String, Integer> dimensions);
        void onFirebasePropertiesLoadingFailure();
    }

    static void onFetchFailed() {
        notifyFailure();
    }

    public static void getFirebaseProperties(final String prefix, final FirebasePropertiesListener listener) {
        fetchRemoteConfig(new RemoteConfigCallback() {
            @Override
            public void onSuccess(FirebaseRemoteConfig remoteConfig) {
                HashMap<String, Integer> dimensions = parseDimensions(prefix, remoteConfig);
                listener.onFirebasePropertiesLoadingSuccess(dimensions);
            }

            @Override
            public void onFailure() {
                listener.onFirebasePropertiesLoadingFailure();
            }
        });
    }

    private static void fetchRemoteConfig(final RemoteConfigCallback completionCallback) {
        if (remoteConfigEnabled) {
            // With a cached config the callback is queued and the queue is drained at once, so
            // this caller is answered synchronously.
            if (remoteConfig != null) {
                pendingCallbacks.add(completionCallback);
                notifySuccess(remoteConfig);
            } else {
                try {
                    // only the first waiting caller starts a fetch; later ones are notified with it
                    boolean shouldFetch = pendingCallbacks.isEmpty();
                    pendingCallbacks.add(completionCallback);
                    if (shouldFetch) {
                        final FirebaseRemoteConfig config = FirebaseRemoteConfig.getInstance();
                        FirebaseRemoteConfigSettings settings = new FirebaseRemoteConfigSettings.Builder().build();
                        config.setConfigSettings(settings);
                        // A cache expiration of zero seconds asks for fresh values instead of
                        // values the SDK has cached.
                        config.fetch(0L)
                                .addOnCompleteListener(new OnCompleteListener<Void>() {
                                    @Override
                                    public void onComplete(Task<Void> task) {
                                        if (task.isSuccessful()) {
                                            config.activateFetched();
                                            // Later calls reuse the cached config without fetching
                                            // again; a failed fetch caches nothing, so the next
                                            // call starts a new fetch.
                                            remoteConfig = config;
                                            notifySuccess(remoteConfig);
                                        } else {
                                            onFetchFailed();
                                        }
                                    }
                                });
                    }
                } catch (Exception e) {
                    Log.e(TAG, e.getLocalizedMessage());
                    // Setting this flag routes every later call to the else branch, which fails at
                    // once without trying to fetch.
                    remoteConfigEnabled = false;
                    notifyFailure();
                }
            }
        } else {
            pendingCallbacks.add(completionCallback);
            notifyFailure();
        }
    }

    private static HashMap<String, Integer> parseDimensions(String prefix, FirebaseRemoteConfig remoteConfig) {

        HashMap<String, Integer> dimensions = new HashMap<>();

        Set<String> remoteConfigKeys = remoteConfig.getKeysByPrefix(prefix);
        for (String imageKey : remoteConfigKeys) {
            try {
                // The key minus the prefix must be an integer. With prefix "img_", a key "img_720"
                // holding "large" adds "large" mapped to 720, while "img_big" is logged and
                // skipped. The config value is the map key, so two keys with the same value keep
                // only one width.
                int screenWidth = Integer.parseInt(imageKey.replace(prefix , ""));
                dimensions.put(remoteConfig.getString(imageKey), screenWidth);
            } catch (NumberFormatException e) {
                APLogger.error(TAG ,"failed to parse dimension from key "+imageKey);
            }
        }

        return dimensions;
    }

    private static void notifySuccess(FirebaseRemoteConfig remoteConfig) {
        for (RemoteConfigCallback callback: pendingCallbacks) {
            callback.onSuccess(remoteConfig);
        }
        // Clearing after the loop empties the queue, so the next call starts a fresh fetch if
        // nothing is cached.
        pendingCallbacks.clear();
    }

    private static void notifyFailure() {
        for (RemoteConfigCallback callback: pendingCallbacks) {
            callback.onFailure();
        }
        pendingCallbacks.clear();
    }
}
