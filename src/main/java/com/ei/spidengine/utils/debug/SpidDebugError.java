package com.ei.spidengine.utils.debug;

/**
 * A grammar error found in a Spid page: the object cannot be rendered as sent.
 */
public class SpidDebugError {

    private final String message;
    private final SpidGrammarChecker source;
    private final String path;

    public SpidDebugError(String message, SpidGrammarChecker source, String path) {
        this.message = message;
        this.source = source;
        this.path = path;
    }

    @Override
    public String toString() {
        // Reads as "path: message (description)", e.g. "/view/headerItem: message (description)".
        return path + ": " + message + " (" + (source != null ? source.getSpidDescription() : null) + ")";
    }
}
