/*
 * Tests the message center. Comments, likes and reminders reach a user through the server, the
 * menu shows an unread count, and the three tabs of the message page list them. Setup talks to the
 * server directly through callServer and session. The app is then driven through
 * NavigationActivity after login. Lists and counts load from the network, so each check waits with
 * waitUntil before reading rows.
 */
package com.telrolin.htsg.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.robolectric.Robolectric;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.telrolin.htsg.R;
import com.telrolin.htsg.friend.SocialTest;
import com.telrolin.htsg.navigation.NavigationActivity;
import com.viewpagerindicator.TabPageIndicator;

public class MessagesTest extends SocialTest {
	/**
	 * One URL serves as the avatars and every picture the test world needs.
	 */
	static final String PICTURE = "http://imzhitu.oss.aliyuncs.com/tmp/notfound.png";

	/** A new user who has shared a world; returns the world id. The server greets new users with a reminder. */
	static int newUserWithWorld(String loginCode, String name) throws Exception {
		// Registers with the same password the tests later use to log in.
		callServer(null, "/user/user_register", "loginCode", loginCode, "password", "pw1", "userName", name, "userAvatar", PICTURE, "userAvatarL", PICTURE);
		// Shares a one-picture world: childs is JSON mapping key 1 to a list holding a single
		// 320×240 child.
		String world = callServer(session(loginCode, "pw1"), "/ztworld/ztworld_shareWorld", "worldName", "我的画", "titleId", "1", "titlePath", PICTURE,
				"titleThumbPath", PICTURE, "coverPath", PICTURE, "childs", "{\"1\":[{\"path\":\"" + PICTURE + "\",\"width\":320,\"height\":240,\"childWorldDesc\":\"a\"}]}");
		// Takes the first "id" number in the server's JSON reply, so the world's own id has to
		// come first in that text.
		Matcher m = Pattern.compile("\"id\":(\\d+)").matcher(world);
		assertTrue(m.find());
		return Integer.parseInt(m.group(1));
	}

	/** The menu counts comments, likes and reminders; each tab lists them and clears its count; a comment is answered. */
	@Test
	public void readCommentsReplyThenLikesAndReminders() throws Exception {
		int world = newUserWithWorld("reader@photoworld.example", "读者");
		String painter = session(PAINTER, "paint1");
		callServer(painter, "/ztworld/interact_addComment", "worldId", "" + world, "content", "真好看");
		callServer(painter, "/ztworld/interact_liked", "worldId", "" + world);
		login("reader@photoworld.example", "pw1");
		NavigationActivity nav = Robolectric.buildActivity(NavigationActivity.class).setup().get();
		final TextView count = nav.findViewById(R.id.textview_menu_message_count);
		// The comment, the like and the server's greeting reminder make 3 unread; the count is
		// polled for up to ten seconds because it loads asynchronously.
		waitUntil(() -> "3".equals(count.getText().toString()), 10000);

		nav.getSlidingMenu().showMenu();
		shadowOf(Looper.getMainLooper()).idle();
		nav.findViewById(R.id.linearlayout_menu_message).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		IndexFragment messages = (IndexFragment) nav.getmContentFrag();
		ViewPager pager = messages.getView().findViewById(R.id.pager);
		final ListView comments = list(pager, 0);
		waitUntil(() -> row(comments, "画画的人") != null, 10000);
		assertNotNull(find(row(comments, "画画的人"), "真好看"));
		// Viewing the comments tab clears its count: 3 minus the one comment leaves 2.
		assertEquals("2", count.getText().toString());

		row(comments, "画画的人").performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Tapping a row opens its popup menu; choosing reply starts the reply screen, whose intent
		// is read next.
		clickMenu(nav, "回复");
		Intent intent = shadowOf(nav).getNextStartedActivity();
		ReplyCommentActivity reply = Robolectric.buildActivity(ReplyCommentActivity.class, intent).setup().get();
		((EditText) reply.findViewById(R.id.edittext_desc)).setText("谢谢");
		reply.findViewById(R.id.btn_finish).performClick();
		waitUntil(reply::isFinishing, 10000);
		assertEquals(Activity.RESULT_OK, shadowOf(reply).getResultCode());
		// The server stores the reply with the commenter's name after an @ before the text, and
		// the painter's comment list shows it that way.
		assertTrue(callServer(painter, "/msg/msg_queryComment").contains("\"content\":\" @画画的人 : 谢谢\""));
		// The reply screen's result is handed back by hand so the page shows its success toast.
		shadowOf(nav).receiveResult(intent, Activity.RESULT_OK, null);
		assertTrue(shows(nav, "回复成功!"));

		TabPageIndicator tabs = messages.getView().findViewById(R.id.indicator);
		tabs.getmTabLayout().getChildAt(1).performClick();
		final ListView likes = list(pager, 1);
		waitUntil(() -> row(likes, "画画的人") != null, 10000);
		tabs.getmTabLayout().getChildAt(2).performClick();
		final ListView reminders = list(pager, 2);
		waitUntil(() -> row(reminders, "欢迎来到织图！") != null, 10000);
		// Once all three tabs are viewed the counter hides, and the server reports zero unread
		// comments and likes.
		assertEquals(View.GONE, count.getVisibility());
		assertTrue(callServer(session("reader@photoworld.example", "pw1"), "/msg/msg_queryUnreadMsgCount").contains("\"commentCount\":0,\"likedCount\":0"));
	}

