package com.ei.dialogs.listener.impl;

import com.ei.dialogs.EIDialog;
import com.ei.dialogs.listener.EIValidateDialogListener;

/**
 * Validate dialog listener that only needs okWasPressed; cancel and dismiss do nothing.
 */
public abstract class EISimpleValidateDialogListener implements EIValidateDialogListener {

    /**
     * Does nothing; override to react.
     */
    @Override
    public void cancelWasPressed(EIDialog dialog) {
    }

    @Override
    public void dialogWasDismissed(EIDialog dialog) {
    }
}
