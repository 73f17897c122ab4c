package com.telvozo.pos.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.function.Function;

public class DateUtils {

    // date and time of a ticket in its NF525 signature
    public static final SimpleDateFormat SDF_DATE_SIGNATURE = new SimpleDateFormat("yyyyMMddHHmmss");

    // one entry per hour from the hour of start to the hour of end: "HH" (the hours of a later day are prefixed by their date) -> start of the hour
    public static void fillHoursBetweenTwoDates(Map<String, Long> dates, Date start, Date end) {
        String firstDay = formatDate(start);
        fill(dates, start, end, Calendar.HOUR_OF_DAY, d -> (firstDay.equals(formatDate(d)) ? "" : formatDate(d) + " ")
                + new SimpleDateFormat("HH").format(d));
    }

    // one entry per day from the day of start to the day of end: "dd/MM/yyyy" -> midnight
    public static void fillDaysOfMonth(Map<String, Long> dates, Date start, Date end) {
        fill(dates, start, end, Calendar.DATE, DateUtils::formatDate);
    }

    // one entry per month from the month of start to the month of end: "month year" -> its first day at midnight
    public static void fillMonthsOfYear(Map<String, Long> dates, Date start, Date end) {
        fill(dates, start, end, Calendar.MONTH, d -> formatMonth(d) + " " + formatYear(d));
    }

    private static void fill(Map<String, Long> dates, Date start, Date end, int unit, Function<Date, String> key) {
        Calendar c = Calendar.getInstance();
        c.setTime(start);
        c.set(Calendar.MILLISECOND, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MINUTE, 0);
        if (unit != Calendar.HOUR_OF_DAY) {
            c.set(Calendar.HOUR_OF_DAY, 0);
        }
        if (unit == Calendar.MONTH) {
            c.set(Calendar.DATE, 1);
        }
        for (; !c.getTime().after(end); c.add(unit, 1)) {
            dates.put(key.apply(c.getTime()), c.getTimeInMillis());
        }
    }

    public static String formatDate(Date date) {
        return new SimpleDateFormat("dd/MM/yyyy").format(date);
    }

    public static String formatMonth(Date date) {
        return new SimpleDateFormat("MMMM", Locale.FRANCE).format(date);
    }

    public static String formatYear(Date date) {
        return new SimpleDateFormat("yyyy").format(date);
    }
}
