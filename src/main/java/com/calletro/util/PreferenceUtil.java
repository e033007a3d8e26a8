package com.calletro.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * Typed access to a SharedPreferences file of the application context: the default one, or a
 * named one. The file is looked up on every call, so an instance stays valid when the
 * application context changes.
 */
public class PreferenceUtil {

    private final String name;

    private PreferenceUtil(String name) {
        this.name = name;
    }

    /**
     * The default SharedPreferences of the application.
     */
    public static PreferenceUtil getInstance() {
        return new PreferenceUtil(null);
    }

    /**
     * The SharedPreferences file with the given name.
     */
    public static PreferenceUtil getInstance(String name) {
        return new PreferenceUtil(name);
    }

    private SharedPreferences preferences() {
        Context context = AppContext.get();
        if (context == null) {
            throw new IllegalStateException("AppContext is not set");
        }
        return name == null
                ? PreferenceManager.getDefaultSharedPreferences(context)
                : context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public String getStringPref(String key, String defaultValue) {
        return preferences().getString(key, defaultValue);
    }

    /**
     * A null value removes the key.
     */
    public void setStringPref(String key, String value) {
        if (value == null) {
            removePref(key);
        } else {
            preferences().edit().putString(key, value).apply();
        }
    }

    public boolean getBooleanPref(String key, boolean defaultValue) {
        return preferences().getBoolean(key, defaultValue);
    }

    public void setBooleanPref(String key, boolean value) {
        preferences().edit().putBoolean(key, value).apply();
    }

    public int getIntPref(String key, int defaultValue) {
        return preferences().getInt(key, defaultValue);
    }

    public void setIntPref(String key, int value) {
        preferences().edit().putInt(key, value).apply();
    }

    public long getLongPref(String key, long defaultValue) {
        return preferences().getLong(key, defaultValue);
    }

    public void setLongPref(String key, long value) {
        preferences().edit().putLong(key, value).apply();
    }

    public void removePref(String key) {
        preferences().edit().remove(key).apply();
    }

    /**
     * Same as {@link #removePref(String)}.
     */
    public void deleteValue(String key) {
        removePref(key);
    }
}
