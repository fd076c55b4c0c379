package com.ei.location.bo;

import android.location.Location;

/**
 * POIUser
 *
 * The user as a point of interest: its last known location.
 */
public class POIUser extends POI {

	/**
	 * Set by POIUtils.updateUserLocation, which copies the coordinates into degLatitude and
	 * degLongitude as well.
	 */
	public Location currentLocation;
	public double currentDegLatitude;
	public double currentDegLongitude;
}
