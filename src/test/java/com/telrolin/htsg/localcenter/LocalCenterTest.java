/*
 * Checks the local center as reached from the navigation menu while logged in: the header, the
 * user's own worlds, kept worlds and drafts, each acted on from its row. post and world talk to
 * the test server directly, so state can be set up as another device would and counters checked
 * from outside the app. waitRow lays the list out again on each poll so that rows exist before row
 * searches them. The server-side keep happens before the in-app login, so the kept list already
 * holds that world.
 */
package com.telrolin.htsg.localcenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import android.graphics.Color;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import com.telrolin.htsg.R;
import com.telrolin.htsg.localcenter.service.ZTWorldService;
import com.telrolin.htsg.navigation.NavigationActivity;

public class LocalCenterTest extends LocalTest {

	/** A request to the server as another device would send it; returns the session cookie. */
	static String post(String cookies, String path, String form) throws Exception {
		// The form body is sent UTF-8 encoded. Reading the whole response completes the request,
		// and an error status throws there, failing the test.
		HttpURLConnection c = (HttpURLConnection) new URL("http://www.photoworld.example" + path).openConnection();
		c.setDoOutput(true);
		if (cookies != null) {
			c.setRequestProperty("Cookie", cookies);
		}
		OutputStream out = c.getOutputStream();
		out.write(form.getBytes("UTF-8"));
		out.close();
		c.getInputStream().readAllBytes();
		String set = c.getHeaderField("Set-Cookie");
		// A header of "name=value; Path=/" becomes "name=value", ready to send back as a Cookie
		// header; with no header the cookies passed in are returned unchanged.
		return set == null ? cookies : set.replace("; Path=/", "");
	}

	static JSONObject world(int id) throws Exception {
		// Returns the world's object from the query response, used to read its like and keep
		// counters before and after an action.
		return new JSONObject(PublishTest.get("http://www.photoworld.example/ztworld/ztworld_queryWorld?worldId=" + id)).getJSONObject("htworld");
	}

	/** The list row whose text view with this id shows this text (among others). */
	static View row(ListView list, int textId, String text) {
		// Only children that currently exist are searched; the first whose text view contains the
		// text wins, and null means none matched.
		for (int i = 0; i < list.getChildCount(); i++) {
			View child = list.getChildAt(i);
			View t = child.findViewById(textId);
			if (t instanceof TextView && ((TextView) t).getText().toString().contains(text)) {
				return child;
			}
		}
		return null;
	}

	static View waitRow(ListView list, int textId, String text) throws InterruptedException {
		View found = null;
		for (long end = System.currentTimeMillis() + 5000; found == null && System.currentTimeMillis() < end;) {
			idle(100);
			// Each poll measures the list at 480 by 4000 and lays it out, so the adapter creates
			// child views for all rows that fit.
			list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
			list.layout(0, 0, 480, 4000);
			found = row(list, textId, text);
		}
		// The searched text is used as the failure message.
		assertNotNull(text, found);
		return found;
	}

	@Test
	public void headerMyWorldsKeptWorldsAndDraftsWithTheirRowActions() throws Exception {
		// Logs in as a separate session and keeps world 11 on the server before the app logs in,
		// so the kept list already holds it.
		String traveller = post(null, "/user/user_login", "loginCode=traveller@photoworld.example&password=travel1");
		post(traveller, "/ztworld/interact_keep", "worldId=11");
		login("traveller@photoworld.example", "travel1");
		int draftId = DraftsTest.saveDraft(picture("IMG_40.jpg", Color.BLUE));

		NavigationActivity nav = Robolectric.buildActivity(NavigationActivity.class).setup().get();
		idle(300);
		nav.showMenu();
		idle(300);
		nav.findViewById(R.id.textview_menu_localcenter).performClick();
		idle(800);
		IndexFragment center = (IndexFragment) nav.getmContentFrag();
		View page = center.getView();
		ListView list = (ListView) field(center, IndexFragment.class, "actualListView");

		// header and my worlds: the seeded world, liked from its row
		assertEquals("旅行者", ((TextView) page.findViewById(R.id.textview_username)).getText().toString());
		View mine = waitRow(list, R.id.textview_zhitu_desc, "老街的午后");
		// The like count is read from the server before the tap; one tap must raise it by exactly
		// one.
		int likes = world(12).getInt("likeCount");
		mine.findViewById(R.id.linearlayout_opt_like_count).performClick();
		idle(800);
		assertEquals(likes + 1, world(12).getInt("likeCount"));

		// kept worlds: un-keeping asks, then the server forgets it
		page.findViewById(R.id.linearlayout_collection).performClick();
		View kept = waitRow(list, R.id.textview_zhitu_desc, "湖边的早晨");
		kept.findViewById(R.id.linearlayout_opt_collection).performClick();
		// Un-keeping goes through a menu, and the server's keep count must fall to zero.
		tapMenu(nav, "取消收藏");
		idle(800);
		assertEquals(0, world(11).getInt("keepCount"));

		// drafts: the local world, deleted after the question
		page.findViewById(R.id.linearlayout_drafts).performClick();
		idle(800);
		View cell = list.findViewById(R.id.imageview_delecte);
		assertNotNull(cell);
		cell.performClick();
		idle(300);
		// The delete question is a dialog fragment tagged "zt_dialog"; only its "是" button removes
		// the local draft.
		DialogFragment ask = (DialogFragment) nav.getSupportFragmentManager().findFragmentByTag("zt_dialog");
		findButton((ViewGroup) ask.getDialog().getWindow().getDecorView(), "是").performClick();
		idle(800);
		assertNull(ZTWorldService.getInstance(nav).getZTWorldWithoutEmptyTipById(draftId));
	}
}
