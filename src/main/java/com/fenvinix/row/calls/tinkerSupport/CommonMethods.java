package com.fenvinix.row.calls.tinkerSupport;

import java.text.DecimalFormat;
import java.util.Calendar;

/**
 * Small date and number helpers used for the recent-calls labels.
 */
public class CommonMethods {

    private static final long DAY_MILLIS = 24L * 60 * 60 * 1000;

    /**
     * Whole calendar days from the given day to today: 0 for today, 1 for yesterday, negative for
     * a day after today. Both days are taken at local midnight, rounded so a daylight-saving
     * change doesn't lose a day.
     */
    public static int DateDiffValue(Calendar day) {
        Calendar then = startOfDay((Calendar) day.clone());
        Calendar today = startOfDay(Calendar.getInstance(day.getTimeZone()));
        return (int) Math.round((today.getTimeInMillis() - then.getTimeInMillis()) / (double) DAY_MILLIS);
    }

    private static Calendar startOfDay(Calendar calendar) {
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar;
    }

    /** Formats value with a DecimalFormat pattern, e.g. ("00", 5) gives "05". */
    public static String customFormat(String pattern, double value) {
        return new DecimalFormat(pattern).format(value);
    }
}
