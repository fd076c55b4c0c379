/*
 * Robolectric tests that drive EIActivity through Host, a subclass that returns the app's dialogs
 * and has no preferences. They cover registration as the current activity, the info, validate and
 * picker dialogs and their listener callbacks, a picker dialog restored after recreation, the
 * permission flow through EIPermissionActivity with sticky EventBus results, and main web service
 * calls made against a MockWebServer. setUp builds and resumes a new Host for each test. tearDown
 * shuts down the server, frees the UI and resets singletons so nothing carries into the next test.
 * Dialog tests call waitShown before reading a dialog's views, and click idles the main looper so
 * listener callbacks have run before the assertions.
 */
package com.ei.controls.activities;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.TimePicker;

import com.ei.EIApplication;
import com.ei.R;
import com.ei.TestSupport;
import com.ei.containers.Date;
import com.ei.controls.permissions.EIPermission;
import com.ei.controls.permissions.EIPermissionActivity;
import com.ei.controls.permissions.EIPermissionResult;
import com.ei.dialogs.EIDatePickerDialog;
import com.ei.dialogs.EIDialog;
import com.ei.dialogs.EIInfoDialog;
import com.ei.dialogs.EITimePickerDialog;
import com.ei.dialogs.EIValidateDialog;
import com.ei.dialogs.listener.EIValidateDialogListener;
import com.ei.preferences.EIPreferences;
import com.ei.preferences.NullPreferencesException;
import com.ei.smm.dialog.SMMDialogBuilder;
import com.ei.webservice.WebService;
import com.ei.webservice.WebServiceCallPolicy;
import com.ei.webservice.WebServiceListener;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.xml.sax.InputSource;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

import de.greenrobot.event.EventBus;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** EIActivity's default dialogs and its permission flow, through a host activity as the app writes one. */
@RunWith(RobolectricTestRunner.class)
public class EIActivityTest {

	/** A host giving the app's own dialogs, as SMMActivity does. */
	public static class Host extends EIActivity {
		@Override
		public int getLayoutId() {
			return R.layout.activity_layout_single_fragment;
		}

		@Override
		public EIPreferences getPreferences() throws NullPreferencesException {
			// Having no preferences is what the authenticated-call test relies on: the call cannot
			// start and the screen disconnects.
			throw new NullPreferencesException();
		}

		@Override
		public EIInfoDialog getDefaultInfoDialog() {
			return SMMDialogBuilder.buildInfoDialog(null, this);
		}

		@Override
		public EIValidateDialog getDefaultValidateDialog() {
			return SMMDialogBuilder.buildValidateDialog(null, this, null);
		}

		/**
		 * Keeps the last error dialog built, so a test can wait for it and press its button; it is
		 * assigned inside the return expression.
		 */
		EIInfoDialog error;

		@Override
		public EIInfoDialog getDefaultErrorDialog() {
			return error = SMMDialogBuilder.buildErrorDialog(null, this);
		}

		@Override
		public EIDatePickerDialog getDefaultDatePickerDialog(Date initialDate) {
			return SMMDialogBuilder.buildDatePickerDialog(initialDate, this, null);
		}

		@Override
		public EITimePickerDialog getDefaultTimePickerDialog(Date initialTime) {
			return SMMDialogBuilder.buildTimePickerDialog(initialTime, this, null);
		}
	}

	/** Records the buttons pressed, in order. */
	static class Recorder implements EIValidateDialogListener {
		/**
		 * Order matters: a button callback is expected before "dismissed".
		 */
		final List<String> pressed = new ArrayList<>();

		@Override
		public void okWasPressed(EIDialog dialog) {
			pressed.add("ok");
		}

		@Override
		public void cancelWasPressed(EIDialog dialog) {
			pressed.add("cancel");
		}

		@Override
		public void dialogWasDismissed(EIDialog dialog) {
			pressed.add("dismissed");
		}
	}

	/** A call of the screen to the mock server, with the screen as listener; the answer is not read. */
	static class Ping extends WebService {
		/**
		 * Server root without its trailing slash, because the path given to super already starts
		 * with "/".
		 */
		private final String base;
		private final boolean auth;

		Ping(String base, boolean auth, WebServiceListener listener) {
			super("/ping", listener);
			this.base = base;
			this.auth = auth;
		}

		@Override
		protected String getBaseUrl() {
			return base;
		}

		@Override
		public boolean needsAuthentication() {
			return auth;
		}

