/*
 * Exercises the profile editor end to end against the test server. Each test logs a fresh account
 * in through the login screen and opens the editor. It then checks what reaches the server, the
 * preferences read by UserInfoKeeper and the local user_info table. Dialogs are driven through
 * AccountTest's helpers, and results between separately built activities are handed over by hand
 * with receiveResult. Failures come from wrong input, a deleted local row, or a proxy port nobody
 * listens on. The last two tests recreate the screen while a dialog is up and check that the
 * dialog comes back.
 */
package com.telrolin.htsg.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.app.DialogFragment;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Calendar;

import kankan.wheel.widget.WheelView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

import com.telrolin.htsg.R;
import com.telrolin.htsg.common.constants.Constants;
import com.telrolin.htsg.common.keeper.UserInfoKeeper;
import com.telrolin.htsg.common.pojo.UserInfo;
import com.telrolin.htsg.localcenter.SignatureActivity;
import com.telrolin.htsg.navigation.NavigationActivity;
import com.telrolin.htsg.profile.service.UserInfoService;
import com.telrolin.ui.common.widget.dialog.PopupDateDialogFragment;
import com.telrolin.ui.common.widget.dialog.PopupListMenuDialogFragment;
import com.telrolin.ui.common.widget.dialog.RollSelectorDialogFragment;

/** Editing one's profile, choosing labels and writing a signature. */
public class ProfileActivityTest extends AccountTest {

