/*
 * Reads the app's own version name from the package manager.
 */
package com.ei.utils;

import android.content.Context;
import android.content.pm.PackageManager;

public final class ManifestUtils {

	private ManifestUtils() {
	}

	/**
	 * @return the versionName of the manifest, "" when unknown
	 */
	public static String getVersionName(Context context) {
		// A null context or a failed package lookup both give "" instead of an exception.
		if (context == null) {
			return "";
		}
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}
}
