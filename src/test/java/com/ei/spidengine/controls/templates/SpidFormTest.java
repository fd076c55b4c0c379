/*
 * Tests a SPID FORM page end to end: setUp starts a MockWebServer that answers from the answers
 * map, opens the FORM JSON as the first screen, takes its form fragment and lays the screen out.
 * Each test reaches inputs by name through the fragment's item map, then either calls validateForm
 * or changes a widget, and checks the request the server recorded and the screen that follows.
 * Answers must be queued before the action that sends the request, because the dispatcher reads
 * the map at request time.
 */
package com.ei.spidengine.controls.templates;

import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.ei.TestSupport;
import com.ei.form.item.EIGenericFormItem;
import com.ei.form.item.EIWidgetInterface;
import com.ei.smm.controls.fragments.spid.SMMFormFragment;
import com.ei.spidengine.R;
import com.ei.spidengine.controls.SpidActivity;
import com.ei.spidengine.controls.SpidTestSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import static com.ei.spidengine.controls.SpidTestSupport.answer;
import static com.ei.spidengine.controls.SpidTestSupport.screen;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** A SPID FORM page: its inputs, the submit of their values, requirement errors, conditions and dynamic loading. */
@RunWith(RobolectricTestRunner.class)
public class SpidFormTest {

	/**
	 * SpidTestSupport turns the single quotes into double quotes before parsing. The region item
	 * is shown and sent only while its condition country==FR holds, which is true at first because
	 * FR is selected. The dynamic-loading test edits this text by exact substring replacement, so
	 * changing these values can silently break that test.
	 */
	private static final String FORM = "{'view':{'type':'FORM','title':'Contact','layout':'holder_form_default',"
			+ "'formParameters':[{'key':'formId','value':'contact-v2'}],"
			+ "'actions':[{'type':'SUBMIT','title':'Envoyer','link':{'url':'/contact/submit','type':'RELATIVE','method':'POST'}}],"
			+ "'sections':[{'items':["
			+ "{'uuid':'f-name','layout':'item_form_input','outputs':[{'type':'TEXT','position':'title','value':'Nom'}],"
			+ "'inputs':[{'type':'TEXT','name':'lastName','position':'input_holder','layout':'input_text','value':'',"
			+ "'requirements':[{'type':'MIN_LENGTH','value':'2','errorMessage':'Trop court'}]}]},"
			+ "{'uuid':'f-optin','layout':'item_form_input','inputs':[{'type':'CHECKBOX','name':'optin','position':'input_holder',"
			+ "'layout':'input_checkbox','placeholder':'Recevoir les nouvelles','value':'false'}]},"
			+ "{'uuid':'f-country','layout':'item_form_input','inputs':[{'type':'LISTPICKER','name':'country','position':'input_holder',"
			+ "'layout':'input_spinner','inputItemLayout':'input_spinner_row','dynamicInput':true,'inputItems':["
			+ "{'value':'FR','selected':true,'outputs':[{'type':'TEXT','position':'title','value':'France'}]},"
			+ "{'value':'IT','outputs':[{'type':'TEXT','position':'title','value':'Italie'}]}]}]},"
			+ "{'uuid':'f-region','condition':'country==FR','layout':'item_form_input','inputs':[{'type':'TEXT','name':'region',"
			+ "'position':'input_holder','layout':'input_text','value':'Bretagne'}]},"
			+ "{'uuid':'f-amount','layout':'item_form_slider','inputs':[{'type':'SLIDER','name':'amount','position':'input_holder',"
			+ "'layout':'input_slider','min':'0','max':'1000','step':'50','value':'200'}]},"
			+ "{'layout':'item_empty','inputs':[{'type':'HIDDEN','name':'token','value':'abc123'}]}]}]}}";

	/**
	 * This is a concurrent map because the server's dispatcher reads it on its own thread while
	 * the test thread fills it.
	 */
	private final Map<String, Queue<String>> answers = new ConcurrentHashMap<>();
	private MockWebServer server;
	private SpidActivity activity;
	private SMMFormFragment form;

