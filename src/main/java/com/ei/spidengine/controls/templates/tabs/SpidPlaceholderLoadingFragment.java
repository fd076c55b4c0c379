package com.ei.spidengine.controls.templates.tabs;

import android.os.Bundle;
import android.view.View;

import com.ei.controls.fragments.EIFragment;
import com.ei.spidengine.bo.tabs.SpidTabView;

/**
 * Page shown in place of a tab whose view is being fetched; subclasses draw the loading or error
 * state, and retry() asks the pager for the tab again.
 */
public abstract class SpidPlaceholderLoadingFragment extends EIFragment {

	public static final String SPID_TAB_VIEW_EXTRA = "SpidTabViewExtra";
	public static final String SPID_TAB_VIEW_LOADING_STATE = "SpidTabViewLoadingState";

	private SpidPagerFragmentTemplate.TabLoadingState loadingState;

	@Override
	public void onCreateWithCache(Bundle savedInstanceState) {
		super.onCreateWithCache(savedInstanceState);
		// The null check keeps a state given to updateDisplayInternal before creation from being
		// overwritten by the argument.
		if (getArguments() != null && loadingState == null) {
			// May be null for a tab that was never requested
			loadingState = (SpidPagerFragmentTemplate.TabLoadingState) getArguments().getSerializable(SPID_TAB_VIEW_LOADING_STATE);
		}
	}

	@Override
	public void onViewCreatedWithCache(View view, Bundle savedInstanceState) {
		super.onViewCreatedWithCache(view, savedInstanceState);
		// Draws the state stored so far, which may have arrived before the view existed.
		updateDisplayInternal(loadingState, true);
	}

	/**
	 * Keeps the state and redraws it once the view exists.
	 */
	public void updateDisplayInternal(SpidPagerFragmentTemplate.TabLoadingState state, boolean firstDisplay) {
		loadingState = state;
		// Before the view exists the state is only kept, and onViewCreatedWithCache draws it
		// later.
		if (getView() != null) {
			updateDisplay(state, firstDisplay);
		}
	}

	/**
	 * Shows the loading state (null, IDLE or LOADING) or the error state (ERROR).
	 */
	protected abstract void updateDisplay(SpidPagerFragmentTemplate.TabLoadingState state, boolean firstDisplay);

	protected SpidTabView getTabView() {
		return getArguments() == null ? null : (SpidTabView) getArguments().getSerializable(SPID_TAB_VIEW_EXTRA);
	}

	/**
	 * The pager never fetches a tab in ERROR again by itself, so the retry goes through here.
	 */
	protected void retry() {
		// Does nothing outside a pager or when the arguments hold no tab.
		if (getParentFragment() instanceof SpidPagerFragmentTemplate && getTabView() != null) {
			((SpidPagerFragmentTemplate) getParentFragment()).callSpidTab(getTabView());
		}
	}
}
