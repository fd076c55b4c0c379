/*
 * Tests the developer login shown once SPID_VERSION is stored: in RELATIVE mode it can
 * authenticate first and then load a page from a typed root URL, in FILE mode it reads a local
 * JSON page without the network, and an advanced configuration sets an extra cookie and the
 * authentication URL. Setup validates the terms and stores the flag before launching the login, so
 * the developer fragment shows at once. The server from CadrolTest's helpers runs on a free port
 * whose URL is typed into the form. fill types values by field position, which depends on the
 * spinner mode and the authentication box.
 */
package com.ei.cadrol;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.Spinner;

import com.ei.TestSupport;
import com.ei.cadrol.configuration.CadrolPreferences;
import com.ei.cadrol.controls.activities.IdentificationActivity;
import com.ei.cadrol.controls.fragments.dev.AdvancedConfigurationFragment;
import com.ei.cadrol.controls.fragments.dev.DevIdentFragment;
import com.ei.preferences.EIPreferences;
import com.ei.smm.controls.activities.SMMInvisibleMenuActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import static com.ei.cadrol.CadrolTest.field;
import static com.ei.cadrol.CadrolTest.first;
import static com.ei.cadrol.CadrolTest.fragment;
import static com.ei.cadrol.CadrolTest.json;
import static com.ei.cadrol.CadrolTest.launch;
import static com.ei.cadrol.CadrolTest.next;
import static com.ei.cadrol.CadrolTest.prefs;
import static com.ei.cadrol.CadrolTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The developer (SPID) build's login: RELATIVE and FILE modes, authentication first, and the advanced configuration.
 */
@RunWith(RobolectricTestRunner.class)
public class DevIdentTest {

	/**
	 * A one-item list titled "Compte courant", with no link.
	 */
	static final String LIST = "{'view':{'type':'LIST','title':'Comptes','layout':'holder_list_default','sections':[{'items':["
			+ "{'layout':'item_generic_simple','outputs':[{'type':'TEXT','position':'title','value':'Compte courant'}]}]}]}}";

	private final Map<String, Queue<MockResponse>> answers = new ConcurrentHashMap<>();
	private final Queue<RecordedRequest> requests = new ConcurrentLinkedQueue<>();
	private MockWebServer server;
	private Activity activity;
	private View root;

	@Before
	public void setUp() throws Exception {
		server = CadrolTest.startServer(answers, requests);
		// No fixed port here: the root URL is typed into the form, so url_root is not used.
		server.start();
		CadrolPreferences.validateTermsAndConditions();
		// Must come before the launch, or the login would route to the terms or show the normal
		// login.
		prefs().storeObject(EIPreferences.SPID_VERSION, true);
		activity = launch(new Intent(RuntimeEnvironment.getApplication(), IdentificationActivity.class));
		assertTrue(fragment(activity) instanceof DevIdentFragment);
		root = activity.getWindow().getDecorView();
	}

	@After
	public void tearDown() throws Exception {
		server.shutdown();
		TestSupport.resetSingletons();
	}

	@Test
	public void relativeModeAuthenticatesThenOpensThePage() throws Exception {
		answer("/ide", json(CadrolTest.USER_OK));
		answer("/spid/list", json(LIST));
		fill("/spid/list", true);
		tap(root, "Valider");

		// poll removes in arrival order: authentication must come before the page request.
		assertEquals("/ide", requests.poll().getPath());
		assertEquals("/spid/list", requests.poll().getPath());
		assertTrue(prefs().isAuthenticated());
		// USER_OK has no userId, so "jean" comes from the typed credentials.
		assertEquals("jean", prefs().getUser().getUserId());
		Activity page = launch(next(SMMInvisibleMenuActivity.class));
		assertTrue(CadrolTest.find(page.getWindow().getDecorView(), "Compte courant") != null);
	}

	@Test
	public void fileModeReadsTheLocalFileWithoutServer() throws Exception {
		File page = new File(RuntimeEnvironment.getApplication().getFilesDir(), "list.json");
		Files.write(page.toPath(), LIST.replace('\'', '"').getBytes(StandardCharsets.UTF_8));
		// Position 1 is the file mode, which drops the root URL field; settling lets the form
		// update before fill counts its fields.
		first(root, Spinner.class).setSelection(1);
		TestSupport.settle(2000);
		fill(page.getAbsolutePath(), false);
		tap(root, "Valider");

		// FILE mode reads list.json from the app's files directory without any request.
		assertTrue(requests.isEmpty());
		Activity list = launch(next(SMMInvisibleMenuActivity.class));
		assertTrue(CadrolTest.find(list.getWindow().getDecorView(), "Compte courant") != null);
	}

	@Test
	public void advancedConfigurationCookieAndAuthenticationUrlUsed() throws Exception {
		// The advanced screen's first field is the cookie and its second the authentication URL;
		// "Valider" there brings the developer login back.
		tap(root, "Avancé");
		assertTrue(fragment(activity) instanceof AdvancedConfigurationFragment);
		field(root, 0).setText("X-Dev=1");
		field(root, 1).setText(server.url("/auth").toString());
		tap(root, "Valider");
		assertTrue(fragment(activity) instanceof DevIdentFragment);

		answer("/auth", json(CadrolTest.USER_OK).setHeader("Set-Cookie", "SESSION=abc; Path=/"));
		answer("/spid/list", json(LIST));
		fill("/spid/list", true);
		tap(root, "Valider");

		assertEquals("/auth", requests.poll().getPath());
		RecordedRequest list = requests.poll();
		assertEquals("/spid/list", list.getPath());
		// The session cookie set by /auth is sent first, then the configured one.
		assertEquals("SESSION=abc; X-Dev=1", list.getHeader("Cookie"));
	}

	/** Fills the root URL, the page URL and, with authentication, the credentials. */
	private void fill(String url, boolean authenticate) {
		if (authenticate) {
			CheckBox useAuthentication = first(root, CheckBox.class);
			// Clicked only when unchecked, so a second fill leaves it checked.
			if (!useAuthentication.isChecked()) {
				useAuthentication.performClick();
			}
		}
		List<String> values = new ArrayList<>();
		if (first(root, Spinner.class).getSelectedItemPosition() != 1) {
			// server.url("") ends with "/", which is removed so the typed root joins the page path
			// without a double slash.
			values.add(server.url("").toString().replaceAll("/$", ""));
		}
		values.add(url);
		if (authenticate) {
			values.add("jean");
			values.add("secret");
		}
		// Fields are filled in shown order; with a root URL and authentication that is root, page,
		// user, password in fields 0 to 3, and in file mode without authentication only the file
		// path in field 0.
		for (int i = 0; i < values.size(); i++) {
			field(root, i).setText(values.get(i));
		}
	}

	private void answer(String path, MockResponse response) {
		// One response per call; a second request to the path gets 404.
		answers.computeIfAbsent(path, p -> new ConcurrentLinkedQueue<>()).add(response);
	}
}
