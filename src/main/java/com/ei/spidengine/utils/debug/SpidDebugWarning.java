package com.ei.spidengine.utils.debug;

/**
 * A grammar warning found in a Spid page: the object renders, but something looks wrong.
 */
public class SpidDebugWarning {

    private final String message;
    private final SpidGrammarChecker source;
    private final String path;

    public SpidDebugWarning(String message, SpidGrammarChecker source, String path) {
        this.message = message;
        this.source = source;
        this.path = path;
    }

    @Override
    public String toString() {
        // Reads as "path: message (description)"; a null source prints "null" in the parentheses.
        return path + ": " + message + " (" + (source != null ? source.getSpidDescription() : null) + ")";
    }
}
