package com.ei.containers.date.parser;

import com.ei.containers.Date;
import com.ei.containers.common.Container;
import com.ei.containers.common.Parser;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.regex.Pattern;

/**
 * Parses a Date with a SimpleDateFormat pattern; the whole string must match (SimpleDateFormat
 * alone accepts a prefix), in the default time zone.
 */
public abstract class PatternDateParser implements Parser {

    private final Pattern regex;
    private final String pattern;

    protected PatternDateParser(final String regex, final String pattern) {
        this.regex = Pattern.compile(regex);
        this.pattern = pattern;
    }

    @Override
    public Container parse(final String s) {
        if (s == null || !regex.matcher(s).matches()) {
            return null;
        }
        final SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
        format.setLenient(false);
        final ParsePosition position = new ParsePosition(0);
        final java.util.Date date = format.parse(s, position);
        if (date == null || position.getIndex() != s.length()) {
            return null;
        }
        return new Date(date);
    }
}
