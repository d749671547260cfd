/*
 * Runs the settings page, shown as the support IndexFragment inside NavigationActivity, and the
 * older settings IndexActivity. The helpers open the page through the side menu and wait for its
 * delayed setup or its cache-size text. leaveSettings swaps in the local center and runs the
 * fragment transaction at once. Several tests leave the page while its work is still pending, then
 * run that work (update check, guide reset, cache threads) and require the local center to stay
 * the content. Other tests cover cache clearing, About, logout, the guide resets and the offline
 * layout.
 */
package com.telrolin.htsg.support;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import com.callario.utils.StorageUtils;
import com.telrolin.htsg.R;
import com.telrolin.htsg.common.keeper.UserInfoKeeper;
import com.telrolin.htsg.common.util.FileUtil;
import com.telrolin.htsg.localcenter.BakIndexFragment;
import com.telrolin.htsg.maintain.service.MaintainService;
import com.telrolin.htsg.navigation.NavigationActivity;
import com.telrolin.htsg.profile.LoginActivity;

/** The settings page in the navigation menu, and the older settings screen of the local center. */
public class SettingsTest extends SupportTest {

	private static NavigationActivity openSettings() throws InterruptedException {
		return openSettings(Robolectric.buildActivity(NavigationActivity.class).setup().get());
	}

	/**
	 * Opens the side menu, taps the support entry, and polls until the content fragment is the
	 * support IndexFragment with isDelayInited set.
	 */
	private static NavigationActivity openSettings(final NavigationActivity nav) throws InterruptedException {
		nav.showMenu();
		nav.findViewById(R.id.textview_menu_support).performClick();
		until(() -> nav.getmContentFrag() instanceof IndexFragment && ((IndexFragment) nav.getmContentFrag()).isDelayInited);
		return nav;
	}

	/** Opens the settings and waits until the page shows the cache size, which its own thread reads. */
	private static NavigationActivity openSettingsWithItsCacheSize() throws InterruptedException {
		final NavigationActivity nav = openSettings();
		final TextView size = (TextView) nav.findViewById(R.id.textview_http_cache);
		// An empty text means the size thread has not yet answered.
		until(() -> size.getText().length() > 0);
		return nav;
	}

	/** Goes from the settings to the local center, which removes the settings page. */
	private static void leaveSettings(NavigationActivity nav) {
		nav.showMenu();
		nav.findViewById(R.id.textview_menu_localcenter).performClick();
		// Runs the pending fragment transaction now, so the settings fragment is already removed
		// when the caller checks isAdded.
		nav.getSupportFragmentManager().executePendingTransactions();
	}

	@Test
	public void updateAnswerAfterLeavingSettings() throws Exception {
		startApp();
		final NavigationActivity nav = openSettingsWithItsCacheSize();
		Fragment settings = nav.getmContentFrag();
		nav.findViewById(R.id.btn_checkUpdate).performClick();
		leaveSettings(nav);
		assertFalse(settings.isAdded());
		// Runs whatever the update check posted after the page was removed; the local center must
		// still be the content.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(nav.getmContentFrag() instanceof com.telrolin.htsg.localcenter.IndexFragment);
	}

	@Test
	public void guideResetFinishingAfterLeavingSettings() throws Exception {
		startApp();
		MaintainService maintain = MaintainService.getInstance(app());
		// Sets index_guide to 1 first, so the reset's change to 0 can be seen.
		maintain.updateSysAttr(1, "index_guide");
		final NavigationActivity nav = openSettingsWithItsCacheSize();
		nav.findViewById(R.id.btn_revertGuide).performClick();
		leaveSettings(nav);
		for (Thread thread : Thread.getAllStackTraces().keySet()) {
			// RevertGuideTask is a Thread. Every running one is joined, so the reset has finished
			// before the looper is idled and the attribute is read.
			if (thread instanceof IndexFragment.RevertGuideTask) thread.join();
		}
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(nav.getmContentFrag() instanceof com.telrolin.htsg.localcenter.IndexFragment);
		assertEquals(0, (int) maintain.getSysAttrByName("index_guide"));
	}

	@Test
	public void cacheThreadsRunningAfterLeavingSettings() throws Exception {
		startApp();
		final NavigationActivity nav = openSettingsWithItsCacheSize();
		IndexFragment settings = (IndexFragment) nav.getmContentFrag();
		// made while the page is shown, as the page makes them, but run only after it is left
		Thread query = new IndexFragment.QueryHttpCacheSizeTask(settings);
		Thread clear = new IndexFragment.ClearHttpCacheTask(settings);
		leaveSettings(nav);
		assertFalse(settings.isAdded());
		// run is called, not start, so both tasks run to the end on the test thread after the page
		// is gone.
		query.run();
		clear.run();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(nav.getmContentFrag() instanceof com.telrolin.htsg.localcenter.IndexFragment);
	}

