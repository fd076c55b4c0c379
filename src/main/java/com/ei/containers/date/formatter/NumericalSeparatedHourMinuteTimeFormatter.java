package com.ei.containers.date.formatter;

/**
 * Ex: 12:56
 */
public class NumericalSeparatedHourMinuteTimeFormatter extends PatternDateFormatter {

    public NumericalSeparatedHourMinuteTimeFormatter() {
        super(false);
    }

    @Override
    protected String getPattern() {
        return "HH:mm";
    }
}
