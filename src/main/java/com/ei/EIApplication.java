/*
 * Abstract application base that records itself as a static singleton at startup and, when a
 * crash-report URL is supplied, configures ACRA, installs a chaining uncaught-exception handler
 * and optionally an ANR watchdog, before creating the CookieSyncManager and capturing the locale.
 * Static flags model an app-wide UI block owned by one client object; blockUI and freeUI toggle
 * them and forward to the given activity. Subclasses supply the locale, crash-report settings,
 * preferences and cache cleanup, and initSession runs preference creation before cache cleanup.
 * The current foreground activity is tracked through register and unregister calls.
 */
package com.ei;

import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.webkit.CookieSyncManager;

import com.github.anrwatchdog.ANRError;
import com.github.anrwatchdog.ANRWatchDog;
import com.ei.controls.activities.EIActivity;
import com.ei.preferences.EIPreferences;
import com.ei.utils.Log;
import com.ei.webservice.WebService;

import java.util.Locale;

import okhttp3.OkHttpClient;

import org.acra.ACRA;
import org.acra.ACRAConfiguration;
import org.acra.ReportField;
import org.acra.ReportingInteractionMode;
import org.acra.annotation.ReportsCrashes;
import org.xml.sax.InputSource;

/**
 * Reports are sent silently with only the listed fields; the form URI is set at runtime from
 * getLogcrashURL in onCreate.
 */
@ReportsCrashes(formKey = "", 
customReportContent = { ReportField.ANDROID_VERSION, ReportField.APP_VERSION_CODE, ReportField.APP_VERSION_NAME, 
						ReportField.AVAILABLE_MEM_SIZE, ReportField.BRAND, ReportField.BUILD, ReportField.CRASH_CONFIGURATION, 
						ReportField.CUSTOM_DATA, ReportField.DEVICE_FEATURES, 
						ReportField.DEVICE_ID, ReportField.DISPLAY, ReportField.DUMPSYS_MEMINFO, ReportField.ENVIRONMENT, ReportField.FILE_PATH, 
						ReportField.INITIAL_CONFIGURATION, ReportField.INSTALLATION_ID, ReportField.IS_SILENT, ReportField.PACKAGE_NAME,
						ReportField.PHONE_MODEL, ReportField.PRODUCT, ReportField.RADIOLOG, ReportField.REPORT_ID,
						ReportField.SETTINGS_SECURE, ReportField.SETTINGS_SYSTEM, ReportField.SHARED_PREFERENCES, ReportField.STACK_TRACE,
						ReportField.THREAD_DETAILS, ReportField.TOTAL_MEM_SIZE, ReportField.USER_APP_START_DATE,
						ReportField.USER_CRASH_DATE}, 
mode = ReportingInteractionMode.SILENT)
public abstract class EIApplication extends Application {
    // Created lazily by getUncaughtHandler and reused afterwards, so the previous default handler
    // is captured only once.
    protected EIUncaughtExceptionHandler eiUncaughtExceptionHandler = null;
    private EIActivity currentActivity;

    // Filled at the end of onCreate from getApplicationLocale; while it is null, getLocale falls
    // back to the device default.
    private static Locale locale;

    protected abstract Locale getApplicationLocale();

    // Assigned at the start of onCreate; the static getters return null before that.
    private static EIApplication eiApplication;
    private static boolean uiBlocked;
    // The client that requested the current block; freeUI resets it to null.
    private static Object uiBlockedObject;

    public static EIApplication getApplication() {
        return eiApplication;
    }

    public static Context getResourcesContext() {
        return eiApplication;
    }

    public static boolean isUiBlocked() {
        return uiBlocked;
    }

    public static Object getUiBlockedObject() {
        return uiBlockedObject;
    }

    // A second call replaces the previous owner without any check; with a null activity only the
    // static flags change.
    public static void blockUI(Object client, EIActivity activity) {
        uiBlockedObject = client;
        uiBlocked = true;
        if (activity != null) {
            activity.blockUI();
        }
    }

    // Does nothing unless a block is active; the owning client is not compared, so the block is
    // released whichever caller frees it.
    public static void freeUI(EIActivity activity) {
        if (uiBlocked) {
            uiBlockedObject = null;
            uiBlocked = false;
            if (activity != null) {
                activity.freeUI();
            }
        }
    }

    public abstract String getLogcrashURL();

    public abstract String getLogcrashAppName();

    public abstract String getLogcrashUsername();

    public abstract String getFlurryKey();

