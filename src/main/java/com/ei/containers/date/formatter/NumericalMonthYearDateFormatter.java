package com.ei.containers.date.formatter;

/**
 * Ex: 07/1976
 */
public class NumericalMonthYearDateFormatter extends PatternDateFormatter {

    public NumericalMonthYearDateFormatter() {
        super(false);
    }

    @Override
    protected String getPattern() {
        return "MM/yyyy";
    }
}
