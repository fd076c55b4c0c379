package com.ei.containers.date.parser;

import com.ei.containers.common.Container;

/**
 * Ex: 1256 or 12:56
 */
public class HHmmParser extends PatternDateParser {

    public HHmmParser() {
        super("\\d{4}", "HHmm");
    }

    @Override
    public Container parse(final String s) {
        return super.parse(s != null && s.matches("\\d{2}(:\\d{2})+") ? s.replace(":", "") : s);
    }
}
