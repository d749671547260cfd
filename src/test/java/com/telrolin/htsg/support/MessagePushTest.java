/*
 * Checks the push toggles on MessagePushActivity for a logged-in user. Each tap must change the
 * flags both in the local UserInfoService record (user 1) and on the server, as the login response
 * shows them. Each change is polled with until rather than asserted at once.
 */
package com.telrolin.htsg.support;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;

import com.telrolin.htsg.R;
import com.telrolin.htsg.profile.service.UserInfoService;

/** The push switches per kind. */
public class MessagePushTest extends SupportTest {

	@Test
	public void switchingOffFansAndOnAgainIsStoredHereAndOnTheServer() throws Exception {
		startApp();
		assertEquals(4356, serviceLogin("editor@photoworld.example", "editor1"));
		final UserInfoService users = UserInfoService.getInstance(app());
		// the settings page starts it with no extras
		final MessagePushActivity push = Robolectric.buildActivity(MessagePushActivity.class).setup().get();
		// Reads the page's private userInfo field by reflection and waits until it is set before
		// any toggle is tapped.
		until(() -> ReflectionHelpers.getField(push, "userInfo") != null);

		push.findViewById(R.id.btn_new_fans).performClick();
		// The new-fans toggle turns acceptConcernPush to 0 and leaves acceptLikedPush at 1.
		until(() -> users.getUserInfo(1).getAcceptConcernPush() == 0);
		assertTrue(callServer(null, "/user/user_login", "loginCode", "editor@photoworld.example", "password", "editor1").contains("\"acceptConcernPush\":0"));
		assertEquals(1, (int) users.getUserInfo(1).getAcceptLikedPush());

		// The comment toggle switches acceptCommentPush and acceptReplyPush together. A second tap
		// sets both back to 1, and the server must report both as 1.
		push.findViewById(R.id.btn_new_comment).performClick();
		until(() -> users.getUserInfo(1).getAcceptCommentPush() == 0 && users.getUserInfo(1).getAcceptReplyPush() == 0);
		push.findViewById(R.id.btn_new_comment).performClick();
		until(() -> users.getUserInfo(1).getAcceptCommentPush() == 1 && users.getUserInfo(1).getAcceptReplyPush() == 1);
		assertTrue(callServer(null, "/user/user_login", "loginCode", "editor@photoworld.example", "password", "editor1").contains("\"acceptCommentPush\":1,\"acceptReplyPush\":1"));
	}
}
