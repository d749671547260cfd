/*
 * Walks registration's two pages, account first and profile info second, against the test server.
 * Each test opens the register screen from the login screen, fills the account page, picks an
 * avatar, and finishes with a name; the album or camera and the crop are answered by AccountTest.
 * Success must open the welcome page, log the user in locally and upload the avatar. Local
 * refusals are read from the latest toast, while server refusals are awaited. The back key and a
 * screen recreation are checked for which page remains.
 */
package com.telrolin.htsg.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

import java.io.File;
import java.io.InputStream;
import java.net.URL;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import com.telrolin.htsg.R;
import com.telrolin.htsg.common.keeper.UserInfoKeeper;
import com.telrolin.htsg.common.pojo.UserInfo;
import com.telrolin.htsg.profile.service.UserInfoService;
import com.telrolin.htsg.support.WelcomePageActivity;

/** Registering in two steps, ending logged in. */
public class RegisterActivityTest extends AccountTest {

	/** Opens registration from the login screen, as its register button does. */
	private static RegisterActivity openRegister() throws Exception {
		return registerScreen().get();
	}

	private static ActivityController<RegisterActivity> registerScreen() throws Exception {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		clickText(login, "注册");
		// Tapping the register text makes the login screen start RegisterActivity, and its intent
		// is reused so the screen is built as launched.
		return Robolectric.buildActivity(RegisterActivity.class, waitForStart(login, 1000)).setup();
	}

	/** Step 1: the account; returns the info page once shown. */
	private static RegisterInfoFragment account(RegisterActivity reg, String email, String password, String again) throws Exception {
		// The account page is found by the tag held in pro_register_account.
		View page = reg.getSupportFragmentManager().findFragmentByTag(reg.getString(R.string.pro_register_account)).getView();
		((EditText) page.findViewById(R.id.register_email)).setText(email);
		((EditText) page.findViewById(R.id.register_password)).setText(password);
		((EditText) page.findViewById(R.id.register_repassword)).setText(again);
		page.findViewById(R.id.register_done).performClick();
		// Runs any transaction the done button started, so the info page can be looked up right
		// away.
		shadowOf(Looper.getMainLooper()).idle();
		// Looks up the info page by its tag; callers use the result only after a valid account.
		return (RegisterInfoFragment) reg.getSupportFragmentManager().findFragmentByTag(reg.getString(R.string.pro_register_info));
	}

	/** Picks the avatar from the album or the camera, then the crop, as the system screens answer. */
	private static void pickAvatar(RegisterActivity reg, RegisterInfoFragment info, boolean camera) throws Exception {
		info.getView().findViewById(R.id.register_avatar).performClick();
		// Both paths use a 120-pixel crop, and only the chooser option differs.
		answerAvatarChooser(reg, reg.getString(camera ? R.string.capture : R.string.albums), camera, 120);
		// The test treats avatarPath matching filePath as the sign that the cropped file has been
		// written.
		waitUntil(() -> info.avatarPath.equals(info.filePath), 5000);
	}

	private static void finish(RegisterInfoFragment info, String name) {
		((EditText) info.getView().findViewById(R.id.register_user_name)).setText(name);
		info.getView().findViewById(R.id.register_done).performClick();
	}

