package com.calletro.util;

import android.content.Context;

/**
 * Holds the application context for code that has no context of its own. The application sets it
 * first thing in onCreate.
 */
public class AppContext {

    private static Context context;

    private AppContext() {
    }

    /**
     * Keeps the application context of the given context, or the context itself when it has none
     * yet.
     */
    public static void set(Context newContext) {
        if (newContext == null) {
            context = null;
            return;
        }
        Context applicationContext = newContext.getApplicationContext();
        context = applicationContext != null ? applicationContext : newContext;
    }

    /**
     * Null until {@link #set(Context)} has run.
     */
    public static Context get() {
        return context;
    }
}
