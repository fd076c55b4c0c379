package com.ei.form.requirements;

import com.ei.containers.Date;
import com.ei.form.error.EIFormError;

import java.util.Calendar;

/**
 * The chosen day must be on or after today plus the given number of days (0: not in the past, a
 * negative value allows past days). A missing or unreadable date is invalid.
 */
public class EIDateChooserRequirement extends EIRequirement {

    private final int value;

    public EIDateChooserRequirement(final int value) {
        this.value = value;
    }

    @Override
    public boolean isObjectValid(final Object object, final EIFormError errorWhenInvalid) {
        // A missing value, an unhandled type or an empty string gives null, and so is invalid.
        final java.util.Date chosen = toDate(object);
        if (chosen == null) {
            return false;
        }
        // The limit is today at 00:00 plus value days. With value 2, a chosen day two days ahead
        // is valid at any hour, and one day ahead is invalid.
        final Calendar limit = Calendar.getInstance();
        limit.set(Calendar.HOUR_OF_DAY, 0);
        limit.set(Calendar.MINUTE, 0);
        limit.set(Calendar.SECOND, 0);
        limit.set(Calendar.MILLISECOND, 0);
        limit.add(Calendar.DAY_OF_MONTH, value);
        return !chosen.before(limit.getTime());
    }

    private static java.util.Date toDate(final Object object) {
        if (object instanceof Date) {
            return ((Date) object).getDate();
        }
        if (object instanceof java.util.Date) {
            return (java.util.Date) object;
        }
        if (object instanceof Calendar) {
            return ((Calendar) object).getTime();
        }
        if (object instanceof String && ((String) object).length() > 0) {
            // A string that Date.parse returns null for is invalid.
            final Date parsed = Date.parse((String) object);
            return parsed == null ? null : parsed.getDate();
        }
        return null;
    }
}
