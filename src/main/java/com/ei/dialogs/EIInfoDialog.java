/*
 * One-button information dialog. newInstance stores the title, message, button text and layout,
 * onCreateView fills the matching views, and any click dismisses it.
 */
package com.ei.dialogs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.ei.R;

public class EIInfoDialog extends EIDialog implements View.OnClickListener {

    public static EIInfoDialog newInstance(final String title, final String message, final String validateText, final int dialogLayout) {

        EIInfoDialog newFragment = new EIInfoDialog();
        newFragment.setTitle(title);
        newFragment.setMessage(message);
        newFragment.setValidateText(validateText);
        newFragment.setLayoutId(dialogLayout);

        return newFragment;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {

        // Restore from saved instance state if any set.
        if (savedInstanceState != null) {
            this.restoreInstanceState(savedInstanceState);
        }

        final ViewGroup rootView = (ViewGroup) inflater.inflate(this.layoutId, container);

        // The title and message views are looked up only when their text is non-null, so the
        // layout must contain them only in that case.
        if (this.title != null) {
            final TextView title_TV = (TextView) rootView.findViewById(R.id.title);
            title_TV.setText(this.title);
        }

        if (this.message != null) {
            TextView message_TV = (TextView) rootView.findViewById(R.id.message);
            message_TV.setText(this.message);
        }

        // The layout must define validate, since the button is used without a null check.
        final Button validateButton = (Button) rootView.findViewById(R.id.validate);
        validateButton.setText(this.validateText);
        validateButton.setOnClickListener(this);

        this.addDummyView((ViewGroup) (rootView.findViewById(R.id.dialog_root)));

        return rootView;
    }

    /**
     * No listener is called here. Dismissing triggers the base onDismiss notifications.
     */
    @Override
    public void onClick(final View v) {
        this.dismiss();
    }
}
