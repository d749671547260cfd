/*
 * Drives publishing end to end: the editor, the information screen, the place picker and the
 * platform screen, then back to the home page, which uploads and shares the world. Each screen is
 * built with Robolectric from the intent the previous one started, which started reads. Results
 * travel back up the chain through comeBack, which pauses the covered screen, hands it the result
 * and resumes it. The tests need a logged-in user and a bound ShareService before any screen
 * starts. The map-service place must exist before the picker lists nearby places. The published
 * world is read back from the server with get.
 */
package com.telrolin.htsg.localcenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.telrolin.htsg.R;
import com.telrolin.htsg.navigation.NavigationActivity;
import org.json.JSONObject;
import com.telrolin.htsg.common.pojo.ShareInfo;
import com.telrolin.htsg.localcenter.service.ZTWorldService;
import com.telrolin.htsg.share.ShareService;
import com.telrolin.htsg.common.pojo.ZTWorldDto;
import com.telrolin.ui.localcenter.zoomtour.SimpleZoomTour;

public class PublishTest extends LocalTest {
	private ShareService shareService;

	/** The system creates the app's share service when a screen first binds to it (the user is logged in by then). */
	void shareServiceRuns() {
		// Registering this created service's binder makes later bindService calls for the
		// component receive it, so every screen that binds talks to this one instance.
		shareService = Robolectric.buildService(ShareService.class).create().get();
		shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
				new ComponentName(RuntimeEnvironment.getApplication(), ShareService.class), shareService.onBind(null));
	}

	/** A place in the map service's data, made as the app's "create place" does (PoiAPI). */
	static void place(String name, String addr, double lat, double lng) throws Exception {
		// Posts a form body to the map service's create endpoint; name and address are URL-encoded
		// as UTF-8, while the coordinates go in as Java's double text, e.g. 39.905.
		HttpURLConnection c = (HttpURLConnection) new URL("http://api.map.baidu.com/geodata/poi/create").openConnection();
		c.setDoOutput(true);
		OutputStream out = c.getOutputStream();
		out.write(("name=" + java.net.URLEncoder.encode(name, "UTF-8") + "&addr=" + java.net.URLEncoder.encode(addr, "UTF-8")
				+ "&latitude=" + lat + "&longitude=" + lng + "&ak=YOUR_BAIDU_MAP_KEY").getBytes("UTF-8"));
		out.close();
		// getResponseCode sends the request; a non-200 answer fails the test before any screen
		// searches for the place.
		assertEquals(200, c.getResponseCode());
	}

	/** A text view in the screen whose text is this, or null. */
	static View findText(ViewGroup group, String text) {
		// Walks the children depth-first in order, so the first TextView (Buttons and EditTexts
		// included, as they extend it) with exactly this text wins; null means nothing in the
		// subtree matched.
		for (int i = 0; i < group.getChildCount(); i++) {
			View child = group.getChildAt(i);
			if (child instanceof TextView && text.equals(((TextView) child).getText().toString())) {
				return child;
			}
			if (child instanceof ViewGroup) {
				View found = findText((ViewGroup) child, text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** Opens the place picker from the screen's place row and taps the named place in the nearby list. */
	static void pickPlace(Activity screen, String name) throws Exception {
		// The clickable place row is the parent of the location text view.
		pickPlace(screen, (View) screen.findViewById(R.id.textview_location).getParent(), name);
	}

	/** Opens the place picker from the given place row of the screen and taps the named place in the nearby list. */
	static void pickPlace(Activity screen, View placeRow, String name) throws Exception {
		placeRow.performClick();
		Intent locIntent = started(screen);
		UpdateWorldLocationActivity picker = Robolectric.buildActivity(UpdateWorldLocationActivity.class, locIntent).setup().get();
		ListView places = (ListView) picker.findViewById(R.id.listview);
		int at = -1;
		// Polls for up to five seconds, idling the main looper each round so the nearby list can
		// fill; at keeps the index of a matching entry, and the loop ends once it is non-negative.
		for (long until = System.currentTimeMillis() + 5000; at < 0 && System.currentTimeMillis() < until;) {
			idle(100);
			for (int i = 0; i < places.getCount(); i++) {
				// Items are cast to the map SDK's MKPoiInfo, so the picker's adapter must hold
				// those entries or the cast throws.
				if (name.equals(((com.baidu.mapapi.search.MKPoiInfo) places.getItemAtPosition(i)).name)) {
					at = i;
				}
			}
		}
		assertTrue(at >= 0);
		// The index serves as both position and id; the picker then finishes, and its result code
		// and intent go back to the screen that opened it.
		places.performItemClick(places.getChildAt(at), at, at);
		DraftsTest.waitFinish(picker);
		comeBack(screen, locIntent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
	}

	/**
	 * Idles 300 ms first so the click's startActivity has run; each call consumes one started
	 * intent, so a second call for the same start fails the assertion.
	 */
	static Intent started(Activity activity) throws InterruptedException {
		idle(300);
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertNotNull(next);
		return next;
	}

	@Test
	public void publishFromHomePageWithInformationPlaceUploadAndWeChat() throws Exception {
		login("traveller@photoworld.example", "travel1");
		shareServiceRuns();
		String title = picture("IMG_20.jpg", Color.RED);
		String hotspot = picture("IMG_21.jpg", Color.GREEN);
		// Fixes the device location a few hundred metres from the place created next, so the
		// picker's nearby search can return it.
		LocationClient.setLocation(new BDLocation(39.9042, 116.4074, 30f, "北京市东城区", "北京", null));
		place("湖边小馆", "北京市东城区湖边路1号", 39.9050, 116.4080);

		// the logged-in user opens the bottom layer of the home page: the editor starts
		NavigationActivity nav = Robolectric.buildActivity(NavigationActivity.class).setup().get();
		idle(500);
		com.telrolin.htsg.homepage.IndexFragment home = (com.telrolin.htsg.homepage.IndexFragment) nav.getmContentFrag();
		home.createWorld();
		Intent start = started(nav);
		EditableZoomTourActivity editor = Robolectric.buildActivity(EditableZoomTourActivity.class, start).setup().get();
		idle(300);
		importPhotos(editor, title);
		importPhotos(editor, hotspot);
		EditorTest.dismissGuide(editor);
		// Long-presses the first thumbnail and drops it on the tour's thumb layout at half its
		// width and 40% of its height; the guide is dismissed again because the drop can bring it
		// back.
		drag(editor, ((ViewGroup) tour(editor).getThumbHolder()).getChildAt(0),
				(View) field(tour(editor), SimpleZoomTour.class, "thumbLayout"), 0.5f, 0.4f);
		EditorTest.dismissGuide(editor);

		// online, finishing opens the world's information
		editor.findViewById(R.id.btn_finish).performClick();
		Intent infoIntent = started(editor);
		assertEquals(UpdateWorldZTInfoActivity.class.getName(), infoIntent.getComponent().getClassName());
		UpdateWorldZTInfoActivity info = Robolectric.buildActivity(UpdateWorldZTInfoActivity.class, infoIntent).setup().get();
		idle(1000);
		ViewGroup infoScreen = (ViewGroup) info.getWindow().getDecorView();
		((EditText) info.findViewById(R.id.edittext_desc)).setText("湖边的早晨");
		// The counter shows characters left: the five-character description leaves 135 of 140.
		assertEquals("135", ((TextView) info.findViewById(R.id.textview_desccount)).getText().toString());
		// The label and the activity tag are chosen by their visible text; the tag's click target
		// is its parent row.
		findText(infoScreen, "旅行").performClick();
		((View) findText(infoScreen, "#我的假期#").getParent()).performClick();

		// the place: the nearby list from the map service, the user taps one
		pickPlace(info, "湖边小馆");
		assertEquals("湖边小馆", ((TextView) info.findViewById(R.id.textview_location)).getText().toString());

		// finishing saves the world with its information and opens the platforms
		info.findViewById(R.id.relativeLayout_finish).performClick();
		// Saving finishes only after the click returns, so the started intents are polled for up
		// to five seconds instead of read once.
		long end = System.currentTimeMillis() + 5000;
		Intent shareIntent = null;
		while (shareIntent == null && System.currentTimeMillis() < end) {
			idle(50);
			shareIntent = shadowOf(info).getNextStartedActivity();
		}
		assertEquals(ShareZTActivity.class.getName(), shareIntent.getComponent().getClassName());
		assertEquals("1", shareIntent.getStringExtra("worldLabel"));
		int worldId = shareIntent.getIntExtra("worldId", 0);
		// The saved draft is read back by the id the platform screen received, proving the
		// information was stored before sharing.
		ZTWorldDto saved = ZTWorldService.getInstance(info).getZTWorldWithoutEmptyTipById(worldId);
		assertEquals("湖边的早晨", saved.getWorldDesc());
		assertEquals("旅行", saved.getWorldLabel());
		assertEquals("湖边小馆", saved.getLocationName());

		// WeChat friends on; Sina asks for authorisation, which the user cancels
		ShareZTActivity share = Robolectric.buildActivity(ShareZTActivity.class, shareIntent).setup().get();
		idle(500);
		// The platform screen has its own place row, opened the same way; choosing the same place
		// leaves the location text unchanged.
		pickPlace(share, "湖边小馆");
		assertEquals("湖边小馆", ((TextView) share.findViewById(R.id.textview_location)).getText().toString());
		share.findViewById(R.id.btn_share_wxfriend).performClick();
		share.findViewById(R.id.btn_share_sina).performClick();
		idle(500);
		share.findViewById(R.id.share_finish).performClick();
		DraftsTest.waitFinish(share);
		// Result code 1 is the value the information screen receives below and reacts to by
		// finishing.
		assertEquals(1, shadowOf(share).getResultCode());
		Intent result = shadowOf(share).getResultIntent();
		ShareInfo shareInfo = (ShareInfo) result.getSerializableExtra("shareInfo");
		assertEquals(worldId, shareInfo.getWorldId().intValue());
		// Of the two buttons pressed, one platform is kept, under key 5; the Sina authorisation
		// was cancelled and adds nothing.
		assertEquals(1, shareInfo.getSharePlatforms().size());
		assertTrue(shareInfo.getSharePlatforms().containsKey(5));
		assertEquals(title, shareInfo.getThumbPath());
		assertEquals("1", shareInfo.getActivityIds());

		// the choice goes back through the information screen to the editor, which hands it on
		comeBack(info, shareIntent, 1, result);
		// A share result finishes the information screen, whose own result is then handed on to
		// the editor.
		assertTrue(info.isFinishing());
		comeBack(editor, infoIntent, shadowOf(info).getResultCode(), shadowOf(info).getResultIntent());
		assertTrue(editor.isFinishing());
		// RESULT_FIRST_USER with a ShareInfo extra is what the home page acts on to publish.
		assertEquals(Activity.RESULT_FIRST_USER, shadowOf(editor).getResultCode());
		assertNotNull(shadowOf(editor).getResultIntent().getSerializableExtra("shareInfo"));

		// the home page uploads the pictures to the bucket, publishes the world on the server and
		// sends it to WeChat, whose answer the test hands in; its progress header says how it went
		cn.sharesdk.framework.ShareSDK.setAnswer("Wechat", new java.util.HashMap<String, Object>());
		comeBack(nav, start, Activity.RESULT_FIRST_USER, shadowOf(editor).getResultIntent());
		// Upload and publishing run in the background, so the world's URL is polled for up to 20
		// seconds; it stays null until the server has accepted the world.
		end = System.currentTimeMillis() + 20000;
		String worldUrl = null;
		while (worldUrl == null && System.currentTimeMillis() < end) {
			idle(100);
			worldUrl = ZTWorldService.getInstance(info).getWorldById(worldId).getWorldUrl();
		}
		assertNotNull(worldUrl);
		// The online id is the digits after the last "/DT": a URL ending in /DT42 gives 42.
		int onlineId = Integer.parseInt(worldUrl.substring(worldUrl.lastIndexOf("/DT") + 3));
		JSONObject world = new JSONObject(get("http://www.photoworld.example/ztworld/ztworld_queryWorld?worldId=" + onlineId))
				.getJSONObject("htworld");
		assertEquals("湖边的早晨", world.getString("worldDesc"));
		assertEquals("湖边小馆", world.getString("locationDesc"));
		// Two children: the title picture and the one dragged onto it.
		assertEquals(2, world.getInt("childCount"));
		// every picture is in the bucket, each under its own name
		java.util.Set<String> urls = new java.util.HashSet<String>();
		for (String key : new String[] { "titlePath", "titleThumbPath", "coverPath" }) {
			urls.add(world.getString(key));
			assertTrue(world.getString(key), get(world.getString(key)).length() > 0);
		}
		// Three distinct URLs show that the title, its thumbnail and the cover were each uploaded
		// under a separate name.
		assertEquals(3, urls.size());
		idle(500);
		assertEquals("分享到微信好友成功", ShadowToast.getTextOfLatestToast());
		// field is applied twice: first the fragment's ShareHelper, then that helper's content
		// view, which holds the progress header.
		View progress = (View) field(field(home, com.telrolin.htsg.homepage.IndexFragment.class, "mShareHelper"),
				com.telrolin.htsg.share.ShareHelper.class, "contentView");
		assertEquals("分享成功", ((TextView) progress.findViewById(R.id.textview_current_opt)).getText().toString());
	}

	@Test
	public void placeChosenOnThePlatformScreenIsStoredWhenFinishing() throws Exception {
		// A draft stored at one place gets another place picked on the platform screen; finishing
		// must overwrite the stored location.
		login("traveller@photoworld.example", "travel1");
		shareServiceRuns();
		int worldId = DraftsTest.saveDraft(picture("IMG_22.jpg", Color.BLUE));
		ZTWorldService worlds = ZTWorldService.getInstance(RuntimeEnvironment.getApplication());
		worlds.updateWorldLocation(worldId, "湖边小馆", "北京市东城区湖边路1号", 39.9050, 116.4080);
		LocationClient.setLocation(new BDLocation(39.9042, 116.4074, 30f, "北京市东城区", "北京", null));
		place("桥头咖啡", "北京市东城区桥头路2号", 39.9046, 116.4077);
		// started as the information screen starts it
		Intent shareIntent = new Intent(RuntimeEnvironment.getApplication(), ShareZTActivity.class).putExtra("optType", 2)
				.putExtra("worldId", worldId).putExtra("worldInfo", "").putExtra("worldLabel", "");
		// The extras mirror how the information screen starts this screen: optType 2, this world's
		// id, and empty world info and label.
		ShareZTActivity share = Robolectric.buildActivity(ShareZTActivity.class, shareIntent).setup().get();
		idle(500);
		// Before any pick, the screen shows the location already stored for the world.
		assertEquals("湖边小馆", ((TextView) share.findViewById(R.id.textview_location)).getText().toString());
		pickPlace(share, "桥头咖啡");
		share.findViewById(R.id.share_finish).performClick();
		DraftsTest.waitFinish(share);
		assertEquals(1, shadowOf(share).getResultCode());
		assertEquals("桥头咖啡", worlds.getZTWorldWithoutEmptyTipById(worldId).getLocationName());
	}

	/**
	 * Reads the whole body as UTF-8; any status but 200 fails before the body is read.
	 */
	static String get(String url) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		assertEquals(200, c.getResponseCode());
		java.io.InputStream in = c.getInputStream();
		String body = new String(in.readAllBytes(), "UTF-8");
		in.close();
		return body;
	}
}
