/*
 * Checks the logged-in home feed end to end against the server. One user shares ten worlds and a
 * second user follows them. The navigation screen is then opened as the second user, and the test
 * waits for the feed's rows. It checks the newest-first order, the copy kept in the file cache,
 * and that scrolling to the end loads more rows.
 */
package com.telrolin.htsg.homepage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import org.junit.Test;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import org.robolectric.Robolectric;

import com.telrolin.htsg.R;
import com.telrolin.htsg.common.util.HttpCacheUtil;
import com.telrolin.htsg.navigation.NavigationActivity;
import com.telrolin.htsg.onlinesquare.OnlineTest;

public class HomeFeedTest extends OnlineTest {

	/** The logged-in start page shows the followed users' worlds, newest first, pages on at the end, and keeps them in the file cache. */
	@Test
	public void homeFeedShowsFollowedWorldsPagesOnAndCaches() throws Exception {
		startApp();
		int editor = login("editor@photoworld.example", "editor1");
		for (int i = 1; i <= 10; i++) {
			// Ten worlds are shared one after another, so the last one, 湖10, is the newest.
			share(editor, "湖" + i, "");
		}
		int traveller = login("traveller@photoworld.example", "travel1");
		follow(traveller, editor);

		NavigationActivity nav = Robolectric.buildActivity(NavigationActivity.class).setup().get();
		ListView list = ((PullToRefreshListView) nav.findViewById(R.id.refreshlist_zhitu)).getRefreshableView();
		// The first page shows exactly the ten worlds of the followed user.
		await(() -> rows(list) == 10);
		assertTrue(row(list, 0).contains("湖10的描述"));
		// The cache entry is read under the follower's id and the key homepage_concern_world, so
		// it belongs to the viewer, not the author.
		String cached = (String) HttpCacheUtil.readObject(traveller, app(), "homepage_concern_world");
		assertTrue(cached.contains("湖10"));

		// Scrolling to the last of the ten rows makes the list fetch more, and the count rises
		// from 10 to 12.
		scrollTo(list, 9);
		await(() -> rows(list) == 12);
	}
}
