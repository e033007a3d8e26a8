package com.calletro.plugin_manager.playersmanager.internal;

import java.util.Locale;

/**
 * The kind of content a playable holds; PlayersManager picks a player plugin by it.
 */
public enum PlayableType {
    Default,
    Youtube,
    Video_360,
    Audio;

    /**
     * Matches the name ignoring case, e.g. "youtube" gives Youtube. Null or an unknown name gives
     * Default.
     */
    public static PlayableType getValue(String name) {
        if (name != null) {
            String lowerName = name.trim().toLowerCase(Locale.ENGLISH);
            for (PlayableType type : values()) {
                if (type.name().toLowerCase(Locale.ENGLISH).equals(lowerName)) {
                    return type;
                }
            }
        }
        return Default;
    }
}
