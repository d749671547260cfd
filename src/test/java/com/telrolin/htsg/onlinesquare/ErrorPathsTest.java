/*
 * Exercises three error paths of the online screens against the test server, using OnlineTest's
 * login, call, await and view-search helpers. A session dropped on the server leads through a
 * dialog to login. An empty comment and a world without a place are stopped on the device. A page
 * request that cannot connect ends the list's loading footer.
 */
package com.telrolin.htsg.onlinesquare;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.telrolin.api.zhitu.UserInfoAPI;
import com.telrolin.api.zhitu.ZTWorldInteractAPI;
import com.telrolin.htsg.R;
import com.telrolin.htsg.comment.CommentIndexActivity;
import com.telrolin.htsg.common.keeper.UserInfoKeeper;
import com.telrolin.htsg.navigation.NavigationActivity;
import com.telrolin.htsg.profile.LoginActivity;
import com.telrolin.ui.common.widget.dialog.ZTDialogFragment;

/** The rules and error paths the online-world jobs rest on. */
public class ErrorPathsTest extends OnlineTest {

	/** A session the server no longer knows: a like on the home feed asks to log in again, and confirming logs out. */
	@Test
	public void expiredSessionLeadsToLogin() throws Exception {
		startApp();
		int traveller = login("traveller@photoworld.example", "travel1");
		// Logs the traveller out on the server through the API while the app keeps its stored user
		// id, so the like that follows is rejected.
		call(l -> new UserInfoAPI().logout(app(), traveller, "", l));

		NavigationActivity nav = Robolectric.buildActivity(NavigationActivity.class).setup().get();
		ListView list = ((PullToRefreshListView) nav.findViewById(R.id.refreshlist_zhitu)).getRefreshableView();
		// Waits for the home feed's single data row before its like area is clicked.
		await(() -> rows(list) == 1);
		rowView(list, 0).findViewById(R.id.linearlayout_opt_like_count).performClick();
		click(dialog(nav, ZTDialogFragment.TAG), "确定");
		assertEquals(LoginActivity.class.getName(), shadowOf(nav).getNextStartedActivity().getComponent().getClassName());
		assertEquals(-1, UserInfoKeeper.readUserId(app()).intValue());
	}

	/** Harmless mistakes: an empty comment is not sent; a world without a place opens no map. */
	@Test
	public void emptyCommentAndMissingPlaceAreCaught() throws Exception {
		startApp();
		login("traveller@photoworld.example", "travel1");
		CommentIndexActivity comments = Robolectric.buildActivity(CommentIndexActivity.class,
				new Intent(app(), CommentIndexActivity.class).putExtra("worldId", 12)).setup().get();
		comments.findViewById(R.id.btn_send_comment).performClick();
		// Half a second lets any send begin before the looper is idled; the checks then find no
		// sending text in the latest dialog and 0 comments on world 12.
		Thread.sleep(500);
		shadowOf(getMainLooper()).idle();
		assertFalse(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("发送中"));
		assertEquals(0, new JSONObject(call(l -> new ZTWorldInteractAPI().queryComments(app(), 12, 0, 0, 1, 10, l))).getInt("totalCount"));

		NavigationActivity nav = Robolectric.buildActivity(NavigationActivity.class).setup().get();
		ListView list = ((PullToRefreshListView) nav.findViewById(R.id.refreshlist_zhitu)).getRefreshableView();
		await(() -> rows(list) == 1);
		// The first row's world has no place, so tapping its location shows a message and starts
		// no map screen.
		rowView(list, 0).findViewById(R.id.linearlayout_location).performClick();
		assertTrue(texts(nav.getWindow().getDecorView()).contains("没有位置显示"));
		assertNull(shadowOf(nav).getNextStartedActivity());
	}

	/** A page that fails to load (the network is gone) ends the pull-up and says why. */
	@Test
	public void failedPageEndsThePullUp() throws Exception {
		startApp();
		ActivityInfoActivity activity = Robolectric.buildActivity(ActivityInfoActivity.class,
				new Intent(app(), ActivityInfoActivity.class).putExtra("worldLabel", "我的假期").putExtra("worldTagLabel", 1)).setup().get();
		PullToRefreshListView refresh = (PullToRefreshListView) activity.findViewById(R.id.refreshlist_zhitu);
		ListView list = refresh.getRefreshableView();
		await(() -> rows(list) == 2);
		scrollTo(list, 1);
		await(() -> !list.canScrollList(1));
		String port = System.getProperty("http.proxyPort");
		// Port 1 makes the next page request fail to connect; the finally block restores the old
		// value even if the wait times out.
		System.setProperty("http.proxyPort", "1");
		try {
			pull(refresh, -400);
			await(() -> ShadowToast.getTextOfLatestToast() != null);
		} finally {
			System.setProperty("http.proxyPort", port);
		}
		// Once the failure toast is up, the footer's loading text must be gone.
		assertFalse(texts(refresh).toString().contains("正在加载"));
	}
}
