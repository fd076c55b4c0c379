package com.ei.controls.fragments.templates;

import android.graphics.Bitmap;
import android.location.Location;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.ei.EIApplication;
import com.ei.R;
import com.ei.controls.fragments.EIFragment;
import com.ei.controls.fragments.common.EIFragmentCommonInterface;
import com.ei.location.EILocationProvider;
import com.ei.location.bo.POI;
import com.ei.location.bo.POIUser;
import com.ei.location.bo.POIUtils;
import com.ei.tools.LayoutTools;
import com.ei.utils.Log;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.GoogleMapOptions;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

/**
 * EIMapFragmentTemplate
 *
 * This class represents the main google map Fragment abstraction. Extend it to build a custom
 * map screen displaying POIs as markers.<br />
 * Subclasses provide the map layout (which must contain a holder_VG view group), the original
 * camera position and the marker icons, and feed the POIs through
 * {@link #updatePOIs(ArrayList, boolean)}.
 */
public abstract class EIMapFragmentTemplate extends EIFragment implements EIFragmentCommonInterface,
		EILocationProvider.EILocationObserver, GoogleMap.OnMapLongClickListener,
		GoogleMap.OnMarkerClickListener, GoogleMap.OnInfoWindowClickListener {

	/**
	 * Default center used when no better camera position is known, paired with FRANCE_ZOOM_LEVEL
	 * so that the whole country fits on screen.
	 */
	public static final LatLng PARIS = new LatLng(48.8742, 2.347);
	public static final float FRANCE_ZOOM_LEVEL = 5;
	public static final int DEFAULT_ICON = 0;
	/**
	 * Key under which the map view's own state bundle is nested inside the fragment's saved state,
	 * kept apart from the fragment's keys.
	 */
	private static final String MAP_INSTANCE_STATE = "EIMapFragmentTemplate.mapInstanceState";

	/**
	 * Location updates are throttled to one every 5000 ms and one per 30 m of movement, unless the
	 * getters below are overridden.
	 */
	public static final int DEFAULT_MIN_TIME_UPDATE = 5 * 1000;
	public static final int DEFAULT_MIN_DISTANCE_UPDATE = 30;

	/**
	 * The two maps are kept as exact inverses of each other; every add and remove must touch both,
	 * or a marker click will resolve to the wrong POI or to null.
	 */
	private HashMap<Marker, POI> markerPoisMap = new HashMap<Marker, POI>();
	private HashMap<POI, Marker> poisMarkerMap = new HashMap<POI, Marker>();
	/**
	 * Padding in dp around the bounds in centerMapOn; it is multiplied by the screen density, so
	 * 30 becomes 90 px at density 3.
	 */
	private final int MAP_PADDING = 30;
	private ArrayList<? extends POI> pois;
	private MapView mapView;
	private ViewGroup mapViewHolder;

	public EIMapFragmentTemplate() {
		super();
	}

	/**
	 * @return the {@link EILocationProvider} instance to register oneself to it. Uses this
	 * fragment's Activity, or the application context if the Activity cannot be used.
	 */
	private EILocationProvider getLocationProvider() {
		// Calling getInstance with the Activity can throw while the fragment is detached, so the
		// application context is tried as a fallback.
		EILocationProvider locationProvider = null;
		try {
			locationProvider = EILocationProvider.getInstance(getActivity());
		} catch (Exception e) {
			Log.e("Unable to retrieve location provider. The fragment may have tried to access "
					+ "Activity context without being already attached. Will use app context instead.");
			locationProvider = EILocationProvider.getInstance(EIApplication.getResourcesContext());
		}
		return locationProvider;
	}

	/**
	 * @return the map view of this fragment, or null if the view was not created yet.
	 */
	public MapView getMapView() {
		return mapView;
	}

	public GoogleMap getMap() {
		// Throws a NullPointerException if onCreateView has not yet created the map view.
		return getMapView().getMap();
	}

	public POIUser getUser() {
		return POIUtils.getUserInstance();
	}

	public POI getPoiForMarker(Marker m) {
		return markerPoisMap.get(m);
	}

	public Marker getMarkerForPOI(POI poi) {
		return poisMarkerMap.get(poi);
	}

	public ArrayList<POI> getPois() {
		// Lazily replaces a null list with an empty one, so callers never receive null; the cast
		// holds because the list is only read from here.
		if (pois == null)
			pois = new ArrayList<POI>();
		return (ArrayList<POI>) pois;
	}

	@Override
	/**
	 * Creates the map view if needed, inflates the map layout and adds the map view to its
	 * holder, covered by a transparent view.
	 */
	public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The map view outlives the fragment's view, so it is created only once and is reused when
		// the view is recreated.
		if (getMapView() == null) {
			mapView = new MapView(getEIResourcesContext(),
					new GoogleMapOptions().camera(getOriginalCameraPosition()));
			// Restores only the nested map state stored by onSaveInstanceState, or starts fresh
			// when no state is saved.
			mapView.onCreate(savedInstanceState != null ?
					savedInstanceState.getBundle(MAP_INSTANCE_STATE) : null);

			// Needs to call MapsInitializer before doing any CameraUpdateFactory calls
			MapsInitializer.initialize(this.getActivity());
		} else if (mapView.getParent() != null)
			// The existing map view is detached from its previous parent before being re-added
			((ViewGroup) mapView.getParent()).removeView(mapView);

		View layout;
		layout = inflater.inflate(getMapLayout(), container, false);

		mapViewHolder = (ViewGroup) layout.findViewById(R.id.holder_VG);
		// Transparent independent views
		mapViewHolder.requestTransparentRegion(mapView);
		mapViewHolder.addView(mapView);

		// empty transparent view laid over the map
		FrameLayout emptyView = new FrameLayout(getActivity());
		emptyView.setBackgroundColor(
				getResources().getColor(android.R.color.transparent));
		mapViewHolder.addView(emptyView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));

		return layout;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// On the first creation, onCreate runs before onCreateView, so both fields are still null
		// and nothing happens until the view exists.
		if (mapViewHolder != null && mapView != null)
			mapViewHolder.requestTransparentRegion(mapView);
		else if (mapViewHolder != null)
			mapViewHolder.requestTransparentRegion(mapViewHolder);
	}

	@Override
	public View onCreateMainView(LayoutInflater inflater, ViewGroup fragmentViewHolder) {
		// Returns the holder built in onCreateView; it is null if onCreateView has not run.
		return mapViewHolder;
	}

	// ------------- lifecycle -----------------------

	@Override
	public void onResume() {
		// Registering before the map view resumes means location callbacks can arrive as soon as
		// the map is shown again.
		if (registerToLocationServiceOnResume()) {
			EILocationProvider locationProvider = getLocationProvider();
			locationProvider.addObserver(this,
					getMinTimeBetweenUpdate(), getMinDistanceBetweenUpdate());
		}
		if (getMapView() != null)
			getMapView().onResume();
		super.onResume();
	}


	@Override
	public void onPause() {
		super.onPause();

		// Observer removal always happens, even if registerToLocationServiceOnResume returned
		// false, so the provider must accept the removal of an observer that was never added.
		EILocationProvider locationProvider = getLocationProvider();
		locationProvider.removeObserver(this);

		if (getMapView() != null)
			getMapView().onPause();
	}

	/**
	 * Registers this fragment as the map's long click, marker click and info window click
	 * listener.
	 *
	 * @param savedInstanceState the saved instance state of this fragment
	 */
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {

		super.onViewCreated(view, savedInstanceState);

		// Relies on onCreateView having already created the map view; getMap() throws if it has
		// not.
		getMap().setOnMapLongClickListener(this);
		getMap().setOnMarkerClickListener(this);
		getMap().setOnInfoWindowClickListener(this);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (getMapView() != null)
			getMapView().onDestroy();
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
		if (getMapView() != null)
			getMapView().onLowMemory();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		if (getMapView() != null) {
			final Bundle mapViewSaveState = new Bundle();
			getMapView().onSaveInstanceState(mapViewSaveState);
			// The map view state is saved before super, under MAP_INSTANCE_STATE, which is where
			// onCreateView reads it back.
			outState.putBundle(MAP_INSTANCE_STATE, mapViewSaveState);
		}
		super.onSaveInstanceState(outState);
	}


	// --------- maps operations -------------

	/**
	 * Centers the map on the given location, with bounds large enough to show all the
	 * given POIs (and the user position, if requested). Retried after 100ms if the
	 * camera cannot be animated yet.
	 *
	 * @param latitude            the center requested latitude of the map
	 * @param longitude           the center requested longitude of the map
	 * @param includeUserPosition whether the user position must be shown as well
	 * @param poisList            the pois that must be shown
	 */
	public synchronized void centerMapOn(final double latitude, final double longitude,
										 final boolean includeUserPosition,
										 final ArrayList<? extends POI> poisList) {
		if (getEIActivity() == null)
			return;
		getEIActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// A null list leaves the camera unchanged; the two-argument overload passes the
				// current pois, which is null until updatePOIs has set it.
				if (poisList == null)
					return;
				double latitudeSpan = 0;
				double longitudeSpan = 0;
				// Calculates the corners of the bounding box
				for (POI poi : poisList) {
					// A POI with a zero latitude or zero longitude is treated as having no
					// position and does not widen the bounds.
					if (poi.degLatitude == 0 || poi.degLongitude == 0)
						continue;
					// The box is symmetric around the requested center: a POI 0.2 degrees north
					// still makes the box reach 0.2 degrees south as well.
					latitudeSpan = Math.max(Math.abs(latitude - poi.degLatitude), latitudeSpan);
					longitudeSpan = Math.max(Math.abs(longitude - poi.degLongitude), longitudeSpan);
				}
				// Extends the bounding box to the user position
				if (getUser().currentLocation != null && includeUserPosition) {
					latitudeSpan = Math.max(
							Math.abs(getUser().currentDegLatitude - latitude), latitudeSpan);
					longitudeSpan = Math.max(
							Math.abs(getUser().currentDegLongitude - longitude), longitudeSpan);
				}
				// When every span stays 0, the southwest and northeast corners are the same point,
				// and the camera zooms to that point alone.
				LatLng sw = new LatLng(latitude - latitudeSpan, longitude - longitudeSpan);
				LatLng ne = new LatLng(latitude + latitudeSpan, longitude + longitudeSpan);

				CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(
						new LatLngBounds(sw, ne), (int) (MAP_PADDING * LayoutTools.getDensity(getEIResources())));

				try {
					getMap().animateCamera(cu);
				} catch (Exception e) {
					// animateCamera on bounds can throw before the map has been laid out; the
					// retry uses the current pois rather than poisList, and it repeats every 100
					// ms for as long as the call keeps failing.
					Log.e(e);
					// re-attempt this call in 100ms
					final Timer timer = new Timer();
					timer.schedule(new TimerTask() {

						@Override
						public void run() {
							// Ends this timer's thread; a further failure makes its own timer.
							timer.cancel();
							EIMapFragmentTemplate.this.centerMapOn(latitude, longitude,
									includeUserPosition);
						}
					}, 100);
				}
			}
		});
	}

	public synchronized void centerMapOn(double latitude, double longitude,
										 boolean includeUserPosition) {
		centerMapOn(latitude, longitude, includeUserPosition, pois);
	}

	/**
	 * Zooms the map in by one level, using the animateCamera() call.
	 */
	public void zoomIn() {
		if (getEIActivity() == null)
			return;
		getEIActivity().runOnUiThread(new Runnable() {

			@Override
			public void run() {
				getMap().animateCamera(CameraUpdateFactory.zoomIn());
			}
		});
	}

	public void zoomOut() {
		if (getEIActivity() == null)
			return;
		getEIActivity().runOnUiThread(new Runnable() {

			@Override
			public void run() {
				getMap().animateCamera(CameraUpdateFactory.zoomOut());
			}
		});
	}

	/**
	 * Sets the satellite view for this map.
	 *
	 * @param configureSatelliteView <b>true</b> if the satellite view should be set, <b>false</b>
	 *                               otherwise.
	 */
	public void setSatelliteView(final boolean configureSatelliteView) {
		if (getEIActivity() == null)
			return;
		getEIActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				getMap().setMapType(configureSatelliteView ? GoogleMap.MAP_TYPE_SATELLITE
						: GoogleMap.MAP_TYPE_NORMAL);
			}
		});
	}

	protected UiSettings getUISettings() {
		return getMap().getUiSettings();
	}

	/**
	 * Updates the current POIs that the user will be able to see in his map.
	 * This method will refresh the map and every markers that it includes, then center
	 * the map on the first POI. An empty or null list clears the map.
	 *
	 * @param pois               the pois that will be contained in this map
	 * @param zoomOnRefreshedMap whether the POIs are reinitialized from scratch and the user
	 *                           position is included when centering the map
	 */
	public synchronized void updatePOIs(final ArrayList<? extends POI> pois, final boolean zoomOnRefreshedMap) {
		if (getEIActivity() == null)
			return;
		getEIActivity().runOnUiThread(new Runnable() {

			@Override
			public void run() {
				// The list is stored before the empty check, so an empty update also resets the
				// list that centerMapOn and onLocationChanged use.
				EIMapFragmentTemplate.this.pois = pois;
				if (pois == null || pois.isEmpty()) {
					getMap().clear();
					return;
				}
				// refreshPOIDisplay posts its work to the UI thread again, so the markers are
				// rebuilt after this runnable has finished, not right here.
				refreshPOIDisplay();

				POIUtils.updatePOIs(pois);
				if (zoomOnRefreshedMap)
					POIUtils.updateAndInitializeFromScratch();
				// Centers the map on the first POI, including the user position only when a full
				// refresh was requested.
				centerMapOn(pois.get(0).degLatitude, pois.get(0).degLongitude, zoomOnRefreshedMap);
			}
		});
	}

	/**
	 * Refreshes the POI display in the map. This method
	 * clears the display, and replaces it with the current POIs.
	 */
	protected void refreshPOIDisplay() {
		if (getEIActivity() == null)
			return;
		getEIActivity().runOnUiThread(new Runnable() {

			@Override
			public void run() {
				// Both maps are replaced before the null check, so markers that stay on the map
				// when pois is null no longer resolve to a POI.
				markerPoisMap = new HashMap<Marker, POI>();
				poisMarkerMap = new HashMap<POI, Marker>();
				if (pois == null)
					return;
				getMap().clear();
				for (POI poi : pois)
					addMarker(poi, null);
			}
		});
	}

	/**
	 * Adds a marker for this POI.
	 *
	 * @param aPOI         the POI to add
	 * @param customMarker the marker icon, used if neither a map icon nor a bitmap icon is provided
	 */
	protected void addMarker(final POI aPOI, final Bitmap customMarker) {
		if (getEIActivity() != null) {
			getEIActivity().runOnUiThread(new Runnable() {

				@Override
				public void run() {
					// Each POI gets its marker in a runnable of its own, so the lookup maps fill
					// in only as these posted tasks run.
					Marker marker = getMap().addMarker(markerOption(aPOI, customMarker));
					markerPoisMap.put(marker, aPOI);
					poisMarkerMap.put(aPOI, marker);
					Log.d(" add " + marker + aPOI);
				}
			});
		} else {
			Log.d("Activty is null : cannot add marker");
		}
	}

	protected MarkerOptions markerOption(POI aPOI, Bitmap customMarker) {
		MarkerOptions markerOptions;
		markerOptions = new MarkerOptions()
				.title(aPOI.description);
		if (aPOI.subDescription != null)
			markerOptions.snippet(aPOI.subDescription);
		markerOptions.position(new LatLng(aPOI.degLatitude, aPOI.degLongitude));
		// icon
		int resourcesCode = getMapIcon(aPOI);
		// Icon priority is the resource from getMapIcon, then the bitmap from getBitmapIcon, then
		// customMarker; with none of these, the map's default marker is used.
		if (resourcesCode != 0)
			markerOptions.icon(BitmapDescriptorFactory.fromResource(resourcesCode));
		else {
			Bitmap bitmap = getBitmapIcon(aPOI);
			if (bitmap != null)
				customMarker = bitmap;
			if (customMarker != null)
				markerOptions.icon(BitmapDescriptorFactory.fromBitmap(customMarker));
		}
		return markerOptions;
	}

	public void removeMarker(POI poi) {
		removeMarker(poi, poisMarkerMap.get(poi));
	}

	public void removeMarker(Marker m) {
		removeMarker(markerPoisMap.remove(m), m);
	}

	private void removeMarker(POI poi, Marker m) {
		// The marker is looked up through poisMarkerMap, so a POI without a marker causes a
		// NullPointerException here.
		poisMarkerMap.get(poi).remove();
		poisMarkerMap.remove(poi);
		markerPoisMap.remove(m);
	}

	/**
	 * Refreshes the marker of the given POI, depending on the state of the POI.
	 *
	 * @param poi the POI which requires its marker to be refreshed.
	 */
	public void refreshMarker(POI poi) {
		// default implementation does nothing
		return;
	}

	/**
	 * Selects the POI of the clicked marker and deselects the previously selected ones.<br />
	 */
	@Override
	public boolean onMarkerClick(final Marker markerPressed) {
		Log.d("marker click " + markerPressed);
		if (getEIActivity() == null)
			return false;
		getEIActivity().runOnUiThread(new Runnable() {

			@Override
			public void run() {
				POI poi = markerPoisMap.get(markerPressed);
				// close previous ones
				for (POI p : pois) {
					if (p.isBalloonSelected) {
						p.isBalloonSelected = false;
						refreshMarker(p);
					}
				}
				poi.isBalloonSelected = true;
				refreshMarker(poi);

				poiWasClicked(poi);
			}
		});

		// Returning false lets the map also run its default behaviour, which centers on the marker
		// and opens its info window.
		return false;
	}

	/**
	 * A POI marker was clicked and the POI was selected :
	 * this method allows subclass do implement action, e.g. to load description.
	 *
	 * @param poiSelected the selected POI
	 */
	public void poiWasClicked(POI poiSelected) {
	}

	/**
	 * <p>The layout must contain a view group with the id:
	 * <code>
	 * holder_VG
	 * </code>
	 * </p>
	 *
	 * @return the id of the layout to be used for this map
	 */
	public abstract int getMapLayout();

	/**
	 * respond to long press by user
	 *
	 * @param locationPressed the location that was long pressed
	 */
	public abstract void longPressAtLocation(Location locationPressed);

	@Override
	public void onMapLongClick(LatLng latLng) {
		// The location is built only to carry coordinates, so its provider name is left empty.
		Location location = new Location("");
		location.setLatitude(latLng.latitude);
		location.setLongitude(latLng.longitude);
		longPressAtLocation(location);
	}

	@Override
	public void onInfoWindowClick(Marker marker) {
		Log.d("info window " + marker);
		poiWindowWasClicked(markerPoisMap.get(marker));
	}

	/**
	 * The info window of a POI was clicked : this method allows subclass do implement action,
	 * e.g. to load description in new Activity
	 *
	 * @param poi the POI whose info window was clicked
	 */
	public abstract void poiWindowWasClicked(POI poi);

	/**
	 * A POI list has been requested for the given location.
	 * The resulting POIs can be set using the updatePOIs() method.
	 *
	 * @param userLocation location of user's mobile for which POIs must be retrieved
	 * @param center       if the map needs to include the user position
	 */
	public abstract void poisRequested(Location userLocation, boolean center);

	/**
	 * @return the min Time between update in ms.
	 * can be overriden
	 */
	public long getMinTimeBetweenUpdate() {
		return DEFAULT_MIN_TIME_UPDATE;
	}

	/**
	 * @return the min distance between 2 update in m.
	 * can be overriden
	 */
	public float getMinDistanceBetweenUpdate() {
		return DEFAULT_MIN_DISTANCE_UPDATE;
	}

	/**
	 * # updates the user location and enables the my-location layer
	 * # asks for pois related to user location if none are set : poisRequested
	 */
	@Override
	public void onLocationChanged(Location location) {
		// only locations with an accuracy are handled
		if (!location.hasAccuracy())
			return;

		POIUtils.updateUserLocation(location);
		// Requesting the my-location layer needs the location permission to have been granted.
		getMap().setMyLocationEnabled(true);

		// POIs are requested automatically only while none are loaded, so that later location
		// changes do not replace the POIs that were set.
		if (this.pois == null || this.pois.isEmpty()) {
			poisRequested(location, true);
		}
	}

	public boolean registerToLocationServiceOnResume() {
		return true;
	}

	// ---------------- subclass asserts --------------

	/**
	 * @param poi in screen
	 * @return BitmapIcon // null by default
	 */
	public Bitmap getBitmapIcon(POI poi) {
		return null;
	}

	/**
	 * @return the icon resource for a marker (0 to use the bitmap icon, if any)
	 */

	public abstract int getMapIcon(POI poi);

	/**
	 * @return the camera position the map view is created with
	 */
	public abstract CameraPosition getOriginalCameraPosition();


	// required location interface items //
	@Override
	public void onProviderDisabled(String provider) {

	}

	@Override
	public void onProviderEnabled(String provider) {
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}
}
