package com.ei.containers.date.parser;

/**
 * Ex: 19760727
 */
public class YYYYMMDDParser extends PatternDateParser {

    public YYYYMMDDParser() {
        super("\\d{8}", "yyyyMMdd");
    }
}
