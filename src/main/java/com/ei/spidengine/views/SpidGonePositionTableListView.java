package com.ei.spidengine.views;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.ei.adapters.items.RecyclerItem;
import com.ei.controls.fragments.EIFragment;

/**
 * Cell for visibility aware layouts: every position left without an output in the item stays
 * hidden, even in a recycled cell that showed it before.
 */
public class SpidGonePositionTableListView extends SpidTableListView {

	public SpidGonePositionTableListView(Context context, EIFragment fragment, int layoutId) {
		super(context, fragment, layoutId);
	}

	@Override
	public void fillWithObject(Object data, RecyclerItem item) {
		// Containers stay as they are so their mapped children can still show
		for (View view : getPositionViewsMap().values()) {
			if (!(view instanceof ViewGroup)) {
				// fillView only makes mapped views visible, so e.g. a subtitle shown for the
				// previous row disappears when this item has no subtitle output.
				view.setVisibility(View.GONE);
			}
		}
		// Must come after the hiding loop, or the mapped views would be hidden again.
		super.fillWithObject(data, item);
	}
}
