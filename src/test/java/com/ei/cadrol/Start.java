package com.ei.cadrol;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.design.widget.TextInputLayout;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.ei.TestSupport;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start: boots the app as Android would (the manifest's application and LAUNCHER activity), then takes the steps
 * of -Dsteps, separated by ';': "tap:<id name or text>", "type:<id name>[#n]=<text>" (n-th view with that id),
 * "back". After each step it lets the main looper and the HTTP calls settle, prints the screen and saves
 * target/start/step-N.png. Run: mvn -B test -Dtest=Start -Dsteps='...' (see README, "Start").
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h740dp")
public class Start {

	private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
	private Application app;
	private Object lastDialog;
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
		open(launch);
		show(0, "start");
		String steps = System.getProperty("steps", "");
		int n = 0;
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
			view.performClick();
		} else if (step.startsWith("type:")) {
			String target = step.substring(5, step.indexOf('='));
			int index = target.contains("#") ? Integer.parseInt(target.substring(target.indexOf('#') + 1)) : 1;
			List<View> views = new ArrayList<>();
			collect(root, id(target.replaceAll("#.*", "")), views);
			if (views.size() < index || !(views.get(index - 1) instanceof EditText)) {
				throw new IllegalArgumentException("no text field for " + step);
			}
			((EditText) views.get(index - 1)).setText(step.substring(step.indexOf('=') + 1));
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
			Intent next;
			while ((next = shadowOf(app).getNextStartedActivity()) != null) {
				open(next);
				changed = true;
			}
			for (int i = stack.size() - 1; i >= 0; i--) {
				if (stack.get(i).get().isFinishing()) {
					boolean wasTop = i == stack.size() - 1;
					ActivityController<? extends Activity> gone = stack.remove(i);
					gone.pause().stop().destroy();
					if (wasTop && !stack.isEmpty()) {
						stack.get(stack.size() - 1).restart().resume();
					}
					changed = true;
				}
			}
			TestSupport.settle(15000);
		}
		if (stack.isEmpty()) {
			System.out.println("== step " + n + " (" + step + "): the app has closed");
			return;
		}
		Activity top = top();
		Toolbar toolbar = first(top.getWindow().getDecorView(), Toolbar.class);
		CharSequence title = toolbar != null && toolbar.getTitle() != null ? toolbar.getTitle() : top.getTitle();
		StringBuilder out = new StringBuilder("== step " + n + " (" + step + "): " + top.getClass().getSimpleName() + " \"" + title + "\"\n");
		texts(top.getWindow().getDecorView(), out);
		Dialog dialog = dialog();
		if (dialog != null && dialog != lastDialog) {
			out.append("  [dialog]\n");
			texts(dialog.getWindow().getDecorView(), out);
		}
		lastDialog = dialog;
		CharSequence toast = ShadowToast.getTextOfLatestToast();
		if (toast != null && !toast.equals(lastToast)) {
			out.append("  [toast] ").append(toast).append('\n');
			lastToast = toast;
		}
		System.out.print(out);
		File png = new File("target/start/step-" + n + ".png");
		png.getParentFile().mkdirs();
		View decor = dialog != null ? dialog.getWindow().getDecorView() : top.getWindow().getDecorView();
		int width = app.getResources().getDisplayMetrics().widthPixels;
		int height = app.getResources().getDisplayMetrics().heightPixels;
		decor.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(height, dialog != null ? View.MeasureSpec.AT_MOST : View.MeasureSpec.EXACTLY));
		decor.layout(0, 0, decor.getMeasuredWidth(), decor.getMeasuredHeight());
		Bitmap bitmap = Bitmap.createBitmap(decor.getMeasuredWidth(), Math.max(1, decor.getMeasuredHeight()), Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(0xFFFFFFFF);
		decor.draw(new Canvas(bitmap));
		try (FileOutputStream file = new FileOutputStream(png)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, file);
		}
		System.out.println("   saved " + png.getPath());
	}

	/** Starts an activity of the app as Android would (CLEAR_TOP and CLEAR_TASK honoured); prints other intents. */
	private void open(Intent intent) throws ClassNotFoundException {
		ComponentName component = intent.getComponent();
		if (component == null || !component.getPackageName().equals(app.getPackageName())) {
			System.out.println("   -> intent to another app: " + intent);
			return;
		}
		Class<? extends Activity> type = Class.forName(component.getClassName()).asSubclass(Activity.class);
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
			stack.get(stack.size() - 1).pause().stop();
		}
		stack.add(Robolectric.buildActivity(type, intent).setup());
	}

	private Activity top() {
		return stack.get(stack.size() - 1).get();
	}

	private Dialog dialog() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		return dialog != null && dialog.isShowing() ? dialog : null;
	}

	private View root() {
		Dialog dialog = dialog();
		return dialog != null ? dialog.getWindow().getDecorView() : top().getWindow().getDecorView();
	}

	private int id(String name) {
		int id = app.getResources().getIdentifier(name, "id", app.getPackageName());
		return id != 0 ? id : app.getResources().getIdentifier(name, "id", "android");
	}

	/** A shown view with that id name, else one whose text is the given text. */
	private View find(View root, String idOrText) {
		List<View> views = new ArrayList<>();
		int id = id(idOrText);
		if (id != 0) {
			collect(root, id, views);
		}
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
			String name = view.getId() > 0 ? entryName(view.getId()) : null;
			if (view instanceof EditText) {
				EditText edit = (EditText) view;
				out.append("  [").append(name).append("] \"").append(edit.getText()).append("\" (").append(hint(edit)).append(")\n");
			} else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
				out.append("  ").append(((TextView) view).getText()).append(name != null ? "   #" + name : "").append('\n');
			} else if (view instanceof WebView) {
				out.append("  [web] ").append(shadowOf((WebView) view).getLastLoadedUrl()).append('\n');
			}
		}
	}

	/** The field's hint, or that of the TextInputLayout around it. */
	private static CharSequence hint(EditText edit) {
		for (Object parent = edit.getParent(); parent instanceof View; parent = ((View) parent).getParent()) {
			if (parent instanceof TextInputLayout) {
				return ((TextInputLayout) parent).getHint();
			}
		}
		return edit.getHint();
	}

	private String entryName(int id) {
		try {
			return app.getResources().getResourceEntryName(id);
		} catch (RuntimeException e) {
			return null;
		}
	}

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
