package com.ei.controls.fragments.common;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Screen parts every EIFragment provides: its main view, its empty view and its back handling.
 */
public interface EIFragmentCommonInterface {

    /**
     * In EIFragment this is built only when isDataAvailable is true; null shows nothing.
     */
    View onCreateMainView(LayoutInflater inflater, ViewGroup fragmentViewHolder);

    boolean isDataAvailable();

    View getEmptyView();

    boolean onBackPressed();
}
