package com.ei.containers.date.formatter;

/**
 * Ex: juillet 76
 */
public class LiteralMonthShortYearDateFormatter extends PatternDateFormatter {

    public LiteralMonthShortYearDateFormatter() {
        super(true);
    }

    @Override
    protected String getPattern() {
        return "MMMM yy";
    }
}
