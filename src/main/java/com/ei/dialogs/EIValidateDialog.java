/*
 * Builds a confirmation dialog fragment with a validate button and optional title, message, cancel
 * and later parts. newInstance copies the texts, layout id and listener into a fresh fragment.
 * onCreateView restores saved state, inflates the layout and fills only the views whose text is
 * set, registering this class as their click handler. onClick turns the clicked button into one
 * listener callback and then always dismisses the dialog. setLaterText must be called before the
 * view is created, or no later button is shown.
 */
package com.ei.dialogs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.ei.R;
import com.ei.dialogs.listener.EIValidateDialogListener;
import com.ei.dialogs.listener.EIValidateLaterDialogListener;

public class EIValidateDialog extends EIDialog implements View.OnClickListener {

    private Button validateButton = null;
    private Button cancelButton = null;
    private Button laterButton = null;

    private String laterText = null;

    private TextView messageTextView;

    public EIValidateDialog() {
        super();
    }

    public static EIValidateDialog newInstance(final String title, final String message, final String validateText,
        final String cancelText, final int layoutId, final EIValidateDialogListener listener) {

        final EIValidateDialog myFragment = new EIValidateDialog();

        myFragment.setTitle(title);
        myFragment.setMessage(message);
        myFragment.setValidateText(validateText);
        myFragment.setCancelText(cancelText);
        myFragment.setLayoutId(layoutId);
        myFragment.setDialogListener(listener);

        return myFragment;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        // Saved state is restored before any view is filled, so after recreation the title,
        // message and button texts come from the bundle rather than the defaults.
        if (savedInstanceState != null) {
            restoreInstanceState(savedInstanceState);
        }

        final ViewGroup root = (ViewGroup) inflater.inflate(layoutId, container);

        // The title and message views are only touched when their text is non-null; otherwise they
        // keep whatever visibility the layout gives them, and messageTextView stays null.
        if (title != null) {
            TextView titleTextView = (TextView) root.findViewById(R.id.title);
            titleTextView.setText(title);
            titleTextView.setVisibility(View.VISIBLE);
        }

        if (message != null) {
            messageTextView = (TextView) root.findViewById(R.id.message);
            messageTextView.setText(message);
            messageTextView.setVisibility(View.VISIBLE);
        }

        // The validate button is wired unconditionally, so every layout passed as layoutId needs a
        // view with this id.
        validateButton = (Button) root.findViewById(R.id.validate);
        validateButton.setText(validateText);
        validateButton.setOnClickListener(this);

        if (cancelText != null) {
            cancelButton = (Button) root.findViewById(R.id.cancel);
            cancelButton.setVisibility(View.VISIBLE);
            cancelButton.setText(cancelText);
            cancelButton.setOnClickListener(this);
        } else if (cancelButton != null) {
            cancelButton = (Button) root.findViewById(R.id.cancel);
            cancelButton.setVisibility(View.GONE);
        }

        // The later button only appears when setLaterText was called with non-null text before
        // onCreateView.
        if (laterText != null) {
            laterButton = (Button) root.findViewById(R.id.later);
            laterButton.setVisibility(View.VISIBLE);
            laterButton.setText(laterText);
            laterButton.setOnClickListener(this);
        } else if (laterButton != null) {
            laterButton = (Button) root.findViewById(R.id.later);
            laterButton.setVisibility(View.GONE);
        }

        addDummyView((ViewGroup) root.findViewById(R.id.dialog_root));

        return root;
    }

    /**
     * Returns null when no listener was set or it is of another type; onClick then only dismisses
     * the dialog.
     */
    private EIValidateDialogListener getValidateDialogListener() {
        if (getDialogListener() instanceof EIValidateDialogListener) {
            return (EIValidateDialogListener) getDialogListener();
        }
        return null;
    }

    /**
     * Null whenever the dialog was built without a message.
     */
    public TextView getMessageTextView() {
        return messageTextView;
    }

    public synchronized Button getValidateButton() {
        return validateButton;
    }

    public synchronized Button getCancelButton() {
        return cancelButton;
    }

    public String getLaterText() {
        return laterText;
    }

    /**
     * Only takes effect if called before the view is created, because onCreateView reads laterText
     * once.
     */
    public void setLaterText(String laterText) {
        this.laterText = laterText;
    }

    @Override
    public void onClick(final View v) {
        // Buttons are compared by identity against the stored fields, so a click from any view
        // other than validate or cancel counts as later.
        final EIValidateDialogListener listener = getValidateDialogListener();

        if (listener != null) {
            if (v.equals(validateButton)) {
                listener.okWasPressed(this);
            } else if (v.equals(cancelButton)) {
                listener.cancelWasPressed(this);
            } else if (listener instanceof EIValidateLaterDialogListener) {
                EIValidateLaterDialogListener laterListener = (EIValidateLaterDialogListener) listener;
                laterListener.laterWasPressed(this);
            }
        }

        // Runs after the callback and also when there is no listener, so every click closes the
        // dialog.
        dismiss();
    }

}
