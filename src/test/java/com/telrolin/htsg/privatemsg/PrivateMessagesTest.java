/*
 * Tests private messages: the chat list, the strangers' group, a single chat, and deleting a chat.
 * Server state is seeded and checked through direct server calls made as other users' sessions.
 * The UI is driven through NavigationActivity, and each next screen is built from the intent the
 * previous one queued. Main-looper idles after clicks let fragment changes and queued replies run.
 * Waits of up to 20 seconds cover replies that only arrive when the chat polls.
 */
package com.telrolin.htsg.privatemsg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.telrolin.htsg.R;
import com.telrolin.htsg.friend.SocialTest;
import com.telrolin.htsg.navigation.NavigationActivity;

public class PrivateMessagesTest extends SocialTest {

	/** Chats with people I follow and with strangers; one chat: history, send, a reply arrives by polling; delete a chat. */
	@Test
	public void chatListsChatAndDelete() throws Exception {
		String me = session(TRAVELLER, "travel1"), painter = session(PAINTER, "paint1");
		// The traveller follows user 3, so that user's message is listed by name. The editor is
		// not followed, so that message goes into the strangers' group row.
		callServer(me, "/user/friend_concern", "concernId", "3");
		callServer(painter, "/msg/msg_sendMsg", "otherId", "2", "content", "在吗");
		callServer(session(EDITOR, "editor1"), "/msg/msg_sendMsg", "otherId", "2", "content", "欢迎投稿");
		login(TRAVELLER, "travel1");
		NavigationActivity nav = Robolectric.buildActivity(NavigationActivity.class).setup().get();
		nav.getSlidingMenu().showMenu();
		shadowOf(Looper.getMainLooper()).idle();
		nav.findViewById(R.id.linearlayout_menu_primessage).performClick();
		// Idling the looper after each click lets the sliding menu and the fragment switch finish
		// before the content fragment is read.
		shadowOf(Looper.getMainLooper()).idle();
		IndexFragment chats = (IndexFragment) nav.getmContentFrag();
		final ListView list = ((PullToRefreshListView) chats.getView().findViewById(R.id.listview)).getRefreshableView();
		waitUntil(() -> row(list, "画画的人") != null, 10000);
		assertNotNull(find(row(list, "画画的人"), "在吗"));
		assertNotNull(find(row(list, "打招呼"), "[有1条新消息]"));

		row(list, "打招呼").performClick();
		// Opening the strangers' group clears its new-message marker at once, without waiting for
		// the server.
		assertNotNull(find(row(list, "打招呼"), "暂无消息"));
		Intent intent = shadowOf(nav).getNextStartedActivity();
		StrangerMsgActivity strangers = Robolectric.buildActivity(StrangerMsgActivity.class, intent).setup().get();
		final ListView strangerList = ((PullToRefreshListView) strangers.findViewById(R.id.listview)).getRefreshableView();
		waitUntil(() -> row(strangerList, "织图小编") != null, 10000);

		row(list, "画画的人").performClick();
		ShadowActivity.IntentForResult opened = shadowOf(nav).getNextStartedActivityForResult();
		PrivateMessageActivity chat = Robolectric.buildActivity(PrivateMessageActivity.class, opened.intent).setup().get();
		final ListView messages = ((PullToRefreshListView) chat.findViewById(R.id.refreshlist_comment)).getRefreshableView();
		waitUntil(() -> row(messages, "在吗") != null, 10000);
		((EditText) chat.findViewById(R.id.edittext_comment)).setText("在的");
		chat.findViewById(R.id.btn_send_comment).performClick();
		// The sent message shows right away, before the server has stored it. The next wait checks
		// the server separately.
		assertNotNull(row(messages, "在的"));
		waitUntil(() -> callServer(painter, "/msg/msg_queryMsg", "otherId", "2").contains("\"content\":\"在的\""), 10000);
		callServer(painter, "/msg/msg_sendMsg", "otherId", "2", "content", "好的");
		// The reply is sent only on the server side, so it can reach the screen only through the
		// chat's polling. That is why this wait is longer.
		waitUntil(() -> row(messages, "好的") != null, 20000);
		chat.findViewById(R.id.relativeLayout_back).performClick();
		assertTrue(chat.isFinishing());
		// as Android does, a chat started for a result hands its result back when it closes
		if (opened.requestCode >= 0) {
			shadowOf(nav).receiveResult(opened.intent, shadowOf(chat).getResultCode(), shadowOf(chat).getResultIntent());
		}
		waitUntil(() -> row(list, "画画的人") != null && find(row(list, "画画的人"), "好的") != null, 10000);

		list.measure(android.view.View.MeasureSpec.makeMeasureSpec(480, android.view.View.MeasureSpec.EXACTLY), android.view.View.MeasureSpec.makeMeasureSpec(800, android.view.View.MeasureSpec.EXACTLY));
		// The list is laid out so its rows exist as child views that can be long-clicked.
		list.layout(0, 0, 480, 800);
		for (int i = 0; i < list.getChildCount(); i++) {
			if (find(list.getChildAt(i), "画画的人") != null) {
				list.getChildAt(i).performLongClick();
			}
		}
		shadowOf(Looper.getMainLooper()).idle();
		clickMenu(nav, "删除");
		waitUntil(() -> shows(nav, "删除成功"), 10000);
		assertNull(row(list, "画画的人"));
		// Deleting removes the conversation on the current user's side. The other user's copy,
		// checked below, still has the message.
		assertFalse(callServer(me, "/msg/msg_queryMsg", "otherId", "3").contains("在吗"));
		// a pull-down does not bring the deleted conversation back
		PullToRefreshListView refresh = (PullToRefreshListView) chats.getView().findViewById(R.id.listview);
		pull(refresh, true);
		// Child 0 of the refresh view is the header, visible while the refresh runs and gone once
		// it ends.
		assertEquals(android.view.View.VISIBLE, refresh.getChildAt(0).getVisibility());
		waitUntil(() -> refresh.getChildAt(0).getVisibility() == android.view.View.GONE, 10000);
		assertNull(row(list, "画画的人"));
		assertTrue(callServer(painter, "/msg/msg_queryMsg", "otherId", "2").contains("在吗"));
	}

