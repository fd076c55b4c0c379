/*
 * End-to-end Robolectric tests of SPID pages. Each test writes a page as single-quoted JSON and
 * opens it in a SpidActivity through SpidTestSupport's open helper. It then checks which SMM
 * fragment shows the page, the texts on screen, and where links lead. A MockWebServer started
 * before each test serves linked pages from the answers map, which tests fill with answer(). Taps
 * and waits go through the click, next and waitFor helpers. After each test the server is shut
 * down and singletons are reset, since the application objects are shared.
 */
package com.ei.spidengine.controls;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.webkit.WebView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ei.TestSupport;
import com.ei.cadrol.controls.activities.IdentificationActivity;
import com.ei.cadrol.controls.application.CadrolApplication;
import com.ei.cadrol.controls.activities.MainMenuActivity;
import com.ei.controls.fragments.templates.EIPagerFragmentTemplate;
import com.ei.smm.controls.activities.SMMHomeActivity;
import com.ei.smm.controls.activities.SMMInvisibleMenuActivity;
import com.ei.smm.controls.fragments.spid.SMMDetailFragment;
import com.ei.smm.controls.fragments.spid.SMMFormFragment;
import com.ei.smm.controls.fragments.spid.SMMListFragment;
import com.ei.smm.controls.fragments.spid.SMMPagerFragment;
import com.ei.smm.controls.fragments.spid.SMMPagerRichFragment;
import com.ei.smm.controls.fragments.spid.SMMWebViewFragment;
import com.ei.spidengine.R;
import com.ei.spidengine.bo.SpidView;
import com.ei.spidengine.bo.page.SpidAnalytics;
import com.ei.spidengine.controls.templates.tabs.SpidPlaceholderLoadingFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentHashMap;

import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import static com.ei.spidengine.controls.SpidTestSupport.answer;
import static com.ei.spidengine.controls.SpidTestSupport.click;
import static com.ei.spidengine.controls.SpidTestSupport.next;
import static com.ei.spidengine.controls.SpidTestSupport.open;
import static com.ei.spidengine.controls.SpidTestSupport.screen;
import static com.ei.spidengine.controls.SpidTestSupport.texts;
import static com.ei.spidengine.controls.SpidTestSupport.waitFor;
import static com.ei.spidengine.controls.SpidTestSupport.withText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** SPID pages of each kind shown by SpidActivity in the template the app maps them to, and their navigation. */
@RunWith(RobolectricTestRunner.class)
public class SpidPagesTest {

	/**
	 * Holds a queue of answers for each request path. It is a ConcurrentHashMap because
	 * MockWebServer serves requests on its own threads while the test thread fills the map.
	 */
	private final Map<String, Queue<String>> answers = new ConcurrentHashMap<>();
	private MockWebServer server;

	@Before
	public void setUp() throws Exception {
		server = SpidTestSupport.startServer(answers);
	}

	@After
	public void tearDown() throws Exception {
		server.shutdown();
		TestSupport.resetSingletons();
	}

	private static Fragment fragment(SpidActivity activity) {
		// Takes the first fragment in the manager as the page the activity shows.
		return activity.getSupportFragmentManager().getFragments().get(0);
	}

	private static String item(String title, String more) {
		// Builds a simple one-title item. The more argument is spliced in raw after the outputs,
		// so it must start with a comma, for example ",'link':{...}".
		return "{'layout':'item_generic_simple','outputs':[{'type':'TEXT','position':'title','value':'" + title + "'}]" + more + "}";
	}

	private static String list(String title, String more, String items) {
		// Builds a LIST view with one section. The more argument adds view fields and, like in
		// item, must start with a comma.
		return "{'view':{'type':'LIST','title':'" + title + "','layout':'holder_list_default'" + more + ",'sections':[{'items':[" + items + "]}]}}";
	}

	@Test
	public void listPageShowsSectionsAndItems() {
		SpidActivity activity = open("{'view':{'type':'LIST','title':'Comptes','layout':'holder_list_default',"
				+ "'sections':[{'sectionHeaderItem':{'layout':'item_section_header','outputs':[{'type':'TEXT','position':'title','value':'Courants'}]},"
				+ "'items':[" + item("Compte 1", "") + "," + item("Compte 2", "") + "]}]}}");
		assertEquals("Comptes", activity.getTitle().toString());
		assertTrue(fragment(activity) instanceof SMMListFragment);
		// The section header's text comes first, then the items in their JSON order.
		assertEquals(Arrays.asList("Courants", "Compte 1", "Compte 2"), texts(screen(activity).findViewById(R.id.recycler_view)));
	}

