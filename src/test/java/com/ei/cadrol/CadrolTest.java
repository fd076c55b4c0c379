/*
 * Runs the app's screens and flows under Robolectric against a MockWebServer bound to the port of
 * url_root, so the app's own HTTP calls reach it without any change to its configuration. A test
 * queues canned responses per path with answer, launches activities with launch, types into fields
 * found by position, taps views by their shown text, and then checks the intents started (next),
 * the stored preferences (prefs) and the recorded requests. Each helper that acts ends by settling
 * the main looper and the HTTP calls, so assertions see finished work. Responses must be queued
 * before the tap that sends the request, because each request polls its path's queue only once.
 */
package com.ei.cadrol;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.support.design.widget.TextInputLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.ei.TestSupport;
import com.ei.cadrol.bo.ide.User;
import com.ei.cadrol.configuration.CadrolPreferences;
import com.ei.cadrol.controls.activities.IdentificationActivity;
import com.ei.cadrol.controls.activities.MainMenuActivity;
import com.ei.cadrol.controls.activities.TermsAndConditionsActivity;
import com.ei.cadrol.controls.fragments.IdentificationFragment;
import com.ei.cadrol.controls.fragments.dev.DevIdentFragment;
import com.ei.controls.activities.EIActivity;
import com.ei.preferences.EIPreferences;
import com.google.gson.Gson;

import org.acra.ACRA;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;

import okhttp3.HttpUrl;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The app's screens and flows through CadrolApplication and its activities, the server (at url_root) answered by MockWebServer.
 */
@RunWith(RobolectricTestRunner.class)
public class CadrolTest {

	/**
	 * Written with single quotes, which json turns into double quotes; returnCode 0 and a user
	 * holding only a bank, so any userId the app stores must come from the typed login.
	 */
	static final String USER_OK = "{'returnCode':0,'returnMessage':'','user':{'bank':'CM'}}";