    public static final Locale getLocale() {
         if (locale == null) {//No Locale found: Take default one for this device
             return Locale.getDefault();
         } else {
             return locale;
         }
     }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set first so the static getters already work during the rest of startup, including
        // inside subclass callbacks.
        eiApplication = this;
        // With a null URL the whole ACRA setup is skipped, so neither the custom handler nor the
        // ANR watchdog is installed.
        if (getLogcrashURL() != null) {
            try {
                //Configure ACRA
                ACRAConfiguration config = ACRA.getNewDefaultConfig(this);
                config.setFormUri(getLogcrashURL());
                ACRA.setConfig(config);

                //Initialize the ACRA
                ACRA.init(this);
                // These custom values are attached to every report sent afterwards.
                ACRA.getErrorReporter().putCustomData("-_APP_NAME_-", "-_" + getLogcrashAppName() + "(" + getPackageName() + ")_-");
                ACRA.getErrorReporter().putCustomData("-_OS_-", "-_AN_-");
                ACRA.getErrorReporter().putCustomData("-_MANUFACTURER_-", "-_" + Build.MANUFACTURER + "_-");

                // The handler is built here, after ACRA.init, so it captures whatever default
                // handler is installed at this moment and forwards to it.
                Thread.setDefaultUncaughtExceptionHandler(this.getUncaughtHandler());
                if (reportANRs())
                    initANRReporter();
            } catch (Exception e) {
                // A setup failure is only logged; startup continues without crash reporting.
                Log.e("Exception while initializing ACRA.");
                Log.e(e);
            }
        }

        //Force the creation of a CookieSyncManager
        CookieSyncManager.createInstance(this);

        // A null result leaves getLocale returning the device default.
        locale = getApplicationLocale();
    }

    public OkHttpClient getOkHttpClient()
    {
        // An anonymous WebService with stubbed overrides is built only to obtain its configured
        // OkHttp client; its base URL and parsing are never used.
        WebService webService = new WebService(null, null) {

            @Override
            protected String getBaseUrl() {
                return null;
            }

            @Override
            public boolean parseResponse(InputSource source) {
                return false;
            }

            @Override
            public boolean needsAuthentication() {
                return false;
            }
        };
        return webService.getOkhttpClient();
    }

    public void initSession()
    {
        createPreferences();
        cleanCaches();
    }

    public EIActivity getCurrentActivity() {
        return currentActivity;
    }

    public void registerCurrentActivity(EIActivity currentActivity) {
        this.currentActivity = currentActivity;
    }

    // Clears only when the same instance is still registered, so a late unregister from an old
    // activity cannot wipe a newer registration.
    public void unregisterCurrentActivity(EIActivity currentActivity) {
        if (this.currentActivity == currentActivity) this.currentActivity = null;
    }

    protected EIUncaughtExceptionHandler getUncaughtHandler() {
        if (this.eiUncaughtExceptionHandler == null) {
            this.eiUncaughtExceptionHandler = new EIUncaughtExceptionHandler();
        }
        return this.eiUncaughtExceptionHandler;
    }

    // The watchdog runs on its own thread; each ANR is sent as a silent exception with its message
    // attached as the description.
    protected void initANRReporter() {
        new ANRWatchDog().setANRListener(new ANRWatchDog.ANRListener() {

            @Override
            public void onAppNotResponding(ANRError error) {
                Log.e("ANR: send ANR report");
                ACRA.getErrorReporter().putCustomData("-_DESCRIPTION_-", "-_" + error.getMessage() + "_-");
                ACRA.getErrorReporter().handleSilentException(error);
                // The description is removed right after sending so it does not appear in later,
                // unrelated reports.
                ACRA.getErrorReporter().removeCustomData("-_DESCRIPTION_-");
            }
        }).start();
    }

    // Decorates the default handler that was current when it was constructed, adding logging and a
    // description to the report.
    protected class EIUncaughtExceptionHandler implements Thread.UncaughtExceptionHandler {
        private final Thread.UncaughtExceptionHandler defaultUEH;

        public EIUncaughtExceptionHandler() {
            this.defaultUEH = Thread.getDefaultUncaughtExceptionHandler();
        }

        public void uncaughtException(Thread thread, Throwable error) {
            try {
                Log.e(error);
                ACRA.getErrorReporter().putCustomData("-_DESCRIPTION_-", "-_" + error.getClass().getCanonicalName() + " : " + error.getMessage() + "_-");
                // The previous handler performs the actual reporting; the description is set just
                // before so it is included.
                defaultUEH.uncaughtException(thread, error);
                ACRA.getErrorReporter().removeCustomData("-_DESCRIPTION_-");
            } catch(Exception exception) {
                Log.e("Unable to send crash");
                Log.e(exception);
            }
        }
    }

    protected abstract EIPreferences createPreferences();

    protected abstract void cleanCaches();

    // Off by default; subclasses return true to have onCreate start the ANR watchdog.
    protected boolean reportANRs() {
        return false;
    }
}
