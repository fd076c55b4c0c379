package com.ei.containers.date.formatter;

/**
 * Web service date, ex: 27-07-1976 12:56:23
 */
public class ClassicWSDateFormatter extends PatternDateFormatter {

    public ClassicWSDateFormatter() {
        super(false);
    }

    @Override
    protected String getPattern() {
        return "dd-MM-yyyy HH:mm:ss";
    }
}
