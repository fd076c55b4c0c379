package com.ei.dialogs.view;

import android.content.Context;
import android.view.View;

/**
 * Empty view added to a dialog's root to know when the dialog is attached to its window.
 */
public class EIDummyAttachDialogView extends View {

    public interface EIDialogViewListener {
        void onDialogAttachedToWindow();
    }

    private final EIDialogViewListener listener;

    public EIDummyAttachDialogView(Context context, EIDialogViewListener listener) {
        super(context);
        this.listener = listener;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Called on every attach to a window, not only the first.
        listener.onDialogAttachedToWindow();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Ignores the specs and takes no room in the dialog.
        setMeasuredDimension(0, 0);
    }
}
