package com.ei.spidengine.utils.debug;

import java.util.ArrayList;

/**
 * Implemented by the Spid objects that can check the grammar of what the server sent.
 */
public interface SpidGrammarChecker {

    /**
     * @param errors   list the errors are added to
     * @param warnings list the warnings are added to
     * @param path     path of this object in the page, e.g. "/sections[0]/items[2]"
     * @return false if an error was found
     */
    boolean checkSpidValidity(ArrayList<SpidDebugError> errors, ArrayList<SpidDebugWarning> warnings, String path);

    /**
     * Printed in parentheses after each error or warning raised by this object.
     */
    String getSpidDescription();
}