	@Test
	public void sectionHeadersKeepTheirOwnLayouts() {
		SpidActivity activity = open("{'view':{'type':'LIST','title':'Comptes','layout':'holder_list_default','sections':["
				+ "{'sectionHeaderItem':{'layout':'item_section_header','outputs':[{'type':'TEXT','position':'title','value':'Courants'}]},'items':[]},"
				+ "{'sectionHeaderItem':" + item("Epargne", "") + "}]}}");
		View recycler = screen(activity).findViewById(R.id.recycler_view);
		// A header using item_section_header has no icon background.
		assertNull(((View) withText(recycler, "Courants").getParent()).findViewById(R.id.icon_background));
		// A header given the generic item layout keeps it, icon background included, instead of
		// being forced into the header layout.
		assertNotNull(((View) withText(recycler, "Epargne").getParent()).findViewById(R.id.icon_background));
	}

	@Test
	public void pagesWithoutTheirViewShowNothing() {
		SpidActivity activity = open(list("Menu", "", item("A", "")));
		for (Fragment page : new Fragment[] { new SMMDetailFragment(), new SMMListFragment(), new SMMWebViewFragment(), new SMMFormFragment() }) {
			// An empty argument bundle gives each page no SPID view. Each must still attach
			// without failing.
			page.setArguments(new Bundle());
			activity.getSupportFragmentManager().beginTransaction().add(page, null).commitNow();
			assertTrue(page.isAdded());
		}
	}

	/** Records the analytics the engine hands to the application. */
	public static class AnalyticsApplication extends CadrolApplication {
		/**
		 * Static so the test can read what the application instance received. It is shared across
		 * tests, so the test clears it first.
		 */
		static final ArrayList<String> received = new ArrayList<>();

		@Override
		public void onAnalyticsReceived(Activity sourceActivity, ArrayList<SpidAnalytics> analyticsReceived, boolean isPageViewEvent) {
			for (SpidAnalytics analytics : analyticsReceived) {
				received.add(analytics.getName());
			}
		}
	}

	@Test
	@Config(application = AnalyticsApplication.class)
	public void selectedFirstTabReportsItsAnalytics() {
		AnalyticsApplication.received.clear();
		open("{'tabs':{'title':'Offres','layout':'holder_pager_default','tabViews':["
				+ "{'title':'Mobile','selected':true,'source':" + list("Mobile", ",'analytics':[{'name':'mobile'}]", item("Forfait", "")) + "},"
				+ "{'title':'Fixe','source':" + list("Fixe", ",'analytics':[{'name':'fixe'}]", item("Ligne", "")) + "}]}}");
		// Only the selected tab reports its analytics; the second tab's "fixe" must not show up.
		assertEquals(Arrays.asList("mobile"), AnalyticsApplication.received);
	}

	@Test
	public void detailPageShowsHeaderSectionsAndItems() {
		SpidActivity activity = open("{'view':{'type':'DETAIL','title':'Compte 1','layout':'holder_detail_default',"
				+ "'headerItem':{'layout':'item_section_header','outputs':[{'type':'TEXT','position':'title','value':'Solde'}]},"
				+ "'sections':[{'sectionHeaderItem':{'layout':'item_section_header','outputs':[{'type':'TEXT','position':'title','value':'Operations'}]},"
				+ "'items':[{'layout':'item_detail_line','outputs':[{'type':'TEXT','position':'title','value':'Loyer'}]},"
				+ "{'layout':'item_detail_line','outputs':[{'type':'TEXT','position':'title','value':'Courses'}]}]}]}}");
		assertTrue(fragment(activity) instanceof SMMDetailFragment);
		View page = fragment(activity).getView();
		// The header item goes into the technical header, apart from the sections.
		assertEquals(Arrays.asList("Solde"), texts(page.findViewById(R.id.spid_technical_header)));
		// The section header and its lines fill the holder in order.
		assertEquals(Arrays.asList("Operations", "Loyer", "Courses"), texts(page.findViewById(R.id.holder_VG)));
	}

	@Test
	public void webViewPageLoadsItsSourceWithItsConfiguration() {
		SpidActivity activity = open("{'view':{'type':'WEB_VIEW','title':'CGU','layout':'holder_webview',"
				+ "'source':{'link':{'url':'/static/cgu.html','type':'RELATIVE'}},'configurations':{'useJavascript':'true'}}}");
		assertTrue(fragment(activity) instanceof SMMWebViewFragment);
		WebView webView = (WebView) fragment(activity).getView().findViewById(R.id.webview);
		// The RELATIVE link is resolved against the mock server's base URL.
		assertEquals(server.url("/static/cgu.html").toString(), shadowOf(webView).getLastLoadedUrl());
		// useJavascript in the configurations turns JavaScript on. DOM storage is not asked for,
		// so it stays off.
		assertTrue(webView.getSettings().getJavaScriptEnabled());
		assertFalse(webView.getSettings().getDomStorageEnabled());
	}

