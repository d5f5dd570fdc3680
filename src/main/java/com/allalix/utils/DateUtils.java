/*
 * Formats epoch milliseconds in the device's default time zone into day, month, week day and date
 * strings.
 */
package com.allalix.utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Dates as the home screen shows them.
 */
public class DateUtils {
    private static final String[] WEEK_DAYS = {"周日", "周一", "周二", "周三", "周四", "周五", "周六"};

    private static Calendar calendar(long millis) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(millis);
        return c;
    }

    /** The day of the month, two digits ("05"). */
    public static String getDayOfMonth(long millis) {
        return String.format(Locale.CHINA, "%02d", calendar(millis).get(Calendar.DAY_OF_MONTH));
    }

    /** The month, 1 to 12. */
    public static String getMonth(long millis) {
        // Calendar.MONTH counts from 0, so March gives 2 and this returns "3".
        return String.valueOf(calendar(millis).get(Calendar.MONTH) + 1);
    }

    public static String getWeekDay(long millis) {
        // DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so subtracting 1 indexes WEEK_DAYS
        // from Sunday.
        return WEEK_DAYS[calendar(millis).get(Calendar.DAY_OF_WEEK) - 1];
    }

    /** yyyy-MM-dd. */
    public static String formatDate(long millis) {
        // A format built per call is never shared between threads, which SimpleDateFormat doesn't
        // support.
        return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date(millis));
    }
}
