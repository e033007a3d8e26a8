package com.calletro.util;

import java.util.Locale;

/**
 * Locale helpers used when the app language is chosen per broadcaster.
 */
public class BroadcastersUtil {

    private BroadcastersUtil() {
    }

    /**
     * Reads "en", "en_US" or "en-US". Null or empty text gives null.
     */
    public static Locale getLocaleFromString(String localeString) {
        if (StringUtil.isEmpty(localeString)) {
            return null;
        }
        String[] parts = localeString.trim().split("[_-]");
        if (parts.length >= 3) {
            return new Locale(parts[0], parts[1], parts[2]);
        } else if (parts.length == 2) {
            return new Locale(parts[0], parts[1]);
        }
        return new Locale(parts[0]);
    }

    /**
     * True when both are set and have the same language and country (case-insensitive).
     */
    public static boolean localLangAndCountyAreEqual(Locale first, Locale second) {
        if (first == null || second == null) {
            return false;
        }
        return first.getLanguage().equalsIgnoreCase(second.getLanguage())
                && first.getCountry().equalsIgnoreCase(second.getCountry());
    }
}
