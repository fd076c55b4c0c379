/*
 * Shared behavior for Spid fragments. It listens to web service calls and refreshes the session
 * timer after each call that ends without error, shows a top margin placeholder depending on the
 * first section's leading item, and adds a floating action button. The owning fragment must
 * forward onViewCreated here: a button requested before the fragment has a view is kept as a
 * pending runnable and inflated only then.
 */
package com.ei.smm.controls.fragments.common;

import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.view.View;
import android.view.ViewStub;

import com.ei.EIApplication;
import com.ei.controls.fragments.EIFragment;
import com.ei.smm.R;
import com.ei.spidengine.bo.SpidView;
import com.ei.spidengine.bo.page.item.SpidItem;
import com.ei.spidengine.bo.page.section.SpidSection;
import com.ei.utils.Log;
import com.ei.webservice.WebService;
import com.ei.webservice.WebServiceListener;
import com.ei.webservice.exceptions.WebServiceException;

public class SMMFragCommonImpl implements WebServiceListener {
	private EIFragment m_fragment;
	/**
	 * Reset by onServiceStarted and set by onError, so onServiceFinished knows whether the call
	 * that just ended failed.
	 */
	private boolean m_wsError = false;

	/**
	 * Holds at most one pending button; a second request made before the view exists replaces the
	 * first.
	 */
	private Runnable m_fabCreationRunnable;

	public SMMFragCommonImpl(EIFragment frag) {
		m_fragment = frag;

		// add to the toolbar
		frag.setHasOptionsMenu(true);
	}

	public void onViewCreated(View view, Bundle savedInstanceState) {
		if (m_fabCreationRunnable != null) {
			m_fabCreationRunnable.run();
			// Cleared after running so that a later onViewCreated does not inflate the button
			// again.
			m_fabCreationRunnable = null;
		}
	}

	public static void addFirstSubHeaderMargin(SpidView data, View view) {
		// show the margin placeholder unless the first section starts with a detail or form
		// header item.
		if (data.getSections() == null || data.getSections().isEmpty()) {
			return;
		}

		// The section header item takes precedence, and without one the first plain item decides;
		// with neither, nothing is changed.
		SpidSection firstSection = data.getSections().get(0);
		SpidItem indicatorItem = firstSection.getSectionHeaderItem();
		if (indicatorItem == null && firstSection.getItems() != null && !firstSection.getItems().isEmpty()) {
			indicatorItem = firstSection.getItems().get(0);
		}

		// The placeholder is made visible for any other layout name. This method never hides it,
		// so otherwise the layout's own visibility applies.
		if (indicatorItem != null
				&& !indicatorItem.getLayout().equals(EIApplication.getApplication().getResources().
				getResourceEntryName(R.layout.item_detail_header))
				&& !indicatorItem.getLayout().equals(EIApplication.getApplication().
				getResources().getResourceEntryName(R.layout.item_form_header))) {

			view.findViewById(R.id.spid_technical_form_margin_placeholder).setVisibility(View.VISIBLE);
		}
	}

	/******************************************************************************/

	@Override
	public void onError(WebServiceException ex, WebService service) {
		Log.e(ex);
		m_wsError = true;
	}

	@Override
	public void onServiceStarted(WebService service) {
		Log.d("service started");
		m_wsError = false;
	}

	@Override
	public void onServiceFinished(WebService service) {
		if (!m_wsError) {
			try {
				// Any exception here is logged and kept from reaching the web service caller.
				m_fragment.getPreferences().updateSessionTimer();
			} catch (Exception e) {
				Log.e("Unable to update session timer on service finished.");
			}
		}
		Log.d("service finished");
	}

	/******************************************************************************/

	public void addFloatingActionButton(final int resIconDrawableId, final FABListener listener) {

		final Runnable r = new Runnable() {
			@Override
			public void run() {
				// A ViewStub leaves the hierarchy once inflated, so this lookup finds it only the
				// first time for a given fragment view.
				ViewStub viewStub = (ViewStub) m_fragment.getView().findViewById(R.id.fab_stub);

				final FloatingActionButton floatingActionButton = (FloatingActionButton) viewStub.inflate();
				floatingActionButton.setImageResource(resIconDrawableId);
				floatingActionButton.setOnClickListener(listener);
				// Called after the icon and click listener are set, so subclasses can adjust the
				// finished button.
				listener.onFABButtonInflated(floatingActionButton);
			}
		};

		// inflate now if the view exists, otherwise wait for onViewCreated
		if (m_fragment.isAdded() && m_fragment.getView() != null) {
			r.run();
		} else {
			m_fabCreationRunnable = r;
		}
	}

	/******************************************************************************/

	public static abstract class FABListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// The cast holds where addFloatingActionButton attaches this listener, since the view
			// there is the inflated FloatingActionButton.
			onFABButtonClicked((FloatingActionButton) v);
		}

		public void onFABButtonInflated(FloatingActionButton v) {
			// Do nothing
		}

		public abstract void onFABButtonClicked(FloatingActionButton v);
	}

	public int getErrorReloadLayoutId() {
		return 0;
	}

	public boolean willDisplayASpidView() {
		return false;
	}
}
