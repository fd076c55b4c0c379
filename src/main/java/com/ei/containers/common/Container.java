package com.ei.containers.common;

import java.io.Serializable;

/**
 * A value (date, amount...) that formatters turn into text.
 */
public abstract class Container implements Serializable {

    /**
     * @param rootDoms optional extra strings for the formatter, may be null
     */
    public String format(final Formatter formatter, final String... rootDoms) {
        return formatter.format(this, rootDoms);
    }
}
