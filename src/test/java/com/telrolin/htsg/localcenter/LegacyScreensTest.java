/*
 * Drives the older local-center screens under Robolectric: the world list rows with their
 * description, label, place and more controls, the header cover chooser, and the share, preview
 * and mention screens. Each test seeds what it needs first, builds the screen, and taps a control.
 * It then takes the intent that screen started, builds the next activity from that same intent,
 * and hands the finished activity's result code and intent back through comeBack. The list is read
 * again through firstRow after each step because its rows are rebuilt after a result.
 */
package com.telrolin.htsg.localcenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import com.telrolin.htsg.R;
import com.telrolin.htsg.common.pojo.ZTWorldDto;
import com.telrolin.htsg.localcenter.service.ZTWorldService;

/** The older local-center screens: the world list with its rows, the description and label screens. */
public class LegacyScreensTest extends LocalTest {

	/**
	 * Polls in 100 ms steps for up to five seconds until the list has a child past its header
	 * views, then returns that first data row; with one header it waits for two children and
	 * returns child 1. If time runs out, that index is past the last child, getChildAt gives null,
	 * and the caller fails on its next findViewById.
	 */
	static View firstRow(ListView list) throws InterruptedException {
		for (long end = System.currentTimeMillis() + 5000; list.getChildCount() <= list.getHeaderViewsCount() && System.currentTimeMillis() < end;) {
			idle(100);
		}
		return list.getChildAt(list.getHeaderViewsCount());
	}

	@Test
	public void worldListRowsEditDescriptionAndLabelOpenTheEditorAndDelete() throws Exception {
		// The draft is saved before the index screen is built, so the list loads it as its first
		// row.
		int worldId = DraftsTest.saveDraft(picture("IMG_50.jpg", Color.GRAY));
		ZTWorldService worlds = ZTWorldService.getInstance(org.robolectric.RuntimeEnvironment.getApplication());
		IndexActivity index = Robolectric.buildActivity(IndexActivity.class).setup().get();
		ListView list = (ListView) index.findViewById(R.id.listview);
		View row = firstRow(list);

		// description: typed on its screen, stored and shown in the row
		row.findViewById(R.id.btn_titleworld_desc).performClick();
		// The description control opens a separate screen, and its intent must carry this world's
		// id; the same intent later builds that screen and goes back with its result.
		Intent descIntent = PublishTest.started(index);
		assertEquals(worldId, descIntent.getIntExtra("worldId", 0));
		UpdateWorldDescActivity desc = Robolectric.buildActivity(UpdateWorldDescActivity.class, descIntent).setup().get();
		idle(300);
		((EditText) desc.findViewById(R.id.edittext_desc)).setText("雨后的小巷");
		// The save button is found by its label anywhere in the window.
		findButton((android.view.ViewGroup) desc.getWindow().getDecorView(), "保存").performClick();
		// The result code and intent are only set once the screen finishes, so they are read after
		// the wait.
		DraftsTest.waitFinish(desc);
		comeBack(index, descIntent, shadowOf(desc).getResultCode(), shadowOf(desc).getResultIntent());
		idle(300);
		// Both the database and the freshly fetched row must show the new text; the old row view
		// may be stale after the refresh.
		assertEquals("雨后的小巷", worlds.getZTWorldWithoutEmptyTipById(worldId).getWorldDesc());
		assertEquals("雨后的小巷", ((TextView) firstRow(list).findViewById(R.id.btn_titleworld_desc)).getText().toString());

		// label: picked from the list of labels
		firstRow(list).findViewById(R.id.relativeLayout_titleworld_label).performClick();
		Intent labelIntent = PublishTest.started(index);
		UpdateWorldLabelActivity label = Robolectric.buildActivity(UpdateWorldLabelActivity.class, labelIntent).setup().get();
		idle(300);
		ListView labels = (ListView) label.findViewById(R.id.listview);
		// Picks the second label (view, position 1, id 1); its text is copied into the edit field
		// before saving.
		labels.performItemClick(labels.getChildAt(1), 1, 1);
		assertEquals("场景", ((EditText) label.findViewById(R.id.edittext_label)).getText().toString());
		findButton((android.view.ViewGroup) label.getWindow().getDecorView(), "保存").performClick();
		DraftsTest.waitFinish(label);
		comeBack(index, labelIntent, shadowOf(label).getResultCode(), shadowOf(label).getResultIntent());
		idle(300);
		assertEquals("场景", worlds.getZTWorldWithoutEmptyTipById(worldId).getWorldLabel());
		assertEquals("场景", ((TextView) firstRow(list).findViewById(R.id.textview_titleworld_label)).getText().toString());

		// the picture opens the editor on this world
		firstRow(list).findViewById(R.id.btn_titleworld_bg).performClick();
		Intent edit = PublishTest.started(index);
		// Tapping the picture opens the editor on an existing world (optType 1 with this world's
		// id), unlike a new world, which is started with optType 2 and id 0.
		assertEquals(EditableZoomTourActivity.class.getName(), edit.getComponent().getClassName());
		assertEquals(1, edit.getIntExtra("optType", 0));
		assertEquals(worldId, edit.getIntExtra("worldId", 0));
		// Leaving the editor cancelled with no intent must still leave the list usable for the
		// next row lookup.
		comeBack(index, edit, Activity.RESULT_CANCELED, null);

		// more: the menu's delete asks, then the world is gone
		firstRow(list).findViewById(R.id.linearlayout_titleworld_more_opt).performClick();
		// The popup menu must be showing before its delete button is looked up by label.
		assertTrue(index.findViewById(R.id.relativelayout_popup_menu).isShown());
		findButton((android.view.ViewGroup) index.getWindow().getDecorView(), "删除").performClick();
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle(800);
		assertNull(worlds.getZTWorldWithoutEmptyTipById(worldId));
	}

