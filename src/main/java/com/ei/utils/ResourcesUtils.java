/*
 * Looks up layout, id and drawable resource ids by entry name in the app's own package, all
 * through one shared lookup.
 */
package com.ei.utils;

import android.content.Context;

/**
 * Resource ids looked up by entry name; 0 when there is no such resource.
 */
public final class ResourcesUtils {

	private ResourcesUtils() {
	}

	public static int getLayout(Context context, String name) {
		return getIdentifier(context, name, "layout");
	}

	public static int getId(Context context, String name) {
		return getIdentifier(context, name, "id");
	}

	public static int getDrawableId(Context context, String name) {
		return getIdentifier(context, name, "drawable");
	}

	private static int getIdentifier(Context context, String name, String type) {
		// A null name gives 0 without touching the resources; an unknown name also gives 0 through
		// getIdentifier.
		if (name == null) {
			return 0;
		}
		return context.getResources().getIdentifier(name, type, context.getPackageName());
	}
}
