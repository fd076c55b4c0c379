package com.ei.dialogs.listener;

import com.ei.dialogs.EIDialog;

/**
 * Told when a dialog is dismissed.
 */
public interface EIDialogListener {

    /**
     * Called once the dialog is dismissed.
     */
    void dialogWasDismissed(EIDialog dialog);
}
