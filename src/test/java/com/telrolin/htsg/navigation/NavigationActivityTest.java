/*
 * Drives the navigation screen end to end under Robolectric against the test server. It covers the
 * guest and logged-in start pages, the side menu, a recreated screen, push messages, stray
 * broadcasts, and the path from a permission error to login. Each test calls startApp and then
 * builds its activities through Robolectric controllers. Work the app does on other threads only
 * shows once the main looper runs, so the tests call idle or waitUntil before asserting. Server
 * state is set up through callServer and read back through API calls or, in serverUser, straight
 * from the server's user map.
 */
package com.telrolin.htsg.navigation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import com.telrolin.htsg.AppTest;
import com.telrolin.htsg.R;
import com.telrolin.htsg.base.BaseApplication;
import com.telrolin.htsg.base.BaseHandler;
import com.telrolin.htsg.base.gxpush.GexinSdkMsgReceiver;
import com.telrolin.htsg.common.keeper.GexinPushClientIdKeeper;
import com.telrolin.htsg.common.keeper.UserInfoKeeper;
import com.telrolin.htsg.localcenter.SignatureActivity;
import com.telrolin.htsg.profile.LoginActivity;
import com.telrolin.htsg.profile.service.UserInfoService;
import com.telrolin.htsg.support.ExperienceActivity;
import com.telrolin.htsg.support.ExperienceZoomtourActivity;
import com.telrolin.ui.common.widget.dialog.ZTDialogFragment;

import server.Server;

/**
 * Extends AppTest, which supplies startApp, session, callServer, serviceLogin, waitUntil,
 * waitForStart and the server field used below.
 */
public class NavigationActivityTest extends AppTest {

	/** The guest starts on the square; each menu row switches the content to its page; double Back leaves. */
	@Test
	public void guestGetsSquareAndMenuSwitchesEveryPageAndDoubleBackLeaves() throws Exception {
		startApp();
		NavigationActivity nav = Robolectric.buildActivity(NavigationActivity.class).setup().get();
		idle();
		// No login was done, so the square page is the content and the header shows the login
		// prompt string in place of a user name.
		assertTrue(nav.getmContentFrag() instanceof com.telrolin.htsg.onlinesquare.IndexFragment);
		assertEquals(app().getString(R.string.nav_menu_login), text(nav, R.id.textview_menu_username));

		// pages and rows are parallel arrays: clicking rows[i] must leave pages[i] as the content,
		// so reordering one needs the same change in the other.
		Class<?>[] pages = { com.telrolin.htsg.homepage.IndexFragment.class, com.telrolin.htsg.localcenter.IndexFragment.class,
				com.telrolin.htsg.onlinesquare.IndexFragment.class, com.telrolin.htsg.message.IndexFragment.class,
				com.telrolin.htsg.privatemsg.IndexFragment.class, com.telrolin.htsg.support.IndexFragment.class };
		int[] rows = { R.id.textview_menu_homepage, R.id.textview_menu_localcenter, R.id.textview_menu_square,
				R.id.linearlayout_menu_message, R.id.linearlayout_menu_primessage, R.id.textview_menu_support };
		for (int i = 0; i < rows.length; i++) {
			// The menu is opened and the looper idled before every click, so each row is clicked
			// on a shown menu.
			nav.showMenu();
			idle();
			nav.findViewById(rows[i]).performClick();
			idle();
			// An exact class comparison, so a subclass of the expected fragment fails it; for
			// example, the third row must give the square's IndexFragment.
			assertEquals(pages[i], nav.getmContentFrag().getClass());
		}

		// No idling or time passes between the two presses: the first only shows the toast checked
		// below, and the second must finish the activity.
		nav.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals("再按一次退出", ShadowToast.getTextOfLatestToast());
		nav.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(nav.isFinishing());
	}

