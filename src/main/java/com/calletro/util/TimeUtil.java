package com.calletro.util;

import java.util.Locale;

/**
 * Duration formatting for analytics.
 */
public class TimeUtil {

    private TimeUtil() {
    }

    /**
     * Milliseconds as "HH:MM:SS", e.g. 3725000 gives "01:02:05". Negative durations count as 0.
     */
    public static String convertDurationToReadableString(long durationMs) {
        long totalSeconds = Math.max(0, durationMs) / 1000;
        long hours = totalSeconds / 3600;
        long minutes = (totalSeconds % 3600) / 60;
        long seconds = totalSeconds % 60;
        return String.format(Locale.US, "%02d:%02d:%02d", hours, minutes, seconds);
    }
}
