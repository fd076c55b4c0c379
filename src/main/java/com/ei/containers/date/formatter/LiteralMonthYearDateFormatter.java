package com.ei.containers.date.formatter;

/**
 * Ex: juillet 1976
 */
public class LiteralMonthYearDateFormatter extends PatternDateFormatter {

    public LiteralMonthYearDateFormatter() {
        super(true);
    }

    @Override
    protected String getPattern() {
        return "MMMM yyyy";
    }
}
