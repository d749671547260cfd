/*
 * Exercises the friends panel and user search against the test server. Each test logs in, opens
 * NavigationActivity and its secondary menu, clicks tabs and list rows, and then checks the
 * server's own friend queries through a second session of the same user. Network failures are made
 * by pointing http.proxyPort at a port with no listener, or at a local proxy that fails one
 * request and hands the rest to the server.
 */
package com.telrolin.htsg.friend;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.telrolin.htsg.R;
import com.telrolin.htsg.navigation.NavigationActivity;
import com.telrolin.htsg.share.SearchActivity;
import com.viewpagerindicator.TabPageIndicator;

public class FriendsTest extends SocialTest {

	/** The friends panel: follow a recommended user, see and unfollow them under 关注, then find and follow a user by search. */
	@Test
	public void followRecommendedThenUnfollowThenSearchAndFollow() throws Exception {
		login(TRAVELLER, "travel1");
		// A separate session of the same user lets the test read the server's state directly,
		// apart from what the screens show.
		String me = session(TRAVELLER, "travel1");
		NavigationActivity nav = Robolectric.buildActivity(NavigationActivity.class).setup().get();
		IndexFragment friends = (IndexFragment) nav.getSupportFragmentManager().findFragmentById(R.id.menu_frame_two);
		nav.getSlidingMenu().showSecondaryMenu();
		// Showing the menu posts work to the paused main looper; idling runs it so the fragment
		// views and pager pages exist before the lookups below.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		TabPageIndicator tabs = friends.getView().findViewById(R.id.indicator);
		ViewPager pager = friends.getView().findViewById(R.id.pager);

		// Tab 2 is 推荐, the recommendations page.
		tabs.getmTabLayout().getChildAt(2).performClick();
		final ListView recommended = page(pager, 2).findViewById(R.id.listview);
		// The row is retried until clickRow succeeds, since the list fills only after a worker's
		// request returns.
		waitUntil(() -> clickRow(recommended, "画画的人", R.id.button_concern), 10000);
		// userId 2 is the traveller; the second test's setup shows the painter as 3 and 织图小编 as 1.
		waitUntil(() -> callServer(me, "/user/friend_queryConcerns", "userId", "2").contains("画画的人"), 10000);

		tabs.getmTabLayout().getChildAt(0).performClick();
		tabs.getmTabLayout().getChildAt(0).performClick();
		final ListView following = ((PullToRefreshListView) page(pager, 0).findViewById(R.id.listview)).getRefreshableView();
		waitUntil(() -> clickRow(following, "画画的人", R.id.button_concerned), 10000);
		// The unfollow is confirmed when the name drops out of the traveller's concerns on the
		// server.
		waitUntil(() -> !callServer(me, "/user/friend_queryConcerns", "userId", "2").contains("画画的人"), 10000);

		friends.getView().findViewById(R.id.edittext_search_friend).performClick();
		// The panel's search box only records the start of SearchActivity; the test builds that
		// activity itself from the recorded intent.
		Intent intent = shadowOf(nav).getNextStartedActivity();
		SearchActivity search = Robolectric.buildActivity(SearchActivity.class, intent).setup().get();
		EditText box = search.findViewById(R.id.edittext_search_friend);
		box.setText("织图");
		// Sends the keyboard's search action, which starts the query.
		box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		final ListView found = ((PullToRefreshListView) search.findViewById(R.id.listview_search)).getRefreshableView();
		waitUntil(() -> clickRow(found, "织图小编", R.id.button_concern), 10000);
		waitUntil(() -> callServer(me, "/user/friend_queryConcerns", "userId", "2").contains("织图小编"), 10000);
		// The earlier unfollow still holds after the new follow.
		assertFalse(callServer(me, "/user/friend_queryConcerns", "userId", "2").contains("画画的人"));
	}

	/** A failed load of 关注 shows the error and a later pull loads the list; a fan is followed back from 粉丝. */
	@Test
	public void failedLoadLeavesListPullableAndFanIsFollowedBack() throws Exception {
		login(TRAVELLER, "travel1");
		String me = session(TRAVELLER, "travel1");
		// The traveller (2) follows 织图小编 (1), and the painter (3) follows the traveller, so 关注 has
		// a row and 粉丝 holds a fan to follow back.
		callServer(me, "/user/friend_concern", "userId", "2", "concernId", "1");
		callServer(session(PAINTER, "paint1"), "/user/friend_concern", "userId", "3", "concernId", "2");
		NavigationActivity nav = Robolectric.buildActivity(NavigationActivity.class).setup().get();
		IndexFragment friends = (IndexFragment) nav.getSupportFragmentManager().findFragmentById(R.id.menu_frame_two);
		String port = System.getProperty("http.proxyPort");
		// Port 1 has no listener, so the load started by showing the menu fails with 网络异常. The
		// real port is restored before the pull so the retry reaches the server.
		System.setProperty("http.proxyPort", "1");
		nav.getSlidingMenu().showSecondaryMenu();
		waitUntil(() -> "网络异常".equals(ShadowToast.getTextOfLatestToast()), 10000);
		System.setProperty("http.proxyPort", port);
		ViewPager pager = friends.getView().findViewById(R.id.pager);
		PullToRefreshListView following = page(pager, 0).findViewById(R.id.listview);
		// The pull after the failed load must still start a refresh; this is what the test guards.
		pull(following, true);
		waitUntil(() -> row(following.getRefreshableView(), "织图小编") != null, 10000);

		TabPageIndicator tabs = friends.getView().findViewById(R.id.indicator);
		tabs.getmTabLayout().getChildAt(1).performClick();
		final ListView fans = ((PullToRefreshListView) page(pager, 1).findViewById(R.id.listview)).getRefreshableView();
		waitUntil(() -> clickRow(fans, "画画的人", R.id.button_concern), 10000);
		waitUntil(() -> callServer(me, "/user/friend_queryConcerns", "userId", "2").contains("画画的人"), 10000);
		// Following back makes the relation mutual, and the server's follows query marks it with
		// isMututal 1.
		assertTrue(callServer(me, "/user/friend_queryFollows", "userId", "2").contains("\"isMututal\":1"));
	}

