package com.telteto.android.utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Date strings for popups, the push box and file names, and the push box purge cutoff.
 */
public class DateFormatUtil {

    public static final String DATE_FORMAT_ORIGINAL = "yyyy.MM.dd";

    /**
     * Today's date as shown in the marketing-push consent popups, e.g. "2021.03.05".
     */
    public static String getCurrentDateFormatOriginal() {
        return getCurrentDateTimeFormat(DATE_FORMAT_ORIGINAL);
    }

    /**
     * The current time in the given SimpleDateFormat pattern, e.g. "MMdd" or "HHmmss".
     */
    public static String getCurrentDateTimeFormat(String pattern) {
        return format(pattern, Calendar.getInstance());
    }

    /**
     * A stored push time (epoch milliseconds) as a push box date.
     */
    public static String getStringToFormatSpecifiedDate(long timeMillis) {
        // Formatted in the device's default time zone, so the same stored time can show a
        // different day elsewhere.
        return new SimpleDateFormat(DATE_FORMAT_ORIGINAL, Locale.getDefault()).format(new Date(timeMillis));
    }

    public static String format(String pattern, Calendar calendar) {
        // A new SimpleDateFormat on each call, since one instance is not thread-safe to share.
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(calendar.getTime());
    }

    /**
     * The moment the given number of weeks before now, in epoch milliseconds like the push box's
     * date column.
     */
    public static long getTodayAgoWeeks(int weeks) {
        Calendar calendar = Calendar.getInstance();
        // Moves back in whole 7-day steps across year ends at the same clock time: weeks = 13
        // gives now minus 91 days; a negative count moves forward.
        calendar.add(Calendar.WEEK_OF_YEAR, -weeks);
        return calendar.getTimeInMillis();
    }
}
