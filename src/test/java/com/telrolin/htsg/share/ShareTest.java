/*
 * Runs a share from a world page to the platforms. The world page (SquareZTInfoIndexActivity)
 * opens this package's IndexActivity through its "more" menu. That screen authorises and binds
 * platforms, gathers mentions and returns a ShareInfo. The world page receives it as an activity
 * result, sends the share and toasts the outcome. Each test calls bindShareService before building
 * the world page and sets a ShareSDK answer before each platform action. login, session,
 * callServer, answer, row, shows and clickMenu are inherited from SocialTest.
 */
package com.telrolin.htsg.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import cn.sharesdk.framework.ShareSDK;

import com.telrolin.htsg.R;
import com.telrolin.htsg.common.pojo.ShareInfo;
import com.telrolin.htsg.friend.SocialTest;
import com.telrolin.htsg.navigation.NavigationActivity;
import com.telrolin.htsg.onlinesquare.SquareZTInfoIndexActivity;

public class ShareTest extends SocialTest {

	/** Robolectric binds no service by itself: ShareHelper's bindService gets the real ShareService. */
	static void bindShareService() {
		Application app = RuntimeEnvironment.getApplication();
		ShareService service = Robolectric.setupService(ShareService.class);
		// Registers the service's binder under its component name. Later bindService calls for
		// ShareService then connect to this instance.
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, ShareService.class), service.onBind(null));
	}

	/** The world page's "more" menu, "分享": the share screen of the world, waited on with request code 2. */
	static Intent openShare(SquareZTInfoIndexActivity world) throws Exception {
		// Polls by clicking the "more" button. findViewById returns null until the page has its
		// layout, so the click throws NullPointerException, which counts as "not yet".
		waitUntil(() -> {
			try {
				world.findViewById(R.id.linearlayout_opt_more).performClick();
			} catch (NullPointerException notLoadedYet) {
				return false;
			}
			return true;
		}, 10000);
		// Runs the main looper so the menu is showing before clickMenu looks for the share entry.
		shadowOf(Looper.getMainLooper()).idle();
		clickMenu(world, world.getString(R.string.share));
		// The world page passes this intent to the share screen. The same intent is given back to
		// receiveResult below, which matches the result to the world page's request.
		return shadowOf(world).getNextStartedActivity();
	}

	/** Share a world to Sina Weibo (authorised and bound on the way) with a mention; the world page posts it. */
	@Test
	public void shareWorldToSinaWithMention() throws Exception {
		login(TRAVELLER, "travel1");
		bindShareService();
		Intent open = new Intent(RuntimeEnvironment.getApplication(), SquareZTInfoIndexActivity.class).putExtra("worldId", 11)
				.putExtra("zhituinfo_request_page", "zhituinfo_request_square");
		SquareZTInfoIndexActivity world = Robolectric.buildActivity(SquareZTInfoIndexActivity.class, open).setup().get();
		Intent shareIntent = openShare(world);
		assertEquals(11, shareIntent.getIntExtra("worldId", 0));
		IndexActivity share = Robolectric.buildActivity(IndexActivity.class, shareIntent).setup().get();
		// Lets the share screen finish the work it posted while starting.
		shadowOf(Looper.getMainLooper()).idle();

		// Authorisation answer for the Sina tap. Its userId, token and nickname become the account
		// that is bound.
		ShareSDK.setAnswer("SinaWeibo", answer("userId", "5003", "token", "tok-5003", "expiresIn", 3600L, "nickname", "微博旅行者"));
		share.findViewById(R.id.btn_share_sina).performClick();
		// peekNextStartedActivity leaves the intent queued, so the next line still receives the
		// bind screen's intent.
		waitUntil(() -> shadowOf(share).peekNextStartedActivity() != null, 10000);
		Intent bind = shadowOf(share).getNextStartedActivity();
		assertEquals("bind_share", bind.getStringExtra("bind_share_type"));
		assertEquals(2, bind.getIntExtra("sharePlatformCode", 0));
		// After the bind, user 2's server profile lists platform code 2 as its only social
		// account.
		assertTrue(callServer(session(TRAVELLER, "travel1"), "/user/user_queryProfile", "userId", "2").contains("\"socialAccounts\":[2]"));

		share.findViewById(R.id.btn_mention_sina).performClick();
		Intent mentionIntent = shadowOf(share).getNextStartedActivity();
		// Answer for the mention screen's friend query: one user, with both cursors 0. Its
		// screen_name is the row the test taps.
		ShareSDK.setAnswer("SinaWeibo", answer("next_cursor", 0, "previous_cursor", 0,
				"users", List.of(answer("id", 7002, "screen_name", "微博画友", "profile_image_url", "http://tp.sina.example/8.jpg"))));
		MentionActivity mention = Robolectric.buildActivity(MentionActivity.class, mentionIntent).setup().get();
		ListView friends = mention.findViewById(R.id.refreshlist_friendlist);
		waitUntil(() -> row(friends, "微博画友") != null, 10000);
		row(friends, "微博画友").performClick();
		mention.findViewById(R.id.relativeLayout_finish).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(mention).getResultCode());
		// Hands the mention screen's result to the share screen as the answer to the mention
		// request.
		shadowOf(share).receiveResult(mentionIntent, Activity.RESULT_OK, shadowOf(mention).getResultIntent());

		((EditText) share.findViewById(R.id.edittext_desc)).setText("湖边真美");
		// An empty Sina answer is set before the share goes out; the test then waits for the Sina
		// success toast.
		ShareSDK.setAnswer("SinaWeibo", answer());
		// The finish button is polled until it is enabled, rather than tapped at once.
		waitUntil(() -> share.findViewById(R.id.btn_finish).isEnabled(), 10000);
		share.findViewById(R.id.btn_finish).performClick();
		assertTrue(share.isFinishing());
		Intent result = shadowOf(share).getResultIntent();
		ShareInfo info = (ShareInfo) result.getSerializableExtra("shareInfo");
		assertEquals("湖边真美", info.getShareText());
		// getSharePlatforms maps a platform code to the names mentioned; code 2 must hold exactly
		// the picked friend.
		assertEquals(Arrays.asList("微博画友"), Arrays.asList(info.getSharePlatforms().get(2)));
		// The world page, not the share screen, sends the share once it receives this result.
		shadowOf(world).receiveResult(shareIntent, Activity.RESULT_OK, result);
		waitUntil(() -> "分享到新浪微博成功".equals(ShadowToast.getTextOfLatestToast()), 10000);

		// the navigation menu's share list lists the share; a tap opens the world
		NavigationActivity nav = Robolectric.buildActivity(NavigationActivity.class).setup().get();
		nav.showMenu();
		nav.findViewById(R.id.textview_menu_share_list).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		ListView shares = nav.getmContentFrag().getView().findViewById(R.id.listview);
		// The navigation menu's share list holds exactly one entry, the share just made.
		assertEquals(1, shares.getAdapter().getCount());
		shares.getAdapter().getView(0, null, shares).findViewById(R.id.btn_share_bg).performClick();
		Intent show = shadowOf(nav).getNextStartedActivity();
		assertEquals(11, show.getIntExtra("worldId", 0));
		// The tap opens world 11 with optType 1.
		assertEquals(1, show.getIntExtra("optType", 0));
	}

	/** An old QQ client gets the update tip; a share cancelled on Sina Weibo goes on to the WeChat timeline. */
	@Test
	public void qqTooOldAndSinaCancelGoesOn() throws Exception {
		// Binds a Sina account to the painter on the server before login. Unlike the first test,
		// the Sina tap below is followed by no authorisation answer and no bind screen.
		callServer(session(PAINTER, "paint1"), "/user/user_bindSocialAccount", "platformCode", "2", "platformId", "5004", "platformName", "微博画家",
				"platformToken", "tok-5004", "platformTokenExpires", "3600");
		login(PAINTER, "paint1");
		bindShareService();
		Intent open = new Intent(RuntimeEnvironment.getApplication(), SquareZTInfoIndexActivity.class).putExtra("worldId", 12)
				.putExtra("zhituinfo_request_page", "zhituinfo_request_square");
		SquareZTInfoIndexActivity world = Robolectric.buildActivity(SquareZTInfoIndexActivity.class, open).setup().get();
		Intent shareIntent = openShare(world);
		IndexActivity share = Robolectric.buildActivity(IndexActivity.class, shareIntent).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		share.findViewById(R.id.btn_share_qzone).performClick();
		// The QZone tap shows the old-client message instead of adding QZone.
		assertTrue(shows(share, "QQ版本过低，请更新!"));

		share.findViewById(R.id.btn_share_sina).performClick();
		share.findViewById(R.id.btn_share_wxtimeline).performClick();
		waitUntil(() -> share.findViewById(R.id.btn_finish).isEnabled(), 10000);
		share.findViewById(R.id.btn_finish).performClick();
		ShareInfo info = (ShareInfo) shadowOf(share).getResultIntent().getSerializableExtra("shareInfo");
		// The result holds exactly platform codes 1 and 2. TreeSet compares the codes without
		// regard to their order in the map.
		assertEquals(new java.util.TreeSet<>(Arrays.asList(1, 2)), new java.util.TreeSet<>(info.getSharePlatforms().keySet()));
		// Only the WeChat Moments answer is set. The test expects the WeChat Moments success toast
		// once the world page has handled the result.
		ShareSDK.setAnswer("WechatMoments", answer());
		shadowOf(world).receiveResult(shareIntent, Activity.RESULT_OK, shadowOf(share).getResultIntent());
		waitUntil(() -> "分享到微信朋友圈成功".equals(ShadowToast.getTextOfLatestToast()), 10000);
	}
}
