package com.ei.preferences;

/**
 * Thrown when the preferences are asked for before they have been created.
 */
public class NullPreferencesException extends Exception {

    /**
     * Checked: callers must catch it or declare it.
     */
    public NullPreferencesException() {
        super("Preferences have not been created");
    }
}