	@Test
	public void settingsClearCacheOpenAboutAndLogOut() throws Exception {
		startApp();
		assertEquals(4356, serviceLogin("editor@photoworld.example", "editor1"));
		File disc = StorageUtils.getCacheDirectory(app());
		disc.mkdirs();
		// A 2048-byte file makes the cache size non-zero, so the text cannot equal
		// countByteSize(0L) until the cache is cleared.
		java.nio.file.Files.write(new File(disc, "cached-picture").toPath(), new byte[2048]);
		ActivityController<NavigationActivity> controller = Robolectric.buildActivity(NavigationActivity.class).setup();
		// the local center is opened (and so cached) before the settings
		controller.get().showMenu();
		controller.get().findViewById(R.id.textview_menu_localcenter).performClick();
		until(() -> controller.get().getmContentFrag() instanceof com.telrolin.htsg.localcenter.IndexFragment
				&& ((com.telrolin.htsg.localcenter.IndexFragment) controller.get().getmContentFrag()).isDelayInited);
		final NavigationActivity nav = openSettings(controller.get());
		final TextView size = (TextView) nav.findViewById(R.id.textview_http_cache);
		until(() -> size.getText().length() > 0);
		assertFalse(FileUtil.countByteSize(0L).equals(size.getText().toString()));

		nav.findViewById(R.id.btn_clearHttpCache).performClick();
		confirmDialog();
		// Waits until the progress bar is hidden and the file is deleted; the text must then show
		// countByteSize(0L).
		until(() -> nav.findViewById(R.id.progressBar_clear_cache).getVisibility() == View.GONE && !new File(disc, "cached-picture").exists());
		assertEquals(FileUtil.countByteSize(0L), size.getText().toString());

		nav.findViewById(R.id.btn_enterCopyright).performClick();
		assertEquals(AboutActivity.class.getName(), shadowOf(nav).getNextStartedActivity().getComponent().getClassName());
		// getNextStartedActivity only records the intent, so AboutActivity is built separately to
		// check its version text.
		AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
		assertTrue(((TextView) about.findViewById(R.id.imageview_version)).getText().toString().startsWith("ver "));

		Fragment settings = nav.getmContentFrag();
		nav.findViewById(R.id.btn_login_out).performClick();
		confirmDialog();
		Intent next = waitForStart(nav, 5000);
		assertEquals(NavigationActivity.class.getName(), next.getComponent().getClassName());
		// Logout clears the stored user id to -1 and starts NavigationActivity again.
		assertEquals(-1, (int) UserInfoKeeper.readUserId(app()));

		// the guest's 我的织图 is the guest page, as on a fresh start
		controller.newIntent(next);
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(settings.isAdded());
		nav.showMenu();
		nav.findViewById(R.id.textview_menu_localcenter).performClick();
		// Polls until the local center is showing its guest text.
		until(() -> nav.getmContentFrag() instanceof com.telrolin.htsg.localcenter.IndexFragment && nav.getmContentFrag().getView() != null
				&& nav.getmContentFrag().getView().isShown() && hasText(nav.getmContentFrag().getView(), "草稿箱里还没有织图"));
	}

	private static boolean hasText(View view, String text) {
		ArrayList<View> found = new ArrayList<View>();
		// findViewsWithText with FIND_VIEWS_WITH_TEXT collects views whose text contains the
		// string; a non-empty result means the text is shown.
		view.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
		return !found.isEmpty();
	}

	@Test
	public void olderSettingsResetsGuidesAndShowsCopyright() throws Exception {
		startApp();
		MaintainService maintain = MaintainService.getInstance(app());
		maintain.updateSysAttr(1, "index_guide");
		maintain.updateSysAttr(1, "zoomtour_guide");
		// localcenter.IndexActivity.enterSupport starts it with no extras
		final IndexActivity older = Robolectric.buildActivity(IndexActivity.class, new Intent(app(), IndexActivity.class)).setup().get();
		older.findViewById(R.id.btn_revertGuide).performClick();
		// Resetting the guides finishes the older screen with result code 1 and sets both guide
		// attributes to 0.
		until(older::isFinishing);
		assertEquals(1, shadowOf(older).getResultCode());
		assertEquals(0, (int) maintain.getSysAttrByName("index_guide"));
		assertEquals(0, (int) maintain.getSysAttrByName("zoomtour_guide"));

		// A second instance is built, since the first one has finished.
		IndexActivity again = Robolectric.buildActivity(IndexActivity.class).setup().get();
		again.findViewById(R.id.btn_enterCopyright).performClick();
		assertEquals(CopyrightActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
		CopyrightActivity copyright = Robolectric.buildActivity(CopyrightActivity.class).setup().get();
		assertFalse(((TextView) copyright.findViewById(R.id.textview_vername)).getText().toString().isEmpty());
	}

	@Test
	public void offlineSettingsOfferOnlyLogin() throws Exception {
		startApp();
		final NavigationActivity nav = openSettings();
		assertEquals(View.GONE, nav.findViewById(R.id.linearlayout_social).getVisibility());
		// With nobody logged in, the social block and the logout button are hidden, and the login
		// button opens LoginActivity.
		assertEquals(View.GONE, nav.findViewById(R.id.btn_login_out).getVisibility());
		nav.findViewById(R.id.btn_login).performClick();
		assertEquals(LoginActivity.class.getName(), shadowOf(nav).getNextStartedActivity().getComponent().getClassName());

		// resetting the guides here goes back to the local center, which shows them again
		MaintainService.getInstance(app()).updateSysAttr(1, "index_guide");
		nav.findViewById(R.id.btn_revertGuide).performClick();
		// On the offline page the reset makes BakIndexFragment the content and sets index_guide
		// back to 0.
		until(() -> nav.getmContentFrag() instanceof BakIndexFragment);
		assertEquals(0, (int) MaintainService.getInstance(app()).getSysAttrByName("index_guide"));
	}
}
