package app.plugin.core.util;

import java.util.Calendar;

/**
 * Bounds of the current day in local time.
 */
public class TimeUtil {

    /**
     * First millisecond of today.
     */
    public static long oneDayStart() {
        return todayStart().getTimeInMillis();
    }

    /**
     * Last millisecond of today: one before tomorrow's first.
     */
    public static long oneDayEnd() {
        Calendar calendar = todayStart();
        // Adding a calendar day rather than 24 hours keeps the end right on days a daylight-saving
        // shift makes 23 or 25 hours long.
        calendar.add(Calendar.DAY_OF_MONTH, 1);
        return calendar.getTimeInMillis() - 1;
    }

    private static Calendar todayStart() {
        // Uses the default time zone, so both bounds follow the device's zone.
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar;
    }
}
