/*
 * Drives the login screen against the test server. A right password must store the user in
 * preferences, in the app object and in the local database, then open the navigation shell. A
 * wrong one must show the server's message and store nothing. Empty or malformed fields are
 * refused before any request is made.
 */
package com.telrolin.htsg.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import org.junit.Test;
import org.robolectric.Robolectric;

import com.telrolin.htsg.R;
import com.telrolin.htsg.base.BaseApplication;
import com.telrolin.htsg.common.keeper.UserInfoKeeper;
import com.telrolin.htsg.common.pojo.UserInfo;
import com.telrolin.htsg.navigation.NavigationActivity;
import com.telrolin.htsg.profile.service.UserInfoService;

/** Logging in with email and password. */
public class LoginActivityTest extends AccountTest {

	@Test
	public void emailLoginStoresTheUserAndOpensTheShell() throws Exception {
		startApp();
		int id = register("ann@example.com", "secret1", "Ann");

		LoginActivity login = typeAndLogin("ann@example.com", "secret1");
		// Login starts the shell itself, and the returned intent is reused so the shell is built
		// exactly as it was launched.
		Intent next = waitForStart(login, 10000);
		assertEquals(NavigationActivity.class.getName(), next.getComponent().getClassName());
		NavigationActivity shell = Robolectric.buildActivity(NavigationActivity.class, next).setup().get();
		// The home page is looked up by the tag held in nav_homepage_index, so finding it shows
		// the shell finished its setup.
		assertTrue(shell.getSupportFragmentManager().findFragmentByTag(shell.getString(R.string.nav_homepage_index)) != null);

		assertEquals(id, (int) UserInfoKeeper.readUserId(login));
		assertEquals("Ann", UserInfoKeeper.readUserName(login));
		// An email login is expected to record platform code 0.
		assertEquals(0, (int) UserInfoKeeper.readPlatformCode(login));
		assertEquals(id, (int) BaseApplication.getInstance().getUserId_2());
		UserInfo row = UserInfoService.getInstance(login).getUserInfo(id);
		assertEquals("Ann", row.getUserName());
		assertEquals("ann@example.com", row.getLoginCode());
		assertTrue(login.isFinishing());
	}

	@Test
	public void wrongPasswordShowsTheServersMessageAndEmptyFieldsAreRefused() throws Exception {
		startApp();
		register("bob@example.com", "secret1", "Bob");

		LoginActivity login = typeAndLogin("bob@example.com", "wrong12");
		// The server's answer arrives asynchronously, so the test polls until the dialog exists.
		waitUntil(() -> dialogMessage(login) != null, 10000);
		assertEquals("密码错误", dialogMessage(login));
		// An id of -1 means no user was kept.
		assertEquals(-1, (int) UserInfoKeeper.readUserId(login));

		// This toast is read without any wait, so the empty password is caught on the device.
		LoginActivity empty = typeAndLogin("bob@example.com", "");
		assertEquals(empty.getString(R.string.password_null), lastToast());
		empty = typeAndLogin("bob", "secret1");
		assertEquals(empty.getString(R.string.email_format_incorrect), lastToast());
	}
}