	/** A guest gets the login prompt and no list; "查看织图" on a comment opens the world and closes the menu. */
	@Test
	public void guestIsAskedToLoginAndCommentOpensWorld() throws Exception {
		waitForStart(Robolectric.buildActivity(com.telrolin.htsg.MainActivity.class).setup().get(), 10000);
		NavigationActivity guest = Robolectric.buildActivity(NavigationActivity.class).setup().get();
		// switchFragment is given the page's title string, as the menu would pass it.
		guest.getmMenuFrag().switchFragment(guest.getString(R.string.nav_message_index));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.VISIBLE, guest.getmContentFrag().getView().findViewById(R.id.btn_login).getVisibility());
		ListView empty = list(guest.getmContentFrag().getView().<ViewPager>findViewById(R.id.pager), 0);
		// The adapter counts header rows too, so subtracting them leaves zero message rows.
		assertEquals(0, empty.getAdapter().getCount() - empty.getHeaderViewsCount());

		int world = newUserWithWorld("viewer@photoworld.example", "看客");
		callServer(session(EDITOR, "editor1"), "/ztworld/interact_addComment", "worldId", "" + world, "content", "不错");
		login("viewer@photoworld.example", "pw1");
		NavigationActivity nav = Robolectric.buildActivity(NavigationActivity.class).setup().get();
		nav.getSlidingMenu().showMenu();
		shadowOf(Looper.getMainLooper()).idle();
		nav.findViewById(R.id.linearlayout_menu_message).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		final ListView comments = list(nav.getmContentFrag().getView().<ViewPager>findViewById(R.id.pager), 0);
		waitUntil(() -> row(comments, "织图小编") != null, 10000);
		row(comments, "织图小编").performClick();
		shadowOf(Looper.getMainLooper()).idle();
		clickMenu(nav, "查看织图");
		shadowOf(Looper.getMainLooper()).idle();
		Intent intent = shadowOf(nav).getNextStartedActivity();
		assertEquals(world, intent.getIntExtra("worldId", 0));
		assertEquals("zhituinfo_request_message_comment", intent.getStringExtra("zhituinfo_request_page"));
		// Choosing the item closes the popup menu, so no fragment is found under its tag.
		assertEquals(null, nav.getSupportFragmentManager().findFragmentByTag(com.telrolin.ui.common.widget.dialog.PopupListMenuDialogFragment.TAG));
	}

	static ListView list(ViewPager pager, int i) {
		// Each tab's fragment is taken from the pager adapter by position; the rows live in the
		// list inside its pull-to-refresh wrapper.
		return ((PullToRefreshListView) ((FragmentPagerAdapter) pager.getAdapter()).getItem(i).getView().findViewById(R.id.listview)).getRefreshableView();
	}
}
