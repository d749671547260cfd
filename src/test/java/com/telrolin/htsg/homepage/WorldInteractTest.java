/*
 * Drives a world's action buttons from two screens and checks each result on the server as well as
 * on screen. In the home feed test, the traveller follows the editor and owns one world, so the
 * feed holds both users' worlds. In the guest test, the activity's worlds are opened twice, with
 * no login, to show that a like is remembered locally. The private helper world queries one world
 * from the server and reads back its counters and flags.
 */
package com.telrolin.htsg.homepage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.telrolin.api.zhitu.ZTWorldAPI;
import com.telrolin.htsg.R;
import com.telrolin.htsg.common.service.CommonZTWorldInteractService;
import com.telrolin.htsg.navigation.NavigationActivity;
import com.telrolin.htsg.onlinesquare.ActivityInfoActivity;
import com.telrolin.htsg.onlinesquare.OnlineTest;
import com.telrolin.ui.common.widget.dialog.PopupListMenuDialogFragment;

public class WorldInteractTest extends OnlineTest {

	/** On the home feed: like, unlike, keep, report someone else's world, delete one's own. */
	@Test
	public void homeFeedRowsLikeKeepReportAndDelete() throws Exception {
		startApp();
		int editor = login("editor@photoworld.example", "editor1");
		int lake = share(editor, "湖1", "");
		int traveller = login("traveller@photoworld.example", "travel1");
		int bridge = share(traveller, "我的桥", "");
		follow(traveller, editor);

		NavigationActivity nav = Robolectric.buildActivity(NavigationActivity.class).setup().get();
		View screen = nav.getWindow().getDecorView();
		ListView list = ((PullToRefreshListView) nav.findViewById(R.id.refreshlist_zhitu)).getRefreshableView();
		await(() -> rows(list) == 4);
		// Row 1 holds the editor's lake world, because row 0 holds the traveller's own world.
		View row = rowView(list, 1);

		// The like button toggles, so the second click on the same view further down undoes this
		// like.
		row.findViewById(R.id.linearlayout_opt_like_count).performClick();
		await(() -> texts(screen).contains("喜欢成功"));
		assertEquals("1", texts(row.findViewById(R.id.textview_like_count)).get(0));
		// The count is read back from the server, so the check does not depend on the row's own
		// display alone.
		assertEquals(1, world(lake).getInt("likeCount"));
		row.findViewById(R.id.linearlayout_opt_like_count).performClick();
		await(() -> texts(screen).contains("取消成功"));
		assertEquals(0, world(lake).getInt("likeCount"));

		// Keeping sets the world's keep counter to 1 on the server.
		row.findViewById(R.id.linearlayout_opt_collection).performClick();
		await(() -> texts(screen).contains("收藏成功"));
		assertEquals(1, world(lake).getInt("keep"));

		// The more button opens the popup menu, and its 举报 entry sends the report.
		row.findViewById(R.id.linearlayout_opt_more).performClick();
		click(dialog(nav, PopupListMenuDialogFragment.TAG), "举报");
		await(() -> texts(screen).contains("举报成功"));

		// the first row is the traveller's own world: its menu deletes it
		rowView(list, 0).findViewById(R.id.linearlayout_opt_more).performClick();
		click(dialog(nav, PopupListMenuDialogFragment.TAG), "删除");
		await(() -> texts(screen).contains("删除成功"));
		// Deleting removes the row in place, so the count drops from 4 to 3 without a reload.
		assertEquals(3, rows(list));
		// The deleted world still exists on the server, but its valid flag is now 0.
		assertEquals(0, world(bridge).getInt("valid"));
	}

	/** As a guest, on an activity's worlds: a like is sent once and kept in the local table, so it stays lit on the next visit. */
	@Test
	public void guestLikesAWorldOnce() throws Exception {
		// No login happens here, so the like goes through the guest path.
		startApp();
		ListView list = activityWorlds();
		View like = rowView(list, 0).findViewById(R.id.linearlayout_opt_like_count);
		like.performClick();
		await(() -> texts(list.getRootView()).contains("喜欢成功"));
		assertEquals(1, world(12).getInt("likeCount"));
		// The guest's like is recorded against world 12 in the local table.
		assertTrue(CommonZTWorldInteractService.getInstance(app()).hasLiked4Phone(12));

		// Building a second activity simulates the next visit.
		ListView again = activityWorlds();
		rowView(again, 0).findViewById(R.id.linearlayout_opt_like_count).performClick();
		// Only the main looper is drained here, because the refused like is decided on the device.
		// The server count staying at 1 confirms that no second like was sent.
		shadowOf(getMainLooper()).idle();
		assertTrue(texts(again.getRootView()).contains("已经喜欢过"));
		assertEquals("1", texts(rowView(again, 0).findViewById(R.id.textview_like_count)).get(0));
		assertEquals(1, world(12).getInt("likeCount"));
	}

	/** The activity "我的假期" (id 1), opened from the square's carousel. */
	private ListView activityWorlds() throws Exception {
		// Both extras name the activity, by its label and by its numeric tag 1.
		Intent intent = new Intent(app(), ActivityInfoActivity.class).putExtra("worldLabel", "我的假期").putExtra("worldTagLabel", 1);
		ActivityInfoActivity activity = Robolectric.buildActivity(ActivityInfoActivity.class, intent).setup().get();
		ListView list = ((PullToRefreshListView) activity.findViewById(R.id.refreshlist_zhitu)).getRefreshableView();
		await(() -> rows(list) == 2);
		return list;
	}

	/**
	 * Runs queryWorld through call, which returns the raw JSON answer, and takes its htworld
	 * object. The boolean argument is passed as false.
	 */
	private JSONObject world(int id) throws Exception {
		return new JSONObject(call(l -> new ZTWorldAPI().queryWorld(app(), id, false, l))).getJSONObject("htworld");
	}
}
