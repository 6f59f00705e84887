/*
 * Date helpers for year, month and day pickers and for checking yyyyMMdd strings. The picker
 * arrays hold a label at index 0, followed by two-digit day or month strings, or by years counting
 * back from now. getCurrentYear reads the device clock through getCurentDate. getYears and
 * isValidYear use it as their bound, and isValidDate builds on isValidYear.
 */
package com.telteto.android.utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class ValidDateCheck {
    public static String[] getDays(String yearAndMonth) {
        // Returns null unless the trimmed input has 6 characters. After that the text must be
        // digits, and a month outside 1 to 12 throws on the days lookup.
        if ((yearAndMonth == null) || (yearAndMonth.trim().length() != 6))
            return null;
        int y = Integer.parseInt(yearAndMonth.substring(0, 4));
        int m = Integer.parseInt(yearAndMonth.substring(4, 6));

        int[] days = {31, 28, 31, 30, 31, 30, 31, 31, 30, 31, 30, 31};
        int day = days[(m - 1)];
        // Leap years are divisible by 4 but not by 100, or divisible by 400, so 2000 has a 29-day
        // February and 1900 does not.
        if ((m == 2) &&
                (((y % 4 == 0) && (!(y % 100 == 0))) || (y % 400 == 0))) {
            day = 29;
        }

        // Index 0 holds the label, so a 29-day month needs 30 slots: "202402" gives the label
        // followed by "01" to "29".
        String[] str = new String[day + 1];
        str[0] = "일";
        for (int i = 1; i <= day; ++i) {
            str[i] = ((i < 10) ? "0" + String.valueOf(i) : String.valueOf(i));
        }

        return str;
    }

    public static String getCurDateStr() {
        Date curDate = getCurentDate();
        // Formats in the default time zone; getCurDateStrFull does the same with a 24-hour HHmm
        // suffix.
        SimpleDateFormat simpleDate = new SimpleDateFormat("yyyyMMdd");

        return simpleDate.format(curDate);
    }

    public static String getCurDateStrFull() {
        Date curDate = getCurentDate();
        SimpleDateFormat simpleDate = new SimpleDateFormat("yyyyMMddHHmm");

        return simpleDate.format(curDate);
    }

    public static Date getCurentDate() {
        Date date = null;
        Calendar calendar = Calendar.getInstance();
        date = calendar.getTime();
        return date;
    }

    public static int getCurrentYear() {
        Date curDate = getCurentDate();
        SimpleDateFormat simpleDate = new SimpleDateFormat("yyyy");

        return Integer.parseInt(simpleDate.format(curDate));
    }

    public static String dotFormatDate(String yyyymmdd) {
        try {
            StringBuilder sb = new StringBuilder();
            // "20240315" becomes "2024.03.15". Input shorter than 6 characters, or null, throws
            // inside the try, and the input is returned unchanged.
            sb.append(yyyymmdd.substring(0, 4)).append(".").append(yyyymmdd.substring(4, 6)).append(".").append(yyyymmdd.substring(6));
            yyyymmdd = sb.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return yyyymmdd;
    }

    public static String[] getMonth() {
        String[] str = new String[13];
        str[0] = "월";

        for (int i = 1; i <= 12; i++)
            str[i] = ((i < 10) ? "0" + String.valueOf(i) : String.valueOf(i));
        return str;
    }

    public static String[] getYears()
    {
        // Needs 101 slots: the label plus 100 years, from the current year down to 99 years
        // earlier.
        String[] str = new String[101];

        int from = getCurrentYear();
        int to = from - 99;

        str[0] = "생년";

        int count = 1;

        for (int i = from; i >= to; --i)
        {
            str[count] = String.valueOf(i);
            ++count;
        }

        return str;
    }

    public static boolean isValidDate(String yyyymmdd) {
        boolean valid = false;
        if ((yyyymmdd == null) || (yyyymmdd.trim().length() != 8)) {
            return valid;
        }
        int y, m, d;
        try {
            y = Integer.parseInt(yyyymmdd.substring(0, 4));
            m = Integer.parseInt(yyyymmdd.substring(4, 6));
            d = Integer.parseInt(yyyymmdd.substring(6, 8));
        } catch (NumberFormatException e) {
            return valid;
        }

        // The year must be no later than the current year and no earlier than 150 years before it.
        if (!(isValidYear(y))) {
            return valid;
        }
        if ((m < 1) || (m > 12)) {
            return valid;
        }

        int[] days = {31, 28, 31, 30, 31, 30, 31, 31, 30, 31, 30, 31};
        int day = days[(m - 1)];

        if ((m == 2) &&
                (((y % 4 == 0) && (!(y % 100 == 0))) || (y % 400 == 0))) {
            day = 29;
        }

        // Example: "20230229" fails here because 2023 is not a leap year, while "20240229" passes.
        if ((d <= 0) || (d > day)) {
            return valid;
        }

        return true;
    }

    public static boolean isValidYear(int yyyy) {
        boolean valid = true;
        int minYear = getCurrentYear();
        if (yyyy > minYear) {
            return false;
        }
        minYear -= 150;
        if (yyyy < minYear) {
            return false;
        }
        return valid;
    }
}
