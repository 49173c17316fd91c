/*
 * Checks that DateUtil.daysBetween counts calendar days, so two minutes that span midnight count
 * as one day.
 */
package com.telvevan.license.admin;

import static org.junit.Assert.assertEquals;

import java.util.GregorianCalendar;

import org.junit.Test;

public class DateUtilTest {
    @Test
    public void countsWholeCalendarDaysIgnoringTheTimeOfDay() {
        assertEquals(1, DateUtil.daysBetween(new GregorianCalendar(2026, 0, 31, 23, 59).getTime(),
                new GregorianCalendar(2026, 1, 1, 0, 1).getTime()));
    }
}