		@Override
		public boolean parseResponse(InputSource is) {
			// Reports success without reading the body, so only the HTTP outcome drives the
			// screen.
			return true;
		}
	}

	private ActivityController<Host> controller;
	private Host activity;
	/**
	 * JUnit makes a new instance for each test method, so each test gets its own server.
	 */
	private final MockWebServer server = new MockWebServer();

	@Before
	public void setUp() {
		// setup() takes the activity through create, start and resume, which is why the first test
		// finds it resumed and registered.
		controller = Robolectric.buildActivity(Host.class).setup();
		activity = controller.get();
	}

	@After
	public void tearDown() throws Exception {
		server.shutdown();
		EIApplication.freeUI(null);
		TestSupport.resetSingletons();
	}

	private Ping ping(boolean auth) {
		String base = server.url("/").toString();
		// url("/") ends with a slash; cutting the last character leaves the base that Ping joins
		// to "/ping".
		return new Ping(base.substring(0, base.length() - 1), auth, activity);
	}

	/** Lets the main looper run until the dialog is shown (its attach check retries from a timer). */
	private void waitShown(EIDialog dialog) {
		// Up to 100 rounds of idling plus 20 ms, about two seconds, stopping once the dialog is
		// visible with a view attached to a window.
		for (int i = 0; i < 100 && !(dialog.isVisible() && dialog.getView() != null && dialog.getView().isAttachedToWindow()); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			sleep(20);
		}
		assertTrue("dialog shown", dialog.isVisible());
		// The extra sleep and idle let the timer-driven attach check run once more before the test
		// reads or clicks views.
		sleep(120);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void click(EIDialog dialog, int id) {
		dialog.getView().findViewById(id).performClick();
		// Idling after the click lets posted work, such as the dismissal callback, reach the
		// listener before the caller asserts.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static String text(EIDialog dialog, int id) {
		return ((TextView) dialog.getView().findViewById(id)).getText().toString();
	}

	private static void sleep(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			// Restores the interrupt flag, which catching InterruptedException clears.
			Thread.currentThread().interrupt();
		}
	}

	@Test
	public void activityRegistersItselfAndHoldsToolbarAndFragments() {
		assertSame(activity, EIApplication.getApplication().getCurrentActivity());
		assertTrue(activity.isResumedEI());
		assertSame(activity.getToolbar(), activity.findViewById(R.id.toolbar));
		assertNotNull(activity.getSupportActionBar());

		// Pausing takes the activity off the application's current-activity slot and clears its
		// resumed flag.
		controller.pause();
		assertNull(EIApplication.getApplication().getCurrentActivity());
		assertFalse(activity.isResumedEI());
	}

	@Test
	public void infoAndValidateDialogsHandBackTheButtonPressed() {
		EIInfoDialog info = activity.showDefaultInfoDialog("Votre demande est envoyée");
		Recorder infoRecorder = new Recorder();
		info.setDialogListener(infoRecorder);
		waitShown(info);
		assertEquals("Votre demande est envoyée", text(info, R.id.message));
		click(info, R.id.validate);
		// The info dialog reports only the dismissal, with no "ok".
		assertEquals(Collections.singletonList("dismissed"), infoRecorder.pressed);

		Recorder recorder = new Recorder();
		EIValidateDialog validate = activity.showDefaultValidateDialog("Supprimer ?", recorder);
		waitShown(validate);
		assertEquals("Supprimer ?", text(validate, R.id.message));
		assertEquals(View.VISIBLE, validate.getView().findViewById(R.id.cancel).getVisibility());
		click(validate, R.id.cancel);
		assertEquals(Arrays.asList("cancel", "dismissed"), recorder.pressed);
		// After cancel, the dialog is no longer added to the fragment manager.
		assertFalse(validate.isAdded());

		recorder.pressed.clear();
		validate = activity.showDefaultValidateDialog("Confirmer ?", recorder);
		waitShown(validate);
		click(validate, R.id.validate);
		assertEquals(Arrays.asList("ok", "dismissed"), recorder.pressed);
	}

