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
import java.net.ServerSocket;
import java.util.ArrayList;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

import com.telrolin.htsg.AppTest;
import com.telrolin.ui.common.widget.dialog.PopupListMenuDialogFragment;
import com.telrolin.ui.common.widget.dialog.ZTDialogFragment;

/** Helpers shared by the account jobs' tests: the app's start, server data, waiting and what is shown. */
public abstract class AccountTest extends AppTest {

	/** POSTs a form to the server's path through the proxy, as the app does, and returns the JSON answer. */
	protected static JSONObject post(String path, String... kv) throws Exception {
		return postAs(null, path, kv);
	}

	/** POSTs a form with the session cookie (none when null) and returns the JSON answer. */
	protected static JSONObject postAs(String cookie, String path, String... kv) throws Exception {
		return new JSONObject(callServer(cookie, path, kv));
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
