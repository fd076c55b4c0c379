/*
 * Drives the app as a scripted session: it boots the launcher activity, runs each step of the
 * steps property, and after each one settles, follows activity starts and finishes, prints the
 * visible texts and saves a PNG of the screen. It keeps its own stack of activity controllers in
 * place of the system's back stack: open pushes and honours the clear flags, and show pops
 * finishing activities and resumes the new top. Results of the app's activities started for a
 * result go back through callers, while a start of another app for a result waits in outside for
 * "result:". A showing dialog takes precedence over the activity for finding views, back and the
 * picture.
 */
package com.ei.cadrol;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.support.design.widget.TextInputLayout;
import android.support.v7.widget.Toolbar;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.ei.TestSupport;
import com.ei.cadrol.configuration.CadrolPreferences;
import com.ei.preferences.EIPreferences;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystem;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start: boots the app as Android would (the manifest's application and LAUNCHER activity), then takes the steps
 * of -Dsteps, separated by ';': "tap:<id name or text>", "type:<id name>[#n]=<text>" (n-th view with that id),
 * "select:<n>=<index>" (n-th spinner), "back", and the host's part: "wait:<seconds>", "permit:grant|deny",
 * "result:<file>". After each step it lets the main looper and the HTTP calls settle, prints the screen and saves
 * target/start/step-N.png. -Dspid=true starts the developer (SPID) version. Run: mvn -B test -Dtest=Start
 * -Dsteps='...' (see README, "Start").
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h740dp")
public class Start {

	/** The action of Android's permission prompt, which "permit:" answers. */
	private static final String REQUEST_PERMISSIONS = "android.content.pm.action.REQUEST_PERMISSIONS";

	/**
	 * Bottom to top; the last element is the shown activity.
	 */
	private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
	/** The app's activities started for a result, with the activity that waits for it and its start. */
	private final Map<Activity, Pair<Activity, ShadowActivity.IntentForResult>> callers = new HashMap<>();
	/** The last start of another app for a result, which "result:" answers. */
	private Pair<Activity, ShadowActivity.IntentForResult> outside;
	private Application app;
	/**
	 * A dialog is printed only on the step where it first appears.
	 */
	private Object lastDialog;
	/**
	 * ShadowToast keeps the latest toast, so only a new text is printed; the same text shown twice
	 * in a row is printed once.
	 */
	private CharSequence lastToast;

	@After
	public void tearDown() {
		TestSupport.resetSingletons();
	}

	@Test
	public void start() throws Exception {
		app = RuntimeEnvironment.getApplication();
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		System.out.println("== " + app.getClass().getName() + ", launcher " + launch.getComponent().getClassName());
		if (Boolean.getBoolean("spid")) {
			// Stored before the first launch so the login reads it.
			CadrolPreferences.getInstance().storeObject(EIPreferences.SPID_VERSION, true);
		}
		open(launch);
		show(0, "start");
		String steps = System.getProperty("steps", "");
		int n = 0;
		// Empty segments are skipped and not counted, so "tap:a;;back" gives steps 1 and 2.
		for (String step : steps.split(";")) {
			if (!step.trim().isEmpty()) {
				run(step.trim());
				show(++n, step.trim());
			}
		}
	}

	private void run(String step) {
		View root = root();
		if (step.equals("back")) {
			// Back goes to a showing dialog first, and only then to the top activity.
			Dialog dialog = dialog();
			if (dialog != null) {
				dialog.onBackPressed();
			} else {
				top().onBackPressed();
			}
		} else if (step.startsWith("tap:")) {
			View view = find(root, step.substring(4));
			if (view == null) {
				throw new IllegalArgumentException("nothing to tap: " + step);
			}
			while (!view.isClickable() && view.getParent() instanceof View) {
				view = (View) view.getParent();
			}
			// A disabled view is reported instead of clicked.
			if (view.isEnabled()) {
				view.performClick();
			} else {
				System.out.println("   disabled: the tap does nothing");
			}
		} else if (step.startsWith("type:")) {
			// For "type:user#2=jean" the target is "user#2", the index 2 (1-based, default 1) and
			// the id name "user"; the text starts after the first '=', so it may hold further '='
			// signs.
			String target = step.substring(5, step.indexOf('='));
			int index = target.contains("#") ? Integer.parseInt(target.substring(target.indexOf('#') + 1)) : 1;
			List<View> views = new ArrayList<>();
			collect(root, id(target.replaceAll("#.*", "")), views);
			if (views.size() < index || !(views.get(index - 1) instanceof EditText)) {
				throw new IllegalArgumentException("no text field for " + step);
			}
			((EditText) views.get(index - 1)).setText(step.substring(step.indexOf('=') + 1));
		} else if (step.startsWith("select:")) {
			List<View> spinners = new ArrayList<>();
			// Id 0 collects every shown view; the spinners are then numbered from 1 in tree order,
			// and the value after '=' is the adapter position to select.
			collect(root, 0, spinners);
			spinners.removeIf(v -> !(v instanceof Spinner));
			int index = Integer.parseInt(step.substring(7, step.indexOf('=')));
			if (spinners.size() < index) {
				throw new IllegalArgumentException("no spinner for " + step);
			}
			((Spinner) spinners.get(index - 1)).setSelection(Integer.parseInt(step.substring(step.indexOf('=') + 1)));
		} else if (step.startsWith("wait:")) {
			// Advances the looper clock by the given seconds, then fires each alarm already due by
			// its own clock: elapsed time for ELAPSED types, wall time otherwise.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(Long.parseLong(step.substring(5))));
			ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
			for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
				long now = alarm.type == AlarmManager.ELAPSED_REALTIME || alarm.type == AlarmManager.ELAPSED_REALTIME_WAKEUP
						? SystemClock.elapsedRealtime() : ShadowSystem.currentTimeMillis();
				// The scheduled set is checked again so an alarm no longer scheduled, such as one
				// cancelled by an alarm fired before it, is not fired.
				if (alarm.triggerAtTime <= now && alarms.getScheduledAlarms().contains(alarm)) {
					alarms.fireAlarm(alarm);
				}
			}
		} else if (step.startsWith("permit:")) {
			ShadowActivity.PermissionsRequest asked = shadowOf(top()).getLastRequestedPermission();
			if (asked == null) {
				throw new IllegalArgumentException("no permission prompt for " + step);
			}
			boolean grant = step.equals("permit:grant");
			if (grant) {
				// Granting also records the permissions with the application, so later permission
				// checks see them; either way the top activity gets one uniform result per
				// requested permission.
				shadowOf(app).grantPermissions(asked.requestedPermissions);
			}
			int[] results = new int[asked.requestedPermissions.length];
			Arrays.fill(results, grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
			top().onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, results);
		} else if (step.startsWith("result:")) {
			if (outside == null) {
				throw new IllegalArgumentException("no other app was asked for a result: " + step);
			}
			// The path becomes an absolute file URI, delivered with RESULT_OK to the activity that
			// waited; clearing outside allows one answer per start.
			Intent data = new Intent().setData(Uri.fromFile(new File(step.substring(7)).getAbsoluteFile()));
			shadowOf(outside.first).receiveResult(outside.second.intent, Activity.RESULT_OK, data);
			outside = null;
		} else {
			throw new IllegalArgumentException("unknown step: " + step);
		}
	}

	/** Lets things settle, follows started and finished activities, prints the screen and saves a PNG. */
	private void show(int n, String step) throws Exception {
		TestSupport.settle(15000);
		boolean changed = true;
		while (changed) {
			changed = false;
			ShadowActivity.IntentForResult next;
			// top() changes after each open, so starts made by a newly opened activity are drained
			// too.
			while (!stack.isEmpty() && (next = shadowOf(top()).getNextStartedActivityForResult()) != null) {
				// Consumes the same start from the application's list so it does not linger there.
				shadowOf(app).getNextStartedActivity(); // the same start, in the application's list
				// A requestCode of 0 or more marks a start for a result; the caller is the top
				// activity that is not finishing, taken before the new one is pushed.
				Pair<Activity, ShadowActivity.IntentForResult> caller = next.requestCode >= 0 ? Pair.create(caller(), next) : null;
				boolean inApp = open(next.intent);
				if (inApp && caller != null) {
					callers.put(top(), caller);
				} else if (!inApp && caller != null && !REQUEST_PERMISSIONS.equals(next.intent.getAction())) {
					outside = caller;
					System.out.println("   (it waits for a result: result:<file>)");
				}
				changed = true;
			}
			// Walks from the top down, destroying each finishing activity, returning its result
			// code and intent to its caller, and restarting and resuming the new top when the
			// removed one was on top.
			for (int i = stack.size() - 1; i >= 0; i--) {
				Activity activity = stack.get(i).get();
				if (activity.isFinishing()) {
					boolean wasTop = i == stack.size() - 1;
					stack.remove(i).pause().stop().destroy();
					Pair<Activity, ShadowActivity.IntentForResult> caller = callers.remove(activity);
					if (caller != null) {
						shadowOf(caller.first).receiveResult(caller.second.intent, shadowOf(activity).getResultCode(), shadowOf(activity).getResultIntent());
					}
					if (wasTop && !stack.isEmpty()) {
						stack.get(stack.size() - 1).restart().resume();
					}
					changed = true;
				}
			}
			// The loop repeats until a full pass changes nothing, since a result or a resume can
			// start or finish further activities.
			TestSupport.settle(15000);
		}
		if (stack.isEmpty()) {
			System.out.println("== step " + n + " (" + step + "): the app has closed");
			return;
		}
		Activity top = top();
		Toolbar toolbar = first(top.getWindow().getDecorView(), Toolbar.class);
		// The toolbar's title is preferred, as it is what the screen shows.
		CharSequence title = toolbar != null && toolbar.getTitle() != null ? toolbar.getTitle() : top.getTitle();
		StringBuilder out = new StringBuilder("== step " + n + " (" + step + "): " + top.getClass().getSimpleName() + " \"" + title + "\"\n");
		texts(top.getWindow().getDecorView(), out);
		Dialog dialog = dialog();
		if (dialog != null && dialog != lastDialog) {
			out.append("  [dialog]\n");
			texts(dialog.getWindow().getDecorView(), out);
		}
		lastDialog = dialog;
		ShadowActivity.PermissionsRequest asked = shadowOf(top).getLastRequestedPermission();
		// Reported only while the top is not finishing.
		if (asked != null && !top.isFinishing()) {
			out.append("  [permission prompt] ").append(Arrays.toString(asked.requestedPermissions)).append(" (permit:grant or permit:deny)\n");
		}
		CharSequence toast = ShadowToast.getTextOfLatestToast();
		if (toast != null && !toast.equals(lastToast)) {
			out.append("  [toast] ").append(toast).append('\n');
			lastToast = toast;
		}
		System.out.print(out);
		File png = new File("target/start/step-" + n + ".png");
		png.getParentFile().mkdirs();
		// The picture is of the showing dialog, else of the activity; a dialog is measured at most
		// screen height so it keeps its own size.
		View decor = dialog != null ? dialog.getWindow().getDecorView() : top.getWindow().getDecorView();
		int width = app.getResources().getDisplayMetrics().widthPixels;
		int height = app.getResources().getDisplayMetrics().heightPixels;
		decor.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(height, dialog != null ? View.MeasureSpec.AT_MOST : View.MeasureSpec.EXACTLY));
		decor.layout(0, 0, decor.getMeasuredWidth(), decor.getMeasuredHeight());
		// Height at least 1, since a bitmap cannot be zero high; white is painted first so
		// transparent areas come out white.
		Bitmap bitmap = Bitmap.createBitmap(decor.getMeasuredWidth(), Math.max(1, decor.getMeasuredHeight()), Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(0xFFFFFFFF);
		decor.draw(new Canvas(bitmap));
		try (FileOutputStream file = new FileOutputStream(png)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, file);
		}
		System.out.println("   saved " + png.getPath());
	}

	/** Starts an activity of the app as Android would (CLEAR_TOP and CLEAR_TASK honoured); prints other intents. */
	private boolean open(Intent intent) throws ClassNotFoundException {
		ComponentName component = intent.getComponent();
		// Only explicit intents into this package are built; any other is printed and reported as
		// outside the app.
		if (component == null || !component.getPackageName().equals(app.getPackageName())) {
			System.out.println("   -> intent to another app: " + intent);
			return false;
		}
		Class<? extends Activity> type = Class.forName(component.getClassName()).asSubclass(Activity.class);
		// CLEAR_TASK truncates from the bottom; CLEAR_TOP from the first activity of the same
		// class, which is also rebuilt. With [Login, Menu, Page] and a Menu intent with CLEAR_TOP,
		// from is 1: Page and Menu are destroyed and a new Menu is pushed.
		boolean clearTask = (intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0;
		int from = stack.size();
		for (int i = 0; i < stack.size(); i++) {
			if (clearTask || ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0 && stack.get(i).get().getClass() == type)) {
				from = i;
				break;
			}
		}
		while (stack.size() > from) {
			stack.remove(stack.size() - 1).pause().stop().destroy();
		}
		if (!stack.isEmpty()) {
			// The covered activity is paused and stopped, not destroyed, so a later finish can
			// resume it.
			stack.get(stack.size() - 1).pause().stop();
		}
		stack.add(Robolectric.buildActivity(type, intent).setup());
		return true;
	}

	private Activity top() {
		return stack.get(stack.size() - 1).get();
	}

	/** The activity that starts the others: the top one that is not finishing. */
	private Activity caller() {
		int i = stack.size() - 1;
		// Never goes below the bottom activity, even if it is finishing too.
		while (i > 0 && stack.get(i).get().isFinishing()) {
			i--;
		}
		return stack.get(i).get();
	}

	private Dialog dialog() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		// The latest dialog counts only while it is showing.
		return dialog != null && dialog.isShowing() ? dialog : null;
	}

	private View root() {
		Dialog dialog = dialog();
		return dialog != null ? dialog.getWindow().getDecorView() : top().getWindow().getDecorView();
	}

	private int id(String name) {
		int id = app.getResources().getIdentifier(name, "id", app.getPackageName());
		// Falls back to the framework's ids; 0 when neither package has the name.
		return id != 0 ? id : app.getResources().getIdentifier(name, "id", "android");
	}

	/** A shown view with that id name, else one whose text is the given text. */
	private View find(View root, String idOrText) {
		List<View> views = new ArrayList<>();
		int id = id(idOrText);
		if (id != 0) {
			collect(root, id, views);
		}
		// Text is matched in full after trimming only when no shown view has that id name.
		if (views.isEmpty()) {
			collect(root, 0, views);
			views.removeIf(v -> !(v instanceof TextView) || !idOrText.equals(String.valueOf(((TextView) v).getText()).trim()));
		}
		return views.isEmpty() ? null : views.get(0);
	}

	private void collect(View view, int id, List<View> into) {
		if (!view.isShown()) {
			return;
		}
		// Id 0 matches every shown view.
		if (id == 0 || view.getId() == id) {
			into.add(view);
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), id, into);
			}
		}
	}

	private void texts(View root, StringBuilder out) {
		List<View> views = new ArrayList<>();
		collect(root, 0, views);
		for (View view : views) {
			// NO_ID is negative, so views without an id get no name.
			String name = view.getId() > 0 ? entryName(view.getId()) : null;
			if (view instanceof EditText) {
				EditText edit = (EditText) view;
				out.append("  [").append(name).append("] \"").append(edit.getText()).append("\" (").append(hint(edit)).append(")\n");
			} else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
				// Checkable views are prefixed with [x] or [ ] by their state.
				out.append("  ").append(view instanceof CompoundButton ? (((CompoundButton) view).isChecked() ? "[x] " : "[ ] ") : "")
						.append(((TextView) view).getText()).append(name != null ? "   #" + name : "").append('\n');
			} else if (view instanceof WebView) {
				out.append("  [web] ").append(shadowOf((WebView) view).getLastLoadedUrl()).append('\n');
			}
		}
	}

	/** The field's hint, or that of the TextInputLayout around it. */
	private static CharSequence hint(EditText edit) {
		// Walks up all ancestors, because a TextInputLayout holds the hint it shows for its field.
		for (Object parent = edit.getParent(); parent instanceof View; parent = ((View) parent).getParent()) {
			if (parent instanceof TextInputLayout) {
				return ((TextInputLayout) parent).getHint();
			}
		}
		return edit.getHint();
	}

	private String entryName(int id) {
		try {
			// Ids that are not resources throw here, and then get no name.
			return app.getResources().getResourceEntryName(id);
		} catch (RuntimeException e) {
			return null;
		}
	}

	/**
	 * Depth-first and, unlike collect, without the shown check, so a hidden toolbar can be
	 * returned.
	 */
	private static <T> T first(View view, Class<T> type) {
		if (type.isInstance(view)) {
			return type.cast(view);
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				T found = first(((ViewGroup) view).getChildAt(i), type);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
