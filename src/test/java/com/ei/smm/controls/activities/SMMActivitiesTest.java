/*
 * Checks which activity an SMM screen starts for a SPID page, based on its navigationType and on
 * what is already on the stack. It also checks the refreshOnDisplay and noMenu configurations.
 * Pages are written as JSON strings and parsed by Gson into SpidView or SpidResponse.
 * openedActivity passes a response to SpidActivity.startWithSpidResponse and reads the class of
 * the next started activity from the shadow. The refresh test starts its own MockWebServer, which
 * tearDown shuts down only when it was created.
 */
package com.ei.smm.controls.activities;

import android.content.Intent;

import com.ei.TestSupport;
import com.ei.smm.R;
import com.ei.spidengine.bo.SpidView;
import com.ei.spidengine.bo.common.SpidLink;
import com.ei.spidengine.controls.SpidActivity;
import com.ei.spidengine.webservice.SpidResponse;
import com.google.gson.Gson;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SMMActivitiesTest {

    private MockWebServer server;

    @After
    public void tearDown() throws Exception {
        if (server != null) {
            server.shutdown();
        }
        TestSupport.resetSingletons();
    }

    /**
     * A LIST view with no sections; navigation fills navigationType, and configurations is
     * inserted as raw JSON members, e.g. "\"noMenu\":\"true\"", or "" for none.
     */
    static String viewJson(String navigation, String configurations) {
        return "{\"type\":\"LIST\",\"layout\":\"material_menu_view_layout\",\"title\":\"Comptes\",\"navigationType\":\""
                + navigation + "\",\"sections\":[],\"configurations\":{" + configurations + "}}";
    }

    static SpidView view(String navigation, String configurations) {
        return new Gson().fromJson(viewJson(navigation, configurations), SpidView.class);
    }

    private static Intent intent(Class<?> activity, SpidView view) {
        // Targets the given activity class and attaches the view under SPID_VIEW_EXTRA.
        return new Intent(RuntimeEnvironment.getApplication(), activity).putExtra(SpidActivity.SPID_VIEW_EXTRA, view);
    }

    private static String openedActivity(SpidActivity current, String navigation) {
        SpidResponse response = new Gson().fromJson("{\"view\":" + viewJson(navigation, "") + "}", SpidResponse.class);
        // The third argument is null; if no activity were started, getNextStartedActivity would
        // return null and this method would throw.
        SpidActivity.startWithSpidResponse(response, current, null);
        return shadowOf(current).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void firstRootPageOpensTheHomeActivityAndTheNextOnesTheInvisibleMenuActivity() {
        SMMInvisibleMenuActivity current = Robolectric.buildActivity(SMMInvisibleMenuActivity.class, intent(SMMInvisibleMenuActivity.class, view("ADD", ""))).setup().get();

        // The first ROOT page opens the home activity; after that, ROOT and ADD pages both open
        // the invisible menu activity.
        assertEquals(SMMHomeActivity.class.getName(), openedActivity(current, "ROOT"));
        assertEquals(SMMInvisibleMenuActivity.class.getName(), openedActivity(current, "ROOT"));
        assertEquals(SMMInvisibleMenuActivity.class.getName(), openedActivity(current, "ADD"));

        // Once the home activity has left the stack, the next ROOT page opens it again
        ActivityController<SMMHomeActivity> home = Robolectric.buildActivity(SMMHomeActivity.class, intent(SMMHomeActivity.class, view("ROOT", ""))).setup();
        home.get().finish();
        home.pause().stop().destroy();
        assertEquals(SMMHomeActivity.class.getName(), openedActivity(current, "ROOT"));
    }

    @Test
    public void laterRootPageFromAnActivityWithASideMenuOpensTheMenuActivity() {
        // An activity from the drawer test that has a side menu: its first ROOT page still opens
        // home, but later ones open SMMMenuActivity.
        SMMActivity current = Robolectric.buildActivity(SMMMenuDrawerTest.DrawerInvisibleMenuActivity.class).setup().get();

        assertEquals(SMMHomeActivity.class.getName(), openedActivity(current, "ROOT"));
        assertEquals(SMMMenuActivity.class.getName(), openedActivity(current, "ROOT"));
    }

    @Test
    public void refreshOnDisplayReloadsThePageOnTheSecondResumeOnly() throws Exception {
        server = new MockWebServer();
        // The single queued answer, a REPLACE page, serves the one expected reload.
        server.enqueue(new MockResponse().setBody("{\"view\":" + viewJson("REPLACE", "") + "}"));
        server.start();
        // An absolute link to the server's /spid/list, passed as the link the page came from,
        // which the reload calls.
        SpidLink link = new Gson().fromJson("{\"url\":\"" + server.url("/spid/list") + "\",\"type\":\"ABSOLUTE\"}", SpidLink.class);
        Intent intent = intent(SMMInvisibleMenuActivity.class, view("ADD", "\"refreshOnDisplay\":\"true\""))
                .putExtra(SpidActivity.SPID_FROM_LINK_EXTRA, link);

        ActivityController<SMMInvisibleMenuActivity> controller = Robolectric.buildActivity(SMMInvisibleMenuActivity.class, intent).setup();
        // The first resume, during setup, sends nothing within 500 ms.
        assertNull(server.takeRequest(500, TimeUnit.MILLISECONDS));

        // A pause and second resume triggers exactly one request to /spid/list.
        controller.pause().resume();
        RecordedRequest reload = server.takeRequest(10, TimeUnit.SECONDS);
        assertNotNull(reload);
        assertTrue(reload.getPath().startsWith("/spid/list"));
        assertEquals(1, server.getRequestCount());
    }

    @Test
    public void noMenuGivesTheSingleFragmentLayout() {
        // The activity is only constructed, not set up, and the customizer is built on it
        // directly.
        SMMInvisibleMenuActivity activity = Robolectric.buildActivity(SMMInvisibleMenuActivity.class).get();
        SMMActivityCustomizer customizer = new SMMMenuDrawerTest.DrawerCustomizer(activity);

        // Without noMenu the drawer single-fragment layout is chosen; noMenu "true" switches to
        // the plain single-fragment layout.
        activity.setSpidContent(view("ADD", ""));
        assertEquals(R.layout.activity_drawer_single_fragment, customizer.getLayoutId());
        activity.setSpidContent(view("ADD", "\"noMenu\":\"true\""));
        assertEquals(R.layout.activity_layout_single_fragment, customizer.getLayoutId());
    }
}