	/** Turning the screen keeps one content page: the restored page stays and no second one is added. */
	@Test
	public void recreatedScreenKeepsOneContentPage() throws Exception {
		startApp();
		ActivityController<NavigationActivity> controller = Robolectric.buildActivity(NavigationActivity.class).setup();
		idle();
		// recreate destroys the first instance and builds a new one from its saved state, as a
		// rotation does.
		NavigationActivity nav = controller.recreate().get();
		idle();
		// Exactly one child: a restored fragment plus a freshly added one would make two.
		assertEquals(1, ((ViewGroup) nav.findViewById(R.id.navigation_content_frame)).getChildCount());
		assertTrue(nav.getmContentFrag().isAdded());
	}

	/** A turn while a dialog shows closes it: its buttons' actions can't come back with the new screen. */
	@Test
	public void dialogShownWhileTheScreenTurnsIsClosed() throws Exception {
		startApp();
		ActivityController<NavigationActivity> controller = Robolectric.buildActivity(NavigationActivity.class).setup();
		// The update dialog is shown on the first instance, before recreate.
		controller.get().showUpdateDialog("http://localhost/htsg.apk", "新版本");
		idle();
		NavigationActivity nav = controller.recreate().get();
		idle();
		// dialog returns null when no fragment has the dialog tag, so a dialog restored with the
		// new instance fails here.
		assertNull(dialog(nav));
	}

	/** Logged in: home page, friends panel, the user in the header and the server's unread counts as badges. */
	@Test
	public void loggedInGetsHomePageFriendsPanelUserAndUnreadBadges() throws Exception {
		startApp();
		// The other account acts first, so the unread counts exist on the server before the
		// traveller logs in and the screen is built.
		String other = session("painter@photoworld.example", "paint1");
		callServer(other, "/ztworld/interact_addComment", "worldId", "12", "content", "nice");
		callServer(other, "/ztworld/interact_liked", "worldId", "12");
		callServer(other, "/user/friend_concern", "concernId", "2");
		callServer(other, "/msg/msg_sendMsg", "otherId", "2", "content", "hi");
		login("traveller@photoworld.example", "travel1");

		NavigationActivity nav = Robolectric.buildActivity(NavigationActivity.class).setup().get();
		assertTrue(nav.getmContentFrag() instanceof com.telrolin.htsg.homepage.IndexFragment);
		assertTrue(nav.getSupportFragmentManager().findFragmentById(R.id.menu_frame_two) instanceof com.telrolin.htsg.friend.IndexFragment);
		assertEquals("旅行者", text(nav, R.id.textview_menu_username));
		// The badges come from a request made after the screen starts, so this polls for up to 10
		// seconds. The comment and the like are expected as 2 messages, the sent message as 1
		// private message and the concern as a follow count of 1.
		waitUntil(() -> "2".equals(text(nav, R.id.textview_menu_message_count)), 10000);
		assertEquals("1", text(nav, R.id.textview_menu_primessage_count));
		assertEquals(1, (int) nav.getmMenuFrag().getFollowCount());
		// Tapping the home page's friend area must open the secondary sliding menu, which holds
		// the friends fragment checked above.
		nav.getmContentFrag().getView().findViewById(R.id.relativeLayout_friend).performClick();
		assertTrue(nav.getSlidingMenu().isSecondaryMenuShowing());
	}

