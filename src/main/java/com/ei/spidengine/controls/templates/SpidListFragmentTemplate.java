/*
 * Shows a server-described SpidView as a recycler list. The view is read once from the fragment
 * arguments, and its sections are flattened into header and item rows, with one view type per
 * distinct layout. fillList fills two maps between layout keys and type numbers, plus the set of
 * types whose rows track visibility. getCellView later reads these to build the cell for a type,
 * so it needs fillList to have run first. Clicks and web-service responses go to SpidUtils and
 * SpidActivity, and when willDisplayASpidView is false most overrides fall back to the parent's
 * behavior.
 */
package com.ei.spidengine.controls.templates;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ei.adapters.items.RecyclerItem;
import com.ei.controls.fragments.templates.EIRecyclerFragmentTemplate;
import com.ei.detail.EIDetailElement;
import com.ei.spidengine.bo.SpidView;
import com.ei.spidengine.bo.page.item.SpidItem;
import com.ei.spidengine.bo.page.section.SpidSection;
import com.ei.spidengine.controls.SpidActivity;
import com.ei.spidengine.controls.templates.common.SpidFragmentCommon;
import com.ei.spidengine.controls.templates.common.SpidFragmentCommonInterface;
import com.ei.spidengine.controls.templates.common.SpidInheritanceInterface;
import com.ei.spidengine.controls.templates.common.SpidMainLinkInterface;
import com.ei.spidengine.list.SpidListItem;
import com.ei.spidengine.utils.SpidPerformanceWatcher;
import com.ei.spidengine.utils.SpidUtils;
import com.ei.spidengine.views.SpidGonePositionTableListView;
import com.ei.spidengine.views.SpidTableListView;
import com.ei.spidengine.webservice.SpidResponse;
import com.ei.spidengine.webservice.SpidWebServiceListener;
import com.ei.spidengine.webservice.SpidWebservice;
import com.ei.utils.Log;
import com.ei.views.recycler.EIRecyclerCellView;
import com.ei.views.recycler.EIRecyclerViewHolder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

public abstract class SpidListFragmentTemplate extends EIRecyclerFragmentTemplate implements SpidWebServiceListener, SpidFragmentCommonInterface, SpidInheritanceInterface, SpidMainLinkInterface {

	private static final String TYPE_CLICKABLE_SUFFIX = "_spid_technical_clickable";

	/**
	 * Incremented before use, so item view types start at 1; section headers use types from
	 * -1500 down, which never meet these positive values.
	 */
	private int currentLastViewType = 0;
	
	/**
	 * Cached copy of the serialized view taken from the arguments, filled on the first getSpidView
	 * call.
	 */
	private SpidView spidView;
	
	/**
	 * Types whose rows report being visibility aware; getCellView gives these a
	 * SpidGonePositionTableListView instead of a SpidTableListView.
	 */
	private HashSet<Integer> visibilityAwareTypes = new HashSet<>();

	@Override
	public int getRecyclerLayout() {
		// For SPID screens the list layout itself comes from the view's template rather than the
		// parent's default.
		if (this.willDisplayASpidView()) {
			return SpidUtils.retrieveTemplateFromSpidView(this.getSpidView());
		} else {
			return super.getRecyclerLayout();
		}
	}

	private SpidView getSpidView() {
		if (!this.willDisplayASpidView()) {
			return null;
		}
		
		// The argument is read only while the cache is empty, so later calls return the same
		// object; it stays null when the extra is missing, which makes isDataAvailable report
		// false.
		if (this.spidView == null && this.getArguments() != null && this.getArguments().getSerializable(SpidActivity.SPID_VIEW_EXTRA) != null) {
			this.spidView = (SpidView) this.getArguments().getSerializable(SpidActivity.SPID_VIEW_EXTRA);
		}
		
		return this.spidView;
	}
	
	@Override
	public boolean isDataAvailable() {
		if (!this.willDisplayASpidView()) {
			return true;
		} else {
			return this.getSpidView() != null;
		}
	}

	@Override
	public void onCreateWithCache(Bundle cache) {
		super.onCreateWithCache(cache);
		
		// The perf timestamp restarts here so the logPerformance call in onCreateMainViewWithCache
		// measures view creation from this point.
		if (this.willDisplayASpidView() && this.getSpidView() != null) {
			SpidFragmentCommon.processSpidView(this, this.getSpidView());
			SpidPerformanceWatcher.resetTimestamp(this.getSpidView().getUuid());
		}
		
	}

	/**
	 * Forward map from recycling key (layout, plus a suffix for clickable items) to view type, and
	 * its reverse from type to plain layout name; fillList rebuilds both.
	 */
	private HashMap<String, Integer> recycleTemplateMapping;
	private HashMap<Integer, String> recycleTypeMapping;

	@Override
	public View onCreateMainViewWithCache(LayoutInflater inflater, ViewGroup appViewGroup, Bundle cache) {
		final View view = super.onCreateMainViewWithCache(inflater, appViewGroup, cache);

		if (this.willDisplayASpidView()) {
			// The list must be filled before cells are built, since getCellView reads the type
			// maps that fillList creates.
			this.fillList();

			// Add common UI controls to the view
			SpidFragmentCommon.addCommonViewParts(this, view, this.getSpidView());
			
			SpidPerformanceWatcher.logPerformance("create fragment view for "+this.getSpidView().getTitle()+" "+this.getSpidView(), this.getSpidView().getUuid());
		}
		
		return view;
	}

