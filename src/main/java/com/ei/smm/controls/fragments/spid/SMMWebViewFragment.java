/*
 * Fragment for Spid WEB_VIEW views. It supplies the application's Spid root URL and sends view
 * creation, web service events, the error layout and floating action buttons to a shared helper
 * bound to this fragment.
 */
package com.ei.smm.controls.fragments.spid;

import android.os.Bundle;
import android.view.View;

import com.ei.smm.controls.fragments.common.SMMFragCommonImpl;
import com.ei.spidengine.SpidApplication;
import com.ei.spidengine.controls.templates.SpidWebViewFragmentTemplate;
import com.ei.webservice.WebService;
import com.ei.webservice.exceptions.WebServiceException;

/**
 * Fragment for Spid WEB_VIEW views; relative links are resolved against the Spid root URL.
 */
public class SMMWebViewFragment extends SpidWebViewFragmentTemplate {

    /**
     * Each fragment instance gets its own helper, created with the fragment itself.
     */
    private final SMMFragCommonImpl commonFragImpl = new SMMFragCommonImpl(this);

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        commonFragImpl.onViewCreated(view, savedInstanceState);
    }

    @Override
    protected String getRootUrl() {
        // The URL is read from the Spid application each time it is asked for, so it follows
        // whatever that application returns at that moment.
        return SpidApplication.getSpidApplication().getSpidRootUrl();
    }

    @Override
    public int getErrorReloadLayoutId() {
        return commonFragImpl.getErrorReloadLayoutId();
    }

    @Override
    public boolean willDisplayASpidView() {
        return true;
    }

    @Override
    public void onError(final WebServiceException ex, final WebService ws) {
        // The helper handles each event first; the parent handles it afterwards.
        commonFragImpl.onError(ex, ws);
        super.onError(ex, ws);
    }

    @Override
    public void onServiceStarted(final WebService ws) {
        commonFragImpl.onServiceStarted(ws);
        super.onServiceStarted(ws);
    }

    @Override
    public void onServiceFinished(final WebService ws) {
        commonFragImpl.onServiceFinished(ws);
        super.onServiceFinished(ws);
    }

    /**
     * The button is created and handled entirely by the helper.
     */
    public void addFloatingActionButton(int drawableID, SMMFragCommonImpl.FABListener listener) {
        commonFragImpl.addFloatingActionButton(drawableID, listener);
    }
}
