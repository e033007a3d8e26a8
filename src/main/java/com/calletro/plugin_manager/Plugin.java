package com.calletro.plugin_manager;

import android.util.Log;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * One entry of the plugin configuration (Gson model). Example:
 * {"identifier": "default_player", "name": "Default player", "type": "player",
 * "class_name": "com.calletro.player.defaultplayer.DefaultPlayerWrapper", "screen": false,
 * "react_native": false, "react_bundle_url": null, "react_packages": [],
 * "configuration": {"inline_auto_play": "true"}}
 */
public class Plugin implements Serializable {

    private static final String TAG = Plugin.class.getSimpleName();

    /**
     * The kinds of plugin. In the configuration and in plugin URLs ("type=login") the lower-case
     * name is used.
     */
    public enum Type {
        PLAYER,
        GENERAL,
        LOGIN,
        ADVERTISEMENT,
        ANALYTICS,
        ARTICLE,
        AUDIO,
        PHOTO_GALLERY,
        PUSH,
        DATA_SOURCE_PROVIDER;

        /**
         * Matches the name ignoring case, e.g. "login" or "photo_gallery". Null or an unknown name
         * gives null.
         */
        public static Type fromStr(String name) {
            if (name == null) {
                return null;
            }
            String upperName = name.trim().toUpperCase(Locale.ENGLISH);
            for (Type type : values()) {
                if (type.name().equals(upperName)) {
                    return type;
                }
            }
            return null;
        }
    }

    public String identifier;

    public String name;

    public Type type;

    @SerializedName(value = "class_name", alternate = {"className"})
    public String className;

    /**
     * Every value is a string; a nested JSON value is kept as its JSON text.
     */
    public Map<String, String> configuration = new HashMap<>();

    /**
     * True when the plugin supplies a screen; screens name the plugin's identifier as their type.
     */
    public boolean screen;

    @SerializedName(value = "react_native", alternate = {"isRNPlugin"})
    public boolean isRNPlugin;

    @SerializedName(value = "react_bundle_url", alternate = {"reactBundleUrl"})
    public String reactBundleUrl;

    /**
     * Class names of the React packages the plugin needs.
     */
    @SerializedName(value = "react_packages", alternate = {"reactPackages"})
    public List<String> reactPackages = new ArrayList<>();

    /**
     * Creates a new instance of className through its no-argument constructor, or returns the
     * INSTANCE of a Kotlin object. Returns null when there is no class name or it cannot be
     * created.
     */
    public Object createNewInstance() {
        if (className == null || className.trim().isEmpty()) {
            return null;
        }
        try {
            Class<?> pluginClass = Class.forName(className.trim());
            try {
                return pluginClass.getDeclaredConstructor().newInstance();
            } catch (NoSuchMethodException | IllegalAccessException noPublicConstructor) {
                Field singleton = pluginClass.getField("INSTANCE");
                return singleton.get(null);
            }
        } catch (Throwable e) {
            Log.e(TAG, "cannot create plugin " + identifier + " from " + className, e);
            return null;
        }
    }

    @Override
    public String toString() {
        return "Plugin{" + identifier + ", " + type + ", " + className + "}";
    }
}
