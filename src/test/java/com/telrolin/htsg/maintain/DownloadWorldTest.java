package com.telrolin.htsg.maintain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowToast;

import com.telrolin.htsg.common.pojo.ZoomTourDto;
import com.telrolin.htsg.localcenter.service.ZTWorldService;
import com.telrolin.htsg.support.SupportTest;
import com.telrolin.ui.localcenter.album.AlbumHelper;

/**
 * J34: downloading a world for offline use. Nothing in the app starts the download service, so it
 * is started as its extras say: "download_status" 4 (add) and the online "worldId".
 */
public class DownloadWorldTest extends SupportTest {

	private static ShadowNotificationManager download(int worldId) {
		Intent add = new Intent(app(), DownLoadWorldService.class).putExtra("download_status", 4).putExtra("worldId", worldId);
		Robolectric.buildService(DownLoadWorldService.class, add).create().startCommand(0, 1);
		return shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE));
	}

	private static String title(Notification n) {
		return String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TITLE));
	}

	@Test
	public void downloadedWorldIsStoredWithItsPicturesInTheAlbum() throws Exception {
		startApp();
		final ShadowNotificationManager notes = download(11);
		until(() -> notes.getNotification(0) != null);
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
		Map<Integer, ZoomTourDto> tour = ZTWorldService.getInstance(app()).getZoomTourInfoByWorldId(local);
		tour.remove(-1); // the title, under its own id too
		assertEquals(2, tour.size());
		String album = AlbumHelper.getZhituAlbum().getAbsolutePath();
		for (ZoomTourDto child : tour.values()) {
			assertTrue(child.getPath(), child.getPath().startsWith(album) && new File(child.getPath()).length() > 0);
		}
	}

	@Test
	public void unknownWorldEndsInTheFailureNotice() throws Exception {
		startApp();
		final ShadowNotificationManager notes = download(999);
		until(() -> notes.getNotification(999) != null && "织图下载失败".equals(title(notes.getNotification(999))));
		assertEquals("织图下载失败", ShadowToast.getTextOfLatestToast());
	}
}
