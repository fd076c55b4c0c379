package com.ei.containers.date.formatter;

import com.ei.containers.Date;
import com.ei.containers.common.Container;

import java.util.Calendar;

/**
 * "Aujourd'hui" for the day of today, "Hier" for the day before, else like LiteralFullDateFormatter.
 * rootDoms[0] and rootDoms[1], when given, replace these two labels.
 */
public class LiteralWithTodayYesterdayFullDateFormatter extends LiteralFullDateFormatter {

    private final java.util.Date today;

    /**
     * @param today the day taken as today; null for Date.getToday(), or the current day when that
     *              is null too, read at format time
     */
    public LiteralWithTodayYesterdayFullDateFormatter(final java.util.Date today) {
        this.today = today;
    }

    @Override
    public String format(final Container container, final String... rootDoms) {
        if (!(container instanceof Date) || ((Date) container).getDate() == null) {
            return null;
        }
        final Calendar day = Calendar.getInstance();
        final java.util.Date reference = today != null ? today : Date.getToday();
        day.setTime(reference != null ? reference : new java.util.Date());
        final Date date = (Date) container;
        if (Date.areDatesTheSameDay(date, new Date(day))) {
            return rootDoms != null && rootDoms.length > 0 && rootDoms[0] != null ? rootDoms[0] : "Aujourd'hui";
        }
        day.add(Calendar.DAY_OF_YEAR, -1);
        if (Date.areDatesTheSameDay(date, new Date(day))) {
            return rootDoms != null && rootDoms.length > 1 && rootDoms[1] != null ? rootDoms[1] : "Hier";
        }
        return super.format(container, rootDoms);
    }
}