	/** Opens the profile screen as the local center's header does (startActivityForResult 18, no extras). */
	private static ProfileActivity openProfile(String name) throws Exception {
		// The editor is built with no extras, like the header's launch, so it has to load the
		// logged-in user from local storage; the third test removes that user.
		Application app = RuntimeEnvironment.getApplication();
		ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class, new Intent(app, ProfileActivity.class)).setup().get();
		EditText userName = profile.findViewById(R.id.edittext_username);
		// The fields fill in asynchronously, and seeing the expected name shows the load finished
		// before any field is edited.
		waitUntil(() -> name.equals(userName.getText().toString()), 5000);
		return profile;
	}

	/**
	 * Returns null when no dialog with that tag is attached.
	 */
	private static DialogFragment dialog(ProfileActivity profile, String tag) {
		return (DialogFragment) profile.getSupportFragmentManager().findFragmentByTag(tag);
	}

	@Test
	public void editTheProfileChooseLabelsAndWriteASignature() throws Exception {
		startApp();
		Application app = RuntimeEnvironment.getApplication();
		int id = logIn("fay@example.com", "secret1", "Fay");
		ProfileActivity profile = openProfile("Fay");

		((EditText) profile.findViewById(R.id.edittext_username)).setText("Fay Li");
		((EditText) profile.findViewById(R.id.edittext_email)).setText("fay@example.org");
		// The gender row opens a list menu, and the option picked here is the one expected back
		// from the server as sex 2.
		clickText(profile, "性别");
		clickInDialog(profile, PopupListMenuDialogFragment.TAG, "女");
		clickText(profile, "生日");
		// Runs the pending fragment transaction so the date dialog exists before its wheels are
		// read.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		android.view.View date = dialog(profile, PopupDateDialogFragment.TAG).getDialog().getWindow().getDecorView();
		WheelView years = date.findViewById(R.id.wheelview_year);
		// Moves the year wheel back 20 items. The assertion below expects the current year minus
		// 20, so the test relies on the wheel opening on the current year.
		years.setCurrentItem(years.getCurrentItem() - 20);
		((WheelView) date.findViewById(R.id.wheelview_month)).setCurrentItem(4);
		((WheelView) date.findViewById(R.id.wheelview_day)).setCurrentItem(19);
		clickInDialog(profile, PopupDateDialogFragment.TAG, "确定");
		// Wheel items count from zero: month item 4 gives 05 and day item 19 gives 20. So with
		// current year Y, the row must read Y-20 followed by -05-20.
		String birthday = (Calendar.getInstance().get(Calendar.YEAR) - 20) + "-05-20";
		assertEquals(birthday, ((TextView) profile.findViewById(R.id.textview_birthday)).getText().toString());
		clickText(profile, "地区");
		// The place dialog appears only after its data loads, so the test polls for it. Confirming
		// without turning a wheel keeps the default, which the row shows as two values joined by a
		// space.
		waitUntil(() -> dialog(profile, RollSelectorDialogFragment.TAG) != null, 5000);
		clickInDialog(profile, RollSelectorDialogFragment.TAG, "确定");
		assertEquals("北京 北京", ((TextView) profile.findViewById(R.id.textview_address)).getText().toString());
		ImageView avatar = profile.findViewById(R.id.imageview_user_avatar);
		avatar.performClick();
		// Uses the album path with a 123-pixel crop. A width of 123 is the marker that the cropped
		// bitmap, not the raw pick, reached the view.
		answerAvatarChooser(profile, profile.getString(R.string.profile_select_from_album), false, 123);
		waitUntil(() -> avatar.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) avatar.getDrawable()).getBitmap().getWidth() == 123, 5000);

		clickText(profile, "标签");
		// The labels row starts UserLabelActivity for a result, and forResult also drops it from
		// the plain started list.
		IntentForResult toLabels = forResult(profile);
		UserLabelActivity labels = Robolectric.buildActivity(UserLabelActivity.class, toLabels.intent).setup().get();
		GridView grid = labels.findViewById(R.id.gridview_label);
		// The labels load asynchronously, so the test waits for the grid to fill before clicking
		// items 0 and 2.
		waitUntil(() -> grid.getAdapter().getCount() > 0, 5000);
		for (int i : new int[] { 0, 2 })
			grid.performItemClick(grid.getAdapter().getView(i, null, grid), i, i);
		clickText(labels, "保存");
		waitUntil(labels::isFinishing, 5000);
		// UserLabelActivity answers with result code 1, not RESULT_OK, and the profile must accept
		// that code.
		assertEquals(1, shadowOf(labels).getResultCode());
		// Robolectric does not pass results between activities built separately, so the labels'
		// answer is delivered by hand. The two chosen labels come back joined by a comma.
		shadowOf(profile).receiveResult(toLabels.intent, 1, shadowOf(labels).getResultIntent());
		assertEquals("摄影,美食", ((TextView) profile.findViewById(R.id.textview_user_label)).getText().toString());

		clickText(profile, "保存");
		// Saving uploads the avatar and posts the profile before the editor finishes, hence the
		// longer ten-second wait.
		waitUntil(profile::isFinishing, 10000);
		assertEquals("更新成功", lastToast());
		assertEquals(Activity.RESULT_OK, shadowOf(profile).getResultCode());
		// The caller learns through avatarChanged that a new avatar was uploaded.
		assertTrue(shadowOf(profile).getResultIntent().getBooleanExtra("avatarChanged", false));

		// Reads the profile back from the server without a cookie, to prove each edited field was
		// stored there.
		JSONObject user = post("/user/user_queryProfile", "userId", String.valueOf(id)).getJSONObject("userInfo");
		assertEquals("Fay Li", user.getString("userName"));
		assertEquals(2, user.getInt("sex"));
		assertEquals(birthday, user.getString("birthday"));
		assertEquals("北京 北京", user.getString("address"));
		assertEquals("fay@example.org", user.getString("email"));
		assertEquals("摄影,美食", user.getString("userLabel"));
		// The large avatar now points at an uploaded file instead of the placeholder that
		// register() sent.
		assertTrue(user.getString("userAvatarL").startsWith("http://imzhitu.oss.aliyuncs.com/avatar/m/"));
		assertEquals("Fay Li", UserInfoKeeper.readUserName(app));
		// The small avatar kept in preferences must match the server's copy.
		assertEquals(user.getString("userAvatar"), UserInfoKeeper.readUserAvatar(app));
		UserInfo row = UserInfoService.getInstance(app).getUserInfo(id);
		assertEquals("Fay Li", row.getUserName());
		assertEquals(birthday, row.getBirthday());
		assertEquals("摄影,美食", row.getUserLabel());
		assertEquals("secret1", row.getPassword());

		// the signature: the user's own header in the local center opens its screen
		NavigationActivity nav = Robolectric.buildActivity(NavigationActivity.class).setup().get();
		// The local center is reached through the side menu. Its header shows the user only once
		// the profile loads, hence the wait below.
		nav.showMenu();
		nav.findViewById(R.id.textview_menu_localcenter).performClick();
		waitUntil(() -> "Fay Li".equals(((TextView) nav.findViewById(R.id.textview_username)).getText().toString()), 5000);
		nav.findViewById(R.id.linearlayout_userinfo).performClick();
		IntentForResult toSign = shadowOf(nav).getNextStartedActivityForResult();
		// No signature has been set yet, so the header passes an empty one to the signature
		// screen.
		assertEquals("", toSign.intent.getStringExtra(Constants.EXTRAS_SIGNATURE));
		SignatureActivity sign = Robolectric.buildActivity(SignatureActivity.class, toSign.intent).setup().get();
		((EditText) sign.findViewById(R.id.edittext_signature)).setText("在路上");
		// The counter shows typed characters over the limit, so three characters give 3/30.
		assertEquals("3/30", ((TextView) sign.findViewById(R.id.textview_number_statistics)).getText().toString());
		clickText(sign, "保存");
		waitUntil(sign::isFinishing, 5000);
		// Forwards the signature screen's result by hand so the header updates.
		shadowOf(nav).receiveResult(toSign.intent, shadowOf(sign).getResultCode(), shadowOf(sign).getResultIntent());
		assertEquals("在路上", ((TextView) nav.findViewById(R.id.textview_signature)).getText().toString());
		assertEquals("在路上", post("/user/user_queryProfile", "userId", String.valueOf(id)).getJSONObject("userInfo").getString("signature"));
		// Reads the signature straight from zhitu.db to prove it reached the local table as well
		// as the server.
		try (SQLiteDatabase db = app.openOrCreateDatabase("zhitu.db", 0, null);
				Cursor c = db.rawQuery("select signature from user_info where user_id=?", new String[] { String.valueOf(id) })) {
			assertTrue(c.moveToFirst());
			assertEquals("在路上", c.getString(0));
		}
	}

	@Test
	public void theFieldsAreCheckedAndAFailedSaveChangesNothing() throws Exception {
		startApp();
		int id = logIn("gus@example.com", "secret1", "Gus");
		ProfileActivity profile = openProfile("Gus");
		EditText name = profile.findViewById(R.id.edittext_username);
		EditText email = profile.findViewById(R.id.edittext_email);

		// The checks run in order: empty name, then email format, then the password pair. Each one
		// stops the save with a toast.
		name.setText("");
		clickText(profile, "保存");
		assertEquals("用户名不能为空", lastToast());
		name.setText("Gus");
		email.setText("gus@");
		clickText(profile, "保存");
		assertEquals("邮箱格式有误", lastToast());
		// An empty email passes the check, so clearing it lets the password checks run.
		email.setText("");
		((EditText) profile.findViewById(R.id.edittext_password_old)).setText("wrong12");
		((EditText) profile.findViewById(R.id.edittext_password_new)).setText("secret2");
		((EditText) profile.findViewById(R.id.edittext_password_affirm)).setText("secret3");
		clickText(profile, "保存");
		// The new password and its confirmation differ, and this is caught before any request is
		// made.
		assertEquals("确认密码有误", lastToast());
		((EditText) profile.findViewById(R.id.edittext_password_affirm)).setText("secret2");
		clickText(profile, "保存");
		// With a matching pair, the server rejects the wrong old password. Its message comes back
		// asynchronously and the editor stays open.
		waitUntil(() -> "更新失败，原密码错误".equals(lastToast()), 5000);
		assertFalse(profile.isFinishing());

		// the bucket cannot be reached: the avatar upload fails and nothing is saved
		((EditText) profile.findViewById(R.id.edittext_password_old)).setText("");
		((EditText) profile.findViewById(R.id.edittext_password_new)).setText("");
		((EditText) profile.findViewById(R.id.edittext_password_affirm)).setText("");
		// With the password fields cleared and only the name changed, the avatar upload is the one
		// step left that can fail.
		name.setText("Gus Two");
		profile.findViewById(R.id.imageview_user_avatar).performClick();
		// Uses the camera path with a 90-pixel crop; the chooser helper writes the capture file
		// itself.
		answerAvatarChooser(profile, profile.getString(R.string.profile_select_from_camera), true, 90);
		ImageView avatar = profile.findViewById(R.id.imageview_user_avatar);
		waitUntil(() -> avatar.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) avatar.getDrawable()).getBitmap().getWidth() == 90, 5000);
		// Records the avatar before the failed save so it can be compared afterwards.
		String before = post("/user/user_queryProfile", "userId", String.valueOf(id)).getJSONObject("userInfo").getString("userAvatar");
		// Points the proxy at a closed port so the uploads cannot reach the server.
		System.setProperty("http.proxyPort", String.valueOf(closedPort()));
		try {
			clickText(profile, "保存");
			Thread.sleep(1500); // the uploads fail while the main looper waits
		} finally {
			// Restores the real port even if the click throws, so the checks below and later tests
			// reach the server again.
			System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
		}
		waitUntil(() -> profile.getString(R.string.network_error).equals(lastToast()), 5000);
		// Gives any late callbacks time to post and then runs them, before checking that nothing
		// changed.
		Thread.sleep(500);
		shadowOf(android.os.Looper.getMainLooper()).idle();
		JSONObject user = post("/user/user_queryProfile", "userId", String.valueOf(id)).getJSONObject("userInfo");
		// Neither the name nor the avatar changed on the server, and the local row still holds the
		// old name.
		assertEquals("Gus", user.getString("userName"));
		assertEquals(before, user.getString("userAvatar"));
		assertEquals("Gus", UserInfoService.getInstance(RuntimeEnvironment.getApplication()).getUserInfo(id).getUserName());
		assertFalse(profile.isFinishing());
	}

	@Test
	public void withoutTheLocalUserTheLabelsAndTheSaveShowTheLoadFailure() throws Exception {
		startApp();
		Application app = RuntimeEnvironment.getApplication();
		int id = logIn("hal@example.com", "secret1", "Hal");
		try (SQLiteDatabase db = app.openOrCreateDatabase("zhitu.db", 0, null)) {
			// Removing the local row leaves the editor unable to load its user.
			db.execSQL("delete from user_info where user_id=?", new Object[] { id });
		}
		ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class, new Intent(app, ProfileActivity.class)).setup().get();
		waitUntil(() -> "获取本地用户信息失败".equals(lastToast()), 5000);
		((EditText) profile.findViewById(R.id.edittext_username)).setText("Hal");
		// Counts the toasts so each of the next two taps can be shown to raise exactly one.
		int shown = ShadowToast.shownToastCount();
		clickText(profile, "标签");
		clickText(profile, "保存");
		assertEquals(shown + 2, ShadowToast.shownToastCount());
		assertEquals("获取本地用户信息失败", lastToast());
		// The labels screen is not opened, and the editor does not finish.
		assertNull(shadowOf(profile).getNextStartedActivity());
		assertFalse(profile.isFinishing());
	}

	/** A rotation while the birthday dialog is up brings the dialog back on the new screen. */
	@Test
	public void theBirthdayDialogOutlivesARotation() throws Exception {
		startApp();
		logIn("ivy@example.com", "secret1", "Ivy");
		Application app = RuntimeEnvironment.getApplication();
		org.robolectric.android.controller.ActivityController<ProfileActivity> screen =
				Robolectric.buildActivity(ProfileActivity.class, new Intent(app, ProfileActivity.class)).setup();
		waitUntil(() -> "Ivy".equals(((EditText) screen.get().findViewById(R.id.edittext_username)).getText().toString()), 5000);
		clickText(screen.get(), "生日");
		shadowOf(android.os.Looper.getMainLooper()).idle();
		// recreate() destroys and rebuilds the activity as a rotation would, and idling lets the
		// fragment manager restore the dialog.
		screen.recreate();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertTrue(dialog(screen.get(), PopupDateDialogFragment.TAG).getDialog().isShowing());
	}

	/** A rotation while the place dialog is up brings it back on the new screen, with its provinces. */
	@Test
	public void thePlaceDialogOutlivesARotation() throws Exception {
		startApp();
		logIn("jade@example.com", "secret1", "Jade");
		Application app = RuntimeEnvironment.getApplication();
		org.robolectric.android.controller.ActivityController<ProfileActivity> screen =
				Robolectric.buildActivity(ProfileActivity.class, new Intent(app, ProfileActivity.class)).setup();
		waitUntil(() -> "Jade".equals(((EditText) screen.get().findViewById(R.id.edittext_username)).getText().toString()), 5000);
		clickText(screen.get(), "地区");
		// Waits for the place dialog, whose data loads asynchronously, so the rotation happens
		// while it is shown.
		waitUntil(() -> dialog(screen.get(), RollSelectorDialogFragment.TAG) != null, 5000);
		screen.recreate();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertTrue(dialog(screen.get(), RollSelectorDialogFragment.TAG).getDialog().isShowing());
	}
}
