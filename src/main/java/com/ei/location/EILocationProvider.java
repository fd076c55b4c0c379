package com.ei.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import com.ei.utils.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * EILocationProvider
 *
 * Gives the position from Android's location services (GPS and network providers) to its
 * observers. Updates are requested while at least one observer is registered, with the smallest
 * time and distance any observer asked for.
 */
public class EILocationProvider {

	/**
	 * Created by the first getInstance call; the first context's application context is used for
	 * the rest of the process.
	 */
	private static EILocationProvider instance;

	private final LocationManager locationManager;
	/**
	 * Each observer with the minimum time (ms) and distance (m) it asked for.
	 */
	private final Map<EILocationObserver, Minimums> observers = new HashMap<EILocationObserver, Minimums>();

	private final LocationListener listener = new LocationListener() {
		@Override
		public void onLocationChanged(Location location) {
			// Iterates over a copy, so an observer may add or remove observers from its callback
			// without a ConcurrentModificationException.
			for (EILocationObserver o : new ArrayList<EILocationObserver>(observers.keySet()))
				o.onLocationChanged(location);
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
			for (EILocationObserver o : new ArrayList<EILocationObserver>(observers.keySet()))
				o.onStatusChanged(provider, status, extras);
		}

		@Override
		public void onProviderEnabled(String provider) {
			for (EILocationObserver o : new ArrayList<EILocationObserver>(observers.keySet()))
				o.onProviderEnabled(provider);
		}

		@Override
		public void onProviderDisabled(String provider) {
			for (EILocationObserver o : new ArrayList<EILocationObserver>(observers.keySet()))
				o.onProviderDisabled(provider);
		}
	};

	private EILocationProvider(Context context) {
		locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
	}

	/**
	 * @param context any context; its application context is kept. A null context throws a
	 *                NullPointerException.
	 */
	public static synchronized EILocationProvider getInstance(Context context) {
		if (instance == null)
			instance = new EILocationProvider(context.getApplicationContext());
		return instance;
	}

	/**
	 * Registers the observer (or updates its minimums) and (re)starts the updates.
	 */
	public synchronized void addObserver(EILocationObserver observer, long minTimeMs, float minDistanceM) {
		// Keyed by the observer's equals/hashCode: adding the same observer again replaces its
		// minimums instead of registering it twice.
		observers.put(observer, new Minimums(minTimeMs, minDistanceM));
		requestUpdates();
	}

	/**
	 * Unregisters the observer (one never added is ignored); updates stop with the last observer.
	 */
	public synchronized void removeObserver(EILocationObserver observer) {
		if (observers.remove(observer) == null)
			return;
		// Only called after a removal, so the empty case always stops updates rather than
		// requesting them with MAX_VALUE minimums.
		if (observers.isEmpty())
			locationManager.removeUpdates(listener);
		else
			requestUpdates();
	}

	private void requestUpdates() {
		// The smallest values across observers. For (5000 ms, 10 m) and (1000 ms, 50 m), updates
		// use 1000 ms and 10 m. Callers only reach this with at least one observer.
		long minTime = Long.MAX_VALUE;
		float minDistance = Float.MAX_VALUE;
		for (Minimums m : observers.values()) {
			minTime = Math.min(minTime, m.time);
			minDistance = Math.min(minDistance, m.distance);
		}
		try {
			// Dropping the previous request lets the new minimums replace it, including a provider
			// no longer requested.
			locationManager.removeUpdates(listener);
			for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
				// Requesting a provider the device does not have throws an
				// IllegalArgumentException, so absent providers are skipped.
				if (locationManager.getAllProviders().contains(provider))
					locationManager.requestLocationUpdates(provider, minTime, minDistance, listener, Looper.getMainLooper());
			}
		} catch (SecurityException e) {
			// Observers stay registered but receive nothing until a later add or remove retries
			// the request.
			Log.e("Location permission missing: no position updates");
		}
	}

	private static class Minimums {
		final long time;
		final float distance;

		Minimums(long time, float distance) {
			this.time = time;
			this.distance = distance;
		}
	}

	public interface EILocationObserver {
		void onLocationChanged(Location location);

		void onProviderDisabled(String provider);

		void onProviderEnabled(String provider);

		void onStatusChanged(String provider, int status, Bundle extras);
	}
}
