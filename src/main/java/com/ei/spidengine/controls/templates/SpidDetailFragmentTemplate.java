/*
 * A detail fragment that, when willDisplayASpidView is true, builds its screen from the SpidView
 * in its arguments. It uses the view's layout template, adds one element for each section header,
 * item and sub-item, and lets SpidFragmentCommon add the shared view parts and menu entries. When
 * that flag is false, layout, empty view and data checks fall back to the parent template. The
 * static helpers inflate and fill a single item in any holder for any EIFragment. Web service
 * replies open a new SpidActivity.
 */
package com.ei.spidengine.controls.templates;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ei.controls.fragments.EIFragment;
import com.ei.controls.fragments.templates.EIDetailFragmentTemplate;
import com.ei.detail.EIDetailElement;
import com.ei.spidengine.R;
import com.ei.spidengine.bo.SpidView;
import com.ei.spidengine.bo.page.item.SpidItem;
import com.ei.spidengine.bo.page.section.SpidSection;
import com.ei.spidengine.controls.SpidActivity;
import com.ei.spidengine.controls.templates.common.SpidFragmentCommon;
import com.ei.spidengine.controls.templates.common.SpidFragmentCommonInterface;
import com.ei.spidengine.controls.templates.common.SpidInheritanceInterface;
import com.ei.spidengine.controls.templates.common.SpidMainLinkInterface;
import com.ei.spidengine.utils.SpidPerformanceWatcher;
import com.ei.spidengine.utils.SpidTemplateMapping;
import com.ei.spidengine.utils.SpidUtils;
import com.ei.spidengine.webservice.SpidResponse;
import com.ei.spidengine.webservice.SpidWebServiceListener;
import com.ei.spidengine.webservice.SpidWebservice;

