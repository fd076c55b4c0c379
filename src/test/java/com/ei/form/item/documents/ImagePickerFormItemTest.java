/*
 * Drives a SPID form page holding one SCAN input through a MockWebServer started by
 * SpidTestSupport. The page JSON from form() opens in a SpidActivity. The picture comes either
 * from an activity result or from the input's value in the JSON. submittedScan taps the submit
 * action and reads the idScan field from the posted body. Native graphics mode lets real JPEGs be
 * encoded and decoded so image sizes can be compared after the round trip.
 */
package com.ei.form.item.documents;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.support.v4.content.FileProvider;
import android.util.Base64;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.ei.R;
import com.ei.TestSupport;
import com.ei.controls.permissions.EIPermissionActivity;
import com.ei.spidengine.controls.SpidActivity;
import com.ei.spidengine.controls.SpidTestSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;
import java.net.URLDecoder;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The SCAN input of a SPID form page: pick or receive a picture, show it, send it as Base64. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImagePickerFormItemTest {

	/**
	 * Paths mapped to queues of response bodies, filled by SpidTestSupport.answer and read by the
	 * server, which serves requests on its own threads; hence a concurrent map.
	 */
	private final Map<String, Queue<String>> answers = new ConcurrentHashMap<>();
	private MockWebServer server;

	@Before
	public void setUp() throws Exception {
		// FileProvider keeps the roots of the first test's data dir in a static cache: start it over.
		Field cache = FileProvider.class.getDeclaredField("sCache");
		// The field is private and static, so access is forced and it is read with a null
		// instance.
		cache.setAccessible(true);
		((Map<?, ?>) cache.get(null)).clear();
		server = SpidTestSupport.startServer(answers);
	}

	@After
	public void tearDown() throws Exception {
		server.shutdown();
		TestSupport.resetSingletons();
	}

	/**
	 * Page JSON in single quotes; value goes right after the input's layout attribute, so it must
	 * be empty or begin with a comma, as in ",'value':'...'". Submit posts to the relative
	 * /scan/submit.
	 */
	private static String form(String value) {
		return "{'view':{'type':'FORM','title':'Pièce','layout':'holder_form_default',"
				+ "'actions':[{'type':'SUBMIT','title':'Envoyer','link':{'url':'/scan/submit','type':'RELATIVE','method':'POST'}}],"
				+ "'sections':[{'items':[{'uuid':'f-scan','layout':'item_form_input','inputs':[{'type':'SCAN','name':'idScan',"
				+ "'position':'input_holder','layout':'input_scan'" + value + "}]}]}]}}";
	}

	/**
	 * Encodes a solid red bitmap of the given size as JPEG at quality 90; only the dimensions
	 * matter once decoded again.
	 */
	private static byte[] jpeg(int width, int height) {
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(Color.RED);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
		return out.toByteArray();
	}

	/** The idScan value posted by a tap on the submit button ("" when absent). */
	private String submittedScan(SpidActivity activity) throws Exception {
		// Queues a plain form page as the server's answer to the coming submit post.
		SpidTestSupport.answer(answers, "/scan/submit", form(""));
		SpidTestSupport.click(activity, "Envoyer");
		// Waits up to 5 seconds; with no request this returns null and reading the body throws.
		RecordedRequest request = server.takeRequest(5, TimeUnit.SECONDS);
		// The body is form-encoded: pairs split on "&", and the value after the 7-character
		// "idScan=" prefix is URL-decoded, since Base64's "+", "/" and "=" arrive percent-encoded.
		for (String pair : request.getBody().readUtf8().split("&")) {
			if (pair.startsWith("idScan="))
				return URLDecoder.decode(pair.substring(7), "UTF-8");
		}
		return "";
	}

	@Test
	public void aPictureFromAContentUriIsShownAndSubmittedAsBase64() throws Exception {
		// Granting CAMERA first lets the pick button go straight to the chooser, unlike the
		// refused-permission test, which goes through the permission activity.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
		Uri picked = Uri.parse("content://media/external/images/media/42");
		final byte[] photo = jpeg(200, 100);
		shadowOf(RuntimeEnvironment.getApplication().getContentResolver())
				.registerInputStreamSupplier(picked, () -> new ByteArrayInputStream(photo));
		SpidActivity activity = SpidTestSupport.open(form(""));
		View screen = SpidTestSupport.screen(activity);
		ImageView image = (ImageView) screen.findViewById(R.id.pick_image_IV);
		assertNull(image.getDrawable());

		screen.findViewById(R.id.pick_image_BT).performClick();
		ShadowActivity.IntentForResult chooser = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_CHOOSER, chooser.intent.getAction());
		// The chooser is answered with RESULT_OK and an intent whose data is the picked URI, as a
		// gallery pick would return.
		shadowOf(activity).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(picked));

		assertNotNull(image.getDrawable());
		assertEquals(View.VISIBLE, screen.findViewById(R.id.delete_image_BT).getVisibility());
		// The posted Base64 decodes back to a 200x100 image, so the picture is sent at its
		// original size.
		byte[] sent = Base64.decode(submittedScan(activity), Base64.DEFAULT);
		Bitmap decoded = BitmapFactory.decodeByteArray(sent, 0, sent.length);
		assertEquals(200, decoded.getWidth());
		assertEquals(100, decoded.getHeight());
	}

	@Test
	public void aServerValueIsShownAndDeleteClearsIt() throws Exception {
		// NO_WRAP keeps the Base64 on one line so it fits inside the JSON string value.
		String base64 = Base64.encodeToString(jpeg(120, 160), Base64.NO_WRAP);
		SpidActivity activity = SpidTestSupport.open(form(",'value':'" + base64 + "'"));
		View screen = SpidTestSupport.screen(activity);
		ImageView image = (ImageView) screen.findViewById(R.id.pick_image_IV);
		assertEquals(120, image.getDrawable().getIntrinsicWidth());
		Button delete = (Button) screen.findViewById(R.id.delete_image_BT);
		assertEquals(View.VISIBLE, delete.getVisibility());

		// Deleting hides the delete button, restores the pick button's label and leaves no idScan
		// value, which submittedScan reports as "".
		delete.performClick();
		assertEquals(View.GONE, delete.getVisibility());
		assertEquals("Ajouter une image", ((Button) screen.findViewById(R.id.pick_image_BT)).getText().toString());
		assertEquals("", submittedScan(activity));
	}

	@Test
	public void aRefusedCameraPermissionLeavesTheItemEmpty() throws Exception {
		// No permission is granted here, so the click starts the permission activity instead of
		// the chooser.
		SpidActivity activity = SpidTestSupport.open(form(""));
		View screen = SpidTestSupport.screen(activity);
		screen.findViewById(R.id.pick_image_BT).performClick();

		Intent ask = shadowOf(activity).getNextStartedActivityForResult().intent;
		// The permission activity is built from the started intent, answered with CAMERA denied
		// under request code 7857, and its result intent is handed back to the form activity.
		EIPermissionActivity permission = Robolectric.buildActivity(EIPermissionActivity.class, ask).setup().get();
		permission.onRequestPermissionsResult(7857, new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_DENIED});
		shadowOf(activity).receiveResult(ask, Activity.RESULT_OK, shadowOf(permission).getResultIntent());

		ShadowActivity.IntentForResult started;
		// Drains every activity started since and checks that none is the chooser; the loop ends
		// when the queue is empty.
		while ((started = shadowOf(activity).getNextStartedActivityForResult()) != null)
			assertNotEquals(Intent.ACTION_CHOOSER, started.intent.getAction());
		assertNull(((ImageView) screen.findViewById(R.id.pick_image_IV)).getDrawable());
		assertFalse(screen.findViewById(R.id.delete_image_BT).getVisibility() == View.VISIBLE);
		assertEquals("", submittedScan(activity));
	}
}
