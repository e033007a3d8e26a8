package com.calletro.util;

import com.calletro.model.APProgram;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Date parsing for the API's dates and the timing of programs.
 *
 * Accepted date texts: ISO 8601 / RFC 3339 ("2020-05-01T10:00:00Z", "2020-05-01T12:00:00.250+02:00",
 * "2020-05-01T10:00:00+0200", also with a space instead of "T"), and "yyyy/MM/dd HH:mm:ss Z"
 * ("2020/05/01 10:00:00 +0000"). Texts without a zone are read in UTC.
 */
public class DateUtil {

    /**
     * Whether a program has not started yet, is airing, or has ended.
     */
    public enum ProgramState {
        FUTURE, ON_AIR, ENDED
    }

    /**
     * Local date and time for showing entry dates, e.g. "May 1, 2020 10:00 AM" in English.
     */
    public static final DateFormat group_chatDF = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT);

    private static final Pattern ISO_8601 = Pattern.compile(
            "(\\d{4}-\\d{2}-\\d{2})[T ](\\d{2}:\\d{2}(?::\\d{2})?)(?:[.,](\\d+))?\\s*(Z|[+-]\\d{2}(?::?\\d{2})?)?");

    private static final String[] OTHER_PATTERNS = {
            "yyyy/MM/dd HH:mm:ss Z",
            "yyyy/MM/dd HH:mm:ss",
            "yyyy-MM-dd"
    };

    private DateUtil() {
    }

    /**
     * Reads an ISO 8601 date and time.
     *
     * @throws ParseException when the text is not one
     */
    public static Date ISO8601parse(String text) throws ParseException {
        if (text == null) {
            throw new ParseException("null date", 0);
        }
        Matcher matcher = ISO_8601.matcher(text.trim());
        if (!matcher.matches()) {
            throw new ParseException("Not an ISO 8601 date: " + text, 0);
        }
        String time = matcher.group(2);
        if (time.length() == 5) {
            time = time + ":00";
        }
        String fraction = matcher.group(3);
        String millis = fraction == null ? "000" : (fraction + "00").substring(0, 3);
        String zone = matcher.group(4);
        String offset;
        if (zone == null || "Z".equals(zone)) {
            offset = "+0000";
        } else {
            offset = zone.replace(":", "");
            if (offset.length() == 3) {
                offset = offset + "00";
            }
        }
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ", Locale.US);
        format.setLenient(false);
        return format.parse(matcher.group(1) + "T" + time + "." + millis + offset);
    }

    /**
     * Reads any of the accepted date texts (see the class comment).
     *
     * @throws ParseException when the text is none of them
     */
    public static Date parse(String text) throws ParseException {
        if (text == null) {
            throw new ParseException("null date", 0);
        }
        try {
            return ISO8601parse(text);
        } catch (ParseException ignored) {
            // try the other formats
        }
        for (String pattern : OTHER_PATTERNS) {
            SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
            format.setLenient(false);
            format.setTimeZone(TimeZone.getTimeZone("UTC"));
            try {
                return format.parse(text.trim());
            } catch (ParseException ignored) {
                // try the next one
            }
        }
        throw new ParseException("Unknown date format: " + text, 0);
    }

    /**
     * The date of a program or entry date text, or null when it is missing or unreadable.
     */
    public static Date getOrderDate(String text) {
        if (StringUtil.isEmpty(text)) {
            return null;
        }
        try {
            return parse(text);
        } catch (ParseException e) {
            APLogger.warn("DateUtil", e.getMessage());
            return null;
        }
    }

    /**
     * FUTURE before the start, ON_AIR from the start until the end, ENDED from the end on. A
     * program without a readable start counts as ENDED; one without a readable end airs on.
     */
    public static ProgramState getProgramState(APProgram program) {
        return getProgramState(program, new Date());
    }

    private static ProgramState getProgramState(APProgram program, Date time) {
        Date start = program != null ? getOrderDate(program.getStarts_at()) : null;
        if (start == null) {
            return ProgramState.ENDED;
        }
        if (time.before(start)) {
            return ProgramState.FUTURE;
        }
        Date end = getOrderDate(program.getEnds_at());
        return (end == null || time.before(end)) ? ProgramState.ON_AIR : ProgramState.ENDED;
    }

    public static boolean isProgramCurrentlyRunning(APProgram program) {
        return getProgramState(program) == ProgramState.ON_AIR;
    }

    /**
     * A null program counts as over.
     */
    public static boolean isProgramOver(APProgram program) {
        return getProgramState(program) == ProgramState.ENDED;
    }

    /**
     * Whether the program airs at the given time (start included, end excluded).
     */
    public static boolean isProgramsOnRequestedTime(APProgram program, Date requestedTime) {
        return requestedTime != null && getProgramState(program, requestedTime) == ProgramState.ON_AIR;
    }

    /**
     * Milliseconds until the program starts; 0 when it has started or has no readable start.
     */
    public static long getTimeToNextProgram(APProgram program) {
        Date start = program != null ? getOrderDate(program.getStarts_at()) : null;
        return start == null ? 0 : Math.max(0, start.getTime() - System.currentTimeMillis());
    }

    /**
     * Milliseconds until the program ends; 0 when it has ended. A program without a readable end
     * never ends, so this gives Long.MAX_VALUE.
     */
    public static long getTimeToNextProgramEnd(APProgram program) {
        Date end = program != null ? getOrderDate(program.getEnds_at()) : null;
        return end == null ? Long.MAX_VALUE : Math.max(0, end.getTime() - System.currentTimeMillis());
    }
}
