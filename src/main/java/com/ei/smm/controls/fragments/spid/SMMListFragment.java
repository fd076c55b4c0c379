/*
 * Fragment for Spid LIST views that marks its content as a Spid view.
 */
package com.ei.smm.controls.fragments.spid;

import com.ei.smm.controls.fragments.template.SMMListFragmentTemplate;

/**
 * Fragment for Spid LIST views.
 */
public class SMMListFragment extends SMMListFragmentTemplate {

    public SMMListFragment() {
    }

    @Override
    public boolean willDisplayASpidView() {
        return true;
    }
}
