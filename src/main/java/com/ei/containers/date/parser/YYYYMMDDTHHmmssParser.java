package com.ei.containers.date.parser;

/**
 * Ex: 1976-07-27T12:56:23
 */
public class YYYYMMDDTHHmmssParser extends PatternDateParser {

    public YYYYMMDDTHHmmssParser() {
        super("\\d{4}-\\d{2}-\\d{2}T\\d{2}:\\d{2}:\\d{2}", "yyyy-MM-dd'T'HH:mm:ss");
    }
}
