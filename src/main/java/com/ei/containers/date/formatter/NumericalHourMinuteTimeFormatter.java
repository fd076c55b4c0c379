package com.ei.containers.date.formatter;

/**
 * Ex: 12h56
 */
public class NumericalHourMinuteTimeFormatter extends PatternDateFormatter {

    public NumericalHourMinuteTimeFormatter() {
        super(false);
    }

    @Override
    protected String getPattern() {
        return "HH'h'mm";
    }
}
