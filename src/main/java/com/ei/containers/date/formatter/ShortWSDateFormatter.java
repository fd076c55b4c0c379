package com.ei.containers.date.formatter;

/**
 * Short web service date, ex: 27/07/1976
 */
public class ShortWSDateFormatter extends PatternDateFormatter {

    public ShortWSDateFormatter() {
        super(false);
    }

    @Override
    protected String getPattern() {
        return "dd/MM/yyyy";
    }
}
