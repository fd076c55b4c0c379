/*
 * Builds the menu entries once, on first request, from three parallel resource arrays of titles,
 * URLs and icons, and caches them in a static list. Each entry opens SMMMenuActivity with its URL
 * as a single extra. All entries share one listener behaviour that deselects every entry and then
 * selects the one whose intent is firing.
 */
package com.ei.smm.configuration;

import android.content.Intent;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;

import com.ei.EIApplication;
import com.ei.bo.EIMenuEntry;
import com.ei.smm.R;
import com.ei.smm.controls.activities.SMMMenuActivity;

import java.io.Serializable;
import java.util.ArrayList;

public class MenuConfiguration {
	/**
	 * Null until the first getMenuEntries call fills it; later calls return this same list.
	 */
	private static ArrayList<EIMenuEntry> entries;

	public static ArrayList<EIMenuEntry> getMenuEntries() {
		if (entries == null) {
			entries = new ArrayList<EIMenuEntry>();

			final Resources res = EIApplication.getResourcesContext()
					.getResources();

			TypedArray menuTitle = res.obtainTypedArray(R.array.menu_entries_titles);
			TypedArray menuUrls = res.obtainTypedArray(R.array.menu_entries_url);
			final TypedArray menuDrawables = res.obtainTypedArray(R.array.menu_entries_drawables);

			checkMenuIntegrity(menuTitle, menuUrls, menuDrawables);

			// The title count sets the loop length, and URLs and drawables are read at the same
			// index, so those arrays need at least as many items as the titles.
			for( int pos = 0 ; pos < menuTitle.length() ; ++pos ) {
				String title = menuTitle.getString(pos);
				Drawable icon = menuDrawables.getDrawable(pos);
				addEntry(title, icon, SMMMenuActivity.class, menuUrls.getString(pos));
			}
			// TypedArrays must be recycled after use; icons were already resolved into Drawables
			// above, so nothing still reads these arrays.
			menuTitle.recycle();
			menuUrls.recycle();
			menuDrawables.recycle();
		}

		return entries;
	}

	private static void checkMenuIntegrity(TypedArray menuTitle, TypedArray menuUrls, TypedArray menuDrawables) {}

	private static EIMenuEntry addEntry(String title, Drawable drawable, Class<?> activityClass, Serializable value, int... flags) {
		EIMenuEntry entry = new EIMenuEntry(title, drawable,
				activityClass);
		if (value != null) {
			// The value is stored under the "single_extra" key; a null value adds no extra at all.
			entry.addExtra("single_extra", value);
		}
		for (int i : flags) {
			entry.addFlags(i);
		}
		entry.setListener(new EIMenuEntry.EIMenuEntryListener() {
			@Override
			public void onIntentToBeFired(EIMenuEntry entry, Intent intent) {
				// getMenuEntries returns the cached list here because entries is already non-null,
				// so every entry is cleared before this one is marked selected.
				for (EIMenuEntry e : getMenuEntries()) {
					e.setSelected(false);
				}

				entry.setSelected(true);
			}
		});
		entries.add(entry);
		return entry;
	}

}