	/** A chat opened from a user's home page with no history: an empty message is not sent; a sent one pages and polls. */
	@Test
	public void newConversationFromHomePage() throws Exception {
		// Registers a fresh user with no message history and reads its new id out of the register
		// response.
		java.util.regex.Matcher id = java.util.regex.Pattern.compile("\"id\":(\\d+)").matcher(callServer(null, "/user/user_register",
				"loginCode", "pen@photoworld.example", "password", "pw1", "userName", "笔友"));
		assertTrue(id.find());
		String editor = session("pen@photoworld.example", "pw1");
		login(TRAVELLER, "travel1");
		Intent home = new Intent().putExtra("userId", Integer.parseInt(id.group(1)));
		com.telrolin.htsg.otherhome.OtherHomeIndexActivity other = Robolectric.buildActivity(com.telrolin.htsg.otherhome.OtherHomeIndexActivity.class,
				home.setClass(org.robolectric.RuntimeEnvironment.getApplication(), com.telrolin.htsg.otherhome.OtherHomeIndexActivity.class)).setup().get();
		waitUntil(() -> shows(other, "笔友"), 10000);
		// The click is repeated until an activity is queued, because the button may do nothing
		// before the profile has loaded.
		waitUntil(() -> {
			other.findViewById(R.id.button_private_msg).performClick();
			return shadowOf(other).peekNextStartedActivity() != null;
		}, 10000);
		PrivateMessageActivity chat = Robolectric.buildActivity(PrivateMessageActivity.class, shadowOf(other).getNextStartedActivity()).setup().get();
		final ListView messages = ((PullToRefreshListView) chat.findViewById(R.id.refreshlist_comment)).getRefreshableView();
		waitUntil(() -> chat.findViewById(R.id.progressBar_loading).getVisibility() != android.view.View.VISIBLE, 10000);
		chat.findViewById(R.id.btn_send_comment).performClick();
		// Sending with an empty input adds no row; only the list's headers remain.
		assertEquals(0, messages.getAdapter().getCount() - messages.getHeaderViewsCount());

		((EditText) chat.findViewById(R.id.edittext_comment)).setText("你好");
		chat.findViewById(R.id.btn_send_comment).performClick();
		waitUntil(() -> callServer(editor, "/msg/msg_queryMsg", "otherId", "2").contains("\"content\":\"你好\""), 10000);
		long settle = System.currentTimeMillis() + 300;
		// Waits about 300 milliseconds before pulling, so the refresh starts after the send has
		// settled.
		waitUntil(() -> System.currentTimeMillis() > settle, 1000);
		pull((PullToRefreshListView) chat.findViewById(R.id.refreshlist_comment), true);
		// A pull for older messages in a one-message chat ends with the screen's no-more text.
		waitUntil(() -> shows(chat, "没有更多了"), 10000);
		callServer(editor, "/msg/msg_sendMsg", "otherId", "2", "content", "你好，新朋友");
		waitUntil(() -> row(messages, "你好，新朋友") != null, 20000);
	}

	/** A message sent before the screen has read the own user info shows as mine and reaches the other user. */
	@Test
	public void sendBeforeOwnInfoLoaded() throws Exception {
		String painter = session(PAINTER, "paint1");
		login(TRAVELLER, "travel1");
		Intent intent = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), PrivateMessageActivity.class)
				.putExtra("otherInfo", new com.telrolin.htsg.common.pojo.UserOnlineInfo(3, "画画的人", null, null, null, null, null, null));
		// create() runs no queued message, so the own info (FetchUserInfoTask's reply) has not arrived
		org.robolectric.android.controller.ActivityController<PrivateMessageActivity> screen = Robolectric.buildActivity(PrivateMessageActivity.class, intent).create();
		PrivateMessageActivity chat = screen.get();
		((EditText) chat.findViewById(R.id.edittext_comment)).setText("先说一句");
		chat.findViewById(R.id.btn_send_comment).performClick();
		ListView messages = ((PullToRefreshListView) chat.findViewById(R.id.refreshlist_comment)).getRefreshableView();
		row(messages, "先说一句").findViewById(R.id.iv_userhead).performClick();
		// The head on the sent row opens the current user's home (id 2), even though the own info
		// had not arrived yet.
		assertEquals(2, shadowOf(chat).getNextStartedActivity().getIntExtra("userId", 0));
		waitUntil(() -> callServer(painter, "/msg/msg_queryMsg", "otherId", "2").contains("\"content\":\"先说一句\""), 10000);
		// Lets every worker end and their replies run before destroy, so nothing posts to the
		// destroyed screen.
		awaitWorkers();
		shadowOf(Looper.getMainLooper()).idle();
		screen.destroy(); // ends the polling that the send reply started
	}
}
