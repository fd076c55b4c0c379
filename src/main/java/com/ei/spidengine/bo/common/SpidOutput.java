/*
 * Describes one text or image value and its position, and checks itself for the Spid grammar
 * debugger. checkSpidValidity appends problems to the caller's error and warning lists, tags each
 * with the given path, and returns whether it found no error.
 */
package com.ei.spidengine.bo.common;

import com.ei.spidengine.utils.debug.SpidDebugError;
import com.ei.spidengine.utils.debug.SpidDebugWarning;
import com.ei.spidengine.utils.debug.SpidGrammarChecker;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A value shown in the view whose id entry name is the position.
 */
public class SpidOutput implements Serializable, SpidGrammarChecker {

    public enum SpidOutputType {
        TEXT,
        IMAGE
    }

    private SpidOutputType type;
    private String position;
    private String value;

    public SpidOutputType getType() {
        return type;
    }

    public void setType(SpidOutputType type) {
        this.type = type;
    }

    public String getPosition() {
        return position;
    }

    public void setPosition(String position) {
        this.position = position;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    @Override
    public String toString() {
        return "Item: output; Type: " + type + "; Position: " + position + "; Value: " + value;
    }

    @Override
    public boolean checkSpidValidity(ArrayList<SpidDebugError> errors, ArrayList<SpidDebugWarning> warnings, String path) {
        // Only errors clear this flag; a warning leaves the output valid.
        boolean valid = true;
        if (type == null) {
            errors.add(new SpidDebugError("Missing or invalid output type", this, path));
            valid = false;
        }
        // Checks do not stop at the first failure, so an output lacking both type and position
        // adds two errors; trim makes a blank position such as "  " count as empty.
        if (position == null || position.trim().length() == 0) {
            errors.add(new SpidDebugError("Missing or empty output position", this, path));
            valid = false;
        }
        if (value == null) {
            warnings.add(new SpidDebugWarning("Missing output value", this, path));
        }
        return valid;
    }

    @Override
    public String getSpidDescription() {
        return toString();
    }
}
