package com.ei.containers.date.formatter;

import com.ei.containers.Date;

/**
 * Ex: 27/07, with the separator of the locale
 */
public class NumericalSeparatedDayMonthDateFormatter extends PatternDateFormatter {

    public NumericalSeparatedDayMonthDateFormatter() {
        super(false);
    }

    @Override
    protected String getPattern() {
        return "dd" + Date.getDateSeparator() + "MM";
    }
}