	@Before
	public void setUp() throws Exception {
		// The server must start before the page opens, so that the root URL it stores is in place
		// before the form sends anything.
		server = SpidTestSupport.startServer(answers);
		activity = SpidTestSupport.open(FORM);
		// This assumes the form fragment is the first fragment the activity holds.
		form = (SMMFormFragment) activity.getSupportFragmentManager().getFragments().get(0);
		// Recycler rows, and so the widgets looked up by widget(), exist only after a measure and
		// layout.
		screen(activity);
	}

	@After
	public void tearDown() throws Exception {
		server.shutdown();
		TestSupport.resetSingletons();
	}

	/**
	 * The input's widget is cast to whatever type the caller expects; a wrong type fails with a
	 * ClassCastException at the caller, and an unknown name fails with a NullPointerException.
	 */
	private <T> T widget(String inputName) {
		@SuppressWarnings("unchecked")
		T widget = (T) ((EIWidgetInterface<?>) form.getIdsFormItemsMap().get(inputName)).getWidget();
		return widget;
	}

	/**
	 * Parses a form-urlencoded body; for example "lastName=Durand&formId=contact-v2" gives
	 * {lastName=Durand, formId=contact-v2}. The limit of 2 keeps any '=' inside a value, a
	 * repeated key keeps its last value, and a pair without '=' throws. Reading the body consumes
	 * it, so call this once per request.
	 */
	private static Map<String, String> fields(RecordedRequest request) throws Exception {
		Map<String, String> result = new HashMap<>();
		for (String pair : request.getBody().readUtf8().split("&")) {
			String[] keyValue = pair.split("=", 2);
			result.put(URLDecoder.decode(keyValue[0], "UTF-8"), URLDecoder.decode(keyValue[1], "UTF-8"));
		}
		return result;
	}

	/**
	 * The LIST answer is queued first so the submit has a page to open, and next() then builds the
	 * activity that page starts.
	 */
	@Test
	public void submitSendsEachInputValueAndTheFormParameters() throws Exception {
		answer(answers, "/contact/submit", "{'view':{'type':'LIST','title':'Merci','layout':'holder_list_default','sections':[]}}");
		assertEquals("Recevoir les nouvelles", this.<CheckBox>widget("optin").getText().toString());
		// The slider's current value is shown in this text view; the form has only one slider, so
		// the first match is it.
		assertEquals("200", ((TextView) form.getView().findViewById(R.id.spid_technical_input_value)).getText().toString());
		this.<EditText>widget("lastName").setText("Durand");
		this.<CheckBox>widget("optin").setChecked(true);

		form.validateForm();

		// takeRequest returns null if nothing arrives within 10 s, and the next line then fails.
		RecordedRequest request = server.takeRequest(10, TimeUnit.SECONDS);
		assertEquals("POST", request.getMethod());
		assertEquals("/contact/submit", request.getPath());
		Map<String, String> posted = fields(request);
		assertEquals("Durand", posted.get("lastName"));
		assertEquals("true", posted.get("optin"));
		assertEquals("FR", posted.get("country"));
		assertEquals("Bretagne", posted.get("region"));
		assertEquals("200", posted.get("amount"));
		assertEquals("abc123", posted.get("token"));
		assertEquals("contact-v2", posted.get("formId"));
		// The formId comes from formParameters rather than from an input, and a plain submit sends
		// dynamic_loading as false.
		assertEquals("false", posted.get("dynamic_loading"));
		assertEquals("Merci", SpidTestSupport.next(activity).getTitle().toString());
	}

	/**
	 * The CHECKBOX_LINK input starts empty; click() finds the text "Lu" and clicks its nearest
	 * ancestor that has a click listener, after which the item is no longer empty.
	 */
	@Test
	public void checkboxLinkIsEmptyUntilItsLinkIsClicked() {
		SpidActivity page = SpidTestSupport.open("{'view':{'type':'FORM','title':'Conditions','layout':'holder_form_default','sections':[{'items':["
				+ "{'uuid':'f-cgu','layout':'item_form_input','link':{'url':'browser://www.example.com','type':'NATIVE'},"
				+ "'inputs':[{'type':'CHECKBOX_LINK','name':'cgu','position':'input_holder','layout':'input_checkbox','placeholder':'Lu'}]}]}]}}");
		SMMFormFragment cgu = (SMMFormFragment) page.getSupportFragmentManager().getFragments().get(0);
		EIGenericFormItem item = cgu.getIdsFormItemsMap().get("cgu");
		assertTrue(item.isEmpty());
		SpidTestSupport.click(page, "Lu");
		assertFalse(item.isEmpty());
	}

