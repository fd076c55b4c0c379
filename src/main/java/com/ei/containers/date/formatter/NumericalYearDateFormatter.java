package com.ei.containers.date.formatter;

/**
 * Ex: 1976
 */
public class NumericalYearDateFormatter extends PatternDateFormatter {

    public NumericalYearDateFormatter() {
        super(false);
    }

    @Override
    protected String getPattern() {
        return "yyyy";
    }
}
