package com.ei.spidengine.utils;

import android.os.SystemClock;

import com.ei.utils.Log;

import java.util.HashMap;

/**
 * Logs how long a Spid page took from its request (or creation) to the named step. The uuid may be
 * null for pages without one.
 */
public class SpidPerformanceWatcher {
	
	private static final HashMap<String, Long> timestamps = new HashMap<>();
	
	public static synchronized void resetTimestamp(String uuid) {
		// HashMap accepts a null key, so all pages without a uuid share one slot.
		timestamps.put(uuid, SystemClock.elapsedRealtime());
	}
	
	public static synchronized void logPerformance(String message, String uuid) {
		Long start = timestamps.get(uuid);
		// -1 means no reset was recorded for this uuid.
		long elapsed = start != null ? SystemClock.elapsedRealtime() - start : -1;
		Log.d(message + ": " + elapsed + " ms");
	}
}
