/*
 * Builds a display label from a millisecond time: the SimpleDateFormat text of the date followed
 * by the caller's name for that weekday.
 */
package com.dorritor.global.models;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Formats dates for display.
 */
public class DateTimeHandler {

    private DateTimeHandler() {
    }

    /**
     * @param date time in milliseconds since the epoch
     * @param format SimpleDateFormat pattern of the date part, e.g. "M/d"
     * @param weekArray the weekday names, Sunday first, appended to the date (e.g. "12/18(F)")
     * @return the text, or null when format or weekArray is missing
     */
    public static String getDateAndWeekStringFromDate(long date, String format, String[] weekArray) {
        // Fewer than seven names would send the index below out of range, so such arrays also give
        // null.
        if (format == null || weekArray == null || weekArray.length < 7) {
            return null;
        }
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(date);
        String day = new SimpleDateFormat(format, Locale.US).format(new Date(date));
        // DAY_OF_WEEK runs 1 (Sunday) to 7 (Saturday), so subtracting SUNDAY gives 0 to 6; a
        // Friday is 6 - 1 = 5, weekArray[5]. Calendar and SimpleDateFormat both use the default
        // time zone, so the date and the name agree.
        return day + weekArray[calendar.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY];
    }
}
