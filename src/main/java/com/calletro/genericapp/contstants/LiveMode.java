package com.calletro.genericapp.contstants;

import java.util.Locale;

/**
 * How much live content the live drawer shows: every program of a channel, only the current one,
 * or none. Stored as "full", "partial" or "none".
 */
public enum LiveMode {
    FULL,
    PARTIAL,
    NONE;

    /**
     * The mode of a stored value; null or an unknown value gives the fallback.
     */
    public static LiveMode fromValue(String value, LiveMode fallback) {
        if (value != null) {
            for (LiveMode mode : values()) {
                if (mode.name().equals(value.trim().toUpperCase(Locale.ENGLISH))) {
                    return mode;
                }
            }
        }
        return fallback;
    }
}
