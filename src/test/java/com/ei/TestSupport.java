package com.ei;

import com.squareup.picasso.Picasso;

import java.lang.reflect.Field;

/**
 * Test helper: static state that outlives one Robolectric test in the same JVM (the app sets it up in onCreate).
 * Call {@link #resetSingletons()} from an @After method of every test that boots the application.
 */
public final class TestSupport {

	private TestSupport() {
	}

	public static void resetSingletons() {
		setStatic(Picasso.class, "singleton", null);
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
}
