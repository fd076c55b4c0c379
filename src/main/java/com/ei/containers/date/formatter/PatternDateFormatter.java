package com.ei.containers.date.formatter;

import com.ei.EIApplication;
import com.ei.containers.Date;
import com.ei.containers.common.Container;
import com.ei.containers.common.Formatter;

import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * Formats a Date with a SimpleDateFormat pattern in the default time zone. Literal formatters
 * (day and month names) use the application locale, the others Locale.US.
 */
public abstract class PatternDateFormatter implements Formatter {

    private final boolean literal;

    protected PatternDateFormatter(final boolean literal) {
        this.literal = literal;
    }

    protected abstract String getPattern();

    @Override
    public String format(final Container container, final String... rootDoms) {
        if (!(container instanceof Date) || ((Date) container).getDate() == null) {
            return null;
        }
        final Locale locale = literal ? EIApplication.getLocale() : Locale.US;
        return new SimpleDateFormat(getPattern(), locale).format(((Date) container).getDate());
    }
}
