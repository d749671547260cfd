/*
 * Drives the social-account screen through a Sina Weibo bind, a share from the bind-share card and
 * an unbind, and through a cancelled Renren authorization. Platform replies are queued with
 * ShareSDK.setAnswer, and the next action on that platform uses each one up. With nothing queued,
 * the action is answered as cancelled on the main looper. After each step the test checks the
 * screen, the stored platform account and the profile the server returns.
 */
package com.telrolin.htsg.support;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import java.util.HashMap;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowNotificationManager;

import cn.sharesdk.framework.ShareSDK;

import com.telrolin.htsg.R;

/** Binding and unbinding social accounts, and the bind-share card. */
public class SocialAccountTest extends SupportTest {

	/** Sina Weibo's answer to an authorization: the account and its avatars. */
	private static HashMap<String, Object> sinaAccount() {
		// Only userId, token, expiresIn and nickname are kept in the platform's stored account, as
		// strings (expiresIn becomes "86400"); the two image URLs reach only the listener's
		// completion callback.
		HashMap<String, Object> res = new HashMap<String, Object>();
		res.put("userId", "5001");
		res.put("token", "sina-token");
		res.put("expiresIn", 86400L);
		res.put("nickname", "湖边看船的人");
		res.put("profile_image_url", "http://imzhitu.oss.aliyuncs.com/tmp/notfound.png");
		res.put("avatar_large", "http://imzhitu.oss.aliyuncs.com/tmp/notfound.png");
		return res;
	}

	@Test
	public void bindSinaShareTheCardThenUnbind() throws Exception {
		startApp();
		assertEquals(4356, serviceLogin("editor@photoworld.example", "editor1"));
		final SocialAccountActivity accounts = Robolectric.buildActivity(SocialAccountActivity.class).setup().get();
		// Queued before the click, so the authorization that the login button starts completes
		// with this account and stores its token.
		ShareSDK.setAnswer("SinaWeibo", sinaAccount());
		accounts.findViewById(R.id.btn_sina_login).performClick();
		Intent card = waitForStart(accounts, 10000);
		assertEquals(BindShareActivity.class.getName(), card.getComponent().getClassName());
		assertEquals("bind_share", card.getStringExtra("bind_share_type"));
		assertEquals(2, card.getIntExtra("sharePlatformCode", 0));
		// The nickname's six characters are cut to the first five plus "...", after the " / "
		// prefix.
		assertEquals(" / 湖边看船的...", ((TextView) accounts.findViewById(R.id.textview_sina_account_name)).getText().toString());
		assertEquals(View.VISIBLE, accounts.findViewById(R.id.btn_sina_logout).getVisibility());
		assertTrue(callServer(null, "/user/user_queryProfile", "userId", "1").contains("\"socialAccounts\":[2]"));

		// the system connects the card's share service when it binds
		BindShareService service = Robolectric.buildService(BindShareService.class).create().get();
		// Registered before the card activity is built, so its bind during setup is connected to
		// this service's binder.
		shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
				new ComponentName(app(), BindShareService.class), service.onBind(null));
		final BindShareActivity share = Robolectric.buildActivity(BindShareActivity.class, card).setup().get();
		until(() -> ((android.widget.ImageView) share.findViewById(R.id.image_bind_share_img)).getDrawable() != null);
		((CheckBox) share.findViewById(R.id.checkBox_concern_zt)).setChecked(false);
		// The login used up the first answer, so the share needs its own; an empty map still
		// completes rather than cancels, and it stores no account keys.
		ShareSDK.setAnswer("SinaWeibo", new HashMap<String, Object>());
		share.findViewById(R.id.button_share).performClick();
		final ShadowNotificationManager notes = shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE));
		until(() -> notes.getNotification(165191050) != null
				&& "分享绑定微博成功".equals(notes.getNotification(165191050).extras.getCharSequence(Notification.EXTRA_TEXT).toString()));
		assertTrue(share.isFinishing());

		accounts.findViewById(R.id.btn_sina_logout).performClick();
		until(() -> accounts.findViewById(R.id.btn_sina_login).getVisibility() == View.VISIBLE);
		// getPlatform builds a new Platform on each call, but that Platform reads the same
		// preferences store, so this shows the stored token was removed.
		assertFalse(ShareSDK.getPlatform(app(), "SinaWeibo").isValid());
		assertTrue(callServer(null, "/user/user_queryProfile", "userId", "1").contains("\"socialAccounts\":[]"));
	}

	@Test
	public void cancelledAuthorizationLeavesTheAccountUnbound() throws Exception {
		startApp();
		assertEquals(4356, serviceLogin("editor@photoworld.example", "editor1"));
		SocialAccountActivity accounts = Robolectric.buildActivity(SocialAccountActivity.class).setup().get();
		// no answer handed to the stand-in: the user cancels the authorization
		accounts.findViewById(R.id.btn_renren_login).performClick();
		// Runs the posted onCancel callback; without it the checks below would run before the
		// cancel reaches the screen.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals(View.VISIBLE, accounts.findViewById(R.id.btn_renren_login).getVisibility());
		assertEquals(null, shadowOf(accounts).getNextStartedActivity());
		assertTrue(callServer(null, "/user/user_queryProfile", "userId", "1").contains("\"socialAccounts\":[]"));
	}
}
