package com.calletro.genericapp.utils;

import com.calletro.model.APProgram;
import com.calletro.util.DateUtil;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Day arithmetic for the EPG pages (local time zone).
 */
public class APProgramDateUtils {

    private APProgramDateUtils() {
    }

    /**
     * True when the date falls on today's calendar day; false for null.
     */
    public static boolean isToday(Date date) {
        return isSameDay(date, new Date());
    }

    public static boolean isSameDay(Date first, Date second) {
        if (first == null || second == null) {
            return false;
        }
        Calendar a = Calendar.getInstance();
        a.setTime(first);
        Calendar b = Calendar.getInstance();
        b.setTime(second);
        return a.get(Calendar.YEAR) == b.get(Calendar.YEAR)
                && a.get(Calendar.DAY_OF_YEAR) == b.get(Calendar.DAY_OF_YEAR);
    }

    /**
     * Midnight (local) of the day that is dayOffset days from today: 0 is today, 1 tomorrow.
     */
    public static Date getDayStart(int dayOffset) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        calendar.add(Calendar.DAY_OF_YEAR, dayOffset);
        return calendar.getTime();
    }

    /**
     * A day tab's title: "Today", "Tomorrow", then the short weekday and date, e.g. "Fri 12/05".
     */
    public static String getDayTitle(Date day) {
        if (isToday(day)) {
            return "Today";
        }
        if (isSameDay(day, getDayStart(1))) {
            return "Tomorrow";
        }
        return new SimpleDateFormat("EEE dd/MM", Locale.getDefault()).format(day);
    }

    /**
     * Share of the program already aired, 0 to 100; 0 before it starts or without readable times.
     */
    public static int getProgress(APProgram program) {
        Date start = DateUtil.getOrderDate(program.getStarts_at());
        Date end = DateUtil.getOrderDate(program.getEnds_at());
        if (start == null || end == null || !end.after(start)) {
            return 0;
        }
        long now = System.currentTimeMillis();
        if (now <= start.getTime()) {
            return 0;
        }
        if (now >= end.getTime()) {
            return 100;
        }
        return (int) ((now - start.getTime()) * 100 / (end.getTime() - start.getTime()));
    }
}
