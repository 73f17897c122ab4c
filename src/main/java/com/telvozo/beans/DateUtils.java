package com.telvozo.beans;

import java.util.Calendar;
import java.util.Date;

public class DateUtils {

    // today at midnight: the business day starts AppLocal.dateStart hours later
    public static Date getToday() {
        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        // Milliseconds are cleared too, so two calls on the same day return equal dates.
        cal.set(Calendar.MILLISECOND, 0);
        return cal.getTime();
    }
}