	/**
	 * Pushes raise the badges, a notification opens the matching message tab, and a new push client id reaches
	 * the server. Intents without a push (as UserLabelActivity sends) and pushes that open no page leave the
	 * current page as it is.
	 */
	@Test
	public void pushRaisesBadgesNotificationOpensItsPageAndNewClientIdIsSent() throws Exception {
		startApp();
		login("editor@photoworld.example", "editor1");
		ActivityController<NavigationActivity> controller = Robolectric.buildActivity(NavigationActivity.class).setup();
		NavigationActivity nav = controller.get();
		// Waiting for the server's count of 0 makes the pushes below start from a known zero.
		waitUntil(() -> "0".equals(text(nav, R.id.textview_menu_message_count)), 10000);

		GexinSdkMsgReceiver receiver = new GexinSdkMsgReceiver();
		// After pushes of types 8 and 4, the private and general badges each read 1.
		push(receiver, 8);
		push(receiver, 4);
		assertEquals("1", text(nav, R.id.textview_menu_primessage_count));
		assertEquals("1", text(nav, R.id.textview_menu_message_count));

		// An intent with no push extras is delivered first; the notification's intent that follows
		// must still switch the page.
		controller.newIntent(new Intent(app(), NavigationActivity.class));
		// The notification's saved content intent is handed back as a new intent, as tapping the
		// notification would do.
		controller.newIntent(shadowOf(latestNotification().contentIntent).getSavedIntent());
		idle();
		assertTrue(nav.getmContentFrag() instanceof com.telrolin.htsg.message.IndexFragment);
		ViewPager tabs = (ViewPager) nav.getmContentFrag().getView().findViewById(R.id.pager);
		// The message page opens on its tab at index 1, not on the pager's default of 0.
		assertEquals(1, tabs.getCurrentItem());

		// The second notification is opened while the message page shows; tabs still refers to the
		// pager found above, and its item 1 must stay added.
		push(receiver, 6);
		controller.newIntent(shadowOf(latestNotification().contentIntent).getSavedIntent());
		idle();
		assertTrue(((FragmentPagerAdapter) tabs.getAdapter()).getItem(1).isAdded());

		// The stored client id is checked at once, while its arrival on the server as user 1's
		// pushToken is polled, because the upload finishes later.
		receiver.onReceive(app(), new Intent().putExtra("action", 10002).putExtra("clientid", "cid-1"));
		assertEquals("cid-1", GexinPushClientIdKeeper.readPushClientId(app()));
		waitUntil(() -> "cid-1".equals(serverUser(1).get("pushToken")), 10000);
	}

	/** Another app's broadcast of the screen's two actions, with no extras, neither finishes it nor stops it. */
	@Test
	public void otherAppsBroadcastsLeaveTheScreenAlone() throws Exception {
		startApp();
		NavigationActivity nav = Robolectric.buildActivity(NavigationActivity.class).setup().get();
		app().sendBroadcast(new Intent("com.telrolin.htsg.base.ACTION_UPDATE_MESSAGE"));
		app().sendBroadcast(new Intent("com.telrolin.htsg.base.ACTION_FINISH_HOME"));
		// Idling lets any registered receiver run before the activity is checked.
		idle();
		assertFalse(nav.isFinishing());
	}

