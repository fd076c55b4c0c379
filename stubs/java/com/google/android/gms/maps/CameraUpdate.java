/*
 * Stand-in for the Google Play services maps library, which the registries do not serve.
 * Own code written from the callers in this tree (EIMapFragmentTemplate), not the library itself:
 * it draws no map, it only keeps the markers and the camera it is given.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

/** A change of camera, applied by {@link GoogleMap#animateCamera(CameraUpdate)}. */
public final class CameraUpdate {

	interface Change {
		CameraPosition apply(CameraPosition current);
	}

	private final Change change;

	CameraUpdate(Change change) {
		this.change = change;
	}

	CameraPosition apply(CameraPosition current) {
		return change.apply(current);
	}
}
