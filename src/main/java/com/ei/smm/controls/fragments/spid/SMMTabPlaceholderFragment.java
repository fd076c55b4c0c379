package com.ei.smm.controls.fragments.spid;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ei.smm.R;
import com.ei.spidengine.controls.templates.tabs.SpidPagerFragmentTemplate;
import com.ei.spidengine.controls.templates.tabs.SpidPlaceholderLoadingFragment;

/**
 * Page shown while a tab's content loads: a progress view, or an error view that retries the
 * tab when tapped.
 */
public class SMMTabPlaceholderFragment extends SpidPlaceholderLoadingFragment {

    /**
     * Public no-argument constructor for fragment recreation.
     */
    public SMMTabPlaceholderFragment() {
    }

    @Override
    public View onCreateMainViewWithCache(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container.
        View view = inflater.inflate(R.layout.smm_tab_placeholder, container, false);
        view.findViewById(R.id.dynamic_loading_error).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The pager never fetches a tab in error again by itself
                retry();
            }
        });
        return view;
    }

    @Override
    protected void updateDisplay(SpidPagerFragmentTemplate.TabLoadingState state, boolean firstDisplay) {
        // Every state other than ERROR shows the progress view. Exactly one of the two views is
        // visible.
        boolean error = state == SpidPagerFragmentTemplate.TabLoadingState.ERROR;
        // Assumes the view exists; getView() is null before onCreateView and after onDestroyView.
        getView().findViewById(R.id.dynamic_loading_running).setVisibility(error ? View.GONE : View.VISIBLE);
        getView().findViewById(R.id.dynamic_loading_error).setVisibility(error ? View.VISIBLE : View.GONE);
    }
}
