/*
 * Walks three list screens of the online square after one login: a label's worlds in mosaic rows,
 * an activity's worlds loaded page by page, and the square push grid reached from the local
 * center. Each part builds its activity from the intent the previous step produced or from
 * explicit extras. It then waits on the main looper with await and checks rows, started intents
 * and toasts. The grid part also reads the app's local database to confirm that the grid's topic
 * was stored.
 */
package com.telrolin.htsg.onlinesquare;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.telrolin.api.zhitu.ZTWorldInteractAPI;
import com.telrolin.htsg.R;
import com.telrolin.htsg.comment.CommentIndexActivity;

public class SquareListsTest extends OnlineTest {

	/** A label's worlds as a mosaic (here 1, 2 and a lone one), an activity's worlds page by page, and the square push grid, which is kept locally. */
	@Test
	public void labelActivityAndPushListsShowAndOpenWorlds() throws Exception {
		startApp();
		int traveller = login("traveller@photoworld.example", "travel1");

		// the square's group header "旅行" (label 1, four pushed worlds)
		Intent intent = new Intent(app(), SortSquareActivity.class).putExtra("worldLabel", "旅行").putExtra("worldTagLabel", 1)
				.putExtra("sortDesc", "在路上");
		SortSquareActivity sort = Robolectric.buildActivity(SortSquareActivity.class, intent).setup().get();
		PullToRefreshListView sortRefresh = (PullToRefreshListView) sort.findViewById(R.id.refreshlist_zhitu);
		ListView sortList = sortRefresh.getRefreshableView();
		// Waits for the third data row; with the four worlds laid out as 1, 2 and 1, that row
		// holds the lone world, whose second cell is hidden.
		await(() -> rowView(sortList, 2) != null);
		assertTrue(texts(sortList).contains("在路上"));
		assertEquals(View.GONE, rowView(sortList, 2).findViewById(R.id.relativeLayout_main_1).getVisibility());
		rowView(sortList, 2).findViewById(R.id.btn_titleworld_bg).performClick();
		Intent detail = shadowOf(sort).getNextStartedActivity();
		assertEquals(SquareZTInfoIndexActivity.class.getName(), detail.getComponent().getClassName());
		// The detail screen receives the label name in its sort extra.
		assertEquals("旅行", detail.getStringExtra("sort"));
		scrollTo(sortList, 2);
		await(() -> !sortList.canScrollList(1));
		pull(sortRefresh, -400);
		// A pull-up at the end finds no more worlds: the no-data toast shows and the loading text
		// is gone.
		await(() -> "暂无数据".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(texts(sortRefresh).toString().contains("正在加载"));

		// the carousel's activity "我的假期" (id 1): worlds 12 and 11; a pull-up finds no older ones
		intent = new Intent(app(), ActivityInfoActivity.class).putExtra("worldLabel", "我的假期").putExtra("worldTagLabel", 1);
		ActivityInfoActivity activity = Robolectric.buildActivity(ActivityInfoActivity.class, intent).setup().get();
		PullToRefreshListView refresh = (PullToRefreshListView) activity.findViewById(R.id.refreshlist_zhitu);
		ListView list = refresh.getRefreshableView();
		await(() -> rows(list) == 2);
		assertTrue(row(list, 0).toString().contains("老街的午后"));
		rowView(list, 0).findViewById(R.id.linearlayout_opt_comment_count).performClick();
		assertEquals(12, shadowOf(activity).getNextStartedActivity().getIntExtra("worldId", 0));
		scrollTo(list, 1);
		await(() -> !list.canScrollList(1));
		pull(refresh, -400);
		// The loading text shows right after the pull and is then waited away, and the row count
		// stays at 2.
		assertTrue(texts(refresh).toString().contains("正在加载"));
		await(() -> !texts(refresh).toString().contains("正在加载"));
		assertEquals(2, rows(list));

		// the square push grid, from the older local center's 广场
		com.telrolin.htsg.localcenter.IndexActivity center = Robolectric.buildActivity(com.telrolin.htsg.localcenter.IndexActivity.class).setup().get();
		click(center.getWindow().getDecorView(), "广场");
		SquarePushActivity push = Robolectric.buildActivity(SquarePushActivity.class, shadowOf(center).getNextStartedActivity()).setup().get();
		GridView grid = ((PullToRefreshGridView) push.findViewById(R.id.gridview_squarepush)).getRefreshableView();
		await(() -> grid.getAdapter().getCount() == 9);
		SQLiteDatabase db = app().openOrCreateDatabase("zhitu.db", 0, null);
		Cursor c = db.rawQuery("select topic from ztmaintain_squarepush", null);
		// The topic is written off the main thread, so the cursor is requeried until it holds one
		// row.
		await(() -> c.requery() && c.getCount() == 1);
		c.moveToFirst();
		assertEquals("本周推荐", c.getString(0));
		c.close();
		db.close();
		// its label switch: the travel group (the pushes of the square label "旅行")
		click(push.getWindow().getDecorView(), "分类");
		GridView labels = (GridView) push.findViewById(R.id.gridview_popup_menu);
		await(() -> labels.getChildCount() == 3);
		// Child 1 of the three labels is the travel group; choosing it closes the menu and reloads
		// the grid with its four pushes.
		labels.getChildAt(1).findViewById(R.id.btn_squarepush_label).performClick();
		assertFalse(labels.isShown());
		await(() -> grid.getAdapter().getCount() == 4);
		grid.performItemClick(grid.getChildAt(0), 0, 0);
		// its world: the detail with the picture, the author and the comments
		call(l -> new ZTWorldInteractAPI().addComment(app(), 11, traveller, " : 真美", l));
		SquareZTInfoIndexActivity pushed = Robolectric.buildActivity(SquareZTInfoIndexActivity.class, shadowOf(push).getNextStartedActivity()).setup().get();
		ListView comments = ((PullToRefreshListView) pushed.findViewById(R.id.refreshlist_comment)).getRefreshableView();
		// Waits for one comment row and the author's name; the comment's text and the world's
		// description are then checked.
		await(() -> rows(comments) == 1 && texts(pushed.getWindow().getDecorView()).contains("织图小编"));
		assertTrue(texts(comments).toString().contains("真美"));
		assertTrue(texts(pushed.getWindow().getDecorView()).toString().contains("湖边的早晨"));
	}
}
