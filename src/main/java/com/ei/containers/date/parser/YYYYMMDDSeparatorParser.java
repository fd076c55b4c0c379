package com.ei.containers.date.parser;

/**
 * Ex: 1976-07-27
 */
public class YYYYMMDDSeparatorParser extends PatternDateParser {

    public YYYYMMDDSeparatorParser() {
        super("\\d{4}-\\d{2}-\\d{2}", "yyyy-MM-dd");
    }
}
