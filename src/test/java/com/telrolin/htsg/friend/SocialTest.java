package com.telrolin.htsg.friend;

import static org.junit.Assert.assertEquals;




import com.telrolin.htsg.AppTest;
import com.telrolin.htsg.MainActivity;
import com.telrolin.htsg.profile.service.UserInfoService;

/** Shared steps of the social tests: the app's database and login, and other users acting through the server. */
public abstract class SocialTest extends AppTest {
	/** Seed users (stubs/server/seed.json). */
	protected static final String EDITOR = "editor@photoworld.example", TRAVELLER = "traveller@photoworld.example", PAINTER = "painter@photoworld.example";

	/** Creates the app's database as MainActivity does, then logs in through UserInfoService as the app's login screen does. */
	protected void login(String loginCode, String password) throws Exception {
		startApp();
		assertEquals(4356, serviceLogin(loginCode, password));
	}

	/** Clicks the button of the list row that shows name, through the list's own adapter; false when no row shows it. */
	protected static boolean clickRow(android.widget.ListView list, String name, int buttonId) {
		android.view.View row = row(list, name);
		return row != null && row.findViewById(buttonId).performClick();
	}

	/** The view of the list row that shows text, built by the list's own adapter; null when none does. */
	protected static android.view.View row(android.widget.ListView list, String text) {
		android.widget.ListAdapter a = list.getAdapter();
		for (int i = 0; a != null && i < a.getCount(); i++) {
			android.view.View row = a.getView(i, null, list);
			if (find(row, text) != null) {
				return row;
			}
		}
		return null;
	}

	/** The text view under root that shows text, or null. */
	protected static android.widget.TextView find(android.view.View v, String text) {
		if (v instanceof android.widget.TextView && text.equals(((android.widget.TextView) v).getText().toString())) {
			return (android.widget.TextView) v;
		}
		for (int i = 0; v instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) v).getChildCount(); i++) {
			android.widget.TextView t = find(((android.view.ViewGroup) v).getChildAt(i), text);
			if (t != null) {
				return t;
			}
		}
		return null;
	}

	/** Taps the button labelled text in the bottom menu the screen shows. */
	protected static void clickMenu(android.support.v4.app.FragmentActivity a, String text) {
		android.support.v4.app.DialogFragment menu = (android.support.v4.app.DialogFragment) a.getSupportFragmentManager()
				.findFragmentByTag(com.telrolin.ui.common.widget.dialog.PopupListMenuDialogFragment.TAG);
		find(menu.getDialog().getWindow().getDecorView(), text).performClick();
	}

	/** Pulls the list down (or up, when down is false) with a finger, as the user refreshes it. */
	protected static void pull(com.handmark.pulltorefresh.library.PullToRefreshBase<?> list, boolean down) {
		long t = android.os.SystemClock.uptimeMillis();
		float from = down ? 10 : 900, to = down ? 900 : 10;
		list.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, 50, from, 0));
		list.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_MOVE, 50, (from + to) / 2, 0));
		list.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_MOVE, 50, to, 0));
		list.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_UP, 50, to, 0));
	}

	/** Whether the screen shows a view with this text (a tip such as AppMsg included). */
	protected static boolean shows(android.app.Activity a, String text) {
		return shows(a.getWindow().getDecorView(), text);
	}

	private static boolean shows(android.view.View v, String text) {
		if (v instanceof android.widget.TextView && text.equals(((android.widget.TextView) v).getText().toString()) && v.isShown()) {
			return true;
		}
		for (int i = 0; v instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) v).getChildCount(); i++) {
			if (shows(((android.view.ViewGroup) v).getChildAt(i), text)) {
				return true;
			}
		}
		return false;
	}

	/** A platform answer for the ShareSDK stand-in, from key/value pairs. */
	protected static java.util.HashMap<String, Object> answer(Object... kv) {
		java.util.HashMap<String, Object> m = new java.util.HashMap<>();
		for (int i = 0; i < kv.length; i += 2) {
			m.put((String) kv[i], kv[i + 1]);
		}
		return m;
	}
}
