/*
 * Gives the list fragment the same routing as the detail base: view creation, error-reload layout,
 * Spid-view decision and web service start, finish and error events all go to one
 * SMMFragCommonImpl bound to the fragment. The superclass handles onViewCreated before the helper,
 * and the helper handles each service event before the superclass.
 */
package com.ei.smm.controls.fragments.template;

import android.os.Bundle;
import android.view.View;

import com.ei.smm.controls.fragments.common.SMMFragCommonImpl;
import com.ei.spidengine.controls.templates.SpidListFragmentTemplate;
import com.ei.webservice.WebService;
import com.ei.webservice.exceptions.WebServiceException;

/**
 * List fragment base that forwards lifecycle and web service events to a shared
 * SMMFragCommonImpl. It shows no Spid view unless a subclass says so.
 */
public abstract class SMMListFragmentTemplate extends SpidListFragmentTemplate {

    /**
     * One helper per fragment, given this fragment when the field is initialised.
     */
    private final SMMFragCommonImpl commonFragImpl = new SMMFragCommonImpl(this);

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        commonFragImpl.onViewCreated(view, savedInstanceState);
    }

    @Override
    public int getErrorReloadLayoutId() {
        return commonFragImpl.getErrorReloadLayoutId();
    }

    @Override
    public boolean willDisplayASpidView() {
        return commonFragImpl.willDisplayASpidView();
    }

    @Override
    public void onError(final WebServiceException ex, final WebService ws) {
        // All three service events keep this order: helper first, then SpidListFragmentTemplate.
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
     * Subclasses can add a floating button only through this method.
     */
    public void addFloatingActionButton(int drawableID, SMMFragCommonImpl.FABListener listener) {
        commonFragImpl.addFloatingActionButton(drawableID, listener);
    }
}
