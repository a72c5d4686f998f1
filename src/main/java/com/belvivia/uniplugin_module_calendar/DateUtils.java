package com.belvivia.uniplugin_module_calendar;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Date patterns and conversions for CalendarReminderUtils.getRepeatRule, in the default time zone.
 */
public class DateUtils {
    public static final String DATE_FORMAT = "yyyy-MM-dd";
    public static final String DATE_TIME_FORMAT = "yyyy-MM-dd HH:mm:ss";
    public static final String COMPACT_DATE_FORMAT = "yyyyMMdd";

    public static String format(Date date, String pattern) {
        // A new formatter on each call, since a SimpleDateFormat holds state and is not
        // thread-safe.
        return new SimpleDateFormat(pattern).format(date);
    }

    /**
     * Returns null when the text does not match the pattern.
     */
    public static Date parse(String date, String pattern) {
        try {
            return new SimpleDateFormat(pattern).parse(date);
        } catch (ParseException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 0 for Sunday through 6 for Saturday.
     */
    public static int week(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        // DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday.
        return calendar.get(Calendar.DAY_OF_WEEK) - 1;
    }
}