	@Test
	public void dateAndTimePickersHandBackThePickedValueOrTheCancel() {
		Calendar start = Calendar.getInstance();
		// The start is 10 March 2025 at 09:15; the seconds keep the current time's value.
		start.set(2025, Calendar.MARCH, 10, 9, 15);
		Recorder recorder = new Recorder();

		EIDatePickerDialog date = activity.getDefaultDatePickerDialog(new Date(start));
		date.setDialogListener(recorder);
		activity.showCustomDialog(date);
		waitShown(date);
		((DatePicker) date.getView().findViewById(R.id.datepicker)).updateDate(2024, Calendar.FEBRUARY, 29);
		// 29 February 2024 is a leap day, so the picker must hand it back unchanged rather than
		// rolling it into March.
		click(date, R.id.validate);
		assertEquals(Arrays.asList("ok", "dismissed"), recorder.pressed);
		assertEquals(2024, date.getDate().get(Calendar.YEAR));
		assertEquals(Calendar.FEBRUARY, date.getDate().get(Calendar.MONTH));
		assertEquals(29, date.getDate().get(Calendar.DAY_OF_MONTH));

		recorder.pressed.clear();
		EITimePickerDialog time = activity.getDefaultTimePickerDialog(new Date(start));
		time.setDialogListener(recorder);
		activity.showCustomDialog(time);
		waitShown(time);
		TimePicker picker = (TimePicker) time.getView().findViewById(R.id.timepicker);
		// The picker starts from the initial time's hour, 9.
		assertEquals(9, (int) picker.getCurrentHour());
		picker.setCurrentHour(14);
		picker.setCurrentMinute(35);
		click(time, R.id.validate);
		assertEquals(Arrays.asList("ok", "dismissed"), recorder.pressed);
		assertEquals(14, time.getDate().get(Calendar.HOUR_OF_DAY));
		assertEquals(35, time.getDate().get(Calendar.MINUTE));

		recorder.pressed.clear();
		time = activity.getDefaultTimePickerDialog(new Date(start));
		time.setDialogListener(recorder);
		activity.showCustomDialog(time);
		waitShown(time);
		((TimePicker) time.getView().findViewById(R.id.timepicker)).setCurrentHour(20);
		click(time, R.id.cancel);
		assertEquals(Arrays.asList("cancel", "dismissed"), recorder.pressed);
		// Cancel keeps the initial hour 9 even though the picker was moved to 20.
		assertEquals(9, time.getDate().get(Calendar.HOUR_OF_DAY));
	}

	@Test
	public void aMonthYearDatePickerKeepsItsTitleFormatWhenRecreated() {
		Calendar start = Calendar.getInstance();
		start.set(2025, Calendar.MARCH, 10);
		// Shown with a "MMMM yyyy" title and MONTH_YEAR fields; these must survive the fragment
		// being restored after recreation.
		activity.showCustomDialog(EIDatePickerDialog.newInstance(new Date(start), "MMMM yyyy", "OK", "Annuler",
				R.layout.dialog_datepicker, null, EIDatePickerDialog.EIDatePickerFields.MONTH_YEAR));
		shadowOf(Looper.getMainLooper()).idle();

		// Recreation gives a new activity, so the field is reassigned and the dialog has to be
		// found again among the restored fragments.
		activity = controller.recreate().get();
		shadowOf(Looper.getMainLooper()).idle();
		EIDatePickerDialog date = null;
		for (Fragment fragment : activity.getSupportFragmentManager().getFragments())
			if (fragment instanceof EIDatePickerDialog)
				date = (EIDatePickerDialog) fragment;
		assertEquals(EIDatePickerDialog.EIDatePickerFields.MONTH_YEAR, date.getFields());
		// The expected title is built with the same pattern in the default locale from the start
		// date.
		assertEquals(new SimpleDateFormat("MMMM yyyy").format(start.getTime()), text(date, R.id.title));
	}

	private static ArrayList<EIPermission> camera() {
		// One permission group, CAMERA, holding a single permission.
		return new ArrayList<>(Collections.singletonList(new EIPermission("test", 1, 1,
				Manifest.permission_group.CAMERA, new ArrayList<>(Collections.singletonList(Manifest.permission.CAMERA)), null)));
	}

	/** Asks for CAMERA through EIPermissionActivity and answers with the given grant; returns the posted result. */
	private EIPermissionResult askCamera(EventBus bus, int grant) {
		// The request code 7857 must come back unchanged in the posted result.
		activity.actionCheckPermission(7857, camera(), bus);
		ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(EIPermissionActivity.class.getName(), started.intent.getComponent().getClassName());
		// Nothing is posted on the bus before the permission screen has answered.
		assertNull(bus.getStickyEvent(EIPermissionResult.class));

		EIPermissionActivity asking = Robolectric.buildActivity(EIPermissionActivity.class, started.intent).setup().get();
		ShadowActivity.PermissionsRequest request = shadowOf(asking).getLastRequestedPermission();
		// Takes the system permission screen off the started-activity queue.
		shadowOf(asking).getNextStartedActivityForResult(); // Android's own permission screen
		assertEquals(Collections.singletonList(Manifest.permission.CAMERA), Arrays.asList(request.requestedPermissions));
		// Answers the request with the chosen grant for the single permission;
		// EIPermissionActivity then finishes.
		asking.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{grant});
		assertTrue(asking.isFinishing());

