/*
 * Stand-in for the Google Play services maps library, which the registries do not serve.
 * Own code written from the callers in this tree (EIMapFragmentTemplate), not the library itself:
 * it draws no map, it only keeps the markers and the camera it is given.
 */
package com.google.android.gms.maps;

import android.content.Context;

public final class MapsInitializer {

	private MapsInitializer() {
	}

	/** Nothing to load: the stand-in has no map engine. Returns 0 (success). */
	public static int initialize(Context context) {
		return 0;
	}
}