	/**
	 * A permission error from the server: the dialog's confirm logs out and leads to the experience screen, whose
	 * carousel shows the sample worlds, whose picture opens that world's tour and whose 登录 opens login.
	 */
	@Test
	public void permissionErrorDialogLogsOutAndLeadsThroughExperienceToLogin() throws Exception {
		startApp();
		login("painter@photoworld.example", "paint1");
		// The logout runs on its own thread and is joined, so it has finished before the signature
		// screen sends its request.
		Thread expire = new Thread(() -> UserInfoService.getInstance(app()).logout(3, null));
		expire.start();
		expire.join();

		SignatureActivity signature = Robolectric.buildActivity(SignatureActivity.class).setup().get();
		// save(null) sends a request with the logged-out session; the permission error that comes
		// back is expected to raise the dialog polled for next.
		signature.save(null);
		waitUntil(() -> dialog(signature) != null, 10000);
		// The left button confirms; it logs out and starts the next screen, whose intent
		// waitForStart returns.
		dialog(signature).findViewById(R.id.dialog_left_btn).performClick();
		Intent next = waitForStart(signature, 10000);
		assertEquals(-1, (int) UserInfoKeeper.readUserId(app()));
		assertEquals(-1, (int) BaseApplication.getInstance().getUserId_2());

		// Built with that intent, the navigation screen starts the experience screen and finishes
		// at once.
		NavigationActivity nav = Robolectric.buildActivity(NavigationActivity.class, next).setup().get();
		Intent shown = shadowOf(nav).getNextStartedActivity();
		assertEquals(ExperienceActivity.class.getName(), shown.getComponent().getClassName());
		assertTrue(nav.isFinishing());

		ExperienceActivity experience = Robolectric.buildActivity(ExperienceActivity.class, shown).setup().get();
		Gallery carousel = (Gallery) ((ViewGroup) experience.findViewById(R.id.relativeLayout_content)).getChildAt(0);
		assertEquals(3, carousel.getCount());
		// The first picture loads off the main thread, so it is polled for before the item is
		// clicked.
		waitUntil(() -> carousel.getChildCount() > 0 && ((ImageView) carousel.getChildAt(0)).getDrawable() != null, 10000);
		carousel.performItemClick(null, 0, 0);
		Intent sample = shadowOf(experience).getNextStartedActivity();
		assertEquals(11, sample.getIntExtra("worldId", 0));
		ExperienceZoomtourActivity tour = Robolectric.buildActivity(ExperienceZoomtourActivity.class, sample).setup().get();
		assertEquals("湖边的早晨", ((TextView) tour.findViewById(R.id.text_desc)).getText().toString());
		// Opening the tour counts a click: world 11 is queried without a session until its
		// clickCount reads 1.
		waitUntil(() -> callServer(null, "/ztworld/ztworld_queryWorld", "worldId", "11").contains("\"clickCount\":1"), 10000);

		experience.findViewById(R.id.btn_login).performClick();
		assertEquals(LoginActivity.class.getName(), shadowOf(experience).getNextStartedActivity().getComponent().getClassName());
		assertTrue(experience.isFinishing());
	}

	// ---- helpers

	/** What the push SDK hands GexinSdkMsgReceiver for a message of the given type. */
	static void push(GexinSdkMsgReceiver receiver, int type) throws InterruptedException {
		// The receiver gets this JSON as UTF-8 bytes in the payload extra; the idle at the end
		// lets its work reach the screen.
		String payload = "{\"action\":" + type + ",\"user\":\"旅行者\",\"msg\":\"\"}";
		receiver.onReceive(app(), new Intent().putExtra("action", 10001).putExtra("payload", payload.getBytes(StandardCharsets.UTF_8)));
		idle();
	}

	static Notification latestNotification() {
		// Returns element 0 of the notifications the shadow manager holds; it throws when none has
		// been posted.
		return shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().get(0);
	}

	static Dialog dialog(FragmentActivity activity) {
		// Returns null when no fragment has the tag, so callers can both poll for a dialog and
		// assert that it is gone.
		DialogFragment f = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(ZTDialogFragment.TAG);
		return f == null ? null : f.getDialog();
	}

	@SuppressWarnings("unchecked")
	static Map<String, Object> serverUser(int id) {
		try {
			// Reads the server's users map, keyed by user id, by reflection while holding the
			// server object's monitor; a missing field or denied access fails the test.
			Field users = Server.class.getDeclaredField("users");
			users.setAccessible(true);
			synchronized (server) {
				return ((Map<Integer, Map<String, Object>>) users.get(server)).get(id);
			}
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	static String text(NavigationActivity nav, int id) {
		// Throws when id is absent from this screen or is not a TextView.
		return ((TextView) nav.findViewById(id)).getText().toString();
	}

	static void idle() throws InterruptedException {
		// Ten rounds of running the main looper's queued tasks with 20 ms sleeps, about 200 ms in
		// all, so results other threads post in the meantime also run.
		for (int i = 0; i < 10; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
	}

	/** Logs in through the app's own service, as LoginActivity does. */
	static void login(String loginCode, String password) throws Exception {
		// A failed login stops the test here, because the result code must be the
		// success-and-saved code.
		assertEquals(BaseHandler.COMMON_SUCCESS_SAVE, serviceLogin(loginCode, password));
	}
}
