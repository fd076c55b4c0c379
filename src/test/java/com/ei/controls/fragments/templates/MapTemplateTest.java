/*
 * Puts the map fragment template in a single-fragment Host and checks two inputs. POIs given to
 * updatePOIs become one marker each, with the camera on the first. A simulated device location
 * makes the template call poisRequested on the subclass. AgenciesMap records only poisRequested
 * and poiWasClicked; its other hooks are empty or return fixed values. Each test drains the main
 * looper after acting, so posted work has run before the asserts.
 */
package com.ei.controls.fragments.templates;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.ei.R;
import com.ei.TestSupport;
import com.ei.controls.activities.EIActivity;
import com.ei.location.bo.POI;
import com.ei.preferences.EIPreferences;
import com.ei.preferences.NullPreferencesException;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The map template through a subclass as a caller writes it, on the maps stand-in. */
@RunWith(RobolectricTestRunner.class)
public class MapTemplateTest {

	/**
	 * Same host as the form test: single-fragment layout, and getPreferences always throws
	 * NullPreferencesException.
	 */
	public static class Host extends EIActivity {
		@Override
		public int getLayoutId() {
			return R.layout.activity_layout_single_fragment;
		}

		@Override
		public EIPreferences getPreferences() throws NullPreferencesException {
			throw new NullPreferencesException();
		}
	}

	/**
	 * requested collects every location passed to poisRequested, and clicked keeps the last POI
	 * passed to poiWasClicked.
	 */
	public static class AgenciesMap extends EIMapFragmentTemplate {
		final ArrayList<Location> requested = new ArrayList<>();
		POI clicked;

		@Override
		public int getMapLayout() {
			return R.layout.map_holder;
		}

		@Override
		public void longPressAtLocation(Location locationPressed) {
		}

		@Override
		public void poiWindowWasClicked(POI poi) {
		}

		@Override
		public void poisRequested(Location userLocation, boolean center) {
			requested.add(userLocation);
		}

		@Override
		public void poiWasClicked(POI poiSelected) {
			clicked = poiSelected;
		}

		@Override
		public int getMapIcon(POI poi) {
			return 0;
		}

		@Override
		public CameraPosition getOriginalCameraPosition() {
			// The starting camera uses the PARIS and FRANCE_ZOOM_LEVEL constants the template
			// class provides.
			return CameraPosition.fromLatLngZoom(PARIS, FRANCE_ZOOM_LEVEL);
		}
	}

	private Host host;
	private AgenciesMap fragment;

	@Before
	public void setUp() {
		host = Robolectric.buildActivity(Host.class).setup().get();
		host.addOrReplaceSingleFragment(AgenciesMap.class, false);
		shadowOf(Looper.getMainLooper()).idle();
		fragment = (AgenciesMap) host.getCurrentDisplayedFragment();
	}

	@After
	public void tearDown() {
		TestSupport.resetSingletons();
	}

	/**
	 * Sets only the description and coordinates; the description is what shows as the marker
	 * title, as the first test asserts.
	 */
	private static POI poi(String name, double lat, double lng) {
		POI p = new POI();
		p.description = name;
		p.degLatitude = lat;
		p.degLongitude = lng;
		return p;
	}

	@Test
	public void poisShowOneMarkerEachCentredOnTheFirstAndAClickReachesTheSubclass() {
		POI opera = poi("Opéra", 48.8719, 2.3316);
		POI bastille = poi("Bastille", 48.8532, 2.3692);
		fragment.updatePOIs(new ArrayList<>(Arrays.asList(opera, bastille)), false);
		shadowOf(Looper.getMainLooper()).idle();

		GoogleMap map = fragment.getMap();
		assertEquals(2, map.getMarkers().size());
		assertEquals("Bastille", fragment.getMarkerForPOI(bastille).getTitle());
		// The camera is centred on the first POI of the list (Opéra), not the second.
		assertEquals(new LatLng(48.8719, 2.3316), map.getCameraPosition().target);

		// Clicking Bastille's marker passes that same POI object to poiWasClicked and sets its
		// isBalloonSelected flag.
		map.clickMarker(fragment.getMarkerForPOI(bastille));
		assertSame(bastille, fragment.clicked);
		assertTrue(bastille.isBalloonSelected);

		// An empty list removes every marker, and the count is already zero without draining the
		// looper.
		fragment.updatePOIs(new ArrayList<POI>(), false);
		assertEquals(0, map.getMarkers().size());
	}

	@Test
	public void aLocationUpdateWithoutPoisAsksTheSubclassForThem() {
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(48.85);
		here.setLongitude(2.35);
		// Latitude, longitude and accuracy are all set before the shadow LocationManager delivers
		// the fix; idle then runs the resulting callbacks.
		here.setAccuracy(10);
		LocationManager lm = (LocationManager) host.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).simulateLocation(here);
		shadowOf(Looper.getMainLooper()).idle();

		// With no POIs loaded, this one update leads to exactly one poisRequested call, stores
		// 48.85 as the user's latitude, and turns on the map's my-location layer.
		assertEquals(1, fragment.requested.size());
		assertEquals(48.85, fragment.getUser().currentDegLatitude, 0);
		assertTrue(fragment.getMap().isMyLocationEnabled());
	}
}