	@Test
	public void registerWithAnAlbumAvatarEndsLoggedInOnTheWelcomePage() throws Exception {
		startApp();
		Application app = RuntimeEnvironment.getApplication();
		RegisterActivity reg = openRegister();
		RegisterInfoFragment info = account(reg, "cat@example.com", "secret12", "secret12");
		pickAvatar(reg, info, false);
		// The crop was saved to a non-empty file.
		assertTrue(new File(info.filePath).length() > 0);
		finish(info, "Cat");
		assertEquals(WelcomePageActivity.class.getName(), nextScreen(reg));

		int id = UserInfoKeeper.readUserId(app);
		assertEquals("Cat", UserInfoKeeper.readUserName(app));
		UserInfo row = UserInfoService.getInstance(app).getUserInfo(id);
		assertEquals("cat@example.com", row.getLoginCode());
		JSONObject user = post("/user/user_queryProfile", "userId", String.valueOf(id)).getJSONObject("userInfo");
		assertEquals("Cat", user.getString("userName"));
		assertTrue(user.getString("userAvatar").startsWith("http://imzhitu.oss.aliyuncs.com/avatar/s/"));
		assertTrue(user.getString("userAvatarL").startsWith("http://imzhitu.oss.aliyuncs.com/avatar/m/"));
		// Fetches the uploaded large avatar to prove the upload has content.
		try (InputStream in = new URL(user.getString("userAvatarL")).openStream()) {
			assertTrue(in.readAllBytes().length > 0);
		}
		assertEquals(user.getString("userAvatar"), UserInfoKeeper.readUserAvatar(app));
	}

	@Test
	public void theAccountRulesTheAvatarAndTheNameAreChecked() throws Exception {
		startApp();
		register("dan@example.com", "secret12", "Dan");
		RegisterActivity reg = openRegister();
		account(reg, "", "secret12", "secret12");
		assertEquals(reg.getString(R.string.email_null), lastToast());
		account(reg, "eve@example", "secret12", "secret12");
		assertEquals(reg.getString(R.string.email_format_incorrect), lastToast());
		account(reg, "eve@example.com", "abc12", "abc12");
		assertEquals(reg.getString(R.string.password_requirement), lastToast());
		// The two passwords differ, yet the password rule is the one reported, so the rule check
		// comes before the match check.
		account(reg, "eve@example.com", "abc-123", "abc1234");
		assertEquals(reg.getString(R.string.password_requirement), lastToast());
		account(reg, "eve@example.com", "secret12", "secret13");
		assertEquals(reg.getString(R.string.password_inconsistent), lastToast());

		RegisterInfoFragment info = account(reg, "eve@example.com", "secret12", "secret12");
		// Pressing back on the info page removes it and returns to the account page.
		reg.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(info.isRemoving() || !info.isAdded());
		info = account(reg, "eve@example.com", "secret12", "secret12");
		finish(info, "Eve");
		// A name without an avatar is refused.
		assertEquals(reg.getString(R.string.useravatar_null), lastToast());
		pickAvatar(reg, info, true);
		finish(info, "Dan");
		// The server refuses a name that is already taken, and no user is stored.
		waitUntil(() -> "用户名已经存在".equals(lastToast()), 5000);
		assertEquals(-1, (int) UserInfoKeeper.readUserId(reg));
		finish(info, "Eve");
		assertEquals(WelcomePageActivity.class.getName(), nextScreen(reg));

		reg = openRegister();
		// Pressing back on the account page returns to the login screen.
		reg.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(LoginActivity.class.getName(), nextScreen(reg));
	}

	@Test
	public void turningTheScreenOnTheInfoPageKeepsThePageAndTheAccount() throws Exception {
		startApp();
		Application app = RuntimeEnvironment.getApplication();
		ActivityController<RegisterActivity> screen = registerScreen();
		account(screen.get(), "fox@example.com", "secret12", "secret12");
		// After the rebuild, as after a rotation, the account page stays hidden behind the kept
		// info page.
		RegisterActivity reg = screen.recreate().get();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(reg.getSupportFragmentManager().findFragmentByTag(reg.getString(R.string.pro_register_account)).isHidden());
		RegisterInfoFragment info = (RegisterInfoFragment) reg.getSupportFragmentManager().findFragmentByTag(reg.getString(R.string.pro_register_info));
		pickAvatar(reg, info, false);
		finish(info, "Fox");
		assertEquals(WelcomePageActivity.class.getName(), nextScreen(reg));
		// The email typed before the rotation is the one stored.
		assertEquals("fox@example.com", UserInfoService.getInstance(app).getUserInfo(UserInfoKeeper.readUserId(app)).getLoginCode());
	}
}
