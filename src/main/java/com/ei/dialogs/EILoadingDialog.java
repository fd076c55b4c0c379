/*
 * Loading dialog with one text and no buttons. newInstance stores the message in the inherited
 * title field, and onCreateView writes it into the loading_message view. It also carries a
 * WebService reference set by callers.
 */
package com.ei.dialogs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ei.R;
import com.ei.webservice.WebService;

public class EILoadingDialog extends EIDialog {

    /**
     * Only this class's accessors touch it, and it is not part of the saved state.
     */
    private WebService loadingWebservice;

    /**
     * @return the loadingWebservice
     */
    public WebService getLoadingWebservice() {
        return this.loadingWebservice;
    }

    /**
     * @param loadingWebservice
     *            the loadingWebservice to set
     */
    public void setLoadingWebservice(final WebService loadingWebservice) {
        this.loadingWebservice = loadingWebservice;
    }

    public static EILoadingDialog newInstance(final String message, final int dialogLayout) {

        EILoadingDialog newFragment = new EILoadingDialog();
        // The text is stored as the title, so base save and restore keep it across recreation.
        newFragment.setTitle(message);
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

        // The layout must define loading_message whenever a text is set.
        if (this.title != null) {
            final TextView title_TV = (TextView) rootView.findViewById(R.id.loading_message);
            title_TV.setText(this.title);
        }

        this.addDummyView((ViewGroup) (rootView.findViewById(R.id.dialog_root)));

        return rootView;
    }
}
