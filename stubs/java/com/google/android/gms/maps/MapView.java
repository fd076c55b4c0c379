/*
 * Stand-in for the Google Play services maps library, which the registries do not serve.
 * Own code written from the callers in this tree (EIMapFragmentTemplate), not the library itself:
 * it draws no map, it only keeps the markers and the camera it is given.
 */
package com.google.android.gms.maps;

import android.content.Context;
import android.os.Bundle;
import android.widget.FrameLayout;

public class MapView extends FrameLayout {

	private final GoogleMap map;

	public MapView(Context context, GoogleMapOptions options) {
		super(context);
		map = new GoogleMap(options.getCamera());
	}

	public GoogleMap getMap() {
		return map;
	}

	public void onCreate(Bundle savedInstanceState) {
	}

	public void onResume() {
	}

	public void onPause() {
	}

	public void onDestroy() {
	}

	public void onLowMemory() {
	}

	public void onSaveInstanceState(Bundle outState) {
	}
}
