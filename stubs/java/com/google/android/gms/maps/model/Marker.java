/*
 * Stand-in for the Google Play services maps library, which the registries do not serve.
 * Own code written from the callers in this tree (EIMapFragmentTemplate), not the library itself:
 * it draws no map, it only keeps the markers and the camera it is given.
 */
package com.google.android.gms.maps.model;

import java.util.Collection;

/** A marker on a map; identity equality, as the template keys maps with it. */
public final class Marker {

	private final Collection<Marker> shownIn;
	private final MarkerOptions options;

	/** Made by GoogleMap.addMarker, which gives the list of the markers it shows. */
	public Marker(Collection<Marker> shownIn, MarkerOptions options) {
		this.shownIn = shownIn;
		this.options = options;
	}

	public LatLng getPosition() {
		return options.position;
	}

	public String getTitle() {
		return options.title;
	}

	public void remove() {
		shownIn.remove(this);
	}
}
