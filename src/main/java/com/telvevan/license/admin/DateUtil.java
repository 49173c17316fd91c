package com.telvevan.license.admin;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

/**
 * Counts whole calendar days between two dates by dropping the time of day from each one and
 * converting the millisecond gap to days.
 */
public class DateUtil {
    // Whole calendar days between the two dates, ignoring the time of day; -1 if parsing fails
    public static long daysBetween(Date from, Date to) {
        long days;
        SimpleDateFormat f = new SimpleDateFormat("d/M/yyyy", Locale.ENGLISH);
        Date f1 = null;
        Date t1 = null;
        // Formatting to d/M/yyyy and parsing back resets each date to midnight in the default time
        // zone, so 1/3 23:00 to 2/3 01:00 counts as 1 day, not 0.
        String from2 = f.format(from);
        String to2 = f.format(to);
        try {
            f1 = f.parse(from2);
            t1 = f.parse(to2);
            days = convertDiff(f1, t1, TimeUnit.DAYS);
        } catch (ParseException e) {
            e.printStackTrace();
            days = -1;
        }
        return days;
    }

    private static long convertDiff(Date from, Date to, TimeUnit units) {
        // TimeUnit.convert truncates the gap, e.g. 172800000 ms becomes 2 days; a "to" earlier
        // than "from" gives a negative count.
        return units.convert(to.getTime() - from.getTime(), TimeUnit.MILLISECONDS);
    }

}
