/*
 * Stand-in for the Google Play services maps library, which the registries do not serve.
 * Own code written from the callers in this tree (EIMapFragmentTemplate), not the library itself:
 * it draws no map, it only keeps the markers and the camera it is given.
 */
package com.google.android.gms.maps.model;

/** A marker icon: a drawable resource id or a bitmap. */
public final class BitmapDescriptor {

	final int resourceId;
	final android.graphics.Bitmap bitmap;

	BitmapDescriptor(int resourceId, android.graphics.Bitmap bitmap) {
		this.resourceId = resourceId;
		this.bitmap = bitmap;
	}
}