	/** The operator's cover picture in the bucket (no app screen puts it there). */
	static void operatorCover(String url) throws Exception {
		// Uploads a 64 by 32 cyan JPEG at quality 90 with an HTTP PUT. The stream is closed before
		// getResponseCode so the whole body has been written, and any status other than 200 fails
		// the test.
		java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(url).openConnection();
		c.setRequestMethod("PUT");
		c.setDoOutput(true);
		android.graphics.Bitmap bitmap = android.graphics.Bitmap.createBitmap(64, 32, android.graphics.Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(Color.CYAN);
		java.io.OutputStream out = c.getOutputStream();
		bitmap.compress(android.graphics.Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
		assertEquals(200, c.getResponseCode());
	}

	@Test
	public void headerCoverChosenFromTheListAfterOneThatCannotBeFetched() throws Exception {
		// Only cover 2 is put in the bucket, so cover 1 below has nothing to download.
		operatorCover("http://oss.aliyuncs.com/photo-app/images/cover-2.jpg");
		IndexActivity index = Robolectric.buildActivity(IndexActivity.class).setup().get();
		idle(300);
		// A null argument is enough to start the cover list screen.
		index.changeHeader(null);
		Intent coverIntent = PublishTest.started(index);
		IndexCoverListActivity covers = Robolectric.buildActivity(IndexCoverListActivity.class, coverIntent).setup().get();
		idle(300);
		ListView list = (ListView) covers.findViewById(R.id.listview_cover_list);
		// The list has nine entries.
		assertEquals(9, list.getCount());

		// cover 1 is not in the bucket: nothing is kept and the finish button comes back
		list.performItemClick(list.getChildAt(0), 0, 0);
		covers.findViewById(R.id.btn_finish).performClick();
		idle(1500);
		// A failed download keeps the screen open and shows the finish button again, so the user
		// can pick another cover.
		assertTrue(covers.findViewById(R.id.btn_finish).isShown());
		assertTrue(!covers.isFinishing());

		// cover 2 is: it is copied into the app's pictures and handed back
		list.performItemClick(list.getChildAt(1), 1, 0);
		covers.findViewById(R.id.btn_finish).performClick();
		DraftsTest.waitFinish(covers);
		// The returned path must point to a non-empty file, which shows the bytes were copied
		// locally.
		String path = shadowOf(covers).getResultIntent().getStringExtra("path");
		assertTrue(new java.io.File(path).length() > 0);
		comeBack(index, coverIntent, shadowOf(covers).getResultCode(), shadowOf(covers).getResultIntent());
		// Once the result is handed back, the index screen stores the path as the latest cover.
		assertEquals(path, com.telrolin.htsg.maintain.service.MaintainService.getInstance(index).getLatestLocalcenterCoverPath());
	}

	@Test
	public void moreMenuShareOpensPlatformsThenThePreviewOfTheWorld() throws Exception {
		int worldId = DraftsTest.saveDraft(picture("IMG_51.jpg", Color.GREEN));
		// The description is written straight through the service, before the list is built, so
		// the share text can include it.
		ZTWorldService.getInstance(org.robolectric.RuntimeEnvironment.getApplication()).updateZTWorldDesc(worldId, "桥上的风");
		IndexActivity index = Robolectric.buildActivity(IndexActivity.class).setup().get();
		ListView list = (ListView) index.findViewById(R.id.listview);
		firstRow(list).findViewById(R.id.linearlayout_titleworld_more_opt).performClick();
		findButton((android.view.ViewGroup) index.getWindow().getDecorView(), "分享").performClick();
		Intent platformsIntent = PublishTest.started(index);
		assertEquals(worldId, platformsIntent.getIntExtra("worldId", 0));

		ShareIndexActivity platforms = Robolectric.buildActivity(ShareIndexActivity.class, platformsIntent).setup().get();
		idle(300);
		ListView names = (ListView) platforms.findViewById(R.id.listview_share_platform);
		// The first platform row shows this label.
		assertEquals("新浪微博", ((TextView) names.getChildAt(0)).getText().toString());
		findButton((android.view.ViewGroup) platforms.getWindow().getDecorView(), "微信好友").performClick();
		// Choosing a platform starts the preview with platform code 5 and the same world id.
		Intent previewIntent = PublishTest.started(platforms);
		assertEquals(5, previewIntent.getIntExtra("sharePlatformCode", 0));
		assertEquals(worldId, previewIntent.getIntExtra("worldId", 0));

		SharePreviewActivity preview = Robolectric.buildActivity(SharePreviewActivity.class, previewIntent).setup().get();
		idle(800);
		// The preview text is the world description followed directly by a fixed invitation
		// sentence, with no separator.
		assertEquals("桥上的风我用织图做了一个作品，快来看看吧", ((EditText) preview.findViewById(R.id.edittext_desc)).getText().toString());
	}

	@Test
	public void mentionScreenWithoutSinaStillTakesATypedNameIntoThePreview() throws Exception {
		int worldId = DraftsTest.saveDraft(picture("IMG_52.jpg", Color.MAGENTA));
		Intent previewIntent = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), SharePreviewActivity.class)
				.putExtra("optType", 1).putExtra("sharePlatformCode", 2).putExtra("worldId", worldId);
		SharePreviewActivity preview = Robolectric.buildActivity(SharePreviewActivity.class, previewIntent).setup().get();
		idle(500);
		preview.findViewById(R.id.relativeLayout_at_users).performClick();
		// The mention screen is opened from the preview, and its result returns to the preview
		// below.
		Intent mentionIntent = PublishTest.started(preview);
		SinaMentionActivity mention = Robolectric.buildActivity(SinaMentionActivity.class, mentionIntent).setup().get();
		idle(800);
		// Sina is not reachable: the friends' first page ends with the network tip, the spinner goes
		assertEquals(mention.getString(R.string.network_error), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
		assertTrue(!mention.findViewById(R.id.linearlayout_progress).isShown());

		// the typed name is the first row of the search and can be picked
		mention.findViewById(R.id.btn_search).performClick();
		((EditText) mention.findViewById(R.id.edittext_search)).setText("旅行者");
		// The idle lets the typed text reach the search list, whose first row is the typed name
		// itself.
		idle(500);
		ListView found = (ListView) mention.findViewById(R.id.listview_search);
		found.performItemClick(found.getChildAt(0), 0, 0);
		findButton((android.view.ViewGroup) mention.getWindow().getDecorView(), "完成").performClick();
		DraftsTest.waitFinish(mention);
		comeBack(preview, mentionIntent, shadowOf(mention).getResultCode(), shadowOf(mention).getResultIntent());
		// The picked name goes in front of the description as "@name" with a trailing space.
		assertTrue(((EditText) preview.findViewById(R.id.edittext_desc)).getText().toString().startsWith("@旅行者 "));
	}
	@Test
	public void weChatPreviewPutsTheWorldOnTheServerThenSinaRefusesAndTheShareFails() throws Exception {
		// The user is logged in before the draft is saved, so the share can put the world on the
		// server.
		login("traveller@photoworld.example", "travel1");
		int worldId = DraftsTest.saveDraft(picture("IMG_56.jpg", Color.CYAN));
		Intent previewIntent = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), SharePreviewActivity.class)
				.putExtra("optType", 1).putExtra("sharePlatformCode", 5).putExtra("worldId", worldId);
		SharePreviewActivity preview = Robolectric.buildActivity(SharePreviewActivity.class, previewIntent).setup().get();
		idle(500);
		findButton((android.view.ViewGroup) preview.getWindow().getDecorView(), "分享").performClick();
		Intent back = null;
		// Polls for up to ten seconds. getNextStartedActivity takes each intent off the queue, so
		// the loop stops at the first one it finds; on a timeout back stays null and the next line
		// fails.
		for (long end = System.currentTimeMillis() + 10000; back == null && System.currentTimeMillis() < end;) {
			idle(100);
			back = shadowOf(preview).getNextStartedActivity();
		}
		// uploaded and on the server, the world is marked synced; the message goes to WeChat and the platforms come back
		assertEquals(ShareIndexActivity.class.getName(), back.getComponent().getClassName());
		// The upload marks the local world as synced (value 1).
		assertEquals(1, ZTWorldService.getInstance(preview).getZTWorldWithoutEmptyTipById(worldId).getIsSynced().intValue());

