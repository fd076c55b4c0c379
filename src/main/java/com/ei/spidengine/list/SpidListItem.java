package com.ei.spidengine.list;

import com.ei.adapters.items.RecyclerItem;
import com.ei.spidengine.SpidApplication;
import com.ei.spidengine.bo.page.item.SpidItem;

/**
 * Recycler row holding a SpidItem as its data; clickable when the item has a link or next content.
 */
public class SpidListItem extends RecyclerItem {

	public SpidListItem(int type, SpidItem item) {
		// The clickable flag is taken once, when the row is built from the item.
		super(type, item, item.isClickable());
	}

	/**
	 * True when the item's layout is one of the application's visibility aware layouts.
	 */
	public boolean isVisibilityAware() {
		// Read from the application on each call rather than kept in the row.
		return SpidApplication.getSpidApplication().getVisibilityAwareLayoutsNames().contains(((SpidItem) getData()).getLayout());
	}
}