		Intent answer = shadowOf(asking).getResultIntent();
		// Hands EIPermissionActivity's result back to the host, which then posts the sticky
		// EIPermissionResult read below.
		shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, answer);
		return bus.getStickyEvent(EIPermissionResult.class);
	}

	@Test
	public void permissionFlowPostsGrantedRefusedOrAlreadyGranted() {
		EventBus bus = new EventBus();
		EIPermissionResult refused = askCamera(bus, PackageManager.PERMISSION_DENIED);
		assertEquals(EIPermissionResult.DENIED, refused.result);
		assertEquals(7857, refused.requestCode);
		// Removing the sticky event keeps the next ask's check that nothing has been posted yet
		// valid.
		bus.removeStickyEvent(refused);

		EIPermissionResult granted = askCamera(bus, PackageManager.PERMISSION_GRANTED);
		assertEquals(EIPermissionResult.GRANTED, granted.result);
		assertEquals(Manifest.permission.CAMERA, granted.permissions.get(0).getPermissions().get(0));
		bus.removeStickyEvent(granted);

		// Once CAMERA is granted, no permission activity is started and ALREADY_GRANTED is posted
		// straight away.
		shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CAMERA);
		activity.actionCheckPermission(7857, camera(), bus);
		assertNull(shadowOf(activity).getNextStartedActivityForResult());
		assertEquals(EIPermissionResult.ALREADY_GRANTED, bus.getStickyEvent(EIPermissionResult.class).result);
	}

	@Test
	public void mainCallOfTheClassThatBlocksTheScreenIsNotStartedTwice() {
		// No response is enqueued, so the server never answers and the first call keeps running.
		Ping first = ping(false); // the server holds its answer
		activity.callMainWebService(first, WebServiceCallPolicy.BLOCK_UI);
		Ping second = ping(false);
		activity.callMainWebService(second, WebServiceCallPolicy.BLOCK_UI);
		assertTrue(first.isRunning());
		// The second call of the same class is not started while the first still runs.
		assertFalse(second.isRunning());
		// Stops the first call so it does not stay running after the test.
		first.interrupt();
	}

	@Test
	public void authenticatedCallWithoutPreferencesFreesTheScreenAndDisconnects() {
		Ping ping = ping(true); // Host has no preferences
		activity.callMainWebService(ping, WebServiceCallPolicy.BLOCK_UI);
		// The call never starts, and the UI block it took is released.
		assertFalse(ping.isRunning());
		assertFalse(EIApplication.isUiBlocked());
		// Finishing happens later on the main looper, so the loop idles for up to about two
		// seconds.
		for (int i = 0; i < 100 && !activity.isFinishing(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			sleep(20);
		}
		assertTrue(activity.isFinishing());
	}

	@Test
	public void everyThreadWaitingForTheErrorDialogGoesOnWhenItCloses() throws Exception {
		// A 500 answer under HANDLE_ERRORS leads the host to build and show its error dialog.
		server.enqueue(new MockResponse().setResponseCode(500));
		activity.callMainWebService(ping(false), WebServiceCallPolicy.HANDLE_ERRORS);
		TestSupport.settle(5000);
		waitShown(activity.error);
		// Two threads block in waitForErrorDialogDismissed at the same time, so closing the dialog
		// must release both, not only one.
		Thread[] waiting = {new Thread(activity::waitForErrorDialogDismissed), new Thread(activity::waitForErrorDialogDismissed)};
		for (Thread thread : waiting) {
			// Daemon threads cannot keep the JVM alive if one stays blocked after a failed
			// assertion.
			thread.setDaemon(true);
			thread.start();
			// Waits until each thread is in WAITING, so the click happens only after both are
			// blocked; otherwise the test could pass without testing the wake-up.
			for (int i = 0; i < 100 && thread.getState() != Thread.State.WAITING; i++) {
				sleep(10);
			}
		}
		click(activity.error, R.id.validate);
		for (Thread thread : waiting) {
			// Joins with a two-second limit; a thread still alive afterwards was never released by
			// the dialog closing.
			thread.join(2000);
			assertFalse(thread.isAlive());
		}
	}
}
