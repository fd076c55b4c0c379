/*
 * Configures the app's Spid engine. It picks the activity and fragment classes that render each
 * Spid view or tab set, wires view post-processing and template mapping, and downloads linked
 * media into app storage before opening it. The activity choice depends on hasHomeActivityInStack:
 * the first ROOT navigation sets it, and only resetHomeActivityInStack clears it, so later ROOT
 * navigations get a menu or invisible-menu activity instead of a second home. Each media download
 * is tied to a progress dialog, and dismissing that dialog cancels and frees the download by its
 * id.
 */
package com.ei.smm.controls.application;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.ei.controls.activities.EIActivity;
import com.ei.controls.fragments.EIFragment;
import com.ei.smm.R;
import com.ei.smm.controls.activities.SMMActivityCustomizer;
import com.ei.smm.controls.activities.SMMHomeActivity;
import com.ei.smm.controls.activities.SMMInvisibleMenuActivity;
import com.ei.smm.controls.activities.SMMMenuActivity;
import com.ei.smm.controls.fragments.spid.SMMDetailFragment;
import com.ei.smm.controls.fragments.spid.SMMFormFragment;
import com.ei.smm.controls.fragments.spid.SMMListFragment;
import com.ei.smm.controls.fragments.spid.SMMPagerFragment;
import com.ei.smm.controls.fragments.spid.SMMPagerRichFragment;
import com.ei.smm.controls.fragments.spid.SMMTabPlaceholderFragment;
import com.ei.smm.controls.fragments.spid.SMMWebViewFragment;
import com.ei.smm.ui.SMMTemplateMappingConfig;
import com.ei.smm.ui.SMMUIProcessing;
import com.ei.spidengine.SpidApplication;
import com.ei.spidengine.bo.SpidNavigationType;
import com.ei.spidengine.bo.SpidView;
import com.ei.spidengine.bo.common.SpidLink;
import com.ei.spidengine.bo.common.SpidNavigableContent;
import com.ei.spidengine.bo.tabs.SpidTabView;
import com.ei.spidengine.bo.tabs.SpidTabs;
import com.ei.spidengine.config.SpidTemplateMappingConfig;
import com.ei.spidengine.controls.SpidActivity;
import com.ei.spidengine.controls.templates.SpidDetailFragmentTemplate;
import com.ei.spidengine.controls.templates.SpidFormFragmentTemplate;
import com.ei.spidengine.controls.templates.SpidListFragmentTemplate;
import com.ei.spidengine.controls.templates.SpidWebViewFragmentTemplate;
import com.ei.spidengine.controls.templates.tabs.SpidPagerFragmentTemplate;
import com.ei.spidengine.controls.templates.tabs.SpidPlaceholderLoadingFragment;
import com.ei.spidengine.utils.filedownloader.SpidDownloadListener;
import com.ei.spidengine.utils.filedownloader.SpidFileDownloader;
import com.ei.style.EIStyle;
import com.ei.utils.FileUtils;
import com.ei.utils.Log;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public abstract class SMMApplication extends SpidApplication {

	/**
	 * Set when a ROOT navigation first returns SMMHomeActivity; while it is true, further ROOT
	 * navigations fall through to the menu or invisible-menu branches.
	 */
	protected boolean hasHomeActivityInStack = false;

	@Override
	protected Locale getApplicationLocale() {
		return Locale.getDefault();
	}

	@Override
	public void onCreate() {
		super.onCreate();
		createPreferences();

		// Set on the EIStyle instance for this application context right after engine setup, so
		// screens styled later do not put the validate button on the left.
		EIStyle.getInstance(this).setValidateButtonOnLeft(false);
	}

	@Override
	public Class<? extends SpidActivity> getSpidActivityClass(SpidView spidView, HashMap<String, Serializable> params, View sourceView, Bundle bundle, EIActivity fragmentActivity) {
		// Both overloads share one decision routine, since views and tab sets are both
		// SpidNavigableContent and are routed only by navigation type.
		return getSpidActivityClassInternal(spidView, params, sourceView, bundle, fragmentActivity);
	}

	@Override
	public Class<? extends SpidActivity> getSpidActivityClass(SpidTabs spidTabs, HashMap<String, Serializable> params, View sourceView, Bundle bundle, EIActivity fragmentActivity) {
		return getSpidActivityClassInternal(spidTabs, params, sourceView, bundle, fragmentActivity);
	}

	public void resetHomeActivityInStack() {
		// Lets the next ROOT navigation open SMMHomeActivity again; nothing else in this class
		// clears the flag.
		hasHomeActivityInStack = false;
	}

	/**
	 * Example: the first ROOT call returns SMMHomeActivity and sets the flag. A second ROOT call
	 * returns SMMMenuActivity from an activity with a sliding fragment, and
	 * SMMInvisibleMenuActivity from one without. Non-ROOT content returns SMMInvisibleMenuActivity
	 * whatever the flag. fragmentActivity is dereferenced only in the ROOT case once the flag is
	 * set.
	 */
	public Class<? extends SpidActivity> getSpidActivityClassInternal(SpidNavigableContent spidContent, HashMap<String, Serializable> params, View sourceView, Bundle bundle, EIActivity fragmentActivity) {

		if (spidContent.getNavigationType() == SpidNavigationType.ROOT) {
			// Create an activity (top)
			if (!hasHomeActivityInStack) {
				// Create the top-view
				hasHomeActivityInStack = true;
				Log.d("Launch a SMMHomeActivity.class");
				return SMMHomeActivity.class;
			} else if (fragmentActivity.getSlidingFragment() != null) {
				if (fragmentActivity instanceof SMMHomeActivity) {
				}
				Log.d("Launch a SMMMenuActivity.class");
				return SMMMenuActivity.class;
			} else {
				// Home activity is already into the stack. The user want to display a content (from
				// installed or from menu). We display only fragments but no activities. And we
				// don't want to have access to the menu.
				Log.d("Launch a SMMInvisibleMenuActivity.class");
				return SMMInvisibleMenuActivity.class;
			}
		} else {
			Log.d("Launch a SMMInvisibleMenuActivity.class");
			return SMMInvisibleMenuActivity.class;
		}
	}

	@Override
	public List<Intent> onRootIntentCreated(Intent intent, SpidNavigableContent spidContent) {
		// CLEAR_TOP closes the activities above an existing instance of the target in the task
		// instead of stacking a new copy. The extra asks the SpidActivity to show the up arrow.
		// Returning null adds no further intents.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra(SpidActivity.SPID_DISPLAY_HOME_AS_UP, true);
		return null;
	}

	@Override
	public Class<? extends SpidFormFragmentTemplate> getSpidFormFragmentTemplateClass(
			SpidView spidViewSource, Bundle state) {
		return SMMFormFragment.class;
	}

	@Override
	public Class<? extends SpidListFragmentTemplate> getSpidListFragmentTemplateClass(
			SpidView spidViewSource, Bundle state) {
		return SMMListFragment.class;
	}

	@Override
	public Class<? extends SpidDetailFragmentTemplate> getSpidDetailFragmentTemplateClass(
			SpidView spidViewSource, Bundle state) {
		return SMMDetailFragment.class;
	}

	@Override
	public Class<? extends SpidWebViewFragmentTemplate> getSpidWebViewFragmentTemplateClass(
			SpidView spidViewSource, Bundle state) {

		return SMMWebViewFragment.class;
	}

	@Override
	public Class<? extends SpidPagerFragmentTemplate> getSpidTabFragmentTemplateClass(
			SpidTabs spidTabs, Bundle state) {
		// A tab set whose layout name equals the entry name of zdev_holder_tabs_rich gets the rich
		// pager. Any other name, including a null layout, gets the plain pager, because equals is
		// called on the resource name.
		if (getResources().getResourceEntryName(R.layout.zdev_holder_tabs_rich)
				.equals(spidTabs.getLayout())) {
			return SMMPagerRichFragment.class;
		} else {
			return SMMPagerFragment.class;
		}
	}

	@Override
	public Class<? extends SpidPlaceholderLoadingFragment> getSpidTabLoadingFragmentTemplateClass(
			SpidTabView spidTabView, Bundle state) {
		return SMMTabPlaceholderFragment.class;
	}

	@Override
	public int[] getVisibilityAwareLayouts() {
		return new int[] { R.layout.item_generic_simple };
	}

	public abstract SMMActivityCustomizer getSpidActivityCustomizer(SpidActivity activity);

	@Override
	public void onSpidViewProcessed(SpidView spidSourceView) {
		SMMUIProcessing.processSpidView(spidSourceView);
	}

	@Override
	public SpidTemplateMappingConfig getTemplateMappingConfig() {
		return new SMMTemplateMappingConfig();
	}

	@Override
	protected void cleanCaches() {
		// nothing to do
	}

	@Override
	public void processMediaFile(SpidLink spidLink, HashMap<String, Object> params, final EIFragment spidFragment, View view) {

		// Created up front so that every listener callback and the dismiss listener share one
		// dialog. It is shown only after onDownloadStart posts to the main thread.
		final ProgressDialog progressDialogInstance = new ProgressDialog(spidFragment.getContext());

		String filePath;
		// Adds one slash only when neither part supplies it. For example, provider "media" with
		// file "a.pdf" gives "media/a.pdf", and "media/" with "a.pdf" also gives "media/a.pdf".
		if (SpidApplication.getSpidApplication().getProviderPath().endsWith("/") || spidLink.getFilename().startsWith("/")) {
			filePath = SpidApplication.getSpidApplication().getProviderPath() + spidLink.getFilename();
		} else {
			// insert a separator between provider path and file name
			filePath = SpidApplication.getSpidApplication().getProviderPath() + "/" + spidLink.getFilename();
		}

		final File filesDir = spidFragment.getContext().getFilesDir();
		final File file = new File(filesDir, filePath);
		// Returns before any directory is created or any download starts if the resolved path
		// leaves filesDir, for instance a file name containing ../ segments.
		if (!isInsideFolder(filesDir, file)) {
			Log.e("Media file path is outside the files directory: " + filePath);
			return;
		}
		File fileParent = file.getParentFile();
		if (fileParent != null) {
			fileParent.mkdirs();
		}

		// The returned id is captured by the dismiss listener attached below, after newDownload
		// has returned.
		final int downloadId = SpidFileDownloader.newDownload(spidLink.getFullUrl(), file, new SpidDownloadListener() {
			@Override
			public void onDownloadStart(int downloadId) {
				Log.i("onDownloadStart");
				// Dialog changes are posted to the context's main looper because the downloader
				// callbacks are not assumed to run on the UI thread.
				new Handler(spidFragment.getContext().getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						progressDialogInstance.setMessage(getString(R.string.smm_media_download_start));
						progressDialogInstance.setIndeterminate(true);
						progressDialogInstance.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
						progressDialogInstance.show();
					}
				});
			}

			@Override
			public void onDownloadInterrupted() {
				Log.i("onDownloadInterrupted");
			}

			@Override
			public void onDownloadProgress(final long downloadedBytes, final long totalBytes) {
				new Handler(spidFragment.getContext().getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						progressDialogInstance.setMessage(getString(R.string.smm_media_download_started));
						// A total of -1 means the size is unknown, so the bar stays indeterminate;
						// otherwise progress and max are set in bytes cast to int.
						if (totalBytes != -1) {
							progressDialogInstance.setIndeterminate(false);
							progressDialogInstance.setProgress((int) downloadedBytes);
							progressDialogInstance.setMax((int) totalBytes);
						} else {
							progressDialogInstance.setIndeterminate(true);
						}
					}
				});
			}

			@Override
			public void onDownloadError(final Throwable exception) {
				Log.e(exception);
				// Posted like the dialog's show, so the dialog goes after it and the user sees why
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						progressDialogInstance.dismiss();
						// The error dialog is shown only while the fragment still has an
						// EIActivity.
						if (spidFragment.getEIActivity() != null) {
							spidFragment.showDefaultErrorDialog(spidFragment.getEIActivity().getErrorMessageForException(exception));
						}
					}
				});
			}

			@Override
			public void onDownloadFinished(File downloadedFile) {
				Log.i("onDownloadFinished");
				// Dismissing here also fires the dismiss listener, so the finished download's id
				// is cancelled and freed as well.
				progressDialogInstance.dismiss();
				FileUtils.openFile(downloadedFile);
			}
		});

		// cancel and release the download when the dialog is dismissed
		progressDialogInstance.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				// Runs on each dismissal, whether it comes from finishing, an error or the user
				// closing the dialog, so each path releases the download by its id.
				SpidFileDownloader.cancel(downloadId);
				SpidFileDownloader.freeDownloader(downloadId);
			}
		});
	}

	/**
	 * Compares canonical paths, which resolve .. segments and symbolic links. The base needs a
	 * trailing separator, so /data/files2/a is rejected for base /data/files, and so is the base
	 * directory itself. An IOException while resolving returns false.
	 */
	private static boolean isInsideFolder(File baseDir, File file) {
		try {
			String basePath = baseDir.getCanonicalPath();
			String targetPath = file.getCanonicalPath();
			return targetPath.startsWith(basePath.endsWith(File.separator) ? basePath : basePath + File.separator);
		} catch (IOException e) {
			Log.e(e);
			return false;
		}
	}

	@Override
	public void nativeFunctionRequested(EIFragment spidFragment, SpidLink link, View sourceView) {
		// nothing to do, can be overridden in App
	}

	@Override
	public String getLogcrashURL() {
		return getString(R.string.logcrash_url);
	}
}
