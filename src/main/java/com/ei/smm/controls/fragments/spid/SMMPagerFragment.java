/*
 * Fragment for Spid TABS content that adds per-tab titles and output lookup. It sends view
 * creation, web service events, the error layout and floating action buttons to a shared helper
 * bound to this fragment.
 */
package com.ei.smm.controls.fragments.spid;

import android.os.Bundle;
import android.view.View;

import com.ei.smm.controls.fragments.common.SMMFragCommonImpl;
import com.ei.spidengine.bo.common.SpidOutput;
import com.ei.spidengine.controls.templates.tabs.SpidPagerFragmentTemplate;
import com.ei.webservice.WebService;
import com.ei.webservice.exceptions.WebServiceException;

/**
 * Fragment for Spid TABS content.
 */
public class SMMPagerFragment extends SpidPagerFragmentTemplate {

    /**
     * The helper is created with the fragment itself, so each fragment instance has its own
     * helper.
     */
    private final SMMFragCommonImpl commonFragImpl = new SMMFragCommonImpl(this);

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // The parent builds its view first; the helper then works on the finished view.
        super.onViewCreated(view, savedInstanceState);
        commonFragImpl.onViewCreated(view, savedInstanceState);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // The title comes from the tab at that index; an index outside the tab list throws
        // IndexOutOfBoundsException.
        return getSpidTabs().getTabViews().get(position).getTitle();
    }

    /**
     * @return the first output of the tab at index whose position is the given one, or null.
     */
    public SpidOutput getOutput(String position, int index) {
        // A tab with no outputs gives null, as does a tab with no output at the given position. A
        // null position throws NullPointerException once the tab has outputs.
        if (getSpidTabs().getTabViews().get(index).getOutputs() != null) {
            for (SpidOutput output : getSpidTabs().getTabViews().get(index).getOutputs()) {
                if (position.equals(output.getPosition())) {
                    return output;
                }
            }
        }
        return null;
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
        // The helper handles each web service event before the parent's own handling runs.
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
