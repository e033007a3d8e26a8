/*
 * Stand-in for Firebase Remote Config's com.google.firebase.remoteconfig.FirebaseRemoteConfig
 * (com.google.firebase:firebase-config is not served here; its old fetch/activateFetched API).
 * There is no Firebase server: the "server" values are the ones set in code with
 * setRemoteValues (stand-in only). fetch() takes them (unless fetched within the cache expiration),
 * activateFetched() makes them the active values, and the getters read the active values, then
 * the defaults set with setDefaults.
 */
package com.google.firebase.remoteconfig;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

public class FirebaseRemoteConfig {

    private static FirebaseRemoteConfig instance;

    private final Map<String, String> remoteValues = new HashMap<>();
    private final Map<String, String> defaults = new HashMap<>();
    private Map<String, String> activeValues = new HashMap<>();
    private Map<String, String> fetchedValues;
    private long lastFetchMillis = -1;
    private FirebaseRemoteConfigSettings settings = new FirebaseRemoteConfigSettings.Builder().build();

    public static synchronized FirebaseRemoteConfig getInstance() {
        if (instance == null) {
            instance = new FirebaseRemoteConfig();
        }
        return instance;
    }

    public synchronized void setConfigSettings(FirebaseRemoteConfigSettings settings) {
        this.settings = settings;
    }

    public synchronized FirebaseRemoteConfigSettings getConfigSettings() {
        return settings;
    }

    /**
     * The in-app default values; a value's toString is kept.
     */
    public synchronized void setDefaults(Map<String, Object> defaults) {
        this.defaults.clear();
        if (defaults != null) {
            for (Map.Entry<String, Object> entry : defaults.entrySet()) {
                if (entry.getValue() != null) {
                    this.defaults.put(entry.getKey(), entry.getValue().toString());
                }
            }
        }
    }

    /**
     * Stand-in only: the values the "server" gives to the next fetch.
     */
    public synchronized void setRemoteValues(Map<String, String> values) {
        remoteValues.clear();
        if (values != null) {
            remoteValues.putAll(values);
        }
        lastFetchMillis = -1;
    }

    /**
     * Takes the server values unless they were fetched less than cacheExpirationSeconds ago. The
     * task is already complete.
     */
    public synchronized Task<Void> fetch(long cacheExpirationSeconds) {
        long now = System.currentTimeMillis();
        if (lastFetchMillis < 0 || now - lastFetchMillis >= cacheExpirationSeconds * 1000L) {
            fetchedValues = new HashMap<>(remoteValues);
            lastFetchMillis = now;
        }
        return Tasks.forResult(null);
    }

    public Task<Void> fetch() {
        return fetch(12 * 60 * 60);
    }

    /**
     * Makes the last fetched values active; false when nothing new was fetched.
     */
    public synchronized boolean activateFetched() {
        if (fetchedValues == null) {
            return false;
        }
        activeValues = fetchedValues;
        fetchedValues = null;
        return true;
    }

    /**
     * The active value, else the default, else "".
     */
    public synchronized String getString(String key) {
        String value = activeValues.get(key);
        if (value == null) {
            value = defaults.get(key);
        }
        return value != null ? value : "";
    }

    /**
     * The keys of the active values and the defaults that start with the prefix (all for null),
     * sorted.
     */
    public synchronized Set<String> getKeysByPrefix(String prefix) {
        Set<String> keys = new TreeSet<>();
        addKeys(keys, activeValues, prefix);
        addKeys(keys, defaults, prefix);
        return keys;
    }

    private static void addKeys(Set<String> keys, Map<String, String> values, String prefix) {
        for (String key : values.keySet()) {
            if (prefix == null || key.startsWith(prefix)) {
                keys.add(key);
            }
        }
    }
}
