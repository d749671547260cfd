/*
 * Runs LoginActivity through social-account logins under Robolectric. Each run sets what ShareSDK
 * answers for a platform, taps that platform's button and takes the activity the login starts. It
 * then checks the user stored on the device (UserInfoKeeper, UserInfoService) and the profile the
 * server returns for that user id. A first login must therefore create a user from the platform's
 * nickname, gender and avatars. startApp, clickText, waitForStart and post are inherited, since
 * this class declares none of them.
 */
package com.telrolin.htsg.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import cn.sharesdk.framework.ShareSDK;

import com.telrolin.htsg.common.keeper.UserInfoKeeper;
import com.telrolin.htsg.navigation.NavigationActivity;
import com.telrolin.htsg.profile.service.UserInfoService;
import com.telrolin.htsg.support.WelcomePageActivity;

/** Logging in with a social account, whose answer the test hands to the ShareSDK stand-in. */
public class SocialLoginTest extends AccountTest {

	/** What Sina Weibo answers for its user uid. */
	private static HashMap<String, Object> sina(String uid) {
		// Answer keys for a Sina user. The QZone and Renren answers below start from this map and
		// then add or override keys, so every answer also carries these.
		HashMap<String, Object> res = new HashMap<String, Object>();
		res.put("userId", uid);
		res.put("token", "token-" + uid);
		res.put("expiresIn", 7200L);
		res.put("nickname", "微博用户");
		res.put("profile_image_url", "http://tp.example/s.jpg");
		// avatar_large is the URL the server must report as userAvatarL after a first Sina login.
		res.put("avatar_large", "http://tp.example/l.jpg");
		// Gender "f" is expected to reach the server as sex 2.
		res.put("gender", "f");
		return res;
	}

	/**
	 * Each call builds a fresh LoginActivity, taps the button whose text matches, and returns the
	 * first activity started, waiting with a limit of 10000.
	 */
	private static Intent socialLogin(String button) throws Exception {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		clickText(login, button);
		return waitForStart(login, 10000);
	}

	@Test
	public void newSinaUserGoesToTheWelcomeStepsAndAKnownOneToTheShell() throws Exception {
		startApp();
		Application app = RuntimeEnvironment.getApplication();
		// The answer is set again before each login in these tests, including the second login
		// below, which uses the same uid.
		ShareSDK.setAnswer("SinaWeibo", sina("sina-1"));
		Intent next = socialLogin("新浪微博");
		assertEquals(WelcomePageActivity.class.getName(), next.getComponent().getClassName());
		// A first Sina login opens the welcome steps with platform code 2.
		assertEquals(2, next.getIntExtra("sharePlatformCode", -1));

		int id = UserInfoKeeper.readUserId(app);
		assertEquals("微博用户", UserInfoKeeper.readUserName(app));
		// The local record of the new user holds the same platform code, 2.
		assertEquals(2, (int) UserInfoService.getInstance(app).getUserInfo(id).getPlatformCode());
		JSONObject profile = post("/user/user_queryProfile", "userId", String.valueOf(id)).getJSONObject("userInfo");
		// Gender "f" in the answer comes back as sex 2, and avatar_large comes back as
		// userAvatarL.
		assertEquals(2, profile.getInt("sex"));
		assertEquals("http://tp.example/l.jpg", profile.getString("userAvatarL"));

		ShareSDK.setAnswer("SinaWeibo", sina("sina-1"));
		// Logging in again with the same uid "sina-1" skips the welcome steps and opens
		// NavigationActivity.
		next = socialLogin("新浪微博");
		assertEquals(NavigationActivity.class.getName(), next.getComponent().getClassName());
		// The known account keeps the user id created by the first login.
		assertEquals(id, (int) UserInfoKeeper.readUserId(app));
	}

	@Test
	public void qzoneAndRenrenAnswersAreReadAndACancelledAuthorisationLogsNobodyIn() throws Exception {
		startApp();
		Application app = RuntimeEnvironment.getApplication();
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		clickText(login, "QQ空间");
		// No QZone answer is set before this tap. The test waits until the latest dialog is no
		// longer showing, then expects nobody online and no started activity.
		waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing(), 5000);
		assertFalse(UserInfoKeeper.isOnline(app));
		assertNull(shadowOf(login).getNextStartedActivity());

		// The QZone answer still carries avatar_large from the Sina map, yet userAvatarL must come
		// from figureurl_qq_2.
		HashMap<String, Object> qq = sina("qq-1");
		qq.put("figureurl_qq_1", "http://qq.example/40.jpg");
		qq.put("figureurl_qq_2", "http://qq.example/100.jpg");
		// Gender "男" is expected on the server as sex 1.
		qq.put("gender", "男");
		ShareSDK.setAnswer("QZone", qq);
		Intent next = socialLogin("QQ空间");
		assertEquals(WelcomePageActivity.class.getName(), next.getComponent().getClassName());
		// Unlike Sina (code 2) and Renren (code 3), the QZone welcome intent carries no platform
		// code.
		assertFalse(next.hasExtra("sharePlatformCode"));
		JSONObject profile = post("/user/user_queryProfile", "userId", String.valueOf(UserInfoKeeper.readUserId(app))).getJSONObject("userInfo");
		assertEquals(1, profile.getInt("sex"));
		assertEquals("http://qq.example/100.jpg", profile.getString("userAvatarL"));

		// The Renren answer gives avatars as a list of size/url maps and gender under
		// basicInformation.sex. FEMALE must become sex 2, and the TINY url must become userAvatar.
		HashMap<String, Object> renren = sina("rr-1");
		ArrayList<HashMap<String, Object>> avatars = new ArrayList<HashMap<String, Object>>();
		for (String size : new String[] { "TINY", "HEAD" }) {
			HashMap<String, Object> a = new HashMap<String, Object>();
			a.put("size", size);
			a.put("url", "http://rr.example/" + size + ".jpg");
			avatars.add(a);
		}
		renren.put("avatar", avatars);
		HashMap<String, Object> basic = new HashMap<String, Object>();
		basic.put("sex", "FEMALE");
		renren.put("basicInformation", basic);
		ShareSDK.setAnswer("Renren", renren);
		next = socialLogin("人人网");
		assertEquals(3, next.getIntExtra("sharePlatformCode", -1));
		profile = post("/user/user_queryProfile", "userId", String.valueOf(UserInfoKeeper.readUserId(app))).getJSONObject("userInfo");
		assertEquals(2, profile.getInt("sex"));
		assertEquals("http://rr.example/TINY.jpg", profile.getString("userAvatar"));
	}
}
