package com.ei.dialogs.listener;

import com.ei.dialogs.EIDialog;

/**
 * Told which button of a validate, date or time dialog the user pressed.
 */
public interface EIValidateDialogListener extends EIDialogListener {

    /**
     * Called when the validating button is pressed.
     */
    void okWasPressed(EIDialog dialog);

    void cancelWasPressed(EIDialog dialog);
}
