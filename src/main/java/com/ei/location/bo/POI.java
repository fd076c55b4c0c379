package com.ei.location.bo;

/**
 * POI
 *
 * A point of interest shown on a map. Equality is identity: a POI is used as a map key.
 */
public class POI {

	public double degLatitude;
	public double degLongitude;
	public String description;
	public String subDescription;
	/**
	 * Cleared for every current POI by POIUtils.updateAndInitializeFromScratch.
	 */
	public boolean isBalloonSelected;
	/**
	 * Distance in metres to the user's current location, set by POIUtils (0 while unknown).
	 */
	public float distance;
}
