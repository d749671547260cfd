/*
 * Drives the world-detail screen from start to finish. Each test logs in and seeds server state
 * through the API classes, then builds SquareZTInfoIndexActivity with the extras the square
 * passes, waits on its asynchronous loads and clicks its views. The detail helper builds that
 * launch intent for both tests. The second test points the HTTP proxy port at port 1 so every load
 * fails, and puts the saved port back in a finally block so later tests reach the server again.
 */
package com.telrolin.htsg.onlinesquare;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.telrolin.api.zhitu.ZTWorldInteractAPI;
import com.telrolin.htsg.R;
import com.telrolin.htsg.onlinezoomtour.OnlineZoomTourActivity;

public class WorldDetailTest extends OnlineTest {

	/** A square thumbnail opens the world's detail: its header, the user's like state, its comments; comments add up, like and keep toggle. */
	@Test
	public void worldDetailShowsHeaderStateAndComments() throws Exception {
		// The editor's comment is added first, so the screen opens with one comment. The traveller
		// logs in last and likes world 11, so the one like it shows is the current user's own.
		// That is why the like click further down cancels it and the count drops to 0.
		startApp();
		int editor = login("editor@photoworld.example", "editor1");
		call(l -> new ZTWorldInteractAPI().addComment(app(), 11, editor, " : 早", l));
		int traveller = login("traveller@photoworld.example", "travel1");
		call(l -> new ZTWorldInteractAPI().liked(app(), traveller, 11, l));

		SquareZTInfoIndexActivity activity = detail(11);
		View screen = activity.getWindow().getDecorView();
		ListView list = ((PullToRefreshListView) activity.findViewById(R.id.refreshlist_comment)).getRefreshableView();
		// The header and the comment list fill in from separate loads, so the test waits for both
		// the single comment row and the author's name before it reads any counts.
		await(() -> rows(list) == 1 && texts(screen).contains("织图小编"));
		assertEquals("旅行", ((TextView) activity.findViewById(R.id.textview_banner_title)).getText().toString());
		assertTrue(texts(screen).toString().contains("湖边的早晨"));
		TextView likes = (TextView) activity.findViewById(R.id.textview_like_count);
		TextView comments = (TextView) activity.findViewById(R.id.textview_comment_count);
		assertEquals("1", likes.getText().toString());
		assertEquals("1", comments.getText().toString());

		EditText input = (EditText) activity.findViewById(R.id.edittext_comment);
		// Each send should add exactly one row. n is taken right after the click as the current
		// rows plus one, so the counts go 1 to 2, then 2 to 3. The comment counter then reads 3:
		// one seeded comment plus two sent.
		for (String text : new String[] { "好看", "真好" }) {
			input.setText(text);
			activity.findViewById(R.id.btn_send_comment).performClick();
			int n = rows(list) + 1;
			await(() -> rows(list) == n);
		}
		assertEquals("3", comments.getText().toString());

		activity.findViewById(R.id.linearlayout_opt_like_count).performClick();
		await(() -> texts(screen).contains("取消成功"));
		assertEquals("0", likes.getText().toString());
		activity.findViewById(R.id.linearlayout_opt_collection).performClick();
		await(() -> texts(screen).contains("收藏成功"));

		((ViewGroup) activity.findViewById(R.id.framelayout_image)).getChildAt(1).performClick(); // onClick="showWorld"
		Intent viewer = shadowOf(activity).getNextStartedActivity();
		assertEquals(OnlineZoomTourActivity.class.getName(), viewer.getComponent().getClassName());
		assertEquals(11, viewer.getIntExtra("worldId", 0));
	}

	/** A world that could not be loaded (the network is gone): its like, keep and more buttons do nothing. */
	@Test
	public void unloadedWorldIgnoresItsButtons() throws Exception {
		startApp();
		login("traveller@photoworld.example", "travel1");
		// Port 1 sends every request to a proxy that cannot be reached. The old value is saved
		// first so the finally block can put it back.
		String port = System.getProperty("http.proxyPort");
		System.setProperty("http.proxyPort", "1");
		SquareZTInfoIndexActivity activity = detail(11);
		try {
			await(() -> texts(activity.getWindow().getDecorView()).contains("网络异常"));
		} finally {
			System.setProperty("http.proxyPort", port);
		}
		// None of the three taps may open another screen. No started activity is queued after
		// them.
		activity.findViewById(R.id.linearlayout_opt_like_count).performClick();
		activity.findViewById(R.id.linearlayout_opt_collection).performClick();
		activity.findViewById(R.id.linearlayout_opt_more).performClick();
		assertEquals(null, shadowOf(activity).getNextStartedActivity());
	}

	/** The detail as the square's thumbnails open it (IndexFragment, View2Pagers). */
	SquareZTInfoIndexActivity detail(int worldId) {
		// The sort extra is what the banner title shows ("旅行" is asserted in the first test). The
		// request-page extra marks the square as the caller.
		Intent intent = new Intent(app(), SquareZTInfoIndexActivity.class).putExtra("worldId", worldId)
				.putExtra("zhituinfo_request_page", "zhituinfo_request_square").putExtra("sort", "旅行");
		return Robolectric.buildActivity(SquareZTInfoIndexActivity.class, intent).setup().get();
	}
}
