package com.telrolin.htsg.swop;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.telrolin.htsg.R;
import com.telrolin.htsg.navigation.NavigationActivity;
import com.telrolin.htsg.support.SupportTest;

/** J33: the recommended apps, opened from the settings page. */
public class AppListTest extends SupportTest {

	@Test
	public void listsTheAppsAndOpensADownload() throws Exception {
		startApp();
		NavigationActivity nav = Robolectric.buildActivity(NavigationActivity.class).setup().get();
		nav.showMenu();
		nav.findViewById(R.id.textview_menu_support).performClick();
		until(() -> nav.findViewById(R.id.btn_enterApps) != null);
		nav.findViewById(R.id.btn_enterApps).performClick();
		Intent toApps = shadowOf(nav).getNextStartedActivity();
		assertEquals(IndexActivity.class.getName(), toApps.getComponent().getClassName());
		IndexActivity apps = Robolectric.buildActivity(IndexActivity.class, toApps).setup().get();
		final ListView list = ((PullToRefreshListView) apps.findViewById(R.id.listview_app)).getRefreshableView();
		until(() -> list.findViewById(R.id.textview_app_name) != null);
		assertEquals("织图", ((TextView) list.findViewById(R.id.textview_app_name)).getText().toString());
		assertEquals("把照片织成一张图", ((TextView) list.findViewById(R.id.textview_app_describe)).getText().toString());

		list.findViewById(R.id.btn_app_download).performClick();
		Intent open = shadowOf(apps).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, open.getAction());
		assertEquals("http://www.photoworld.example/download", open.getDataString());
	}
}
