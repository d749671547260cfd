package com.telrolin.htsg.profile;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import com.telrolin.htsg.AppTest;
import com.telrolin.htsg.MainActivity;
import com.telrolin.ui.common.widget.dialog.ZTDialogFragment;

/** Helpers shared by the account jobs' tests: the app's start, server data, waiting and what is shown. */
public abstract class AccountTest extends AppTest {

	/**
	 * The app's services and DAOs are singletons that keep the context of their first caller; a
	 * test's new application must not reach the previous test's preferences and database.
	 */
	@Before
	public void forgetSingletons() throws Exception {
		for (String name : ("profile.service.UserInfoService profile.dao.UserInfoDao otherhome.service.ProfileService "
				+ "common.service.FileUploadService common.service.CommonZTWorldInteractService common.keeper.ScreenManager "
				+ "localcenter.service.OnlineZTWorldService localcenter.service.ZTWorldService localcenter.dao.ZTWorldDao "
				+ "friend.service.FriendManagerService friend.dao.FrindManagerDao maintain.service.MaintainService "
				+ "onlinesquare.service.SquareService onlinesquare.dao.SquareDao").split(" ")) {
			Class<?> c = Class.forName("com.telrolin.htsg." + name);
			for (Field f : c.getDeclaredFields())
				if (Modifier.isStatic(f.getModifiers()) && f.getType() == c) {
					f.setAccessible(true);
					f.set(null, null);
				}
		}
	}

	/** Starts the app as a user does, so that it builds its local database, and returns the next screen's intent. */
	protected static Intent startApp() throws Exception {
		return waitForStart(Robolectric.buildActivity(MainActivity.class).setup().get(), 10000);
	}

	/** POSTs a form to the server's path through the proxy, as the app does, and returns the JSON answer. */
	protected static JSONObject post(String path, String... kv) throws Exception {
		StringBuilder body = new StringBuilder();
		for (int i = 0; i < kv.length; i += 2)
			body.append(i == 0 ? "" : "&").append(kv[i]).append('=').append(URLEncoder.encode(kv[i + 1], "UTF-8"));
		HttpURLConnection c = (HttpURLConnection) new URL("http://www.photoworld.example" + path).openConnection();
		c.setDoOutput(true);
		c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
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

	/** Clicks the shown view that bears the text (buttons the layouts wire by onClick alone). */
	protected static void clickText(Activity activity, String text) {
		ArrayList<View> found = new ArrayList<View>();
		activity.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
		found.get(0).performClick();
	}

	/** Clicks the view bearing the text in the dialog of the fragment with the tag. */
	protected static void clickInDialog(FragmentActivity activity, String tag, String text) {
		shadowOf(Looper.getMainLooper()).idle();
		ArrayList<View> found = new ArrayList<View>();
		Dialog d = ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag)).getDialog();
		d.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
		found.get(0).performClick();
	}

	protected static String lastToast() {
		return ShadowToast.getTextOfLatestToast();
	}
}
