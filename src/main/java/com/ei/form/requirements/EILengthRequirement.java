package com.ei.form.requirements;

import com.ei.form.error.EIFormError;

/**
 * Bounds the length of a value's text; a negative bound is not checked. A null value has length 0.
 */
public class EILengthRequirement extends EIRequirement {

    private final int minLength;
    private final int maxLength;

    public EILengthRequirement(final int minLength, final int maxLength) {
        this.minLength = minLength;
        this.maxLength = maxLength;
    }

    @Override
    public boolean isObjectValid(final Object value, final EIFormError errorWhenInvalid) {
        final int length;
        if (value == null) {
            length = 0;
        } else if (value instanceof CharSequence) {
            length = ((CharSequence) value).length();
        } else {
            // Other types are measured by their text; for example, Integer 123 has length 3.
            length = String.valueOf(value).length();
        }
        // Both bounds are inclusive. With min 1 and max -1, any non-empty value passes.
        return (minLength < 0 || length >= minLength) && (maxLength < 0 || length <= maxLength);
    }
}