	@Test
	public void tabsShowInlineViewAndFetchLinkedTabWithRetryAfterError() throws Exception {
		// Queues a 500 error first and the list second, so the first fetch fails and the retry
		// gets the page.
		answer(answers, "/offres/internet", "500", list("Internet", "", item("Fibre", "")));
		SpidActivity activity = open("{'tabs':{'title':'Offres','layout':'holder_pager_default','tabViews':["
				+ "{'title':'Mobile','selected':true,'source':" + list("Mobile", "", item("Forfait", "")) + "},"
				+ "{'title':'Internet','source':{'link':{'url':'/offres/internet','type':'RELATIVE','method':'GET'}}}]}}");
		EIPagerFragmentTemplate pager = (EIPagerFragmentTemplate) fragment(activity);
		assertTrue(pager instanceof SMMPagerFragment);
		assertTrue(pager.getInstantiatedFragment(0) instanceof SMMListFragment);
		// Only the first text is checked, since the view pager may also hold texts of other tabs.
		assertEquals(Arrays.asList("Forfait"), texts(screen(activity).findViewById(R.id.view_pager)).subList(0, 1));

		// The linked tab was fetched at once and failed: its placeholder shows the error
		Fragment placeholder = pager.getInstantiatedFragment(1);
		assertTrue(placeholder instanceof SpidPlaceholderLoadingFragment);
		View error = placeholder.getView().findViewById(R.id.dynamic_loading_error);
		// The linked tab is fetched as soon as the pager is built, without selecting it, and its
		// placeholder shows the error view once the 500 arrives.
		assertTrue(waitFor(() -> error.getVisibility() == View.VISIBLE));
		// The engine adds the _media=AN query to the linked URL.
		assertEquals("/offres/internet?_media=AN", server.takeRequest().getPath());

		// Retry fetches it again and the page becomes the answered view
		error.performClick();
		assertTrue(waitFor(() -> pager.getInstantiatedFragment(1) instanceof SMMListFragment));
		assertEquals("/offres/internet?_media=AN", server.takeRequest().getPath());
		// Gives the replaced tab time to render before its texts are read.
		TestSupport.settle(1000);
		assertTrue(texts(screen(activity).findViewById(R.id.view_pager)).contains("Fibre"));
	}

	@Test
	public void richTabsLeftGiveTheToolbarBack() {
		// The colour, icon and background outputs of a rich tab; both images point at the mock
		// server.
		String outputs = "'outputs':[{'type':'TEXT','position':'color','value':'#E53935'},{'type':'IMAGE','position':'icon','value':'" + server.url("/i.png")
				+ "'},{'type':'IMAGE','position':'background','value':'" + server.url("/b.png") + "'}]";
		SpidActivity activity = open("{'tabs':{'title':'Offres','layout':'zdev_holder_tabs_rich','tabViews':[{'title':'Mobile','selected':true," + outputs
				+ ",'source':" + list("Mobile", "", item("Forfait", "")) + "}]}}");
		assertTrue(fragment(activity) instanceof SMMPagerRichFragment);
		RelativeLayout.LayoutParams holder = (RelativeLayout.LayoutParams) activity.findViewById(R.id.fragment_holder).getLayoutParams();
		// A zero rule means the holder is not placed below the toolbar while the rich tabs are
		// shown.
		assertEquals(0, holder.getRule(RelativeLayout.BELOW));

		// Replacing the page with a plain fragment must put the holder back below the toolbar.
		activity.addOrReplaceSingleFragment(Fragment.class, true);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(R.id.toolbar, holder.getRule(RelativeLayout.BELOW));
	}

