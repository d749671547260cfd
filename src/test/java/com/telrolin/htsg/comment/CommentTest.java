/*
 * Drives the comment screen against the test server. Eleven comments are seeded through the API as
 * the editor, then the screen is opened as the traveller, who pages back, posts a comment and
 * replies. At the end the server's stored reply is read through the same API.
 */
package com.telrolin.htsg.comment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.telrolin.api.zhitu.ZTWorldInteractAPI;
import com.telrolin.htsg.R;
import com.telrolin.htsg.onlinesquare.OnlineTest;

public class CommentTest extends OnlineTest {

	/** A world's comments, ten at a time with the older ones on pull-up; a new comment and a reply go to the top. */
	@Test
	public void commentsPageAddAndReply() throws Exception {
		startApp();
		int editor = login("editor@photoworld.example", "editor1");
		// Eleven comments are one more than a page of ten, so the first load shows 10 and a
		// pull-up brings in exactly the 11th.
		for (int i = 1; i <= 11; i++) {
			String text = " : 第" + i + "条";
			call(l -> new ZTWorldInteractAPI().addComment(app(), 11, editor, text, l));
		}
		login("traveller@photoworld.example", "travel1");

		Intent intent = new Intent(app(), CommentIndexActivity.class).putExtra("worldId", 11);
		CommentIndexActivity activity = Robolectric.buildActivity(CommentIndexActivity.class, intent).setup().get();
		PullToRefreshListView refresh = (PullToRefreshListView) activity.findViewById(R.id.refreshlist_comment);
		ListView list = refresh.getRefreshableView();
		await(() -> rows(list) == 10);
		// Newest first: the last seeded comment heads the list, shown with the editor's name
		// before the text.
		await(() -> row(list, 0).contains("织图小编 : 第11条"));
		scrollTo(list, 9);
		// The list must be at its end before the drag, so the pull counts as a pull-up for the
		// older page.
		await(() -> !list.canScrollList(1));
		pull(refresh, -400);
		await(() -> rows(list) == 11);

		EditText input = (EditText) activity.findViewById(R.id.edittext_comment);
		input.setText("真美");
		activity.findViewById(R.id.btn_send_comment).performClick();
		await(() -> texts(activity.getWindow().getDecorView()).contains("添加评论成功") && rows(list) == 12);
		scrollTo(list, 0);
		await(() -> row(list, 0).contains("旅行者 : 真美"));

		// Row 1 is the editor's newest comment, now under the traveller's new one; clicking it
		// makes the next send a reply.
		rowView(list, 1).performClick();
		input.setText("谢谢");
		activity.findViewById(R.id.btn_send_comment).performClick();
		await(() -> rows(list) == 13);
		// The newest comment, the reply, comes back with the @name prefix added and a non-zero
		// reId.
		JSONObject reply = new JSONObject(call(l -> new ZTWorldInteractAPI().queryComments(app(), 11, 0, 0, 1, 10, l)))
				.getJSONArray("comments").getJSONObject(0);
		assertEquals(" @织图小编 : 谢谢", reply.getString("content"));
		assertTrue(reply.getInt("reId") > 0);
	}
}
