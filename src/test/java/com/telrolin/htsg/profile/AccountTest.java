package com.telrolin.htsg.profile;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

import com.telrolin.htsg.AppTest;
import com.telrolin.htsg.MainActivity;
import com.telrolin.ui.common.widget.dialog.PopupListMenuDialogFragment;
import com.telrolin.ui.common.widget.dialog.ZTDialogFragment;

/** Helpers shared by the account jobs' tests: the app's start, server data, waiting and what is shown. */
public abstract class AccountTest extends AppTest {

	/** Starts the app as a user does, so that it builds its local database, and returns the next screen's intent. */
	protected static Intent startApp() throws Exception {
		return waitForStart(Robolectric.buildActivity(MainActivity.class).setup().get(), 10000);
	}

	/** POSTs a form to the server's path through the proxy, as the app does, and returns the JSON answer. */
	protected static JSONObject post(String path, String... kv) throws Exception {
		return postAs(null, path, kv);
	}

	/** Logs the account in on the server, as another device would, and returns its session cookie. */
	protected static String session(String email, String password) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL("http://www.photoworld.example/user/user_login?loginCode="
				+ URLEncoder.encode(email, "UTF-8") + "&password=" + password).openConnection();
		c.getInputStream().close();
		return c.getHeaderField("Set-Cookie").split(";")[0];
	}

	/** POSTs a form with the session cookie (none when null) and returns the JSON answer. */
	protected static JSONObject postAs(String cookie, String path, String... kv) throws Exception {
		StringBuilder body = new StringBuilder();
		for (int i = 0; i < kv.length; i += 2)
			body.append(i == 0 ? "" : "&").append(kv[i]).append('=').append(URLEncoder.encode(kv[i + 1], "UTF-8"));
		HttpURLConnection c = (HttpURLConnection) new URL("http://www.photoworld.example" + path).openConnection();
		c.setDoOutput(true);
		c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		if (cookie != null)
			c.setRequestProperty("Cookie", cookie);
		try (OutputStream out = c.getOutputStream()) {
			out.write(body.toString().getBytes(StandardCharsets.UTF_8));
		}
		try (InputStream in = c.getInputStream()) {
			return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
		}
	}

	/** Registers an account on the server and returns its user id. */
	protected static int register(String email, String password, String name) throws Exception {
		return post("/user/user_register", "loginCode", email, "password", password, "userName", name, "userAvatar",
				"http://imzhitu.oss.aliyuncs.com/tmp/notfound.png", "userAvatarL", "http://imzhitu.oss.aliyuncs.com/tmp/notfound.png",
				"pushToken", "").getJSONObject("userInfo").getInt("id");
	}

	/** Types the email and password on the login screen and taps login. */
	protected static LoginActivity typeAndLogin(String email, String password) {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(com.telrolin.htsg.R.id.edittext_login_code)).setText(email);
		((EditText) login.findViewById(com.telrolin.htsg.R.id.edittext_password)).setText(password);
		login.findViewById(com.telrolin.htsg.R.id.button_login).performClick();
		return login;
	}

	/** Registers the account on the server and logs in with it through the login screen; returns its id. */
	protected static int logIn(String email, String password, String name) throws Exception {
		int id = register(email, password, name);
		nextScreen(typeAndLogin(email, password));
		return id;
	}

	/** Runs the main looper until the condition holds (worker threads post to it), or fails. */
	protected static void waitUntil(Callable<Boolean> condition, long millis) throws Exception {
		long end = System.currentTimeMillis() + millis;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			Thread.sleep(20);
		}
		throw new AssertionError("condition not reached");
	}

	/** The message of the app's dialog shown on the activity, or null. */
	protected static String dialogMessage(FragmentActivity activity) {
		DialogFragment f = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(ZTDialogFragment.TAG);
		Dialog d = f == null ? null : f.getDialog();
		return d == null ? null : ((TextView) d.findViewById(com.telrolin.htsg.R.id.dialog_message)).getText().toString();
	}

	/** Waits for the activity to start another one and returns its class name. */
	protected static String nextScreen(Activity activity) throws Exception {
		return waitForStart(activity, 10000).getComponent().getClassName();
	}

	/** Clicks the shown view that bears the text, or the row holding it (views the layouts wire by onClick alone). */
	protected static void clickText(Activity activity, String text) {
		ArrayList<View> found = new ArrayList<View>();
		activity.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
		View v = found.get(0);
		while (!v.isClickable()) {
			v = (View) v.getParent();
		}
		v.performClick();
	}

	/** Clicks the view bearing the text in the dialog of the fragment with the tag. */
	protected static void clickInDialog(FragmentActivity activity, String tag, String text) {
		shadowOf(Looper.getMainLooper()).idle();
		ArrayList<View> found = new ArrayList<View>();
		Dialog d = ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag)).getDialog();
		d.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
		found.get(0).performClick();
	}

	/** The device's media provider, as far as the camera intent needs it: a scanned file keeps its own uri. */
	public static class MediaScanner extends ContentProvider {
		@Override
		public Bundle call(String method, String arg, Bundle extras) {
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
			return out;
		}

		public boolean onCreate() { return true; }
		public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
		public String getType(Uri u) { return null; }
		public Uri insert(Uri u, ContentValues v) { return null; }
		public int delete(Uri u, String s, String[] a) { return 0; }
		public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
	}

	/** The system screen the activity started for a result (taken off both lists of started screens). */
	protected static IntentForResult forResult(Activity activity) {
		shadowOf(activity).getNextStartedActivity();
		return shadowOf(activity).getNextStartedActivityForResult();
	}

	/**
	 * Answers the avatar chooser the activity shows: the album's or the camera's picture, then the
	 * system crop's square bitmap of the given size.
	 */
	protected static void answerAvatarChooser(FragmentActivity activity, String choice, boolean camera, int size) throws Exception {
		Robolectric.setupContentProvider(MediaScanner.class, MediaStore.AUTHORITY);
		clickInDialog(activity, PopupListMenuDialogFragment.TAG, choice);
		IntentForResult pick = forResult(activity);
		if (camera) {
			assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, pick.intent.getAction());
			Uri out = pick.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
			try (FileOutputStream f = new FileOutputStream(out.getPath())) {
				Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, f);
			}
			shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, null);
		} else {
			assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
			shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/7")));
		}
		IntentForResult crop = forResult(activity);
		assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
		Bitmap cropped = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		cropped.eraseColor(0xff3366cc);
		shadowOf(activity).receiveResult(crop.intent, Activity.RESULT_OK, new Intent().putExtra("data", cropped));
	}

	/** A local port nobody listens on: pointing the proxy there cuts the app off from the server. */
	protected static int closedPort() throws Exception {
		try (ServerSocket s = new ServerSocket(0)) {
			return s.getLocalPort();
		}
	}

	protected static String lastToast() {
		return ShadowToast.getTextOfLatestToast();
	}
}
