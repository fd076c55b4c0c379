package com.ei.containers.date.parser;

/**
 * Ex: 1976-07-27 12:56:23
 */
public class YYYYMMDDHHmmssParser extends PatternDateParser {

    public YYYYMMDDHHmmssParser() {
        super("\\d{4}-\\d{2}-\\d{2} \\d{2}:\\d{2}:\\d{2}", "yyyy-MM-dd HH:mm:ss");
    }
}
