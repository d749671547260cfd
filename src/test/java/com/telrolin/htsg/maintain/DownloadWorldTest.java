/*
 * Tests the offline download of a world by DownLoadWorldService. Commands arrive as intents
 * carrying download_status and worldId: 4 adds a world, and the tests send 6 to pause and 5 to
 * resume. The outcome shows as a notification, a toast and rows in the app's zhitu.db database.
 * download and command build those intents, savedWorlds counts stored worlds straight from the
 * database, and until polls for conditions that background work sets. Each test starts the app
 * first so the database exists.
 */
package com.telrolin.htsg.maintain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import com.telrolin.htsg.R;
import com.telrolin.htsg.common.pojo.ZoomTourDto;
import com.telrolin.htsg.localcenter.IndexActivity;
import com.telrolin.htsg.localcenter.service.ZTWorldService;
import com.telrolin.htsg.onlinezoomtour.OnlineZoomTourActivity;
import com.telrolin.htsg.support.SupportTest;
import com.telrolin.ui.localcenter.album.AlbumHelper;

/**
 * Downloading a world for offline use, from the online viewer's download control; the service
 * reads "download_status" 4 (add) and the online "worldId".
 */
public class DownloadWorldTest extends SupportTest {

	/**
	 * Creates the service and delivers one add command; the returned shadow lets a test look up
	 * notifications by id, which the failure tests read under the world's id.
	 */
	private static ShadowNotificationManager download(int worldId) {
		Intent add = new Intent(app(), DownLoadWorldService.class).putExtra("download_status", 4).putExtra("worldId", worldId);
		Robolectric.buildService(DownLoadWorldService.class, add).create().startCommand(0, 1);
		return shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE));
	}

	private static Intent command(int status, int worldId) {
		return new Intent(app(), DownLoadWorldService.class).putExtra("download_status", status).putExtra("worldId", worldId);
	}

	/**
	 * Counts rows by opening the database file directly, so it sees what any service instance
	 * wrote; the cursor and handle are closed so they do not stay open into later steps.
	 */
	private static int savedWorlds() {
		SQLiteDatabase db = app().openOrCreateDatabase("zhitu.db", Context.MODE_PRIVATE, null);
		Cursor c = db.rawQuery("select count(*) from zhitu_world", null);
		c.moveToFirst();
		int n = c.getInt(0);
		c.close();
		db.close();
		return n;
	}

	/**
	 * String.valueOf turns a missing title into the text "null", so comparisons fail instead of
	 * throwing.
	 */
	private static String title(Notification n) {
		return String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TITLE));
	}

	@Test
	public void downloadedWorldIsStoredWithItsPicturesInTheAlbum() throws Exception {
		startApp();
		// the online viewer's download control, as a world's detail opens the viewer
		OnlineZoomTourActivity viewer = Robolectric.buildActivity(OnlineZoomTourActivity.class,
				new Intent(app(), OnlineZoomTourActivity.class).putExtra("worldId", 11)).setup().get();
		until(() -> viewer.findViewById(R.id.btn_download).isShown());
		viewer.findViewById(R.id.btn_download).performClick();
		// The click only records the service start; the test builds the service from that intent
		// and delivers its command.
		Robolectric.buildService(DownLoadWorldService.class, shadowOf(viewer).getNextStartedService()).create().startCommand(0, 1);
		final ShadowNotificationManager notes = shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE));
		until(() -> notes.getNotification(0) != null);
		// The completion notice is posted under id 0, and the same text is shown as a toast.
		assertEquals("织图下载完成", title(notes.getNotification(0)));
		assertEquals("织图下载完成", ShadowToast.getTextOfLatestToast());

		SQLiteDatabase db = app().openOrCreateDatabase("zhitu.db", Context.MODE_PRIVATE, null);
		Cursor c = db.rawQuery("select _id, world_desc, world_label, child_count from zhitu_world", null);
		assertTrue(c.moveToFirst());
		assertEquals("湖边的早晨", c.getString(1));
		assertEquals("旅行", c.getString(2));
		assertEquals(2, c.getInt(3)); // the pictures the world stores: the title and its hotspot
		int local = c.getInt(0);
		c.close();
		db.close();
		// Keyed by the local id read from the table, not the online id 11.
		Map<Integer, ZoomTourDto> tour = ZTWorldService.getInstance(app()).getZoomTourInfoByWorldId(local);
		tour.remove(-1); // the title, under its own id too
		assertEquals(2, tour.size());
		String album = AlbumHelper.getZhituAlbum().getAbsolutePath();
		for (ZoomTourDto child : tour.values()) {
			// Every stored picture must lie in the app's album directory and be non-empty.
			assertTrue(child.getPath(), child.getPath().startsWith(album) && new File(child.getPath()).length() > 0);
		}

		// the notice opens the older local center, whose row opens the stored world
		Intent notice = shadowOf(notes.getNotification(0).contentIntent).getSavedIntent();
		IndexActivity center = Robolectric.buildActivity(IndexActivity.class, notice).setup().get();
		ListView list = (ListView) center.findViewById(R.id.listview);
		// Rows load asynchronously; the first row after the headers is the downloaded world.
		until(() -> list.getChildCount() > list.getHeaderViewsCount());
		View row = list.getChildAt(list.getHeaderViewsCount());
		assertEquals("旅行", ((TextView) row.findViewById(R.id.textview_titleworld_label)).getText().toString());
		row.findViewById(R.id.btn_titleworld_bg).performClick();
		// Tapping the row's background opens the world by its local id.
		assertEquals(local, shadowOf(center).getNextStartedActivity().getIntExtra("worldId", 0));
	}

	@Test
	public void unknownWorldEndsInTheFailureNotice() throws Exception {
		startApp();
		final ShadowNotificationManager notes = download(999);
		// The failure notice uses the world id as its notification id, here 999, and the test
		// polls until its title is the failure text.
		until(() -> notes.getNotification(999) != null && "织图下载失败".equals(title(notes.getNotification(999))));
		assertEquals("织图下载失败", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void worldThatCannotBeStoredEndsInTheFailureNotice() throws Exception {
		startApp();
		ZTWorldService worlds = ZTWorldService.getInstance(app());
		Object kept = ReflectionHelpers.getField(worlds, "worldDao");
		ReflectionHelpers.setField(worlds, "worldDao", null); // the local store fails while the world is saved
		try {
			final ShadowNotificationManager notes = download(12);
			until(() -> notes.getNotification(12) != null && "织图下载失败".equals(title(notes.getNotification(12))));
		} finally {
			// Restored in finally because ZTWorldService is a shared instance; leaving the field
			// null would break later tests.
			ReflectionHelpers.setField(worlds, "worldDao", kept);
		}
	}

	@Test
	public void serviceIsNotRestartedWithoutItsCommand() throws Exception {
		startApp();
		DownLoadWorldService service = Robolectric.buildService(DownLoadWorldService.class).create().get();
		// its worlds are kept in memory only, and a sticky restart after the process is killed brings a null intent
		assertEquals(Service.START_NOT_STICKY, service.onStartCommand(command(4, 12), 0, 1));
		final ShadowNotificationManager notes = shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE));
		// A direct onStartCommand call still runs the add, so the completion notice appears.
		until(() -> notes.getNotification(0) != null);
	}

	@Test
	public void worldPausedAndResumedWhileAPictureLoadsIsSavedOnce() throws Exception {
		startApp();
		// Work left over from startApp finishes first, so the baseline count is stable.
		awaitWorkers();
		int before = savedWorlds();
		// the service's tasks run when the test says
		LinkedBlockingQueue<Runnable> tasks = new LinkedBlockingQueue<>();
		// Every AsyncTask the service starts is queued instead of run, so the test decides which
		// runs and on which thread.
		ShadowPausedAsyncTask.overrideExecutor(tasks::add);
		try {
			DownLoadWorldService service = Robolectric.buildService(DownLoadWorldService.class, command(4, 11)).create().startCommand(0, 1).get();
			tasks.take().run(); // the world's details
			until(() -> !tasks.isEmpty()); // its pictures, started on the main thread
			// The picture task gets its own thread so it can block while the test thread sends
			// commands.
			Thread download = new Thread(tasks.take());
			// the server answers nothing while the test holds it, so the first picture stays in flight
			synchronized (server) {
				download.start();
				until(() -> Arrays.toString(download.getStackTrace()).contains("downloadChildWorld"));
				service.onStartCommand(command(6, 11), 0, 2);
				service.onStartCommand(command(5, 11), 0, 3);
			}
			// Leaving the block lets the server answer; join waits up to ten seconds for the
			// interrupted picture task to end.
			download.join(10000);
			until(() -> !tasks.isEmpty());
			tasks.take().run(); // the resumed download
			final ShadowNotificationManager notes = shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE));
			until(() -> notes.getNotification(0) != null);
			assertEquals("织图下载完成", title(notes.getNotification(0)));
		} finally {
			ShadowPausedAsyncTask.reset();
		}
		// Exactly one new row shows that the pause and resume did not store the world twice.
		assertEquals(before + 1, savedWorlds());
	}

	@Test
	public void worldPausedWhileAnotherEndsKeepsTheServiceUntilItEnds() throws Exception {
		startApp();
		int before = savedWorlds();
		DownLoadWorldService service = Robolectric.buildService(DownLoadWorldService.class, command(4, 12)).create().startCommand(0, 1).get();
		service.onStartCommand(command(6, 12), 0, 2); // paused while its details load: it stays queued
		// A second world is added behind the paused one.
		service.onStartCommand(command(4, 13), 0, 3);
		final ShadowNotificationManager notes = shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE));
		until(() -> notes.getNotification(0) != null); // 13 is stored
		assertEquals(before + 1, savedWorlds());
		// World 12 is still paused in the queue, so the service must not have stopped itself.
		assertFalse(shadowOf(service).isStoppedBySelf());
		service.onStartCommand(command(5, 12), 0, 4);
		// Resuming 12 lets it finish; only then does the service stop itself, with both worlds
		// stored.
		until(() -> shadowOf(service).isStoppedBySelf());
		assertEquals(before + 2, savedWorlds());
	}
}
