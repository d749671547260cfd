/*
 * Tests inviting friends from social platforms. ShareSDK's answer for a platform is set before
 * each action, so binding an account, listing its friends and posting an invitation run with set
 * data, while the binding itself goes to the test server. Activities that a screen starts are
 * built by the test from the recorded intents, and a result is handed back with receiveResult.
 */
package com.telrolin.htsg.friend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;

import cn.sharesdk.framework.ShareSDK;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.telrolin.htsg.R;
import com.telrolin.htsg.common.pojo.FriendInfo;
import com.telrolin.htsg.navigation.NavigationActivity;

public class InviteTest extends SocialTest {

	/** Bind Sina Weibo from the invite screen, list the Weibo friends and invite one with a status. */
	@Test
	public void bindSinaThenInviteAFriend() throws Exception {
		login(TRAVELLER, "travel1");
		NavigationActivity nav = Robolectric.buildActivity(NavigationActivity.class).setup().get();
		IndexFragment friends = (IndexFragment) nav.getSupportFragmentManager().findFragmentById(R.id.menu_frame_two);
		friends.getView().findViewById(R.id.button_search_friend).performClick();
		InviteFriendActivity invite = Robolectric.buildActivity(InviteFriendActivity.class, shadowOf(nav).getNextStartedActivity()).setup().get();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		ViewPager pager = invite.findViewById(R.id.pager);
		View sina = ((android.support.v4.app.FragmentPagerAdapter) pager.getAdapter()).getItem(0).getView();
		// Before any binding, the Sina page shows its bind prompt.
		assertEquals(View.VISIBLE, sina.findViewById(R.id.relativeLayout_social_bind).getVisibility());

		// The answer for the authorization: platform user 5001 with a token and its expiry,
		// received by the bind click below.
		ShareSDK.setAnswer("SinaWeibo", answer("userId", "5001", "token", "tok-5001", "expiresIn", 3600L, "nickname", "微博旅行者",
				"profile_image_url", "http://tp.sina.example/1.jpg", "avatar_large", "http://tp.sina.example/1l.jpg"));
		sina.findViewById(R.id.button_social_bind).performClick();
		// This answer is set after the bind click, so it serves the friend-list request: one page,
		// both cursors 0, with a single friend.
		ShareSDK.setAnswer("SinaWeibo", answer("next_cursor", 0, "previous_cursor", 0,
				"users", List.of(answer("id", 7001, "screen_name", "微博好友", "profile_image_url", "http://tp.sina.example/7.jpg"))));
		final ListView list = ((PullToRefreshListView) sina.findViewById(R.id.listview)).getRefreshableView();
		waitUntil(() -> clickRow(list, "微博好友", R.id.button_invite), 10000);
		// Platform code 2 is Sina Weibo, the same code the invite intent carries below; the server
		// profile now lists it among the traveller's accounts.
		assertTrue(callServer(session(TRAVELLER, "travel1"), "/user/user_queryProfile", "userId", "2").contains("\"socialAccounts\":[2]"));

		Intent next = shadowOf(invite).getNextStartedActivity();
		assertEquals(2, next.getIntExtra("sharePlatformCode", 0));
		assertEquals("微博好友", ((FriendInfo) next.getSerializableExtra("friend")).getName());
		InviteDescActivity desc = Robolectric.buildActivity(InviteDescActivity.class, next).setup().get();
		EditText text = desc.findViewById(R.id.edittext_desc);
		assertTrue(text.getText().toString().startsWith("@微博好友"));
		// An empty answer for the status post counts as a success, so the description screen
		// finishes with RESULT_OK.
		ShareSDK.setAnswer("SinaWeibo", answer());
		desc.findViewById(R.id.btn_finish).performClick();
		waitUntil(desc::isFinishing, 10000);
		assertEquals(Activity.RESULT_OK, shadowOf(desc).getResultCode());
		// The result is handed to the invite screen by the test, since the built activities are
		// not linked; the invite screen then shows 邀请成功!
		shadowOf(invite).receiveResult(next, Activity.RESULT_OK, null);
		assertTrue(shows(invite, "邀请成功!"));
	}

	/** An old QQ client gets the upgrade tip; a Sina account bound to another user is refused with the server's message. */
	@Test
	public void qqTooOldAndSinaAccountOfAnotherUser() throws Exception {
		// The painter binds Sina account 5002 first, so the traveller's later bind of the same
		// account is refused by the server.
		callServer(session(PAINTER, "paint1"), "/user/user_bindSocialAccount", "platformCode", "2", "platformId", "5002", "platformName", "微博画家");
		login(TRAVELLER, "travel1");
		InviteFriendActivity invite = Robolectric.buildActivity(InviteFriendActivity.class).setup().get();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		ViewPager pager = invite.findViewById(R.id.pager);
		((com.viewpagerindicator.TabPageIndicator) invite.findViewById(R.id.indicator)).getmTabLayout().getChildAt(2).performClick();
		// Tab 2 is the QQ page; idling lets its fragment build its view before its invite button
		// is clicked.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		((android.support.v4.app.FragmentPagerAdapter) pager.getAdapter()).getItem(2).getView().findViewById(R.id.button_invite).performClick();
		// The tip is checked right after the click, with no wait, as it involves no request.
		assertTrue(shows(invite, "QQ版本过低，建议立即升级!"));

		View sina = ((android.support.v4.app.FragmentPagerAdapter) pager.getAdapter()).getItem(0).getView();
		ShareSDK.setAnswer("SinaWeibo", answer("userId", "5002", "token", "tok-5002", "expiresIn", 3600L, "nickname", "微博画家"));
		sina.findViewById(R.id.button_social_bind).performClick();
		waitUntil(() -> shows(invite, "该账号已绑定其他用户"), 10000);
		// After the refusal the bind prompt is still visible, so the page stays unbound.
		assertEquals(View.VISIBLE, sina.findViewById(R.id.relativeLayout_social_bind).getVisibility());
	}
}
