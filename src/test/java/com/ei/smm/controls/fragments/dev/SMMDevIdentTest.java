/*
 * Tests the SMM developer screens. The identification form must not call the identification until
 * both login and password are filled, and then it records the root URL in the preferences. A
 * cookie typed into the advanced configuration screen is then expected as the Cookie header of a
 * SPID request sent to a local MockWebServer. The show helper opens a fragment in the activity and
 * runs the main looper so the fragment is in place before use. tearDown stops the server when one
 * was started and resets singletons.
 */
package com.ei.smm.controls.fragments.dev;

import android.os.Looper;
import android.widget.EditText;

import com.ei.TestSupport;
import com.ei.smm.R;
import com.ei.smm.controls.activities.SMMInvisibleMenuActivity;
import com.ei.smm.webservices.SMMSpidWebservice;
import com.ei.spidengine.bo.common.SpidLink;
import com.ei.spidengine.webservice.SpidResponse;
import com.ei.spidengine.webservice.SpidWebServiceListener;
import com.ei.spidengine.webservice.SpidWebservice;
import com.ei.webservice.WebService;
import com.ei.webservice.exceptions.WebServiceException;
import com.google.gson.Gson;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * The SMM dev screens, and the extra cookie of the advanced configuration sent on SPID
 * requests.
 */
@RunWith(RobolectricTestRunner.class)
public class SMMDevIdentTest {

    /**
     * Only the cookie test creates this, so it stays null elsewhere; tearDown checks for that.
     */
    private MockWebServer server;

    @After
    public void tearDown() throws Exception {
        if (server != null) {
            server.shutdown();
        }
        TestSupport.resetSingletons();
    }

    /** Hands in the methods an SMM app supplies. */
    public static class TestDevIdentFragment extends SMMDevIdentFragment {
        /**
         * Null until callIDE runs. Afterwards it holds the three arguments joined by "|", so one
         * assertEquals can check them all.
         */
        String ideCall;
        String rootUrl;

        @Override
        protected void callIDE(String customAuthUrl, String login, String password) {
            ideCall = customAuthUrl + "|" + login + "|" + password;
        }

        @Override
        public void setRootUrl(String rootUrl) {
            this.rootUrl = rootUrl;
        }
    }

    static class TestSpidWebservice extends SMMSpidWebservice {
        TestSpidWebservice(SpidLink link) {
            // Null second argument and an empty listener: the test looks only at the request the
            // server records, never at the response.
            super(link, null, new SpidWebServiceListener() {
                @Override
                public void onSpidServiceResponse(SpidResponse response, SpidWebservice webservice) {
                }

                @Override
                public void onServiceStarted(WebService webService) {
                }

                @Override
                public void onServiceFinished(WebService webService) {
                }

                @Override
                public void onError(WebServiceException exception, WebService webService) {
                }
            });
        }

        @Override
        public String getSpidVersion() {
            // A fixed version string for the request this test sends.
            return "2.0.0";
        }
    }

    private static <T> T show(SMMInvisibleMenuActivity activity, Class<T> fragmentClass) {
        // The raw Class cast lets the generic fragmentClass be passed without a compile error.
        activity.addOrReplaceSingleFragment((Class) fragmentClass, true);
        // Runs the pending fragment transaction, so getCurrentDisplayedFragment returns the new
        // fragment and not the previous one.
        shadowOf(Looper.getMainLooper()).idle();
        return fragmentClass.cast(activity.getCurrentDisplayedFragment());
    }

    @Test
    public void devIdentAsksForCredentialsBeforeCallingTheIdentification() throws Exception {
        SMMInvisibleMenuActivity activity = Robolectric.buildActivity(SMMInvisibleMenuActivity.class).setup().get();
        TestDevIdentFragment fragment = show(activity, TestDevIdentFragment.class);

        fragment.rootUrlItem.setInputText("http://localhost:8080");
        fragment.urlItem.setInputText("/spid/list");
        fragment.useLoginItem.getWidget().setChecked(true);
        fragment.login.setInputText("jdupont");
        // The password is still empty, so validation must stop before callIDE and leave ideCall
        // null.
        fragment.validateForm();
        assertNull(fragment.ideCall);

        fragment.password.setInputText("secret");
        fragment.validateForm();
        // No custom auth URL was set, so string concatenation prints the null as "null". The root
        // URL is expected to be saved under this preference key.
        assertEquals("null|jdupont|secret", fragment.ideCall);
        assertEquals("http://localhost:8080", activity.getPreferences().retrieveObject("com.ei.smm.utils.DevIdentUtils.ROOT_URL", (String) null));
    }

    @Test
    public void advancedConfigurationCookieIsSentOnSpidRequests() throws Exception {
        SMMInvisibleMenuActivity activity = Robolectric.buildActivity(SMMInvisibleMenuActivity.class).setup().get();
        SMMAdvancedConfigFragment fragment = show(activity, SMMAdvancedConfigFragment.class);
        ((EditText) fragment.getView().findViewById(R.id.input_ET)).setText("X-Dev=1");
        fragment.validateForm();
        // Lets any work posted by validateForm finish before the request is built.
        shadowOf(Looper.getMainLooper()).idle();

        server = new MockWebServer();
        server.enqueue(new MockResponse().setBody("{}"));
        server.start();
        // The ABSOLUTE link type carries the mock server's full URL.
        SpidLink link = new Gson().fromJson("{\"url\":\"" + server.url("/spid/list") + "\",\"type\":\"ABSOLUTE\"}", SpidLink.class);
        new TestSpidWebservice(link).start();

        // Waits up to ten seconds for the request and returns null if none arrives, which the next
        // assertion catches.
        RecordedRequest request = server.takeRequest(10, TimeUnit.SECONDS);
        assertNotNull(request);
        assertEquals("X-Dev=1", request.getHeader("Cookie"));
    }
}
