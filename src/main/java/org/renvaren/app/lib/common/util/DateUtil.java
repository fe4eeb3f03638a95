/*
 * Gives the current time, and wraps a date in a calendar set to it.
 */
package org.renvaren.app.lib.common.util;

import java.util.Calendar;
import java.util.Date;

/**
 * Static date helpers.
 */
public class DateUtil {
    public static Date currentTime() {
        return new Date();
    }

    public static Calendar toCalendar(Date date) {
        // Starts from the default time zone and locale; setTime then replaces its current time.
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        return calendar;
    }
}
