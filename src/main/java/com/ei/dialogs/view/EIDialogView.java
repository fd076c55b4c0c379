package com.ei.dialogs.view;

import android.app.Dialog;
import android.content.Context;

/**
 * Window of an EIDialog. When not dismissable, back and outside touches leave it open; dismiss()
 * from code still closes it.
 */
public class EIDialogView extends Dialog {

    /**
     * Back key and outside touches both go through cancel(). Refusing it there keeps the dialog
     * open, while dismiss() bypasses it.
     */
    private boolean dismissable = true;

    public EIDialogView(Context context, int themeResId) {
        super(context, themeResId);
    }

    public void setDismissable(boolean dismissable) {
        this.dismissable = dismissable;
        // Outside touches follow the same flag.
        setCanceledOnTouchOutside(dismissable);
    }

    @Override
    public void cancel() {
        if (dismissable) {
            super.cancel();
        }
    }
}
