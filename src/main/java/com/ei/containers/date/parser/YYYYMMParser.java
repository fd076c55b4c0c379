package com.ei.containers.date.parser;

/**
 * Ex: 1976-07
 */
public class YYYYMMParser extends PatternDateParser {

    public YYYYMMParser() {
        super("\\d{4}-\\d{2}", "yyyy-MM");
    }
}
