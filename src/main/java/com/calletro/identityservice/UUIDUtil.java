package com.calletro.identityservice;

import android.content.Context;
import android.content.SharedPreferences;

import com.calletro.util.AppContext;

import java.util.UUID;

/**
 * The app installation's random UUID, kept in its own shared preferences file until it is
 * generated again with setUUID.
 */
public class UUIDUtil {
    private static final String PREFERENCES_NAME = "calletro_identity";
    private static final String UUID_KEY = "uuid";

    private UUIDUtil() {
    }

    /**
     * The stored UUID, or null when none has been generated.
     */
    public static String getUUID() {
        return getUUID(AppContext.get());
    }

    public static String getUUID(Context context) {
        return preferences(context).getString(UUID_KEY, null);
    }

    public static boolean hasUUID(Context context) {
        return getUUID(context) != null;
    }

    /**
     * Generates a new random UUID, stores it in place of the old one and returns it.
     */
    public static synchronized String setUUID() {
        String uuid = UUID.randomUUID().toString();
        preferences(AppContext.get()).edit().putString(UUID_KEY, uuid).commit();
        return uuid;
    }

    private static SharedPreferences preferences(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }
}
