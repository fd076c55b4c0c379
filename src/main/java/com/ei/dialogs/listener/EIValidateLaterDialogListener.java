package com.ei.dialogs.listener;

import com.ei.dialogs.EIDialog;

/**
 * Validate dialog listener that is also told when the "later" button is pressed.
 */
public interface EIValidateLaterDialogListener extends EIValidateDialogListener {

    /**
     * Called when the "later" button is pressed.
     */
    void laterWasPressed(EIDialog dialog);
}
