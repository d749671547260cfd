/*
 * Checks that the place shown on a home feed row leads to the map screen. A world is shared with a
 * place name, and the test waits for that name to show on the feed. The row's location area is
 * then clicked. The intent that the feed starts is captured and used to build the map activity.
 * Finally, the label and the map point it is pinned to are checked.
 */
package com.telrolin.htsg.homepage;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

import com.baidu.mapapi.map.MapView;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.telrolin.htsg.R;
import com.telrolin.htsg.localcenter.WorldLoctionActivity;
import com.telrolin.htsg.navigation.NavigationActivity;
import com.telrolin.htsg.onlinesquare.OnlineTest;

public class WorldLocationTest extends OnlineTest {

	/** A world's place, tapped on the home feed, opens the map centred on it with the place's name over it. */
	@Test
	public void feedLocationOpensTheMapAtTheWorld() throws Exception {
		startApp();
		int traveller = login("traveller@photoworld.example", "travel1");
		// The third argument is the world's place name, and it later appears both on the row and
		// on the map label.
		share(traveller, "桥", "西湖断桥");

		NavigationActivity nav = Robolectric.buildActivity(NavigationActivity.class).setup().get();
		ListView list = ((PullToRefreshListView) nav.findViewById(R.id.refreshlist_zhitu)).getRefreshableView();
		await(() -> row(list, 0).contains("西湖断桥"));
		rowView(list, 0).findViewById(R.id.linearlayout_location).performClick();
		// Robolectric does not launch the activity by itself, so the intent is taken from the
		// shadow and the map activity is built from it.
		Intent intent = shadowOf(nav).getNextStartedActivity();
		assertEquals(WorldLoctionActivity.class.getName(), intent.getComponent().getClassName());

		WorldLoctionActivity map = Robolectric.buildActivity(WorldLoctionActivity.class, intent).setup().get();
		assertEquals("西湖断桥", ((TextView) map.findViewById(R.id.textview_location_name)).getText().toString());
		// The label's parent is pinned on the map by MapView.LayoutParams, and its point carries
		// the coordinates.
		MapView.LayoutParams at = (MapView.LayoutParams) ((View) map.findViewById(R.id.textview_location_name).getParent()).getLayoutParams();
		// The coordinates are in millionths of a degree: 39900000 is 39.9 degrees latitude and
		// 116400000 is 116.4 degrees longitude.
		assertEquals(39900000, at.point.getLatitudeE6());
		assertEquals(116400000, at.point.getLongitudeE6());
	}
}