public abstract class SpidDetailFragmentTemplate extends EIDetailFragmentTemplate implements
		SpidWebServiceListener, SpidFragmentCommonInterface,
		SpidInheritanceInterface, SpidMainLinkInterface {

	/**
	 * Loaded from the arguments on first access in getSpidView and then kept for the fragment's
	 * lifetime.
	 */
	private SpidView spidView;
	
	@Override
	public int getDetailLayout() {
		if(willDisplayASpidView()) {
			return SpidUtils.retrieveTemplateFromSpidView(getSpidView());
		}
		else {
			return super.getDetailLayout();
		}
	}

	/**
	 * Returns null whenever this fragment is not showing a SpidView, even if a view was cached
	 * earlier.
	 */
	protected SpidView getSpidView() {
		if(!willDisplayASpidView()) {
			return null;
		}
		if(spidView == null) {
			if(getArguments() != null && getArguments().getSerializable(SpidActivity.SPID_VIEW_EXTRA)!=null) {
				spidView = (SpidView)getArguments().getSerializable(SpidActivity.SPID_VIEW_EXTRA);
			}
		}
		return spidView;
	}
	
	/**
	 * Without SpidView display there is nothing to wait for; with it, data counts as available
	 * once the arguments hold a view.
	 */
	@Override
	public boolean isDataAvailable() {
		if(!willDisplayASpidView()) {
			return true;
		}
		return getSpidView()!=null;
	}

	@Override
	public void onCreateWithCache(Bundle aArgumentBundle) {
		super.onCreateWithCache(aArgumentBundle);
		if(willDisplayASpidView() && getSpidView()!=null) {
			SpidFragmentCommon.processSpidView(this,getSpidView());
			// Starts the timer that the log in onCreateMainViewWithCache reads, so that log
			// measures only view creation.
			SpidPerformanceWatcher.resetTimestamp(getSpidView().getUuid());
		}
	}
	
	@Override
	public View onCreateMainViewWithCache(LayoutInflater aInflater,
			ViewGroup aContainer, Bundle aSaveInstanceState) {
		View result = super.onCreateMainViewWithCache(aInflater, aContainer,
				aSaveInstanceState);
		if(willDisplayASpidView()) {
			fillDetailView(result);
			SpidFragmentCommon.addCommonViewParts(this, result,getSpidView());
			SpidPerformanceWatcher.logPerformance("create fragment view for "+getSpidView().getTitle()+" "+getSpidView(), getSpidView().getUuid()); //$NON-NLS-1$ 
		}
		return result;
	}
	
	@Override
	public View getEmptyView() {
		if(willDisplayASpidView()) {
			//EIDetailFragmentTemplate displays an empty text view when no data is available
			//We want to display nothing instead
			return null;
		}
		else {
			return super.getEmptyView();
		}
	}
	
	/**
	 * Sub-items are nested one level only, each inside its parent element's own holder_VG. Null
	 * section headers are skipped through addItem, and sections or items with null lists add
	 * nothing.
	 */
	private void fillDetailView(View aResult) {
		if(getSpidView().getSections() == null) {
			return;
		}
		for (SpidSection section : getSpidView().getSections()) {
			addItem(section.getSectionHeaderItem(), aResult);
			if (section.getItems() != null) {
				for (SpidItem item : section.getItems()) {
					EIDetailElement detailElement = addItem(item, aResult);
					if (item.getSubItems() != null) {
						for (SpidItem subItem : item.getSubItems()) {
							addEIDetailElement(this, (ViewGroup)detailElement.getInflatedView()
										.findViewById(R.id.holder_VG), subItem);
						}
					}
				}
			}
		}
	}

	private EIDetailElement addItem(SpidItem aItem, View aResult) {
		if (aItem == null) {
			return null;
		}
		return addEIDetailElementToDefaultHolder(this, aResult, aItem);
	}
	
	/**
	 * Inflates the item's layout into a new element and appends it to aViewHolder, then fills it.
	 * A click handler is set only for clickable items. SpidFragmentCommonInterface fragments are
	 * notified last, so they see the filled element.
	 */
	public static EIDetailElement addEIDetailElement(
			EIFragment aSpidFragment, ViewGroup aViewHolder, final SpidItem aItem) {
		EIDetailElement result = new EIDetailElement(
				null,
				SpidUtils.retrieveTemplateFromSpidView(aItem.getLayout()),
				null);
		result.inflateAndFillView(LayoutInflater.from(aViewHolder.getContext()),
				aViewHolder);
		aViewHolder.addView(result.getInflatedView());
		fillElement(aSpidFragment, result, aItem);
		if (aItem.isClickable()) {
			result.setClickable(true);
			result.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					SpidUtils.handleItemClick(aItem, aSpidFragment, v);
				}
			});
		}
		if(aSpidFragment instanceof SpidFragmentCommonInterface) {
			((SpidFragmentCommonInterface)aSpidFragment).onDetailElementAdded(aItem, result);
		}
		return result;
	}

	public static EIDetailElement addEIDetailElementToDefaultHolder(
			EIFragment aSpidFragment, View aView, SpidItem aItem) {
		return addEIDetailElement(aSpidFragment, (ViewGroup) aView.findViewById(R.id.holder_VG), aItem);
	}

	@Override
	public boolean drawDividerForLastItemInSection() {
		return false;
	}

	@Override
	public boolean drawDividers() {
		return false;
	}

	@Override
	protected int getErrorReloadLayoutId() {
		return 0;
	}
	
    /**
     * An item with null outputs keeps its inflated layout unfilled.
     */
    protected static void fillElement(EIFragment aFragment, EIDetailElement aResult, final SpidItem aItem) {
    	if(aItem.getOutputs() == null) {
    		return;
    	}
        SpidTemplateMapping.fillView(aFragment, aResult.getInflatedView(), aItem);
    }

	@Override
	public void onCreateOptionsMenu(Menu aMenu, MenuInflater aInflater) {
		super.onCreateOptionsMenu(aMenu, aInflater);
		if (willDisplayASpidView()) {
			SpidFragmentCommon.onCreateOptionsMenu(aMenu, this, getSpidView());
		}
	}

	@Override
	public void onSpidServiceResponse(SpidResponse aResponse,
			SpidWebservice aWebservice) {
		// Replies here never request the fade transition.
		SpidActivity.startWithSpidResponse(aResponse, this, aWebservice.getCallingView());
	}
	
	/**
	 * Empty by default; a subclass can override it to change each element after it is added and
	 * filled.
	 */
	@Override
	public void onDetailElementAdded(SpidItem aSpidItem, EIDetailElement aDetailElement) {
	}
}
