package com.telrolin.htsg.onlinesquare;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import java.util.Arrays;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.telrolin.api.zhitu.FriendManageAPI;
import com.telrolin.htsg.R;
import com.telrolin.htsg.navigation.NavigationActivity;

public class SquareTest extends OnlineTest {

	/** A logged-in user opens the square from the menu: the activities' carousel, the hot worlds, the label groups and the recommended users, one of whom the user follows. */
	@Test
	public void squareShowsCarouselHotGroupsAndFollowsARecommendedUser() throws Exception {
		startApp();
		int me = register("fan@photoworld.example", "粉丝");
		NavigationActivity nav = openSquare();
		View square = nav.getmContentFrag().getView();
		ListView list = ((PullToRefreshListView) square.findViewById(R.id.refreshlist_zhitu)).getRefreshableView();
		assertTrue(texts(square).containsAll(Arrays.asList("热门织图", "#旅行#", "#场景#")));

		// the carousel's activity opens that activity's worlds
		square.findViewById(R.id.view3pager).findViewById(R.id.btn_titleworld_bg).performClick();
		Intent next = shadowOf(nav).getNextStartedActivity();
		assertEquals(ActivityInfoActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("我的假期", next.getStringExtra("worldLabel"));
		assertEquals(1, next.getIntExtra("worldTagLabel", 0));

		scrollTo(list, 1);
		await(() -> texts(square).contains("明星用户"));
		View row = rowView(list, 1);
		assertTrue(texts(row).containsAll(Arrays.asList("织图小编", "旅行者", "画画的人")));
		row.findViewById(R.id.button_concern0).performClick();
		await(() -> row(list, 1).toString().contains("已关注"));
		JSONObject concern = new JSONObject(call(l -> new FriendManageAPI().queryConcerns(app(), me, me, 0, 0, 1, 10, l)))
				.getJSONArray("concerns").getJSONObject(0);
		assertEquals(1, concern.getInt("concernId"));

		square.findViewById(R.id.relativeLayout_right).performClick();
		await(() -> texts(square).containsAll(Arrays.asList("旅行", "在路上")));
	}

	/** A failed follow (the network is gone) ends the wait and says why. */
	@Test
	public void failedFollowEndsTheWait() throws Exception {
		startApp();
		register("fan2@photoworld.example", "粉丝二");
		NavigationActivity nav = openSquare();
		View square = nav.getmContentFrag().getView();
		ListView list = ((PullToRefreshListView) square.findViewById(R.id.refreshlist_zhitu)).getRefreshableView();
		scrollTo(list, 1);
		await(() -> texts(square).contains("明星用户"));
		String port = System.getProperty("http.proxyPort");
		System.setProperty("http.proxyPort", "1");
		try {
			rowView(list, 1).findViewById(R.id.button_concern0).performClick();
			await(() -> texts(square.getRootView()).contains("网络异常"));
		} finally {
			System.setProperty("http.proxyPort", port);
		}
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	/** A pull-down refresh while the square shows its rows: the list stays told of what its adapter holds, while the refresh empties the rows and while a worker fills the new ones, until they are shown. */
	@Test
	public void refreshKeepsTheListToldOfItsRows() throws Exception {
		startApp();
		register("fan3@photoworld.example", "粉丝三");
		NavigationActivity nav = openSquare();
		View square = nav.getmContentFrag().getView();
		PullToRefreshListView refresh = (PullToRefreshListView) square.findViewById(R.id.refreshlist_zhitu);
		ListView list = refresh.getRefreshableView();
		await(() -> list.getAdapter().getCount() == list.getHeaderViewsCount() + 2 + list.getFooterViewsCount());

		pull(refresh, 400);
		// a finger drags the list while the refresh runs
		pull(list, -300);
		assertEquals(list.getAdapter().getCount(), list.getCount());
		// the workers have filled their lists; their replies wait on the main looper
		for (long end = System.currentTimeMillis() + 10000; appWorkerRunning() && System.currentTimeMillis() < end;) {
			Thread.sleep(10);
		}
		assertEquals(list.getAdapter().getCount(), list.getCount());
		await(() -> texts(square).contains("每日精选"));
		assertEquals(list.getHeaderViewsCount() + 2 + list.getFooterViewsCount(), list.getCount());
	}

	/** The logged-in start page; the menu's square item opens the square, which loads once the menu has closed. */
	private NavigationActivity openSquare() throws InterruptedException {
		NavigationActivity nav = Robolectric.buildActivity(NavigationActivity.class).setup().get();
		nav.findViewById(R.id.relativeLayout_menu).performClick();
		awaitRunning(() -> nav.findViewById(R.id.textview_menu_square).isShown());
		nav.findViewById(R.id.textview_menu_square).performClick();
		awaitRunning(() -> nav.getmContentFrag() instanceof IndexFragment && ((IndexFragment) nav.getmContentFrag()).isDelayInited);
		View square = nav.getmContentFrag().getView();
		await(() -> square.findViewById(R.id.progressBar_loading).getVisibility() == View.GONE);
		return nav;
	}
}
