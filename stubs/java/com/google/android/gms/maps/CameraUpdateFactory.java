/*
 * Stand-in for the Google Play services maps library, which the registries do not serve.
 * Own code written from the callers in this tree (EIMapFragmentTemplate), not the library itself:
 * it draws no map, it only keeps the markers and the camera it is given.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdateFactory {

	private static final float MAX_ZOOM = 21;

	private CameraUpdateFactory() {
	}

	public static CameraUpdate zoomIn() {
		return zoomBy(1);
	}

	public static CameraUpdate zoomOut() {
		return zoomBy(-1);
	}

	private static CameraUpdate zoomBy(final float amount) {
		return new CameraUpdate(new CameraUpdate.Change() {
			@Override
			public CameraPosition apply(CameraPosition current) {
				return CameraPosition.fromLatLngZoom(current.target, Math.max(0, Math.min(MAX_ZOOM, current.zoom + amount)));
			}
		});
	}

	/**
	 * Centres on the bounds; the zoom is the one at which the larger span of the bounds fills
	 * about one world width (no view size is known here, so the padding is not measured).
	 */
	public static CameraUpdate newLatLngBounds(final LatLngBounds bounds, int padding) {
		return new CameraUpdate(new CameraUpdate.Change() {
			@Override
			public CameraPosition apply(CameraPosition current) {
				LatLng sw = bounds.southwest;
				LatLng ne = bounds.northeast;
				double span = Math.max(ne.latitude - sw.latitude, ne.longitude - sw.longitude);
				float zoom = span <= 0 ? MAX_ZOOM : (float) Math.min(MAX_ZOOM, Math.log(360 / span) / Math.log(2));
				return CameraPosition.fromLatLngZoom(bounds.getCenter(), zoom);
			}
		});
	}
}
