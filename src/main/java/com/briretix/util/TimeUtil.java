/*
 * Turns epoch-millisecond times into display text. format applies a pattern with the default
 * locale and time zone. getWeek2 takes the weekday name in the context's locale. getRelativeTime
 * measures the gap to the current clock and picks a string resource; a week or more back, it falls
 * back to a year-month-day date.
 */
package com.briretix.util;

import android.content.Context;

import com.briretix.student.lib.R;

import java.text.DateFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class TimeUtil {

    public static final String formatStringYMD = "yyyy-MM-dd";
    public static final String formatStringYMDd = "yyyy.MM.dd";
    public static final String formatStringMD_point = "MM.dd";

    /**
     * Durations in milliseconds for the relative-time steps below.
     */
    private static final long MINUTE = 60 * 1000L;
    private static final long HOUR = 60 * MINUTE;
    private static final long DAY = 24 * HOUR;

    public static String format(long time, String pattern) {
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(time));
    }

    /**
     * The weekday name of time in the context's language, after prefix.
     */
    public static String getWeek2(Context context, long time, String prefix) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);
        Locale locale = context.getResources().getConfiguration().locale;
        // DAY_OF_WEEK runs from 1 (Sunday) to 7, which matches getWeekdays(), whose index 0 is
        // empty.
        return prefix + DateFormatSymbols.getInstance(locale).getWeekdays()[calendar.get(Calendar.DAY_OF_WEEK)];
    }

    /**
     * time (ms) against now: just now, minutes, hours or days ago; from a week back, the date.
     */
    public static String getRelativeTime(Context context, long time) {
        // A time in the future gives a negative diff and so reads as just now.
        long diff = System.currentTimeMillis() - time;
        if (diff < MINUTE) {
            return context.getString(R.string.time_just_now);
        } else if (diff < HOUR) {
            // Counts round down. A diff of 90 minutes passes HOUR and gives 1 hour ago; 119
            // seconds gives 1 minute.
            return context.getString(R.string.time_minutes_ago, (int) (diff / MINUTE));
        } else if (diff < DAY) {
            return context.getString(R.string.time_hours_ago, (int) (diff / HOUR));
        } else if (diff < 7 * DAY) {
            return context.getString(R.string.time_days_ago, (int) (diff / DAY));
        }
        // From exactly 7 days back on, the plain date is shown instead of a count.
        return format(time, formatStringYMD);
    }
}
