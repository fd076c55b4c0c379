package com.ei.containers.date.parser;

/**
 * Ex: 27-07-1976 12:56:23
 */
public class DDMMYYYYHHmmssParser extends PatternDateParser {

    public DDMMYYYYHHmmssParser() {
        super("\\d{2}-\\d{2}-\\d{4} \\d{2}:\\d{2}:\\d{2}", "dd-MM-yyyy HH:mm:ss");
    }
}