	/** A form that puts the focus on its first input when created. */
	public static class FocusingFormFragment extends SMMFormFragment {
		/**
		 * Returning true asks the form to focus its first meaningful input while it is created;
		 * the test below uses a form whose first input is a SCAN input.
		 */
		@Override
		protected boolean shouldFocusFirstMeaningfulInputOnCreation() {
			return true;
		}
	}

	/**
	 * The view is passed under the same key that the intent uses, and commitNow runs the
	 * transaction at once, so the fragment has built its items before the count is checked.
	 */
	@Test
	public void focusingFormWithAScanInputOpens() {
		Bundle arguments = new Bundle();
		arguments.putSerializable(SpidActivity.SPID_VIEW_EXTRA, SpidTestSupport.page("{'view':{'type':'FORM','title':'Piece','layout':'holder_form_default',"
				+ "'sections':[{'items':[{'uuid':'f-scan','layout':'item_form_input','inputs':[{'type':'SCAN','name':'idScan','position':'input_holder','layout':'input_scan'}]},"
				+ "{'uuid':'f-name','layout':'item_form_input','inputs':[{'type':'TEXT','name':'lastName','position':'input_holder','layout':'input_text'}]}]}]}}").getView());
		FocusingFormFragment focusing = new FocusingFormFragment();
		focusing.setArguments(arguments);
		activity.getSupportFragmentManager().beginTransaction().add(focusing, null).commitNow();
		// Two inputs means both the SCAN and the TEXT item were registered.
		assertEquals(2, focusing.getIdsFormItemsMap().size());
	}

	/**
	 * The name field starts as '' and fails its MIN_LENGTH of 2, so no request may reach the
	 * server. The row is found by the uuid of its item, and the error is read from that row's
	 * TextInputLayout.
	 */
	@Test
	public void requiredInputLeftEmptyStopsTheSubmitWithItsError() {
		form.validateForm();
		TestSupport.settle(3000);

		assertEquals(0, server.getRequestCount());
		TextInputLayout layout = (TextInputLayout) form.getFormViewsItemsMap().keySet().stream()
				.filter(view -> "f-name".equals(form.getFormViewsItemsMap().get(view).getUuid())).findFirst().get()
				.findViewById(R.id.input_TIL);
		// String.valueOf is used because getError returns a CharSequence, or null, which becomes
		// "null".
		assertEquals("Trop court", String.valueOf(layout.getError()));
	}

	/**
	 * The queued answer is the same form with lastName Rossi, amount 400 and IT selected, so the
	 * refreshed inputs can be told apart from the first ones.
	 */
	@Test
	public void dynamicInputChangeHidesConditionedItemAndRefreshesTheInputs() throws Exception {
		answer(answers, "/contact/submit", FORM.replace("'value':''", "'value':'Rossi'").replace("'value':'200'", "'value':'400'")
				.replace("'value':'FR','selected':true", "'value':'FR'").replace("{'value':'IT',", "{'value':'IT','selected':true,"));
		// The region widget is kept before the refresh so its visibility can still be checked
		// after the page is rebuilt.
		EditText region = widget("region");
		this.<Spinner>widget("country").setSelection(1);
		// A Spinner reports a new selection when it is laid out, so this layout is what lets the
		// change reach the dynamic input.
		screen(activity);

		assertTrue(SpidTestSupport.waitFor(() -> server.getRequestCount() > 0));
		Map<String, String> posted = fields(server.takeRequest(10, TimeUnit.SECONDS));
		assertEquals("IT", posted.get("country"));
		assertEquals("true", posted.get("dynamic_loading"));
		// The condition country==FR no longer holds: the region is not sent, and stays hidden after the refresh
		assertFalse(posted.containsKey("region"));
		// widget() is called again inside the wait so it reads the rebuilt input rather than the
		// old one.
		assertTrue(SpidTestSupport.waitFor(() -> "Rossi".equals(this.<EditText>widget("lastName").getText().toString())));
		assertFalse(region.isShown());
		// The test expects the SeekBar progress to equal the input value itself, here 400.
		assertEquals(400, this.<SeekBar>widget("amount").getProgress());
	}
}
