package com.ei.spidengine.controls;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ei.EIApplication;
import com.ei.TestSupport;
import com.ei.cadrol.configuration.CadrolPreferences;
import com.ei.preferences.EIPreferences;
import com.ei.smm.controls.activities.SMMInvisibleMenuActivity;
import com.ei.spidengine.webservice.SpidResponse;
import com.google.gson.Gson;

import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentLinkedQueue;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import static org.robolectric.Shadows.shadowOf;

/**
 * Opens SPID pages the way the app does: JSON parsed into a SpidResponse, shown by the app's
 * SpidActivity, with MockWebServer as the SPID server (its URL stored as the SPID root URL).
 */
public final class SpidTestSupport {

	/**
	 * Static helpers only, so there is no instance.
	 */
	private SpidTestSupport() {
	}

	/**
	 * Answers each path (query left out) with the next JSON queued for it in answers ("500" gives
	 * an HTTP 500), anything else with a 404.
	 */
	public static MockWebServer startServer(final Map<String, Queue<String>> answers) throws Exception {
		MockWebServer server = new MockWebServer();
		server.setDispatcher(new Dispatcher() {
			@Override
			public MockResponse dispatch(RecordedRequest request) {
				// The lookup key is the encoded path without the query string. A path with no
				// queue, or whose queue is used up (poll gives null), is answered with a 404.
				Queue<String> queue = answers.get(request.getRequestUrl().encodedPath());
				String body = queue == null ? null : queue.poll();
				if (body == null) {
					return new MockResponse().setResponseCode(404);
				}
				// "500" is checked before anything is served, so that exact string can never be
				// sent as a body.
				if (body.equals("500")) {
					return new MockResponse().setResponseCode(500);
				}
				// Single quotes become double quotes so test JSON can be written in Java strings
				// without escaping. An apostrophe inside a value is turned into a double quote as
				// well.
				return new MockResponse().setHeader("Content-Type", "application/json").setBody(body.replace('\'', '"'));
			}
		});
		server.start();
		CadrolPreferences preferences = CadrolPreferences.getInstance();
		preferences.storeObject(EIPreferences.SPID_VERSION, true);
		String url = server.url("/").toString();
		// server.url("/") ends with a slash. It is cut off so that a relative link such as
		// "/contact/submit" joins the root URL without a double slash.
		preferences.storeObject(CadrolPreferences.ROOT_URL, url.substring(0, url.length() - 1));
		return server;
	}

	/** Queues answers for a path. */
	public static void answer(Map<String, Queue<String>> answers, String path, String... bodies) {
		// A second call for the same path replaces its queue. The bodies are served in the order
		// given, each one once.
		answers.put(path, new ConcurrentLinkedQueue<>(Arrays.asList(bodies)));
	}

	public static SpidResponse page(String json) {
		return new Gson().fromJson(json.replace('\'', '"'), SpidResponse.class);
	}

	/** First screen: the page's intent, as SpidActivity.startWithSpidResponse builds it. */
	public static SpidActivity open(String json) {
		SpidResponse response = page(json);
		Intent intent = new Intent(EIApplication.getResourcesContext(), SMMInvisibleMenuActivity.class);
		// A view takes precedence over tabs. With neither, the tabs extra is put as null.
		if (response.getView() != null) {
			intent.putExtra(SpidActivity.SPID_VIEW_EXTRA, response.getView());
		} else {
			intent.putExtra(SpidActivity.SPID_TABS_EXTRA, response.getTabs());
		}
		SpidActivity activity = Robolectric.buildActivity(SMMInvisibleMenuActivity.class, intent).setup().get();
		TestSupport.settle(3000);
		return activity;
	}

	/** Runs the main looper until the condition holds (at most 10 s). */
	public static boolean waitFor(Callable<Boolean> condition) throws Exception {
		// This is wall-clock time, polled every 50 ms. On timeout it returns false instead of
		// throwing, so callers assert the result where it matters.
		long end = System.currentTimeMillis() + 10000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return true;
			}
			Thread.sleep(50);
		}
		return false;
	}

	/** Builds the activity the given one started last, or null. */
	public static SpidActivity next(final SpidActivity from) throws Exception {
		// peek leaves the intent in place and get removes it, so the next call to next sees the
		// activity started after this one. If the wait times out, get gives null.
		waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
		Intent intent = shadowOf(from).getNextStartedActivity();
		if (intent == null) {
			return null;
		}
		@SuppressWarnings("unchecked")
		Class<? extends SpidActivity> cls = (Class<? extends SpidActivity>) Class.forName(intent.getComponent().getClassName());
		SpidActivity activity = Robolectric.buildActivity(cls, intent).setup().get();
		TestSupport.settle(3000);
		return activity;
	}

	/** Texts of the visible TextViews under the view, in layout order. */
	public static ArrayList<String> texts(View view) {
		ArrayList<String> result = new ArrayList<>();
		collect(view, result);
		return result;
	}

	private static void collect(View view, ArrayList<String> result) {
		// A view that is not VISIBLE hides its whole subtree. TextViews with empty text are left
		// out.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			result.add(((TextView) view).getText().toString());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), result);
			}
		}
	}

	/** The first visible view under root whose text is the given one. */
	public static View withText(View view, String text) {
		if (view.getVisibility() != View.VISIBLE) {
			return null;
		}
		// This is an exact, whole-text match, searched depth-first in child order. The first hit
		// wins.
		if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
			return view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = withText(((ViewGroup) view).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** The activity's screen, measured and laid out (recycler rows exist only after a layout). */
	public static View screen(SpidActivity activity) {
		View decor = activity.getWindow().getDecorView();
		// The window is a fixed 480x1600 px. Rows laid out below that height may not exist, and
		// then withText cannot find them.
		decor.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
		decor.layout(0, 0, 480, 1600);
		return decor;
	}

	/** Clicks the nearest ancestor with a click listener of the view showing the text. */
	public static void click(SpidActivity activity, String text) {
		View view = withText(screen(activity), text);
		// If the text is not found, or no ancestor has a listener, view ends up null and
		// performClick throws a NullPointerException.
		while (view != null && !view.hasOnClickListeners()) {
			view = (View) view.getParent();
		}
		view.performClick();
		TestSupport.settle(3000);
	}
}