		// then Sina: the world is on the server already, so the Sina user is asked for at once; Sina refuses and the share fails
		previewIntent.putExtra("sharePlatformCode", 2);
		preview = Robolectric.buildActivity(SharePreviewActivity.class, previewIntent).setup().get();
		idle(500);
		findButton((android.view.ViewGroup) preview.getWindow().getDecorView(), "分享").performClick();
		ShadowAlertDialog failed = null;
		// Keeps polling until the latest dialog has the failure title, so any other dialog shown
		// on the way does not end the wait early.
		for (long end = System.currentTimeMillis() + 10000; (failed == null || !"分享失败".equals(failed.getTitle().toString())) && System.currentTimeMillis() < end;) {
			idle(100);
			failed = shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog());
		}
		assertEquals("分享失败", failed.getTitle().toString());
		assertEquals("分享出错：获取用户信息失败", failed.getMessage().toString());
	}

	@Test
	public void placeChosenFromTheRowIsStoredAndTheReloadedRowShowsItAndTheDescription() throws Exception {
		int worldId = DraftsTest.saveDraft(picture("IMG_57.jpg", Color.RED));
		ZTWorldService.getInstance(org.robolectric.RuntimeEnvironment.getApplication()).updateZTWorldDesc(worldId, "桥上的风");
		// A fixed device position and a nearby place are set up so the place picker offers this
		// place.
		com.baidu.location.LocationClient.setLocation(new com.baidu.location.BDLocation(39.9042, 116.4074, 30f, "北京市东城区", "北京", null));
		PublishTest.place("湖边小馆", "北京市东城区湖边路1号", 39.9050, 116.4080);
		IndexActivity index = Robolectric.buildActivity(IndexActivity.class).setup().get();
		PublishTest.pickPlace(index, firstRow((ListView) index.findViewById(R.id.listview)).findViewById(R.id.relativeLayout_titleworld_location), "湖边小馆");

		// the app opened again: the row reads the world from the database
		index = Robolectric.buildActivity(IndexActivity.class).setup().get();
		View row = firstRow((ListView) index.findViewById(R.id.listview));
		assertEquals("湖边小馆", ((TextView) row.findViewById(R.id.textview_titleworld_location)).getText().toString());
		assertEquals("桥上的风", ((TextView) row.findViewById(R.id.btn_titleworld_desc)).getText().toString());
	}

	@Test
	public void placeRowOfAWorldWithAnAddressShowsItOnTheMap() throws Exception {
		int worldId = DraftsTest.saveDraft(picture("IMG_55.jpg", Color.BLUE));
		ZTWorldService.getInstance(org.robolectric.RuntimeEnvironment.getApplication()).updateWorldLocation(worldId, "湖边小馆", "北京市东城区湖边路1号", 39.905, 116.408);
		IndexActivity index = Robolectric.buildActivity(IndexActivity.class).setup().get();
		firstRow((ListView) index.findViewById(R.id.listview)).findViewById(R.id.relativeLayout_titleworld_location).performClick();
		// A world that has an address opens the map screen instead of the place picker.
		Intent mapIntent = PublishTest.started(index);
		WorldLoctionActivity map = Robolectric.buildActivity(WorldLoctionActivity.class, mapIntent).setup().get();
		assertEquals("湖边小馆", ((TextView) map.findViewById(R.id.textview_location_name)).getText().toString());
		// The marker's position is on the layout params of the name view's parent; latitude 39.905
		// is held in millionths of a degree, giving 39905000.
		com.baidu.mapapi.map.MapView.LayoutParams at = (com.baidu.mapapi.map.MapView.LayoutParams) ((View) map.findViewById(R.id.textview_location_name).getParent()).getLayoutParams();
		assertEquals(39905000, at.point.getLatitudeE6());
	}
}
