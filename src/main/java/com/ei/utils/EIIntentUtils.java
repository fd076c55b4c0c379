/*
 * Builds intents for dialing, web browsing and email, and starts each one through a single helper
 * that adapts to the kind of context and only logs when no app can handle the intent.
 */
package com.ei.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * Opens the dialer, the browser or the mail application.
 */
public final class EIIntentUtils {

	private EIIntentUtils() {
	}

	public static void fireDialerIntent(Context context, String number) {
		start(context, new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + number)));
	}

	public static void fireWebIntent(Context context, String url) {
		if (!url.contains("://")) {
			url = "http://" + url;
		}
		start(context, new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
	}

	public static void fireEmailIntent(Context context, String to, String subject, String body) {
		Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + to));
		if (subject != null) {
			intent.putExtra(Intent.EXTRA_SUBJECT, subject);
		}
		if (body != null) {
			intent.putExtra(Intent.EXTRA_TEXT, body);
		}
		start(context, intent);
	}

	private static void start(Context context, Intent intent) {
		// Starting an activity from a context that is not an Activity requires
		// FLAG_ACTIVITY_NEW_TASK; without it Android throws.
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		// When no app handles the intent the exception is only logged, so callers get no failure
		// signal.
		try {
			context.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			Log.e(e);
		}
	}
}