	/** The platform recommendation request fails: the tip shows and the 推荐 tab still lists the ZT recommendations. */
	@Test
	public void failedPlatformRecommendStillShowsZTRecommendations() throws Exception {
		login(TRAVELLER, "travel1");
		NavigationActivity nav = Robolectric.buildActivity(NavigationActivity.class).setup().get();
		IndexFragment friends = (IndexFragment) nav.getSupportFragmentManager().findFragmentById(R.id.menu_frame_two);
		nav.getSlidingMenu().showSecondaryMenu();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		// a proxy in front of the server that fails this one request
		com.sun.net.httpserver.HttpServer faulty = com.sun.net.httpserver.HttpServer.create(new java.net.InetSocketAddress(java.net.InetAddress.getLoopbackAddress(), 0), 0);
		faulty.createContext("/", e -> {
			// Every other request is handed to the in-process server, so the rest of the tab still
			// loads.
			if (!e.getRequestURI().getPath().endsWith("queryPlatformRecommendUser")) {
				server.handle(e);
				return;
			}
			// A result of 1 with a message stands for a failed request; the screen shows the
			// message as a toast.
			byte[] b = "{\"result\":1,\"msg\":\"推荐失败\"}".getBytes(java.nio.charset.StandardCharsets.UTF_8);
			e.sendResponseHeaders(200, b.length);
			e.getResponseBody().write(b);
			e.close();
		});
		faulty.start();
		String port = System.getProperty("http.proxyPort");
		// The port is switched after the menu has loaded, so only requests from the tab click
		// onward pass through this proxy.
		System.setProperty("http.proxyPort", String.valueOf(faulty.getAddress().getPort()));
		try {
			TabPageIndicator tabs = friends.getView().findViewById(R.id.indicator);
			tabs.getmTabLayout().getChildAt(2).performClick();
			final ListView list = page((ViewPager) friends.getView().findViewById(R.id.pager), 2).findViewById(R.id.listview);
			waitUntil(() -> "推荐失败".equals(ShadowToast.getTextOfLatestToast()) && row(list, "画画的人") != null, 10000);
		} finally {
			System.setProperty("http.proxyPort", port);
			faulty.stop(0);
		}
	}

	/** A user search pulled up past its last page, then pulled up once more: the loading footer goes away both times. */
	@Test
	public void pullUpAgainAfterEmptySearchPageEndsLoading() throws Exception {
		// This user is made only for this test, so its search does not depend on follows made by
		// the other tests.
		callServer(null, "/user/user_register", "loginCode", "seeker@photoworld.example", "password", "seek1", "userName", "寻人者",
				"userAvatar", "", "userAvatarL", "");
		login("seeker@photoworld.example", "seek1");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), SearchActivity.class).putExtra("search_type", "search_attention");
		SearchActivity search = Robolectric.buildActivity(SearchActivity.class, intent).setup().get();
		EditText box = search.findViewById(R.id.edittext_search_friend);
		box.setText("织图");
		box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		PullToRefreshListView list = search.findViewById(R.id.listview_search);
		waitUntil(() -> row(list.getRefreshableView(), "织图小编") != null, 10000);
		pullUp(list);
		// The footer is checked right after the pull, before the paused main looper runs the
		// worker's answer.
		assertTrue(shows(search, "正在加载…"));
		waitUntil(() -> !shows(search, "正在加载…"), 10000);
		pullUp(list);
		// The second pull comes after the empty last page and must clear the footer too; the
		// shorter wait catches a footer that stays.
		waitUntil(() -> !shows(search, "正在加载…"), 3000);
		assertTrue(row(list.getRefreshableView(), "织图小编") != null);
	}

	/** Pulls a list up with a finger from near its bottom to near its top (the list here is shorter than pull's drag). */
	private static void pullUp(PullToRefreshListView list) {
		long t = android.os.SystemClock.uptimeMillis();
		// Ten pixels in from each edge keeps both ends of the drag inside the list, whatever its
		// height.
		float from = list.getHeight() - 10, to = 10;
		list.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, 50, from, 0));
		list.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_MOVE, 50, (from + to) / 2, 0));
		list.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_MOVE, 50, to, 0));
		list.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_UP, 50, to, 0));
	}

	private static android.view.View page(ViewPager pager, int i) {
		// The page fragment is taken from the pager's adapter; its view is null until the fragment
		// is built, so callers idle the looper or click the tab first.
		Fragment f = ((android.support.v4.app.FragmentPagerAdapter) pager.getAdapter()).getItem(i);
		return f.getView();
	}
}
