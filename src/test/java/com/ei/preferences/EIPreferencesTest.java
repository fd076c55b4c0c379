/*
 * Uses the CadrolPreferences singleton to check typed values stored and read with defaults, the
 * SPID-version flag, and the session timer. The timer test turns on the alarm shadow's
 * auto-scheduling so alarms fire as the main looper's clock advances. tearDown turns
 * auto-scheduling off again and resets singletons so state does not leak into other tests.
 */
package com.ei.preferences;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.ei.EIApplication;
import com.ei.TestSupport;
import com.ei.cadrol.configuration.CadrolPreferences;
import com.ei.cadrol.controls.broadcast.SessionTimeoutBroadcastReceiver;
import com.google.gson.reflect.TypeToken;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The app's preferences (CadrolPreferences on EIPreferences): stored settings and the session timer. */
@RunWith(RobolectricTestRunner.class)
public class EIPreferencesTest {

    private CadrolPreferences preferences;

    @Before
    public void setUp() throws Exception {
        preferences = CadrolPreferences.getInstance();
    }

    @After
    public void tearDown() {
        ShadowAlarmManager.setAutoSchedule(false);
        TestSupport.resetSingletons();
    }

    @Test
    public void storedValuesComeBackAndAbsentOnesGiveTheDefault() {
        // With nothing stored every read returns its default; the (String) null cast picks the
        // plain overload, while the TypeToken overload handles generic types.
        assertNull(preferences.retrieveObject(CadrolPreferences.ROOT_URL, (String) null));
        assertFalse(preferences.retrieveObject(CadrolPreferences.SPID_USE_AUTH, false));
        assertEquals("aucun", preferences.retrieveObject(CadrolPreferences.SPID_LAST_MODE, new TypeToken<String>() { }, "aucun"));
        assertFalse(CadrolPreferences.hasValidatedTermsAndConditions());

        preferences.storeObject(CadrolPreferences.ROOT_URL, "http://localhost:8080/spid");
        preferences.storeObject(CadrolPreferences.SPID_USE_AUTH, true);
        preferences.storeObject("list", Arrays.asList("a", "b"));
        CadrolPreferences.validateTermsAndConditions();
        assertEquals("http://localhost:8080/spid", preferences.retrieveObject(CadrolPreferences.ROOT_URL, (String) null));
        assertTrue(preferences.retrieveObject(CadrolPreferences.SPID_USE_AUTH, false));
        // The stored list comes back through a TypeToken for List<String> and equals the original.
        List<String> list = preferences.retrieveObject("list", new TypeToken<List<String>>() { }, null);
        assertEquals(Arrays.asList("a", "b"), list);
        assertTrue(CadrolPreferences.hasValidatedTermsAndConditions());

        // null removes the setting; ending the session keeps the settings
        preferences.storeObject(CadrolPreferences.SPID_USE_AUTH, null);
        // Storing null then cleaning the session: SPID_USE_AUTH falls back to its default while
        // ROOT_URL is kept.
        preferences.cleanSession();
        assertFalse(preferences.retrieveObject(CadrolPreferences.SPID_USE_AUTH, false));
        assertEquals("http://localhost:8080/spid", preferences.retrieveObject(CadrolPreferences.ROOT_URL, (String) null));
    }

    @Test
    public void spidVersionIsOffByDefaultAndSwitchedOnThroughThePreferences() {
        assertFalse(preferences.isSPIDVersion());
        preferences.storeObject(EIPreferences.SPID_VERSION, true);
        assertTrue(preferences.isSPIDVersion());
    }

    @Test
    public void sessionLastsItsLengthFromTheLastUpdateThenTheReceiverRuns() {
        // Auto-scheduling makes an alarm fire once the looper clock passes its trigger time.
        ShadowAlarmManager.setAutoSchedule(true);
        Context app = EIApplication.getResourcesContext();
        assertFalse(preferences.isAuthenticated());

        preferences.initializeSessionTimer();
        assertTrue(preferences.isAuthenticated());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(9));
        // 9 minutes after start the timer is renewed; after 9 more (18 in all, 9 since renewal)
        // the session is still valid and nothing has been broadcast.
        preferences.updateSessionTimer();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(9));
        assertTrue(preferences.isAuthenticated());
        assertTrue(shadowOf((android.app.Application) app).getBroadcastIntents().isEmpty());

        // At 10 minutes 1 second after renewal the session has ended and exactly one broadcast
        // went to SessionTimeoutBroadcastReceiver, so the timeout runs from the last update.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1).plusSeconds(1));
        assertFalse(preferences.isAuthenticated());
        List<Intent> sent = shadowOf((android.app.Application) app).getBroadcastIntents();
        assertEquals(1, sent.size());
        assertEquals(SessionTimeoutBroadcastReceiver.class.getName(), sent.get(0).getComponent().getClassName());

        // a cleaned session is over and its alarm cancelled
        preferences.initializeSessionTimer();
        preferences.cleanSession();
        assertFalse(preferences.isAuthenticated());
        assertNull(shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm());
    }
}
