package com.calletro.genericapp.utils;

import com.calletro.genericapp.configuration.GenericAppConfigurationUtil;
import com.calletro.util.PreferenceUtil;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Date texts shown by the generic screens, following the customization settings: the full date
 * format (GenericAppConfigurationUtil.getFullDateFormat) and the 12/24-hour clock (preference
 * "12hrFormat").
 */
public class GenericDateUtil {

    private GenericDateUtil() {
    }

    public static boolean is12HourFormat() {
        return PreferenceUtil.getInstance().getBooleanPref("12hrFormat", false);
    }

    /**
     * The time of day of a program start or end, e.g. "20:15" or "8:15 PM"; "" for null.
     */
    public static String parseProgramTime(Date date) {
        if (date == null) {
            return "";
        }
        return new SimpleDateFormat(getTimePattern(), Locale.getDefault()).format(date);
    }

    /**
     * Date and time of an article, e.g. "12/05/2024 20:15".
     */
    public static DateFormat getAtomArticleDateFormat() {
        return new SimpleDateFormat(GenericAppConfigurationUtil.getFullDateFormat() + " " + getTimePattern(),
                Locale.getDefault());
    }

    private static String getTimePattern() {
        return is12HourFormat() ? "h:mm a" : "HH:mm";
    }
}
