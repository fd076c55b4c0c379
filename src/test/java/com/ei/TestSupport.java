package com.ei;

import android.os.Looper;

import com.squareup.picasso.Picasso;

import java.lang.reflect.Field;

import okhttp3.OkHttpClient;

import static org.robolectric.Shadows.shadowOf;

/**
 * Test helper: static state that outlives one Robolectric test in the same JVM (the app sets it up in onCreate).
 * Call {@link #resetSingletons()} from an @After method of every test that boots the application.
 */
public final class TestSupport {

	private TestSupport() {
	}

	public static void resetSingletons() {
		// Picasso is named by class, so a renamed field fails the test with IllegalStateException
		// instead of being skipped.
		setStatic(Picasso.class, "singleton", null);
		// By name: each is reset only when its class is in the build.
		setStatic("com.ei.cadrol.configuration.CadrolPreferences", "cadrolPreferences");
		setStatic("com.ei.preferences.EIPreferences", "sharedPreferences");
		setStatic("com.ei.smm.configuration.MenuConfiguration", "entries");
		setStatic("com.ei.location.EILocationProvider", "instance");
		setStatic("com.ei.location.bo.POIUtils", "user");
		setStatic("org.acra.ACRA", "mApplication");
		setStatic("org.acra.ACRA", "errorReporterSingleton");
	}

	/**
	 * Runs the main looper until the app's HTTP calls are over and nothing more is posted (at most timeoutMs).
	 */
	public static void settle(long timeoutMs) {
		OkHttpClient client = (OkHttpClient) getStatic("com.ei.webservice.WebService", "client");
		long end = System.currentTimeMillis() + timeoutMs;
		int quiet = 0;
		// Three quiet rounds in a row are needed. Any busy round sets the count back to zero, and
		// each round moves the looper clock by 17 ms.
		while (quiet < 3 && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(17));
			// With no client field or no WebService class, getStatic gives null and only the main
			// looper decides.
			boolean idle = client == null || client.dispatcher().runningCallsCount() == 0;
			quiet = idle && shadowOf(Looper.getMainLooper()).isIdle() ? quiet + 1 : 0;
			try {
				Thread.sleep(quiet > 0 ? 100 : 20);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
				return;
			}
		}
		// This runs whatever is due even when the timeout ended the loop.
		shadowOf(Looper.getMainLooper()).idle();
	}

	static void setStatic(Class<?> owner, String field, Object value) {
		try {
			Field f = owner.getDeclaredField(field);
			f.setAccessible(true);
			f.set(null, value);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Only a missing class is skipped. A missing field still throws IllegalStateException.
	 */
	private static void setStatic(String owner, String field) {
		try {
			setStatic(Class.forName(owner), field, null);
		} catch (ClassNotFoundException e) {
			// not in the build
		}
	}

	private static Object getStatic(String owner, String field) {
		try {
			Field f = Class.forName(owner).getDeclaredField(field);
			f.setAccessible(true);
			return f.get(null);
		} catch (ReflectiveOperationException e) {
			return null;
		}
	}
}
