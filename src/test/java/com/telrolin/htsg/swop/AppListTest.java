/*
 * Walks from the navigation menu's support page to the recommended-apps list and checks its first
 * row. It then checks that the row's download button opens the download page through an
 * ACTION_VIEW intent, and finally pulls up at the list's end. Robolectric records each started
 * activity instead of launching it, so the test builds the next activity from the recorded intent.
 * Every wait goes through until, which advances the main looper until the expected view state
 * shows up.
 */
package com.telrolin.htsg.swop;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.telrolin.htsg.R;
import com.telrolin.htsg.navigation.NavigationActivity;
import com.telrolin.htsg.support.SupportTest;

/** The recommended apps, opened from the settings page. */
public class AppListTest extends SupportTest {

	@Test
	public void listsTheAppsAndOpensADownload() throws Exception {
		startApp();
		NavigationActivity nav = Robolectric.buildActivity(NavigationActivity.class).setup().get();
		nav.showMenu();
		nav.findViewById(R.id.textview_menu_support).performClick();
		// The apps button exists only once the support page has been shown, so the looper runs
		// until the button can be found.
		until(() -> nav.findViewById(R.id.btn_enterApps) != null);
		nav.findViewById(R.id.btn_enterApps).performClick();
		Intent toApps = shadowOf(nav).getNextStartedActivity();
		assertEquals(IndexActivity.class.getName(), toApps.getComponent().getClassName());
		IndexActivity apps = Robolectric.buildActivity(IndexActivity.class, toApps).setup().get();
		final ListView list = ((PullToRefreshListView) apps.findViewById(R.id.listview_app)).getRefreshableView();
		// The first row appears only after the list's data loads; until then findViewById finds no
		// name view.
		until(() -> list.findViewById(R.id.textview_app_name) != null);
		assertEquals("织图", ((TextView) list.findViewById(R.id.textview_app_name)).getText().toString());
		assertEquals("把照片织成一张图", ((TextView) list.findViewById(R.id.textview_app_describe)).getText().toString());

		list.findViewById(R.id.btn_app_download).performClick();
		Intent open = shadowOf(apps).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, open.getAction());
		assertEquals("http://www.photoworld.example/download", open.getDataString());

		// pulling up at the end (the last app has id 1) lists no app twice
		final PullToRefreshListView refresh = (PullToRefreshListView) apps.findViewById(R.id.listview_app);
		final int rows = list.getAdapter().getCount();
		// All four events share one timestamp; they start at mid-height, move up by 150 and then
		// 600 pixels, and release, which is far enough for the pull-up load that the next
		// assertion sees.
		long t = SystemClock.uptimeMillis();
		float y = refresh.getHeight() / 2f;
		refresh.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, y, 0));
		refresh.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 10, y - 150, 0));
		refresh.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 10, y - 600, 0));
		refresh.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 10, y - 600, 0));
		// The pull view's third child shows right after release and is hidden once the load
		// finishes.
		assertEquals(View.VISIBLE, refresh.getChildAt(2).getVisibility());
		until(() -> refresh.getChildAt(2).getVisibility() == View.GONE);
		assertEquals(rows, list.getAdapter().getCount());
	}
}
