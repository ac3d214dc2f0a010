/*
 * Calendar helpers that compare instants by calendar day in the default time zone and locale that
 * Calendar.getInstance() uses. isSameDay, isToday and isYesterday each build Calendars and
 * delegate to isSameCalendarDay.
 */
package com.jallavia.chat.jid;

import java.util.Calendar;
import java.util.Date;

public class DateUtils {
    public static boolean isSameCalendarDay(Calendar cal1, Calendar cal2) {
        if (cal1 == null || cal2 == null) {
            return false;
        }
        // Both year and day-of-year must match, so the same day-of-year in two different years
        // does not count.
        if (cal1.get(Calendar.YEAR) == cal2.get(Calendar.YEAR)
                && cal1.get(Calendar.DAY_OF_YEAR) == cal2.get(Calendar.DAY_OF_YEAR)) {
            return true;
        }
        return false;
    }

    public static Date toDate(long timeMillis)
    {
        Calendar c = Calendar.getInstance();

        // Zero or a negative value yields the current time.
        if (timeMillis > 0)
            c.setTimeInMillis(timeMillis);

        return c.getTime();

    }

    public static long currentTimeMillis()
    {
        Calendar c = Calendar.getInstance();
        return c.getTimeInMillis();

    }

    public static boolean isSameDay(long millisDate1, long millisDate2) {
        // Zero is taken as no date, so either one being zero gives false.
        if (millisDate1 == 0 || millisDate2 == 0) {
            return false;
        }

        Calendar c = Calendar.getInstance();

        c.setTimeInMillis(millisDate1);

        Calendar c2 = Calendar.getInstance();

        c2.setTimeInMillis(millisDate2);

        return isSameCalendarDay(c, c2);

    }

    public static boolean isToday(long millisDate1) {
        Calendar c = Calendar.getInstance();

        c.setTimeInMillis(millisDate1);

        Calendar c2 = Calendar.getInstance();
        return isSameCalendarDay(c, c2);
    }

    public static boolean isYesterday(long millisDate1) {
        Calendar c = Calendar.getInstance();

        c.setTimeInMillis(millisDate1);

        Calendar c2 = Calendar.getInstance();
        // Calendar.add carries into the year, so on January 1 this gives December 31 of the
        // previous year.
        c2.add(Calendar.DAY_OF_YEAR, -1);
        return isSameCalendarDay(c, c2);
    }
}
