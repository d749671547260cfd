/*
 * Tests another user's home, their profile, and the user's own home. Server state is seeded by
 * posting as other sessions, and results are checked by querying the server again after each
 * click. The static helpers read the home's pull-to-refresh list through its wrapping adapter. row
 * lays the list out at a fixed size so row views exist before they are read. The failing-load
 * checks point the proxy port at a closed port and reset it to the shared server's port in
 * finally.
 */
package com.telrolin.htsg.otherhome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.telrolin.htsg.R;
import com.telrolin.htsg.common.pojo.UserOnlineInfo;
import com.telrolin.htsg.privatemsg.PrivateMessageActivity;
import com.telrolin.htsg.profile.AccountTest;
import com.telrolin.ui.common.widget.dialog.PopupListMenuDialogFragment;

/** Another user's home and profile. */
public class OtherHomeIndexActivityTest extends AccountTest {

	/** Opens the user's home as the friend lists do (a Bundle with the int "userId"). */
	static OtherHomeIndexActivity openHome(int userId) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), OtherHomeIndexActivity.class);
		Bundle data = new Bundle();
		data.putInt("userId", userId);
		intent.putExtras(data);
		// setup() takes the activity through create, start and resume, so its first loads are
		// already started when it returns.
		return Robolectric.buildActivity(OtherHomeIndexActivity.class, intent).setup().get();
	}

	static String text(View root, int id) {
		// The id must name a TextView under root; any other view fails the cast.
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/** Whether a tip with the text is shown over the activity. */
	static boolean tip(OtherHomeIndexActivity home, String text) {
		ArrayList<View> found = new ArrayList<View>();
		// findViewsWithText matches any view under the content root whose text contains the given
		// string, ignoring case. A longer tip that includes it also counts.
		home.findViewById(android.R.id.content).findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
		return !found.isEmpty();
	}

	/** The list row showing the item at the position (rows follow the list's headers). */
	static View row(OtherHomeIndexActivity home, int position) {
		ListView list = ((PullToRefreshListView) home.findViewById(R.id.refreshlist_zhitu)).getRefreshableView();
		// Without a measure and layout the ListView has no child views, and getChildAt would
		// return null. The index assumes the list is not scrolled, so the first visible row is
		// position 0.
		list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 1080, 4000);
		return list.getChildAt(list.getHeaderViewsCount() + position);
	}

	/** How many items the list shows (its header and footer rows aside). */
	static int rows(OtherHomeIndexActivity home) {
		ListView list = ((PullToRefreshListView) home.findViewById(R.id.refreshlist_zhitu)).getRefreshableView();
		// The adapter is the header-wrapping one, so its count includes headers and footers. For
		// example, a count of 5 with 2 headers and 1 footer gives 2 rows.
		return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	@Test
	public void anotherUsersHomeShowsTheirWorldsAndFriendsAndTakesFollowsLikesKeepsAndReports() throws Exception {
		startApp();
		int me = logIn("ivy@example.com", "secret1", "Ivy");
		// One seeded account follows user 1 and another follows user 2. User 2 therefore follows
		// one user and has one fan, which the header reads as 1 and 1.
		postAs(session("traveller@photoworld.example", "travel1"), "/user/friend_concern", "concernId", "1");
		postAs(session("painter@photoworld.example", "paint1"), "/user/friend_concern", "concernId", "2");

		OtherHomeIndexActivity home = openHome(2);
		View header = home.findViewById(R.id.linearlayout_zt).getRootView();
		// The name and the first world row come from separate loads, so the test waits for both
		// and for the row's like button.
		waitUntil(() -> "旅行者".equals(text(home.getWindow().getDecorView(), R.id.textview_user_name)) && row(home, 0) != null
				&& row(home, 0).findViewById(R.id.linearlayout_opt_like_count) != null, 10000);
		assertEquals("1", text(header, R.id.textview_world_count));
		assertEquals("1", text(header, R.id.textview_attention_count));
		assertEquals("1", text(header, R.id.textview_fans_count));
		assertEquals(View.VISIBLE, home.findViewById(R.id.button_concern).getVisibility());

		// like, keep and report the world
		row(home, 0).findViewById(R.id.linearlayout_opt_like_count).performClick();
		waitUntil(() -> tip(home, "喜欢成功"), 5000);
		row(home, 0).findViewById(R.id.linearlayout_opt_collection).performClick();
		waitUntil(() -> tip(home, "收藏成功"), 5000);
		row(home, 0).findViewById(R.id.linearlayout_opt_more).performClick();
		clickInDialog(home, PopupListMenuDialogFragment.TAG, "举报");
		waitUntil(() -> tip(home, "举报成功"), 5000);
		// joinId makes the query report liked and keep for the current user rather than in
		// general.
		JSONObject world = post("/ztworld/ztworld_queryWorld", "worldId", "12", "joinId", String.valueOf(me)).getJSONObject("htworld");
		assertEquals(1, world.getInt("liked"));
		assertEquals(1, world.getInt("keep"));
		assertEquals("1", text(row(home, 0), R.id.textview_like_count));

		// follow the owner from the header
		home.findViewById(R.id.button_concern).performClick();
		waitUntil(() -> home.findViewById(R.id.button_concerned).getVisibility() == View.VISIBLE, 5000);
		// After the follow the server reports isMututal 0: a follow that is not returned. After
		// the unfollow further down it reports -1.
		assertEquals(0, post("/user/user_queryProfile", "userId", "2", "joinId", String.valueOf(me)).getJSONObject("userInfo").getInt("isMututal"));

		// their fans: follow one from its row
		home.findViewById(R.id.linearlayout_fans).performClick();
		// The fans are the seeded follower and the current user. The current user's row (0) shows
		// no follow button, because a user cannot follow themselves.
		waitUntil(() -> rows(home) == 2, 5000);
		assertEquals("画画的人", text(row(home, 1), R.id.textview_name));
		assertEquals(View.GONE, row(home, 0).findViewById(R.id.button_concern).getVisibility());
		row(home, 1).findViewById(R.id.button_concern).performClick();
		waitUntil(() -> row(home, 1).findViewById(R.id.button_concerned).getVisibility() == View.VISIBLE, 5000);
		assertEquals(0, post("/user/user_queryProfile", "userId", "3", "joinId", String.valueOf(me)).getJSONObject("userInfo").getInt("isMututal"));
		row(home, 1).findViewById(R.id.button_concerned).performClick();
		waitUntil(() -> row(home, 1).findViewById(R.id.button_concern).getVisibility() == View.VISIBLE, 5000);
		// Clicking the followed button in the row undoes the follow, which the server confirms
		// with -1.
		assertEquals(-1, post("/user/user_queryProfile", "userId", "3", "joinId", String.valueOf(me)).getJSONObject("userInfo").getInt("isMututal"));

		// whom they follow
		home.findViewById(R.id.linearlayout_attention).performClick();
		waitUntil(() -> rows(home) == 1, 5000);
		assertEquals("织图小编", text(row(home, 0), R.id.textview_name));

		// unfollow the owner from the header
		home.findViewById(R.id.button_concerned).performClick();
		waitUntil(() -> home.findViewById(R.id.button_concern).getVisibility() == View.VISIBLE, 5000);
		assertEquals(-1, post("/user/user_queryProfile", "userId", "2", "joinId", String.valueOf(me)).getJSONObject("userInfo").getInt("isMututal"));

		// the private-message entry and the profile tab
		home.findViewById(R.id.button_private_msg).performClick();
		Intent msg = shadowOf(home).getNextStartedActivity();
		assertEquals(PrivateMessageActivity.class.getName(), msg.getComponent().getClassName());
		// The message screen gets the home's user as otherInfo, with id 2.
		assertEquals(2, (int) ((UserOnlineInfo) msg.getSerializableExtra("otherInfo")).getId());
		home.findViewById(R.id.linearlayout_profile).performClick();
		Intent toProfile = shadowOf(home).getNextStartedActivity();
		assertEquals(ProfileActvity.class.getName(), toProfile.getComponent().getClassName());
		ProfileActvity profile = Robolectric.buildActivity(ProfileActvity.class, toProfile).setup().get();
		waitUntil(() -> "旅行者".equals(text(profile.getWindow().getDecorView(), R.id.textview_username)), 5000);
		assertEquals("男", text(profile.getWindow().getDecorView(), R.id.textview_sex));
	}

	@Test
	public void ownHomeOffersNoFollowAndAnEmptyHomeShowsTheSquareAndFailedLoadsCloseTheWait() throws Exception {
		startApp();
		int me = logIn("jon@example.com", "secret1", "Jon");
		OtherHomeIndexActivity own = openHome(me);
		ListView list = ((PullToRefreshListView) own.findViewById(R.id.refreshlist_zhitu)).getRefreshableView();
		// A home with no worlds switches its list to the square's adapter, so the wait checks the
		// wrapped adapter's type and not just the row count.
		waitUntil(() -> ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter() instanceof OtherHomeIndexActivity.SquareHotListViewAdapter
				&& rows(own) > 0, 10000);
		assertEquals("Jon", text(own.getWindow().getDecorView(), R.id.textview_user_name));
		// On the user's own home, both follow states, the mutual state and the message button are
		// all hidden.
		for (int id : new int[] { R.id.button_concern, R.id.button_concerned, R.id.button_concerne_mutual, R.id.button_private_msg })
			assertEquals(View.GONE, own.findViewById(id).getVisibility());

		ProfileActvity nobody = Robolectric.buildActivity(ProfileActvity.class,
				new Intent(RuntimeEnvironment.getApplication(), ProfileActvity.class).putExtra("userId", 9999)).setup().get();
		// The toast must appear and the loading dialog must be closed, so a failed load does not
		// leave the wait on screen.
		waitUntil(() -> "获取用户信息失败，用户不存在".equals(lastToast()), 5000);
		assertFalse(ShadowDialog.getLatestDialog().isShowing());

		System.setProperty("http.proxyPort", String.valueOf(closedPort()));
		try {
			ProfileActvity offline = Robolectric.buildActivity(ProfileActvity.class,
					new Intent(RuntimeEnvironment.getApplication(), ProfileActvity.class).putExtra("userId", 2)).setup().get();
			waitUntil(() -> "获取用户信息失败，网路连接异常".equals(lastToast()), 5000);
			assertFalse(ShadowDialog.getLatestDialog().isShowing());
			OtherHomeIndexActivity home = openHome(2);
			waitUntil(() -> tip(home, "获取用户信息失败，网路连接异常"), 5000);
		} finally {
			// The proxy port is reset to the shared server's port, not to a saved value.
			System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
		}
	}

	/** An empty home turns to the square: while its workers fetch the square's rows, the list stays told of what its adapter holds, until both rows are shown. */
	@Test
	public void emptyHomesSquareKeepsTheListToldOfItsRows() throws Exception {
		startApp();
		int me = logIn("kim@example.com", "secret1", "Kim");
		OtherHomeIndexActivity own = openHome(me);
		ListView list = ((PullToRefreshListView) own.findViewById(R.id.refreshlist_zhitu)).getRefreshableView();
		// Loops until the square's adapter is in place with both rows, failing if that takes more
		// than 30 seconds.
		for (long end = System.currentTimeMillis() + 30000; !(((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter() instanceof OtherHomeIndexActivity.SquareHotListViewAdapter
				&& rows(own) == 2);) {
			assertTrue(System.currentTimeMillis() < end);
			// the workers have filled their lists; their replies wait on the main looper
			for (long quiet = System.currentTimeMillis() + 10000; appWorkerRunning() && System.currentTimeMillis() < quiet;) {
				Thread.sleep(10);
			}
			assertEquals(list.getAdapter().getCount(), list.getCount());
			shadowOf(Looper.getMainLooper()).idle();
		}
	}
}
