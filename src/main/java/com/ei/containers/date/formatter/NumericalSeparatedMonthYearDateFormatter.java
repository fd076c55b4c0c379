package com.ei.containers.date.formatter;

import com.ei.containers.Date;

/**
 * Ex: 07/1976, with the separator of the locale
 */
public class NumericalSeparatedMonthYearDateFormatter extends PatternDateFormatter {

    public NumericalSeparatedMonthYearDateFormatter() {
        super(false);
    }

    @Override
    protected String getPattern() {
        return "MM" + Date.getDateSeparator() + "yyyy";
    }
}
