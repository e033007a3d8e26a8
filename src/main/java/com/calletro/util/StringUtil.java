package com.calletro.util;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * String helpers and the lookup of localized texts.
 */
public class StringUtil {

    private StringUtil() {
    }

    public static boolean isEmpty(CharSequence text) {
        return text == null || text.length() == 0;
    }

    public static boolean isNotEmpty(CharSequence text) {
        return !isEmpty(text);
    }

    /**
     * False when either is null, so two missing values never count as equal.
     */
    public static boolean equals(String first, String second) {
        return first != null && first.equals(second);
    }

    /**
     * True only for "true", in any case; null and anything else give false.
     */
    public static boolean booleanValue(String value) {
        return Boolean.parseBoolean(value != null ? value.trim() : null);
    }

    public static boolean containsIgnoreCase(String text, String part) {
        if (text == null || part == null) {
            return false;
        }
        return text.toLowerCase(Locale.ROOT).contains(part.toLowerCase(Locale.ROOT));
    }

    /**
     * Replaces every occurrence of target, matched without regard to case, by the literal
     * replacement. A null text or target returns the text unchanged.
     */
    public static String replaceIgnoreCase(String text, String target, String replacement) {
        if (text == null || isEmpty(target)) {
            return text;
        }
        Matcher matcher = Pattern.compile(Pattern.quote(target), Pattern.CASE_INSENSITIVE).matcher(text);
        return matcher.replaceAll(Matcher.quoteReplacement(replacement != null ? replacement : ""));
    }

    /**
     * The localized text of a key: the localization strings loaded for the app first, then a
     * string resource of that name. An empty string when neither has it.
     */
    public static String getTextFromKey(String key) {
        String text = findText(key);
        return text != null ? text : "";
    }

    /**
     * Like {@link #getTextFromKey(String)}, but gives the key itself when no text is found, so
     * something readable is always shown.
     */
    public static String getTextFromKeyWithFallback(String key) {
        String text = findText(key);
        return text != null ? text : key;
    }

    private static String findText(String key) {
        if (isEmpty(key)) {
            return null;
        }
        String localized = AppData.getLocalizationString(key);
        if (isNotEmpty(localized)) {
            return localized;
        }
        Context context = AppContext.get();
        int resourceId = OSUtil.getStringResourceIdentifier(key);
        if (context != null && resourceId != 0) {
            return context.getString(resourceId);
        }
        return null;
    }

    /**
     * Sets the typeface on every TextView inside the group, at any depth.
     */
    public static void recursiveSetTextviewsTypeface(ViewGroup group, Typeface typeface) {
        if (group == null) {
            return;
        }
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof TextView) {
                ((TextView) child).setTypeface(typeface);
            } else if (child instanceof ViewGroup) {
                recursiveSetTextviewsTypeface((ViewGroup) child, typeface);
            }
        }
    }

    /**
     * Milliseconds as "HH:MM:SS", or as "MM:SS" when withHours is false and the duration is under
     * an hour. Negative durations count as 0.
     */
    public static String parseDuration(long durationMs, boolean withHours) {
        long totalSeconds = Math.max(0, durationMs) / 1000;
        long hours = totalSeconds / 3600;
        long minutes = (totalSeconds % 3600) / 60;
        long seconds = totalSeconds % 60;
        if (withHours || hours > 0) {
            return String.format(Locale.US, "%02d:%02d:%02d", hours, minutes, seconds);
        }
        return String.format(Locale.US, "%02d:%02d", minutes, seconds);
    }

    /**
     * Formats a program date (as read by {@link DateUtil#getOrderDate(String)}) in local time:
     * the day as "yyyy-MM-dd" when withDate, the time as "HH:mm" when withTime, both joined by a
     * space. An unreadable date gives an empty string.
     */
    public static String parseOrderDate(String dateText, boolean withTime, boolean withDate) {
        Date date = DateUtil.getOrderDate(dateText);
        if (date == null || !(withTime || withDate)) {
            return "";
        }
        String pattern = withDate && withTime ? "yyyy-MM-dd HH:mm" : withDate ? "yyyy-MM-dd" : "HH:mm";
        return new SimpleDateFormat(pattern, Locale.US).format(date);
    }
}