	/**
	 * Per-path FIFO of canned responses; concurrent because MockWebServer's dispatcher polls it on
	 * its own threads while the test thread adds to it.
	 */
	private final Map<String, Queue<MockResponse>> answers = new ConcurrentHashMap<>();
	/**
	 * Every request in arrival order, including those answered 404, so tests can check both what
	 * was sent and that nothing was.
	 */
	private final Queue<RecordedRequest> requests = new ConcurrentLinkedQueue<>();
	private MockWebServer server;
	private Application app;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		server = startServer(answers, requests);
		// Binding to url_root's port lets the app's configured root URL hit this server; a second
		// server on the same port would fail to start.
		server.start(HttpUrl.parse(app.getString(R.string.url_root)).port());
	}

	@After
	public void tearDown() throws Exception {
		// The server is shut down before the reset, and the reset drops the static preferences,
		// the location provider and ACRA state that the next test's application would otherwise
		// inherit.
		server.shutdown();
		TestSupport.resetSingletons();
	}

	@Test
	public void startRoutesToTermsThenLoginOrDeveloperLogin() {
		// ACRA is already configured by the application's startup, so its report URL can be
		// checked before any activity runs.
		assertEquals(app.getString(R.string.logcrash_url), ACRA.getConfig().formUri());
		Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		assertEquals(IdentificationActivity.class.getName(), launcher.getComponent().getClassName());

		// Without validated terms, the launcher activity finishes at once and hands over to the
		// terms screen in first-connection mode.
		Activity first = Robolectric.buildActivity(IdentificationActivity.class, launcher).setup().get();
		assertTrue(first.isFinishing());
		Intent terms = next(TermsAndConditionsActivity.class);
		assertTrue(terms.getBooleanExtra(TermsAndConditionsActivity.EXTRA_FIRST_CONNECTION, false));

		// Each launch(launcher) builds a fresh IdentificationActivity, so the fragment it shows
		// reflects the preferences at that moment: normal login after the terms, the developer
		// login once SPID_VERSION is stored.
		CadrolPreferences.validateTermsAndConditions();
		assertTrue(fragment(launch(launcher)) instanceof IdentificationFragment);
		prefs().storeObject(EIPreferences.SPID_VERSION, true);
		assertTrue(fragment(launch(launcher)) instanceof DevIdentFragment);
	}

	@Test
	public void termsAcceptedOnceAndRemembered() {
		// The true argument opens the terms in first-connection mode, whose button reads "Valider"
		// and leads to the login.
		Activity terms = launch(TermsAndConditionsActivity.newIntent(app, true));
		WebView web = (WebView) terms.findViewById(R.id.webview);
		assertEquals(app.getString(R.string.terms_and_conditions_url), shadowOf(web).getLastLoadedUrl());
		tap(terms.findViewById(R.id.button), "Valider");

		assertTrue(terms.isFinishing());
		Intent login = next(IdentificationActivity.class);
		// Dropping the in-memory preferences and rebuilding them from the context proves the
		// acceptance was persisted; if only memory held it, the login would finish and send back
		// to the terms.
		TestSupport.resetSingletons();
		CadrolPreferences.createInstance(app);
		Activity identification = launch(login);
		assertFalse(identification.isFinishing());
		assertTrue(fragment(identification) instanceof IdentificationFragment);
	}

	@Test
	public void termsReadAgainFromLoginAndMenu() {
		CadrolPreferences.validateTermsAndConditions();
		tap(launch(new Intent(app, IdentificationActivity.class)).getWindow().getDecorView(), "Conditions générales d'utilisation");
		Intent readOnly = next(TermsAndConditionsActivity.class);
		// The default is true, so the check fails both when the extra is true and when it is
		// absent.
		assertFalse(readOnly.getBooleanExtra(TermsAndConditionsActivity.EXTRA_FIRST_CONNECTION, true));
		Activity terms = launch(readOnly);
		tap(terms.findViewById(R.id.button), "Retour");
		assertTrue(terms.isFinishing());
		// "Retour" only finishes the read-only terms; nothing is started in its place.
		assertNull(shadowOf(app).getNextStartedActivity());

		logIn("{'bank':'CM'}");
		// A null text makes tap click the menu's terms entry view itself.
		tap(launch(new Intent(app, MainMenuActivity.class)).findViewById(R.id.terms_and_conditions_entry), null);
		assertFalse(next(TermsAndConditionsActivity.class).getBooleanExtra(TermsAndConditionsActivity.EXTRA_FIRST_CONNECTION, true));
	}

	@Test
	public void loginWithEmptyFieldThenServerErrorThenGoodCredentials() throws Exception {
		CadrolPreferences.validateTermsAndConditions();
		Activity login = launch(new Intent(app, IdentificationActivity.class));
		View root = login.getWindow().getDecorView();
		tap(root, "Valider");
		// Empty fields put their errors on the enclosing TextInputLayouts, and no request leaves.
		assertEquals("Veuillez saisir votre identifiant", String.valueOf(layout(field(root, 0)).getError()));
		assertEquals("Veuillez saisir votre mot de passe", String.valueOf(layout(field(root, 1)).getError()));
		assertTrue(requests.isEmpty());

		// returnCode 2 makes the app show returnMessage in a dialog, which is dismissed by its
		// validate button.
		answer("/ide", json("{'returnCode':2,'returnMessage':'Identifiant ou mot de passe incorrect.'}"));
		field(root, 0).setText("jean");
		field(root, 1).setText("faux");
		tap(root, "Valider");
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertEquals("Identifiant ou mot de passe incorrect.", ((TextView) dialog.findViewById(com.ei.R.id.message)).getText().toString());
		dialog.findViewById(com.ei.R.id.validate).performClick();

		answer("/ide", json(USER_OK));
		field(root, 1).setText("secret");
		tap(root, "Valider");
		// reduce keeping the right operand yields the last recorded request, the second /ide post.
		RecordedRequest request = requests.stream().reduce((a, b) -> b).get();
		assertEquals("POST", request.getMethod());
		// The body is form-encoded; the pattern pins the user, password and appVersion fields in
		// that order with nothing between them.
		assertTrue(request.getBody().readUtf8().matches(".*_cm_user=jean&_cm_pwd=secret&appVersion=V1.0.4.*"));
		next(MainMenuActivity.class);
		assertTrue(login.isFinishing());
		// USER_OK has no userId, so "jean" here can only come from the typed field.
		assertEquals("jean", prefs().getUser().getUserId());
		assertEquals(User.BankType.CM, prefs().getUser().getBank());
		assertTrue(prefs().isAuthenticated());
	}

	@Test
	public void userNameRememberedOnlyWhenAsked() {
		CadrolPreferences.validateTermsAndConditions();
		// Two logins, so two responses; a third /ide request would get 404.
		answer("/ide", json(USER_OK), json(USER_OK));
		View root = launch(new Intent(app, IdentificationActivity.class)).getWindow().getDecorView();
		field(root, 0).setText("jean");
		field(root, 1).setText("secret");
		tap(root, "Valider");

		root = launch(new Intent(app, IdentificationActivity.class)).getWindow().getDecorView();
		// The first login left the checkbox untouched, so the name comes back prefilled with the
		// box checked; unchecking it on the second login clears the stored name.
		assertEquals("jean", field(root, 0).getText().toString());
		CheckBox memorize = first(root, CheckBox.class);
		assertTrue(memorize.isChecked());
		memorize.setChecked(false);
		field(root, 1).setText("secret");
		tap(root, "Valider");

		root = launch(new Intent(app, IdentificationActivity.class)).getWindow().getDecorView();
		assertEquals("", field(root, 0).getText().toString());
		assertFalse(first(root, CheckBox.class).isChecked());
	}

	@Test
	public void menuGridAndBankHeader() {
		// logIn stores a user and starts the session timer without any request.
		logIn("{'bank':'CM'}");
		EIActivity menu = launch(new Intent(app, MainMenuActivity.class));
		RecyclerView grid = (RecyclerView) menu.findViewById(R.id.recycler_view);
		// One grid item per entry of menu_entries_titles, each findable by its title.
		assertEquals(app.getResources().getStringArray(R.array.menu_entries_titles).length, grid.getAdapter().getItemCount());
		for (String title : app.getResources().getStringArray(R.array.menu_entries_titles)) {
			assertNotNull(title, find(grid, title));
		}
		ImageView header = (ImageView) menu.findViewById(R.id.header_image);
		// The header image follows the user's bank: CM and CIC each pick their own drawable, no
		// bank hides the view, and no user at all leaves no header view in the layout.
		assertEquals(R.drawable.cm_menu_header, shadowOf(header.getDrawable()).getCreatedFromResId());
		assertNotNull(shadowOf(menu).getOptionsMenu().findItem(R.id.disconnect));

		logIn("{'bank':'CIC'}");
		header = (ImageView) launch(new Intent(app, MainMenuActivity.class)).findViewById(R.id.header_image);
		assertEquals(R.drawable.cic_menu_header, shadowOf(header.getDrawable()).getCreatedFromResId());
		logIn("{}");
		assertEquals(View.GONE, launch(new Intent(app, MainMenuActivity.class)).findViewById(R.id.header_image).getVisibility());
		prefs().setUser(null);
		assertNull(launch(new Intent(app, MainMenuActivity.class)).findViewById(R.id.header_image));
	}

	@Test
	public void menuEntryOpensPageWhoseHomeLinkReturnsToMenu() throws Exception {
		logIn("{'bank':'CM'}");
		// A one-section list whose only item links natively to "home".
		answer("/spid/list", json("{'view':{'type':'LIST','title':'Comptes','layout':'holder_list_default','sections':[{'items':["
				+ "{'layout':'item_generic_simple','outputs':[{'type':'TEXT','position':'title','value':'Accueil'}],'link':{'url':'home','type':'NATIVE'}}]}]}}"));
		tap(launch(new Intent(app, MainMenuActivity.class)).findViewById(R.id.recycler_view), "Comptes");
		// peek returns the first request; logIn sends none, so that is the page request made by
		// the tap.
		assertEquals("/spid/list", requests.peek().getPath());

		// The started page activity is built from its own intent, as Android would.
		Activity page = launch(nextStarted());
		assertEquals("Comptes", String.valueOf(page.getTitle()));
		tap(page.getWindow().getDecorView(), "Accueil");
		// The home link goes back to the menu with CLEAR_TOP set.
		assertTrue((next(MainMenuActivity.class).getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
	}

	@Test
	public void mediaLinkDownloadedAndOpened() throws Exception {
		// Registering the pdf type and a viewer answering ACTION_VIEW on application/pdf lets the
		// app find an activity to open the download.
		shadowOf(MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping("pdf", "application/pdf");
		ComponentName viewer = new ComponentName("fr.lecteur.pdf", "fr.lecteur.pdf.Viewer");
		shadowOf(app.getPackageManager()).addActivityIfNotPresent(viewer);
		IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
		filter.addDataType("application/pdf");
		shadowOf(app.getPackageManager()).addIntentFilterForActivity(viewer, filter);
		logIn("{'bank':'CM'}");
		// A RELATIVE GET link with media PDF and a filename, served by this server at
		// /docs/releve.pdf.
		answer("/spid/list", json("{'view':{'type':'LIST','title':'Comptes','layout':'holder_list_default','sections':[{'items':["
				+ "{'layout':'item_generic_simple','outputs':[{'type':'TEXT','position':'title','value':'Relevé'}],"
				+ "'link':{'url':'/docs/releve.pdf','type':'RELATIVE','method':'GET','media':'PDF','filename':'releve.pdf'}}]}]}}"));
		answer("/docs/releve.pdf", new MockResponse().setHeader("Content-Type", "application/pdf").setBody("%PDF-1.4 relevé"));
		tap(launch(new Intent(app, MainMenuActivity.class)).findViewById(R.id.recycler_view), "Comptes");
		tap(launch(nextStarted()).getWindow().getDecorView(), "Relevé");

		// The download lands under files/media with the link's filename.
		File file = new File(app.getFilesDir(), "media/releve.pdf");
		assertEquals("%PDF-1.4 relevé", new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
		Intent view = nextStarted();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		// The viewer gets a content URI under the app's authority, not a file path, together with
		// the read-permission grant.
		assertEquals(Uri.parse("content://com.ei.cadrol/files/media/releve.pdf"), view.getData());
		assertEquals("application/pdf", view.getType());
		assertTrue((view.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
	}

	@Test
	public void disconnectionAfterConfirmation() throws Exception {
		logIn("{'bank':'CM'}");
		answer("/disconnect", json("{'returnCode':0}"));
		EIActivity menu = launch(new Intent(app, MainMenuActivity.class));
		// The disconnect item first asks for confirmation; no request leaves until the dialog is
		// validated.
		shadowOf(menu).clickMenuItem(R.id.disconnect);
		TestSupport.settle(5000);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals(app.getString(R.string.commun_message_conf_deco), ((TextView) dialog.findViewById(com.ei.R.id.message)).getText().toString());
		assertTrue(requests.isEmpty());
		dialog.findViewById(com.ei.R.id.validate).performClick();
		TestSupport.settle(5000);

		// Validating sends /disconnect, returns to the login with CLEAR_TOP, finishes the menu and
		// clears the user and the authenticated state.
		assertEquals("/disconnect", requests.peek().getPath());
		assertTrue((next(IdentificationActivity.class).getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
		assertTrue(menu.isFinishing());
		assertNull(prefs().getUser());
		assertFalse(prefs().isAuthenticated());
	}

	@Test
	public void sessionTimeoutDisconnectsWithToast() throws Exception {
		logIn("{'bank':'CM'}");
		answer("/disconnect", json("{'returnCode':0}"));
		Activity menu = launch(new Intent(app, MainMenuActivity.class));
		ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
		// initializeSessionTimer in logIn scheduled this alarm; it is due about ten minutes ahead,
		// give or take one second.
		ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
		assertEquals(10 * 60 * 1000, alarm.triggerAtTime - android.os.SystemClock.elapsedRealtime(), 1000);

		// Sending the alarm's PendingIntent plays the timeout at once: a session toast, the user
		// cleared, the menu finished and the login started.
		alarm.operation.send();
		TestSupport.settle(5000);
		assertEquals(app.getString(R.string.commun_erreur_session), ShadowToast.getTextOfLatestToast());
		assertNull(prefs().getUser());
		assertTrue(menu.isFinishing());
		next(IdentificationActivity.class);
	}

	@Test
	public void failedCallPostsCrashReport() throws Exception {
		CadrolPreferences.validateTermsAndConditions();
		// A 500 answer to the login makes the app post a crash report to /logcrash.
		answer("/ide", new MockResponse().setResponseCode(500));
		View root = launch(new Intent(app, IdentificationActivity.class)).getWindow().getDecorView();
		field(root, 0).setText("jean");
		field(root, 1).setText("secret");
		tap(root, "Valider");
		long end = System.currentTimeMillis() + 20000;
		// The report leaves on its own schedule, so the loop settles in 200 ms slices for up to 20
		// s until it appears.
		while (requests.stream().noneMatch(r -> r.getPath().equals("/logcrash")) && System.currentTimeMillis() < end) {
			TestSupport.settle(200);
		}
		RecordedRequest report = requests.stream().filter(r -> r.getPath().equals("/logcrash")).findFirst().get();
		assertEquals("POST", report.getMethod());
		String body = report.getBody().readUtf8();
		// The report is form-encoded; code%3D500 is the percent-encoded form of code=500.
		assertTrue(body, body.contains("PACKAGE_NAME=com.ei.cadrol") && body.contains("code%3D500"));
	}

	// --- helpers, shared with DevIdentTest ---

	static MockWebServer startServer(Map<String, Queue<MockResponse>> answers, Queue<RecordedRequest> requests) {
		MockWebServer server = new MockWebServer();
		server.setDispatcher(new Dispatcher() {
			@Override
			public MockResponse dispatch(RecordedRequest request) {
				// Recorded before dispatch, so 404 answers are kept too.
				requests.add(request);
				// encodedPath excludes the query string, so /spid/list?x=1 uses the /spid/list
				// queue.
				Queue<MockResponse> queue = answers.get(request.getRequestUrl().encodedPath());
				MockResponse response = queue == null ? null : queue.poll();
				// An unqueued path, or one whose queue is used up, gets 404.
				return response != null ? response : new MockResponse().setResponseCode(404);
			}
		});
		return server;
	}

	static MockResponse json(String body) {
		// Every single quote becomes a double quote, so a body cannot hold a literal apostrophe:
		// 'l'x' would turn into "l"x".
		return new MockResponse().setHeader("Content-Type", "application/json").setBody(body.replace('\'', '"'));
	}

	private void answer(String path, MockResponse... responses) {
		// Appends in order; each matching request consumes one.
		answers.computeIfAbsent(path, p -> new ConcurrentLinkedQueue<>()).addAll(java.util.Arrays.asList(responses));
	}

	static CadrolPreferences prefs() {
		try {
			// Any exception from getInstance is rethrown unchecked, so tests can call prefs()
			// inline.
			return CadrolPreferences.getInstance();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** A logged-in user as the identification answer gives it. */
	private static void logIn(String user) {
		// Gson maps the JSON straight onto User, so "{}" gives a user with no bank; starting the
		// session timer then schedules the timeout alarm.
		prefs().setUser(new Gson().fromJson(user.replace('\'', '"'), User.class));
		prefs().initializeSessionTimer();
	}

	static <T extends Activity> T launch(Class<T> type, Intent intent) {
		// setup runs the activity up to resumed; settling then lets its startup requests and
		// posted work finish.
		T activity = Robolectric.buildActivity(type, intent).setup().get();
		TestSupport.settle(5000);
		return activity;
	}

	@SuppressWarnings("unchecked")
	static <T extends Activity> T launch(Intent intent) {
		try {
			// The intent must name an explicit component; its class is loaded by name.
			return launch((Class<T>) Class.forName(intent.getComponent().getClassName()), intent);
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	static Intent nextStarted() {
		// Settling first lets starts posted by callbacks or HTTP answers reach the application's
		// list.
		TestSupport.settle(5000);
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	/** The next started activity, which must be of that class. */
	static Intent next(Class<? extends Activity> type) {
		Intent intent = nextStarted();
		// Also fails when nothing was started, since the intent is then null.
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return intent;
	}

	static Object fragment(Activity activity) {
		// Only EIActivity exposes its current fragment.
		return ((EIActivity) activity).getCurrentDisplayedFragment();
	}

	/** Clicks the view showing that text inside root (or root itself when text is null), then lets things settle. */
	static void tap(View root, String text) {
		View view = text == null ? root : find(root, text);
		assertNotNull("no view shows " + text, view);
		// Climbs from the text to the nearest clickable ancestor, such as the row holding a list
		// item's title; if none is clickable, the topmost view reached is clicked.
		while (!view.isClickable() && view.getParent() instanceof View) {
			view = (View) view.getParent();
		}
		view.performClick();
		TestSupport.settle(5000);
	}

	static View find(View view, String text) {
		// Depth-first; the whole text must match and the view must be shown, so text in hidden
		// fragments or collapsed views is skipped.
		if (view instanceof TextView && text.equals(((TextView) view).getText().toString()) && view.isShown()) {
			return view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = find(((ViewGroup) view).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** The index-th shown text field. */
	static EditText field(View root, int index) {
		java.util.List<EditText> fields = new java.util.ArrayList<>();
		collect(root, EditText.class, fields);
		// The index counts shown fields in depth-first order; an index past the last throws.
		return fields.get(index);
	}

	static <T> T first(View root, Class<T> type) {
		java.util.List<T> found = new java.util.ArrayList<>();
		collect(root, type, found);
		return found.get(0);
	}

	private static <T> void collect(View view, Class<T> type, java.util.List<T> into) {
		// A hidden view skips its whole subtree.
		if (!view.isShown()) {
			return;
		}
		if (type.isInstance(view)) {
			into.add(type.cast(view));
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), type, into);
			}
		}
	}

	private static TextInputLayout layout(EditText field) {
		// The field is expected two levels under its TextInputLayout, which is where the error is
		// shown.
		return (TextInputLayout) field.getParent().getParent();
	}
}