	@Test
	public void failedMediaDownloadClosesItsProgressDialogAndShowsTheError() throws Exception {
		// The link asks for a PDF media download, which this test expects to fail.
		SpidActivity activity = open(list("Documents", "", item("Releve", ",'link':{'url':'/docs/releve.pdf','type':'RELATIVE','method':'GET','media':'PDF','filename':'releve.pdf'}")));
		click(activity, "Releve");
		// Waits until the latest dialog is no longer the progress dialog, which means the error
		// dialog is up.
		assertTrue(waitFor(() -> ShadowDialog.getLatestDialog() != null && !(ShadowDialog.getLatestDialog() instanceof ProgressDialog)));
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			// Every progress dialog shown must be closed, and every other dialog must still be
			// showing.
			assertEquals(!(dialog instanceof ProgressDialog), dialog.isShowing());
		}
		// The error dialog must show a message.
		assertFalse(((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.message)).getText().toString().isEmpty());
	}

	@Test
	public void addReplaceAndRootNavigation() throws Exception {
		// Each answered page sets its own navigationType, and the tests below check how the
		// activity reacts to each.
		answer(answers, "/ajout", list("Ajout", ",'navigationType':'ADD'", item("A", "")));
		answer(answers, "/remplace", list("Remplace", ",'navigationType':'REPLACE'", item("R", "")));
		answer(answers, "/racine", list("Racine", ",'navigationType':'ROOT'", item("X", "")));
		SpidActivity activity = open(list("Menu", "", item("Ajouter", ",'link':{'url':'/ajout','type':'RELATIVE','method':'GET'}")
				+ "," + item("Remplacer", ",'link':{'url':'/remplace','type':'RELATIVE','method':'GET'}")
				+ "," + item("Racine", ",'link':{'url':'/racine','type':'RELATIVE','method':'GET'}")));

		click(activity, "Ajouter");
		SpidActivity added = next(activity);
		// ADD opens the page in a new SMMInvisibleMenuActivity and leaves the calling activity
		// running.
		assertTrue(added instanceof SMMInvisibleMenuActivity);
		assertEquals("Ajout", added.getTitle().toString());
		assertFalse(activity.isFinishing());

		click(activity, "Racine");
		// ROOT does not go through next: it starts SMMHomeActivity with the view as an extra and
		// the home-as-up flag set.
		Intent root = shadowOf(activity).getNextStartedActivity();
		assertEquals(SMMHomeActivity.class.getName(), root.getComponent().getClassName());
		assertEquals("Racine", ((SpidView) root.getSerializableExtra(SpidActivity.SPID_VIEW_EXTRA)).getTitle());
		assertTrue(root.getBooleanExtra(SpidActivity.SPID_DISPLAY_HOME_AS_UP, false));
		assertFalse(activity.isFinishing());

		click(activity, "Remplacer");
		SpidActivity replacing = next(activity);
		assertEquals("Remplace", replacing.getTitle().toString());
		// REPLACE opens the new page and finishes the calling activity.
		assertTrue(activity.isFinishing());
		// One request for each of the three links.
		assertEquals(3, server.getRequestCount());
	}

	@Test
	public void inlineNextContentOpensWithoutRequest() throws Exception {
		// The tapped item carries its next page inline, in nextContent.
		SpidActivity activity = open(list("Menu", "", item("Detail", ",'nextContent':" + list("En ligne", "", item("Contenu", "")))));
		click(activity, "Detail");
		SpidActivity opened = next(activity);
		assertEquals("En ligne", opened.getTitle().toString());
		assertTrue(texts(screen(opened).findViewById(R.id.recycler_view)).contains("Contenu"));
		// The inline page opens without any request to the server.
		assertEquals(0, server.getRequestCount());
	}

	@Test
	public void nativeFunctionsAreDispatched() throws Exception {
		SpidActivity activity = open(list("Contact", "", item("Appeler", ",'link':{'url':'tel://0102030405','type':'NATIVE'}")
				+ "," + item("Site", ",'link':{'url':'browser://www.example.com','type':'NATIVE'}")
				+ "," + item("Ecrire", ",'link':{'url':'mailto://contact@example.com','type':'NATIVE'}")
				+ "," + item("Accueil", ",'link':{'url':'home','type':'NATIVE'}")
				+ "," + item("Quitter", ",'link':{'url':'disconnect','type':'NATIVE'}")));
		Map<String, String> started = new HashMap<>();
		for (String title : Arrays.asList("Appeler", "Site", "Ecrire", "Accueil", "Quitter")) {
			click(activity, title);
			Intent intent = shadowOf(activity).getNextStartedActivity();
			// Intents with an action are recorded as action plus data; the others by their target
			// component's class.
			started.put(title, intent.getAction() != null ? intent.getAction() + " " + intent.getData() : intent.getComponent().getClassName());
		}
		assertEquals(Intent.ACTION_DIAL + " tel:0102030405", started.get("Appeler"));
		assertEquals(Intent.ACTION_VIEW + " http://www.example.com", started.get("Site"));
		assertEquals(Intent.ACTION_SENDTO + " mailto:contact@example.com", started.get("Ecrire"));
		assertEquals(MainMenuActivity.class.getName(), started.get("Accueil"));
		// disconnect opens the identification screen.
		assertEquals(IdentificationActivity.class.getName(), started.get("Quitter"));
		// After disconnect the activity is finishing, and no further activity was started.
		assertTrue(activity.isFinishing());
		assertNull(shadowOf(activity).getNextStartedActivity());
	}
}
