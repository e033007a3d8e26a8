package com.calletro.plugin_manager.screen;

import android.content.Context;

import androidx.fragment.app.Fragment;

import java.io.Serializable;
import java.util.HashMap;

/**
 * A screen supplied by a plugin. Kept in Java without nullness annotations, because the Kotlin
 * implementers declare different nullability for the same parameters.
 */
public interface PluginScreen {

    /**
     * Shows the screen itself; used when generateFragment returns null.
     */
    void present(Context context, HashMap<String, Object> screenMap, Serializable dataSource, boolean isActivity);

    /**
     * @return the screen's fragment, or null when the screen presents itself
     */
    Fragment generateFragment(HashMap<String, Object> screenMap, Serializable dataSource);

    /**
     * The TV variant of generateFragment. The default has no TV fragment.
     */
    default android.app.Fragment generateTVFragment(HashMap<String, Object> screenMap, Serializable dataSource) {
        return null;
    }

    /**
     * 0 opens the screen as a new (pushed) screen, any other value presents it in place. The
     * default pushes.
     */
    default int getPresentationStyle(HashMap<String, Object> screenMap) {
        return 0;
    }
}
