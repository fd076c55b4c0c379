package com.ei.containers.date.parser;

import com.ei.containers.common.Container;

/**
 * Ex: 125623 or 12:56:23
 */
public class HHmmssParser extends PatternDateParser {

    public HHmmssParser() {
        super("\\d{6}", "HHmmss");
    }

    @Override
    public Container parse(final String s) {
        return super.parse(s != null && s.matches("\\d{2}(:\\d{2})+") ? s.replace(":", "") : s);
    }
}
