/*
 * Runs the onboarding screens under Robolectric. One group covers WelcomePageIntroductionActivity:
 * its start button, its timer handler after the screen is destroyed, and how long its pulse
 * animation holds the main looper. The other group follows a first Sina login through
 * WelcomePageActivity, RecommendActivity and UserLabelActivity. At each step it takes the started
 * intent from one screen and builds the next screen from it, then checks the follows and label on
 * the device and on the server. A final case checks that finishing with nothing picked makes no
 * follow.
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
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.animation.Animation;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.Scroller;
import android.widget.TextView;

import java.time.Duration;
import java.util.HashMap;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.util.ReflectionHelpers;

import cn.sharesdk.framework.ShareSDK;

import com.telrolin.htsg.R;
import com.telrolin.htsg.common.keeper.UserInfoKeeper;
import com.telrolin.htsg.navigation.NavigationActivity;
import com.telrolin.htsg.profile.LoginActivity;
import com.telrolin.htsg.profile.service.UserInfoService;

/** Onboarding: the intro pages, and after a first social login the welcome card, recommended users and labels. */
public class OnboardingTest extends SupportTest {

	@Test
	public void introPagesLeadToTheApp() throws Exception {
		startApp();
		WelcomePageIntroductionActivity intro = Robolectric.buildActivity(WelcomePageIntroductionActivity.class).setup().get();
		((ViewPager) intro.findViewById(R.id.guidePages)).setCurrentItem(4);
		shadowOf(android.os.Looper.getMainLooper()).idle();
		intro.findViewById(R.id.startBtn).performClick();
		assertEquals(NavigationActivity.class.getName(), shadowOf(intro).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void introTimerEndsWithTheScreen() throws Exception {
		startApp();
		ActivityController<WelcomePageIntroductionActivity> controller = Robolectric.buildActivity(WelcomePageIntroductionActivity.class).setup();
		// The handler is taken before the screen is destroyed so its queue can still be checked
		// afterwards.
		Handler ticks = ReflectionHelpers.getField(controller.get(), "mHandler");
		// Back on the first page closes the intro
		controller.get().onBackPressed();
		assertTrue(controller.get().isFinishing());
		controller.pause().stop().destroy();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		Thread.sleep(3000);
		// Three seconds after destroy, no message with what 0 may be queued on the intro's
		// handler.
		assertFalse(ticks.hasMessages(0));
	}

	@Test
	public void introPulseEndLeavesTheScreenFree() throws Exception {
		startApp();
		WelcomePageIntroductionActivity intro = Robolectric.buildActivity(WelcomePageIntroductionActivity.class).setup().get();
		final Animation pulse = ReflectionHelpers.getField(intro, "scaleUpAnim1");
		// The scroller's target x is read before the pulse. Once the pulse has ended it must have
		// moved further, which shows the list went on to the next item.
		Scroller scroller = ReflectionHelpers.getField(intro.findViewById(R.id.zhitu_horizontal_listview), "mScroller");
		int aimed = scroller.getFinalX();
		long longest = 0;
		// Each pass advances the main looper by 50 ms of clock time, records how long that call
		// took in real milliseconds, then sleeps 20 ms. The loop stops when the pulse ends or
		// after 15 s of wall time.
		for (long end = System.currentTimeMillis() + 15000; !pulse.hasEnded() && System.currentTimeMillis() < end; Thread.sleep(20)) {
			long start = System.nanoTime();
			shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			longest = Math.max(longest, (System.nanoTime() - start) / 1000000);
		}
		assertTrue(pulse.hasEnded());
		// the list moves on to the next item after the pulse
		long start = System.nanoTime();
		shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(1200));
		longest = Math.max(longest, (System.nanoTime() - start) / 1000000);
		// No single idle call, including the 1200 ms one, may take 800 ms or more of real time.
		assertTrue("the main thread was held " + longest + " ms", longest < 800);
		assertTrue(scroller.getFinalX() > aimed);
	}

	@Test
	public void firstSinaLoginWelcomesSharesFollowsAndLabels() throws Exception {
		startApp();
		HashMap<String, Object> sina = new HashMap<String, Object>();
		sina.put("userId", "6001");
		sina.put("token", "sina-token");
		sina.put("expiresIn", 86400L);
		sina.put("nickname", "新来的旅人");
		sina.put("profile_image_url", "http://imzhitu.oss.aliyuncs.com/tmp/notfound.png");
		sina.put("avatar_large", "http://imzhitu.oss.aliyuncs.com/tmp/notfound.png");
		// Gender "m" and the nickname are what the welcome card and the new user are built from.
		sina.put("gender", "m");
		ShareSDK.setAnswer("SinaWeibo", sina);
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		// loginSina is called directly with a null view instead of tapping the button.
		login.loginSina(null);
		Intent welcome = waitForStart(login, 10000);
		assertEquals(WelcomePageActivity.class.getName(), welcome.getComponent().getClassName());
		assertEquals(2, welcome.getIntExtra("sharePlatformCode", 0));

		// the system connects the share service when the card binds it
		BindShareService service = Robolectric.buildService(BindShareService.class).create().get();
		shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
				new ComponentName(app(), BindShareService.class), service.onBind(null));
		final WelcomePageActivity page = Robolectric.buildActivity(WelcomePageActivity.class, welcome).setup().get();
		// Waits until the page has set its private sharePath field before the card is tapped.
		until(() -> ReflectionHelpers.getField(page, "sharePath") != null);
		assertEquals("新来的旅人", ((TextView) page.findViewById(R.id.textview_username)).getText().toString());
		// The Sina answer is set to an empty map before the card tap.
		ShareSDK.setAnswer("SinaWeibo", new HashMap<String, Object>());
		page.findViewById(R.id.relativeLayout_layout).performClick();
		Intent recommend = waitForStart(page, 10000);
		assertEquals(RecommendActivity.class.getName(), recommend.getComponent().getClassName());
		final ShadowNotificationManager notes = shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE));
		// Polls for the notification with this id until its text is the expected follow message.
		until(() -> notes.getNotification(165191050) != null
				&& "关注织图官方微博成功".equals(notes.getNotification(165191050).extras.getCharSequence(Notification.EXTRA_TEXT).toString()));

		final RecommendActivity users = Robolectric.buildActivity(RecommendActivity.class, recommend).setup().get();
		final ListView list = (ListView) users.findViewById(R.id.listview);
		until(() -> list.findViewById(R.id.checkBox_add) != null);
		// findViewById returns the first matching view in the list, so the name read here and the
		// checkbox tapped next belong to the same first row.
		String picked = ((TextView) list.findViewById(R.id.textview_frined_name)).getText().toString();
		list.findViewById(R.id.checkBox_add).performClick();
		users.findViewById(R.id.relativeLayout_finish).performClick();
		Intent labels = waitForStart(users, 10000);
		assertEquals(UserLabelActivity.class.getName(), labels.getComponent().getClassName());
		int me = UserInfoKeeper.readUserId(app());
		// The server's concern list for the new user must contain the picked name.
		assertTrue(callServer(null, "/user/friend_queryConcerns", "userId", String.valueOf(me)).contains(picked));

		final UserLabelActivity label = Robolectric.buildActivity(UserLabelActivity.class, labels).setup().get();
		final GridView grid = (GridView) label.findViewById(R.id.gridview_label);
		until(() -> grid.getChildCount() > 0);
		// The first label in the grid is read, then chosen with an item click at position 0.
		String chosen = ((TextView) grid.getChildAt(0).findViewById(R.id.textviww_label_name)).getText().toString();
		grid.performItemClick(grid.getChildAt(0), 0, 0);
		label.done(null);
		Intent nav = waitForStart(label, 10000);
		assertEquals(NavigationActivity.class.getName(), nav.getComponent().getClassName());
		assertEquals(chosen, UserInfoService.getInstance(app()).getUserInfo(me).getUserLabel());
		// The chosen label is stored both in the local user record and on the server as userLabel.
		assertTrue(callServer(null, "/user/user_queryProfile", "userId", String.valueOf(me)).contains("\"userLabel\":\"" + chosen + "\""));
	}

	@Test
	public void nothingPickedSkipsTheServer() throws Exception {
		startApp();
		assertEquals(4356, serviceLogin("traveller@photoworld.example", "travel1"));
		final RecommendActivity users = Robolectric.buildActivity(RecommendActivity.class).setup().get();
		final ListView list = (ListView) users.findViewById(R.id.listview);
		until(() -> list.findViewById(R.id.checkBox_add) != null);
		users.findViewById(R.id.relativeLayout_finish).performClick();
		assertEquals(UserLabelActivity.class.getName(), shadowOf(users).getNextStartedActivity().getComponent().getClassName());
		// With nothing ticked, finishing still opens the label step, and user 2's concern list on
		// the server stays empty.
		assertTrue(callServer(null, "/user/friend_queryConcerns", "userId", "2").contains("\"concerns\":[]"));

		UserLabelActivity label = Robolectric.buildActivity(UserLabelActivity.class).setup().get();
		label.done(null);
		assertEquals(NavigationActivity.class.getName(), shadowOf(label).getNextStartedActivity().getComponent().getClassName());
		// done with no label chosen still goes on to NavigationActivity, and the grid stays
		// visible.
		assertEquals(View.VISIBLE, label.findViewById(R.id.gridview_label).getVisibility());
	}
}
