package com.ei.location.bo;

import android.location.Location;

import java.util.ArrayList;
import java.util.List;

/**
 * POIUtils
 *
 * Keeps the user position and the current POIs, with each POI's distance to the user.
 */
public class POIUtils {

	private static POIUser user;
	private static List<? extends POI> pois = new ArrayList<POI>();

	public static synchronized POIUser getUserInstance() {
		if (user == null)
			user = new POIUser();
		return user;
	}

	/**
	 * location must not be null; its getters are called directly.
	 */
	public static void updateUserLocation(Location location) {
		POIUser u = getUserInstance();
		u.currentLocation = location;
		u.currentDegLatitude = location.getLatitude();
		u.currentDegLongitude = location.getLongitude();
		u.degLatitude = u.currentDegLatitude;
		u.degLongitude = u.currentDegLongitude;
		updateDistances();
	}

	/**
	 * Keeps the given POIs and computes their distance to the user.
	 */
	public static void updatePOIs(List<? extends POI> newPois) {
		// null is kept as an empty list, so the loops never see null.
		pois = newPois != null ? newPois : new ArrayList<POI>();
		updateDistances();
	}

	/**
	 * Starts the current POIs over: none selected, distances computed again.
	 */
	public static void updateAndInitializeFromScratch() {
		for (POI poi : pois)
			poi.isBalloonSelected = false;
		updateDistances();
	}

	private static void updateDistances() {
		Location from = getUserInstance().currentLocation;
		// With a one-element array, distanceBetween only writes the distance in metres.
		float[] result = new float[1];
		for (POI poi : pois) {
			// Without a user location every distance is 0, matching POI's "unknown" value.
			if (from == null) {
				poi.distance = 0;
				continue;
			}
			Location.distanceBetween(from.getLatitude(), from.getLongitude(), poi.degLatitude, poi.degLongitude, result);
			poi.distance = result[0];
		}
	}
}