	@Override
	public EIRecyclerCellView getCellView(int type) {
		boolean visibilityAware = this.visibilityAwareTypes.contains(type);
		// Looks up the layout name stored for this type and builds a fresh cell from it.
		Log.v("Retrieving cell for type "+type+" layout "+recycleTypeMapping.get(type)+" visibilityAware : "+visibilityAware);
		if (visibilityAware) {
			return new SpidGonePositionTableListView(this.getEIResourcesContext(), SpidListFragmentTemplate.this, SpidUtils.retrieveTemplateFromSpidView(this.recycleTypeMapping.get(type)));
		} else {			
			return new SpidTableListView(this.getEIResourcesContext(), SpidListFragmentTemplate.this, SpidUtils.retrieveTemplateFromSpidView(this.recycleTypeMapping.get(type)));
		}
	}

	@Override
	public void onItemClick(Object data, EIRecyclerViewHolder itemHolder, RecyclerItem item) {
		if (this.willDisplayASpidView()) {
			// data is cast to SpidItem; SpidUtils picks the action from the item and the tapped
			// cell view.
			SpidUtils.handleItemClick((SpidItem) data, SpidListFragmentTemplate.this, itemHolder.getCellView());
		}
	}

	@Override
	public int getEmptyViewId() {
		if (this.willDisplayASpidView()) {
			// 0 means no empty-view layout for SPID lists.
			return 0;
		} else {
			return super.getEmptyViewId();
		}
	}
	
	private void fillList() {
		this.recycleTemplateMapping = new HashMap<>();
		this.recycleTypeMapping = new HashMap<>();

		final ArrayList<RecyclerItem> items = new ArrayList<>();

		// With no sections it returns before replaceItems, so the adapter keeps whatever rows it
		// already held.
		if (this.getSpidView().getSections() == null) {
			return;
		}

		for (SpidSection section : this.getSpidView().getSections()) {
			if (section.getSectionHeaderItem() != null) {
				// Each section header layout gets its own type from -1500 down, so the reverse map
				// holds the layout of every header.
				String headerLayout = section.getSectionHeaderItem().getLayout();
				Integer headerType = this.recycleTemplateMapping.get(headerLayout);
				if (headerType == null) {
					// The map size grows with every new entry, so this value never repeats: a
					// first header gets -1500, and after two item types are added a new header
					// layout gets -1503. Header keys and non-clickable item keys share the forward
					// map, so an item whose layout matches a header's reuses that header's type.
					headerType = -1500 - this.recycleTypeMapping.size();
					this.recycleTemplateMapping.put(headerLayout, headerType);
					this.recycleTypeMapping.put(headerType, headerLayout);
				}
				SpidListItem listItem = new SpidListItem(headerType, section.getSectionHeaderItem());
				if (listItem.isVisibilityAware()) {
					this.visibilityAwareTypes.add(headerType);
				}
				items.add(listItem);
			}
			if (section.getItems() == null) {
				continue;
			}
			for (final SpidItem spidItem : section.getItems()) {
				this.addSpidItem(spidItem, items);
			} // EO loop spid item
		} // EO loop section
		
		// Rows are pushed in one batch, each header just before its section's items.
		this.replaceItems(items);
	}

	private void addSpidItem(final SpidItem spidItem, ArrayList<RecyclerItem> items) {

		Integer type = this.getTypeForTemplate(spidItem);
		SpidListItem listItem = new SpidListItem(type, spidItem);
		if (listItem.isVisibilityAware()) {
			this.visibilityAwareTypes.add(type);
		}
		items.add(listItem);
		
	}

	/**
	 * Returns the existing type for the item's recycling key or assigns the next positive number.
	 * A plain and a clickable use of one layout get distinct types that both map back to the same
	 * layout: row, then a clickable row, give types 1 and 2, each stored as row in the reverse
	 * map.
	 */
	private Integer getTypeForTemplate(SpidItem spidItem) {
		Integer type;
		String layoutName = this.getRecyclingType(spidItem);
		type = this.recycleTemplateMapping.get(layoutName);
		if (type == null) {
			this.currentLastViewType++;
			type = this.currentLastViewType;
			this.recycleTemplateMapping.put(layoutName, this.currentLastViewType);
			this.recycleTypeMapping.put(this.currentLastViewType, spidItem.getLayout());
		}
		return type;
	}

	private String getRecyclingType(SpidItem spidItem) {
		return spidItem.getLayout()+(spidItem.isClickable() ? TYPE_CLICKABLE_SUFFIX : "");
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		if (this.willDisplayASpidView()) {
			SpidFragmentCommon.onCreateOptionsMenu(menu, this, this.getSpidView());
		}
	}

	@Override
	public void onSpidServiceResponse(SpidResponse response, final SpidWebservice source) {
		// Opens the response in a new SPID screen, passing along the view that triggered the
		// request.
		SpidActivity.startWithSpidResponse(response, SpidListFragmentTemplate.this, source.getCallingView());
	}
	
	@Override
	public void onDetailElementAdded(SpidItem detailItem, EIDetailElement detailElement) {
	}

	/**
	 * Divider settings: draw one after the very last row, none at the end of each section, and
	 * draw them between rows.
	 */
	public boolean drawDividerForLastItem() {
		return true;
	}

	@Override
	public boolean drawDividerForLastItemInSection() {
		return false;
	}

	@Override
	public boolean drawDividers() {
		return true;
	}
	
	@Override
	protected int getErrorReloadLayoutId() {
		// 0 means no error-reload layout.
		return 0;
	}

}
