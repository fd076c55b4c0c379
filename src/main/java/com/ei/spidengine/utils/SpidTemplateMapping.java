/*
 * Fills a Spid item's layout. fillView(fragment, root, item) maps the item's outputs through the
 * list variant, then shows each action's view, sets its icon and wires its click to
 * SpidUtils.handleLinkClick. Views are found by position name: through the cell's cached map when
 * the root is a SpidTableListView, otherwise by resource id name. Images go through
 * mapImageToView, which takes local drawables from the template map configuration and loads
 * anything else with Picasso.
 */
package com.ei.spidengine.utils;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ei.controls.fragments.EIFragment;
import com.ei.spidengine.SpidApplication;
import com.ei.spidengine.bo.common.SpidOutput;
import com.ei.spidengine.bo.page.item.SpidItem;
import com.ei.spidengine.bo.page.item.SpidItemAction;
import com.ei.spidengine.views.SpidTableListView;
import com.ei.utils.ResourcesUtils;
import com.squareup.picasso.Picasso;

import java.util.List;

/**
 * Maps the outputs and actions of a Spid item into the views of its layout, found by id name.
 */
public class SpidTemplateMapping {
	
	public static void fillView(EIFragment fragment, View itemRoot, SpidItem item) {
		if (item.getOutputs() != null) {
			fillView(itemRoot, item.getOutputs(), item);
		}
		if (item.getActions() != null) {
			for (final SpidItemAction action : item.getActions()) {
				// An action with no position, or with no matching view, is skipped, so its link
				// gets no entry point in this layout.
				View actionView = findView(itemRoot, action.getPosition());
				if (actionView == null) {
					continue;
				}
				// Views may start hidden in the layout, or be hidden before each fill in a
				// SpidGonePositionTableListView; mapping an action shows them again.
				actionView.setVisibility(View.VISIBLE);
				if (actionView instanceof ImageView && action.getIcon() != null) {
					mapImageToView((ImageView) actionView, action.getIcon(), itemRoot instanceof SpidTableListView);
				}
				// The listener is set on every fill, so a recycled cell's action view carries the
				// current item's link rather than an earlier row's.
				actionView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						SpidUtils.handleLinkClick(action.getLink(), null, fragment, v);
					}
				});
			}
		}
	}
	
	/**
	 * @param mappedItem item owning the outputs, may be null (list picker rows)
	 */
	public static void fillView(View itemRoot, List<SpidOutput> outputs, SpidItem mappedItem) {
		for (SpidOutput output : outputs) {
			View target = findView(itemRoot, output.getPosition());
			// A true result from the configuration hook skips the default mapping. The hook runs
			// before the null check, so it also sees outputs that have no matching view.
			if (SpidApplication.getTemplateMapConf().onOutputWillBeMapped(itemRoot, output, mappedItem) || target == null) {
				continue;
			}
			target.setVisibility(View.VISIBLE);
			// When the output type does not match the view class (e.g. TEXT aimed at an
			// ImageView), the view is only made visible.
			if (output.getType() == SpidOutput.SpidOutputType.IMAGE && target instanceof ImageView) {
				mapImageToView((ImageView) target, output.getValue(), itemRoot instanceof SpidTableListView);
			} else if (output.getType() == SpidOutput.SpidOutputType.TEXT && target instanceof TextView) {
				((TextView) target).setText(output.getValue());
			}
		}
	}
	
	/**
	 * @param value "local://drawable_name" or an image URL; empty clears the image
	 * @param isTableList true in a recycled list cell: a pending load of the view is cancelled first
	 */
	public static void mapImageToView(ImageView imageView, String value, boolean isTableList) {
		if (imageView == null) {
			return;
		}
		// Cancelling first stops an earlier row's load from landing in this reused ImageView after
		// the new image. Clearing removes the old picture while the new one loads.
		if (isTableList) {
			Picasso.with(imageView.getContext()).cancelRequest(imageView);
			imageView.setImageDrawable(null);
		}
		if (TextUtils.isEmpty(value)) {
			imageView.setImageDrawable(null);
		} else if (value.startsWith("local://")) {
			int id = SpidApplication.getTemplateMapConf().getDrawableIdForLocalImage(imageView, value.substring("local://".length()));
			// An id of 0 leaves the view as it was: already cleared in a list cell, unchanged
			// otherwise.
			if (id != 0) {
				imageView.setImageResource(id);
			}
		} else {
			Picasso.with(imageView.getContext()).load(value).into(imageView);
		}
	}
	
	private static View findView(View itemRoot, String position) {
		if (position == null) {
			return null;
		}
		if (itemRoot instanceof SpidTableListView) {
			return ((SpidTableListView) itemRoot).getViewForPosition(position);
		}
		// An id of 0 means no view id has that name, and it is returned as null.
		int id = ResourcesUtils.getId(itemRoot.getContext(), position);
		return id != 0 ? itemRoot.findViewById(id) : null;
	}
}
