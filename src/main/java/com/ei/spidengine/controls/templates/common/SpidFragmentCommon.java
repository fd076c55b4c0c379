package com.ei.spidengine.controls.templates.common;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.ei.controls.fragments.EIFragment;
import com.ei.spidengine.R;
import com.ei.spidengine.SpidApplication;
import com.ei.spidengine.bo.SpidAction;
import com.ei.spidengine.bo.SpidView;
import com.ei.spidengine.bo.page.item.SpidItem;
import com.ei.spidengine.bo.page.section.SpidSection;
import com.ei.spidengine.controls.SpidActivity;
import com.ei.spidengine.controls.templates.SpidDetailFragmentTemplate;
import com.ei.spidengine.utils.SpidUtils;
import com.ei.utils.ResourcesUtils;

import java.util.ArrayList;

/**
 * Static helpers shared by the Spid templates.
 */
public final class SpidFragmentCommon {

	private SpidFragmentCommon() {
	}

	/**
	 * Applies the fragment's divider policy to the view's items, asks for an options menu when the
	 * view has menu actions, then hands the view to the application hook. Safe to run again.
	 */
	public static void processSpidView(EIFragment fragment, SpidView spidView) {
		// With no view there is nothing to do: no menu, and the application hook is not called.
		if (spidView == null) {
			return;
		}
		// Fragments without the interface keep the divider flags as the server sent them.
		if (fragment instanceof SpidFragmentCommonInterface && spidView.getSections() != null) {
			SpidFragmentCommonInterface common = (SpidFragmentCommonInterface) fragment;
			for (SpidSection section : spidView.getSections()) {
				ArrayList<SpidItem> items = section.getItems();
				if (items == null) {
					continue;
				}
				for (int i = 0; i < items.size(); i++) {
					// With 3 items, indices 0 and 1 are not last; index 2 gets a divider only if
					// drawDividerForLastItemInSection is true.
					boolean notLast = i < items.size() - 1;
					// Flags are only turned on, never off, so a second run gives the same result.
					SpidItem item = items.get(i);
					// The server may ask for a divider on its own
					item.setDrawDivider(item.isDrawDivider() || (common.drawDividers() && (notLast || common.drawDividerForLastItemInSection())));
				}
			}
		}
		// Same filter as onCreateOptionsMenu, so a menu is requested exactly when it will get
		// entries. A null fragment is allowed here.
		if (fragment != null && !getMenuActions(spidView).isEmpty()) {
			fragment.setHasOptionsMenu(true);
		}
		// Also called when the fragment is null or the view has no sections.
		SpidApplication.getSpidApplication().onSpidViewProcessed(spidView);
	}

	/**
	 * Renders the view's header and footer items into the spid_technical_header and
	 * spid_technical_footer holders, when the layout has them.
	 */
	public static void addCommonViewParts(EIFragment fragment, View rootView, SpidView spidView) {
		if (rootView == null || spidView == null) {
			return;
		}
		// Header and footer are each skipped on their own when their holder or item is missing.
		addPart(fragment, rootView.findViewById(R.id.spid_technical_header), spidView.getHeaderItem());
		addPart(fragment, rootView.findViewById(R.id.spid_technical_footer), spidView.getFooterItem());
	}

	private static void addPart(EIFragment fragment, View holder, SpidItem item) {
		// instanceof also rejects a null holder, so a layout without the id adds nothing.
		if (holder instanceof ViewGroup && item != null) {
			SpidDetailFragmentTemplate.addEIDetailElement(fragment, (ViewGroup) holder, item);
		}
	}

	/**
	 * Adds one menu entry per menu action of the view (actions other than SUBMIT and CANCEL,
	 * which the form handles itself); a click follows the action's link.
	 */
	public static void onCreateOptionsMenu(Menu menu, final EIFragment fragment, SpidView spidView) {
		if (menu == null || spidView == null) {
			return;
		}
		for (final SpidAction action : getMenuActions(spidView)) {
			// Entries follow the order of the actions list.
			MenuItem menuItem = menu.add(action.getTitle());
			// Needs a non-null fragment, unlike processSpidView. A result of 0 means no drawable
			// by that name, so the entry gets no icon.
			int icon = action.getLocalIcon() != null ? ResourcesUtils.getDrawableId(fragment.getEIResourcesContext(), action.getLocalIcon()) : 0;
			if (icon != 0) {
				menuItem.setIcon(icon);
			}
			// Entries that do not fit go to the overflow menu.
			menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
			menuItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
				@Override
				public boolean onMenuItemClick(MenuItem item) {
					// The view is read at click time, so it is the fragment's current view; no
					// item is passed.
					SpidUtils.handleLinkClick(action.getLink(), null, fragment, fragment.getView());
					// Returning true consumes the click, so onOptionsItemSelected is not called
					// for it.
					return true;
				}
			});
		}
	}

	private static ArrayList<SpidAction> getMenuActions(SpidView spidView) {
		// A new list on each call, so callers may change it freely.
		ArrayList<SpidAction> result = new ArrayList<>();
		if (spidView.getActions() != null) {
			for (SpidAction action : spidView.getActions()) {
				// Actions with no type never become menu entries.
				if (action.getType() != null && action.getType() != SpidAction.SpidActionType.SUBMIT && action.getType() != SpidAction.SpidActionType.CANCEL) {
					result.add(action);
				}
			}
		}
		return result;
	}

	/**
	 * Builds the fragment the application maps to the view's type, with the view in its
	 * arguments, as SpidActivity does for a whole screen.
	 */
	public static Fragment instantiateSpidViewFragment(SpidView spidView) {
		// The same bundle goes to the application's class chooser and to the fragment, so anything
		// the chooser puts in it reaches the fragment.
		Bundle bundle = new Bundle();
		bundle.putSerializable(SpidActivity.SPID_VIEW_EXTRA, spidView);
		SpidApplication application = SpidApplication.getSpidApplication();
		Class<?> fragmentClass;
		// Needs a non-null view and type; a null type throws NullPointerException here.
		switch (spidView.getType()) {
			case LIST:
				fragmentClass = application.getSpidListFragmentTemplateClass(spidView, bundle);
				break;
			case DETAIL:
				fragmentClass = application.getSpidDetailFragmentTemplateClass(spidView, bundle);
				break;
			case FORM:
				fragmentClass = application.getSpidFormFragmentTemplateClass(spidView, bundle);
				break;
			case WEB_VIEW:
			default:
				fragmentClass = application.getSpidWebViewFragmentTemplateClass(spidView, bundle);
				break;
		}
		// The chosen class must be a non-null Fragment subclass with a public no-argument
		// constructor, as Fragment.instantiate requires.
		return Fragment.instantiate(SpidApplication.getResourcesContext(), fragmentClass.getName(), bundle);
	}
}
