package com.telrolin.htsg.onlinesquare;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

import com.telrolin.api.zhitu.FriendManageAPI;
import com.telrolin.api.zhitu.ZTWorldAPI;
import com.telrolin.htsg.common.keeper.UserInfoKeeper;
import com.telrolin.htsg.AppTest;
import com.telrolin.htsg.base.BaseHandler;
import com.telrolin.htsg.common.net.RequestListener;
import com.telrolin.htsg.common.pojo.UserInfo;
import com.telrolin.htsg.common.util.AsyncTaskCache;
import com.telrolin.htsg.profile.service.UserInfoService;
import com.weibo.sdk.android.WeiboException;

/** Shared steps of the online-world tests: the app's first start, login, sharing and following through the app's own classes. */
public abstract class OnlineTest extends AppTest {
	protected static final String PIC = "http://imzhitu.oss.aliyuncs.com/tmp/notfound.png";

	protected Context app() {
		return RuntimeEnvironment.getApplication();
	}

	/** Logs in through UserInfoService, as LoginActivity does; returns the user id. */
	protected int login(String loginCode, String password) throws Exception {
		assertEquals(4356, serviceLogin(loginCode, password));
		return UserInfoKeeper.readUserId(app());
	}

	/** Registers a new user through UserInfoService, as the register screen does, and stays logged in; returns the id. */
	protected int register(String loginCode, String userName) throws Exception {
		UserInfo user = new UserInfo();
		user.setLoginCode(loginCode);
		user.setPassword("secret1");
		user.setUserName(userName);
		final int[] what = { 0 };
		UserInfoService.getInstance(app()).registerUserInfo(user, new BaseHandler() {
			@Override
			public void handleMessage(Message msg) {
				what[0] = msg.what;
			}
		}, new AsyncTaskCache());
		await(() -> what[0] != 0);
		assertEquals(4356, what[0]);
		return user.getUserId();
	}

	/** The logged-in user shares a one-picture world through ZTWorldAPI; returns its id. */
	protected int share(int authorId, String name, String locationDesc) throws Exception {
		String childs = "{\"1\":[{\"path\":\"" + PIC + "\",\"width\":320,\"height\":240,\"childWorldDesc\":\"" + name + "\"}]}";
		return new JSONObject(call(l -> new ZTWorldAPI().shareWorld(app(), authorId, name, name + "的描述", "", PIC, PIC, PIC, 116.4, 39.9,
				locationDesc, locationDesc, "", "", 1, childs, 0L, "", l))).getJSONObject("htworld").getInt("id");
	}

	protected void follow(int userId, int concernId) throws Exception {
		call(l -> new FriendManageAPI().concern(app(), userId, concernId, l));
	}

	protected interface Call {
		void run(RequestListener l);
	}

	/** Runs one API call on this thread and returns its reply. */
	protected static String call(Call c) {
		final String[] out = { null };
		c.run(new RequestListener() {
			@Override
			public void onComplete(String response) {
				out[0] = response;
			}

			@Override
			public void onIOException(IOException e) {
				throw new AssertionError(e);
			}

			@Override
			public void onError(WeiboException e) {
				throw new AssertionError(e);
			}

			@Override
			public void onPermissionError(WeiboException e) {
				throw new AssertionError(e);
			}
		});
		return out[0];
	}

	/** Runs the main looper until the condition holds (the app's threads post to it), or fails. */
	protected static void await(BooleanSupplier done) throws InterruptedException {
		long end = System.currentTimeMillis() + 15000;
		while (System.currentTimeMillis() < end) {
			// a worker may be refilling the list an adapter reads: the main looper waits for it
			for (long quiet = System.currentTimeMillis() + 5000; appWorkerRunning() && System.currentTimeMillis() < quiet;) {
				Thread.sleep(10);
			}
			shadowOf(Looper.getMainLooper()).idle();
			if (done.getAsBoolean()) {
				return;
			}
			Thread.sleep(20);
		}
		throw new AssertionError("timed out");
	}

	/** Clicks the visible view under root that shows the text; fails when there is none. */
	protected static void click(View root, String text) {
		View v = find(root, text);
		if (v == null) {
			throw new AssertionError("no \"" + text + "\" in " + texts(root));
		}
		v.performClick();
	}

	protected static View find(View v, String text) {
		if (v.getVisibility() != View.VISIBLE) {
			return null;
		}
		if (v instanceof TextView && ((TextView) v).getText().toString().equals(text)) {
			return v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View f = find(((ViewGroup) v).getChildAt(i), text);
				if (f != null) {
					return f;
				}
			}
		}
		return null;
	}

	/** The window of the dialog fragment with this tag. */
	protected static View dialog(FragmentActivity activity, String tag) throws InterruptedException {
		await(() -> activity.getSupportFragmentManager().findFragmentByTag(tag) != null);
		return ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag)).getDialog().getWindow().getDecorView();
	}

	/** A finger drags the pull-to-refresh view by dy (negative: up, at the list's end) and lets go. */
	protected static void pull(View v, float dy) {
		long t = SystemClock.uptimeMillis();
		float y = v.getHeight() / 2f;
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, y, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 10, y + dy / 4, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 10, y + dy, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 10, y + dy, 0));
	}

	/** The data rows a list shows (its pending, header and footer rows left out). */
	protected static int rows(ListView list) {
		int n = 0;
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (list.getAdapter().getItem(i) != null) {
				n++;
			}
		}
		return n;
	}

	/** As await, with the clock running (animations advance), 50 ms a step. */
	protected static void awaitRunning(BooleanSupplier done) throws InterruptedException {
		long end = System.currentTimeMillis() + 20000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			if (done.getAsBoolean()) {
				return;
			}
			Thread.sleep(10);
		}
		throw new AssertionError("timed out");
	}

	/** The view of a list's data row i (after its header rows), or null while it is not laid out. */
	protected static View rowView(ListView list, int i) {
		return list.getChildAt(list.getHeaderViewsCount() + i - list.getFirstVisiblePosition());
	}

	/** The texts of a list's data row i (none while it is not laid out). */
	protected static List<String> row(ListView list, int i) {
		return rowView(list, i) == null ? new ArrayList<String>() : texts(rowView(list, i));
	}

	/** Scrolls a list to its data row i, as a finger would. */
	protected static void scrollTo(ListView list, int i) {
		list.setSelection(list.getHeaderViewsCount() + i);
	}

	/** The texts of the visible TextViews under a view. */
	protected static List<String> texts(View v) {
		List<String> out = new ArrayList<String>();
		if (v instanceof TextView && v.getVisibility() == View.VISIBLE) {
			out.add(((TextView) v).getText().toString());
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				out.addAll(texts(((ViewGroup) v).getChildAt(i)));
			}
		}
		return out;
	}
}
