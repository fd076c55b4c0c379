package com.ei.dialogs.listener;

import com.ei.dialogs.EIDialog;

/**
 * Listener used by the framework itself to follow a dialog: attached to its window, dismissed.
 */
public interface EIPrivateDialogListener {

    /**
     * Called once the dialog is dismissed.
     */
    void dialogWasDismissed(EIDialog dialog);

    /**
     * Called when the dialog's view is attached to its window.
     */
    void dialogViewWasAttachedToWindow(EIDialog dialog);
}
