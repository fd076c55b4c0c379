package com.ei.containers.date.formatter;

/**
 * Ex: mardi 27 juillet 1976
 */
public class LiteralFullDateFormatter extends PatternDateFormatter {

    public LiteralFullDateFormatter() {
        super(true);
    }

    @Override
    protected String getPattern() {
        return "EEEE dd MMMM yyyy";
    }
}
