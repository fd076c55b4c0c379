package com.ei.containers.date.formatter;

/**
 * Ex: 12h56m23
 */
public class NumericalHourMinuteSecondTimeFormatter extends PatternDateFormatter {

    public NumericalHourMinuteSecondTimeFormatter() {
        super(false);
    }

    @Override
    protected String getPattern() {
        return "HH'h'mm'm'ss";
    }
}
