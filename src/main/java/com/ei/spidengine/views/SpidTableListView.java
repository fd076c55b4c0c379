package com.ei.spidengine.views;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.ei.adapters.items.RecyclerItem;
import com.ei.controls.fragments.EIFragment;
import com.ei.spidengine.bo.page.item.SpidItem;
import com.ei.spidengine.utils.SpidTemplateMapping;
import com.ei.views.recycler.EIRecyclerCellView;

import java.util.HashMap;
import java.util.Map;

/**
 * List cell inflated from a Spid item layout. Its views with an id are found once and kept by id
 * name, so recycled cells are filled without searching the tree again.
 */
public class SpidTableListView extends EIRecyclerCellView {

	private final EIFragment fragment;
	private final HashMap<String, View> positionViewsMap = new HashMap<>();
	private final HashMap<String, ImageView> imageViewsMap = new HashMap<>();

	public SpidTableListView(Context context, EIFragment fragment, int layoutId) {
		super(context);
		this.fragment = fragment;
		setContentView(layoutId);
		// Collection starts at the children, so the cell's own id is not stored.
		for (int i = 0; i < getChildCount(); i++) {
			collectViews(getChildAt(i));
		}
	}

	private void collectViews(View view) {
		if (view.getId() != View.NO_ID) {
			// Keyed by entry name, which is how outputs name their position; two views with the
			// same name keep the last one found.
			String name = getResources().getResourceEntryName(view.getId());
			positionViewsMap.put(name, view);
			if (view instanceof ImageView) {
				imageViewsMap.put(name, (ImageView) view);
			}
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collectViews(((ViewGroup) view).getChildAt(i));
			}
		}
	}

	/**
	 * Every ImageView of the cell that has an id, keyed by its id name.
	 */
	public Map<String, ImageView> getImageViewsMap() {
		return imageViewsMap;
	}

	/**
	 * Every view of the cell that has an id, keyed by its id name.
	 */
	public Map<String, View> getPositionViewsMap() {
		return positionViewsMap;
	}

	/**
	 * The view whose id name is the given output position, or null.
	 */
	public View getViewForPosition(String position) {
		return positionViewsMap.get(position);
	}

	@Override
	public void fillWithObject(Object data, RecyclerItem item) {
		// The base fill runs first, then outputs and actions are mapped on top.
		super.fillWithObject(data, item);
		// Data of any other type gets only the base fill.
		if (data instanceof SpidItem) {
			SpidTemplateMapping.fillView(fragment, this, (SpidItem) data);
		}
	}
}
