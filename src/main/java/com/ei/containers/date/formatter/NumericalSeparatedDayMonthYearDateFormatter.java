package com.ei.containers.date.formatter;

import com.ei.containers.Date;

/**
 * Ex: 27/07/1976, with the separator of the locale
 */
public class NumericalSeparatedDayMonthYearDateFormatter extends PatternDateFormatter {

    public NumericalSeparatedDayMonthYearDateFormatter() {
        super(false);
    }

    @Override
    protected String getPattern() {
        return "dd" + Date.getDateSeparator() + "MM" + Date.getDateSeparator() + "yyyy";
    }
}
