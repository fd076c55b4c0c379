package com.ei.containers.date.formatter;

/**
 * Ex: 27 juillet
 */
public class LiteralDayMonthDateFormatter extends PatternDateFormatter {

    public LiteralDayMonthDateFormatter() {
        super(true);
    }

    @Override
    protected String getPattern() {
        return "dd MMMM";
    }
}
