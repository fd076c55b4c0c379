package com.ei.containers.date.formatter;

import com.ei.containers.Date;

/**
 * Ex: 07/76, with the separator of the locale
 */
public class NumericalSeparatedMonthShortYearDateFormatter extends PatternDateFormatter {

    public NumericalSeparatedMonthShortYearDateFormatter() {
        super(false);
    }

    @Override
    protected String getPattern() {
        return "MM" + Date.getDateSeparator() + "yy";
    }
}
