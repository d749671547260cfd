/*
 * Tests the online zoom-tour viewer and its comment screen. The first test builds a world with
 * twelve pictures and shares it through the API. It walks the tour by tapping hotspot views found
 * by their tour-id tag, then saves the shown picture and likes it. The second test changes the
 * screen size and memory class before the viewer is built. The third test starts its own loopback
 * HTTP server and routes the app's traffic to it through the proxy port. It serves a paged comment
 * list, passes every other request to the shared server, and times a tap against the arrival of
 * the second page.
 */
package com.telrolin.htsg.onlinezoomtour;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import com.telrolin.api.zhitu.ZTWorldAPI;
import com.telrolin.htsg.R;
import com.telrolin.htsg.onlinesquare.OnlineTest;

public class OnlineZoomTourTest extends OnlineTest {

	/** The viewer shows the title picture with its hotspots, zooms into a child, loads the children beyond the first page when their hotspot is tapped, and saves the picture shown into the album. */
	@Test
	public void viewerZoomsLoadsMoreAndSavesPicture() throws Exception {
		startApp();
		int traveller = login("traveller@photoworld.example", "travel1");
		// a title picture with hotspots to eleven pictures: the first page (10) leaves two out
		StringBuilder childs = new StringBuilder("{\"1\":[{\"path\":\"" + PIC + "\",\"childWorldDesc\":\"封面\"}");
		// Adds hotspots to pictures 2 through 12 on the title picture. Each hotspot's x coordinate
		// is i * 7, from 14 to 84, so no two overlap.
		for (int i = 2; i <= 12; i++) {
			childs.append(",{\"toId\":\"" + i + "\",\"thumbPath\":\"" + PIC + "\",\"coordinatex\":" + (i * 7) + ",\"coordinatey\":50,\"angle\":0}");
		}
		childs.append("]");
		// Adds one entry per child, keyed by its number, each with its own picture and
		// description. The JSON ends up as {"1":[cover, hotspots...], "2":[...], ..., "12":[...]}.
		for (int i = 2; i <= 12; i++) {
			childs.append(",\"" + i + "\":[{\"path\":\"" + PIC + "\",\"childWorldDesc\":\"第" + i + "张\"}]");
		}
		String json = childs.append("}").toString();
		// The checks below expect the picture keyed k to get tour id worldId + k. The title is
		// worldId + 1 and the last child is worldId + 12.
		int worldId = new JSONObject(call(l -> new ZTWorldAPI().shareWorld(app(), traveller, "街", "街景", "", PIC, PIC, PIC, 0d, 0d, "", "", "", "", 1,
				json, 0L, "", l))).getJSONObject("htworld").getInt("id");

		Intent intent = new Intent(app(), OnlineZoomTourActivity.class).putExtra("worldId", worldId);
		OnlineZoomTourActivity activity = Robolectric.buildActivity(OnlineZoomTourActivity.class, intent).setup().get();
		// the zoom tour's layers: logo, background, zooming picture, hotspots
		ViewGroup thumbs = (ViewGroup) activity.getZoomTour().getChildAt(3);
		// Waits until all 11 hotspot views exist and the opening animation has ended. A tap during
		// the animation could be lost.
		awaitRunning(() -> thumbs.getChildCount() == 11 && !activity.getZoomTour().isAnimation());

		// Zooms into child 2, then back() must return to the title picture before the next hotspot
		// is tapped.
		thumb(thumbs, worldId + 2).performClick();
		awaitRunning(() -> activity.getZoomTour().getCurrentTourId() == worldId + 2 && !activity.getZoomTour().isAnimation());
		activity.getZoomTour().back();
		awaitRunning(() -> activity.getZoomTour().getCurrentTourId() == worldId + 1 && !activity.getZoomTour().isAnimation());
		// Child 12 is not loaded before its hotspot is tapped. The next wait therefore passes only
		// if the tap fetches it.
		assertTrue(!activity.getZoomTour().getAdapter().isTourEffect(worldId + 12));
		thumb(thumbs, worldId + 12).performClick();
		awaitRunning(() -> activity.getZoomTour().getCurrentTourId() == worldId + 12 && !activity.getZoomTour().isAnimation());

		activity.findViewById(R.id.btn_opt).performClick();
		awaitRunning(() -> ShadowToast.getTextOfLatestToast() != null && ShadowToast.getTextOfLatestToast().startsWith("成功保存图片到："));
		// The toast carries the saved file's path after its fixed prefix. Cutting the prefix's
		// length off the front leaves the path.
		File saved = new File(ShadowToast.getTextOfLatestToast().substring("成功保存图片到：".length()));
		assertTrue(saved.length() > 0);
		activity.findViewById(R.id.btn_like).performClick(); // onClick="optLike"
		awaitRunning(() -> "1".equals(((TextView) activity.findViewById(R.id.textview_praise)).getText().toString()));
		// The like is checked both on screen and on the server, so a counter that only changed
		// locally would fail.
		assertEquals(1, new JSONObject(call(l -> new ZTWorldAPI().queryWorld(app(), worldId, false, l))).getJSONObject("htworld").getInt("likeCount"));

		List<Intent> sent = shadowOf(activity.getApplication()).getBroadcastIntents();
		// The last broadcast must be the media-scanner request, so the saved file is announced to
		// the media index.
		assertEquals("android.intent.action.MEDIA_SCANNER_SCAN_FILE", sent.get(sent.size() - 1).getAction());
	}

	/** On a 1440x2560 screen with a 256 MB memory class the viewer's picture cache budget stays positive and the tour opens. */
	@Test
	@Config(qualifiers = "w1440dp-h2560dp-mdpi")
	public void viewerOpensOnLargeScreenWithLargeMemoryClass() throws Exception {
		startApp();
		int traveller = login("traveller@photoworld.example", "travel1");
		int worldId = share(traveller, "街", "");
		// The memory class is set before the activity is built, so anything the viewer reads at
		// start-up already sees 256.
		shadowOf((ActivityManager) app().getSystemService(Context.ACTIVITY_SERVICE)).setMemoryClass(256);

		Intent intent = new Intent(app(), OnlineZoomTourActivity.class).putExtra("worldId", worldId);
		OnlineZoomTourActivity activity = Robolectric.buildActivity(OnlineZoomTourActivity.class, intent).setup().get();
		awaitRunning(() -> activity.getZoomTour().getCurrentTourId() == worldId + 1 && !activity.getZoomTour().isAnimation());
	}

	/** A tap on a comment while the next page of comments is still on its way to the screen: the list takes the tap and then shows all the comments. */
	@Test
	public void commentTappedWhileNextPageArrives() throws Exception {
		startApp();
		register("reader@photoworld.example", "读评论的人");
		// the world's comments, 12 in pages of 10, as the comment screen asks for them
		final boolean[] secondPageSent = { false };
		// Binding to port 0 on the loopback address lets the system pick a free port. The proxy
		// property is later set to that port.
		com.sun.net.httpserver.HttpServer comments = com.sun.net.httpserver.HttpServer.create(new java.net.InetSocketAddress(java.net.InetAddress.getLoopbackAddress(), 0), 0);
		comments.createContext("/", e -> {
			if (!e.getRequestURI().getPath().endsWith("worldComment_queryWorldComment")) {
				server.handle(e);
				return;
			}
			// Prefixing "&" makes the check also match start=1 when it comes first in the body.
			// For example, "start=1&rowCount=10" becomes "&start=1&rowCount=10" and matches, while
			// "start=11&..." does not. The trailing "&" means start must not be the last
			// parameter.
			boolean first = ("&" + new String(e.getRequestBody().readAllBytes(), java.nio.charset.StandardCharsets.UTF_8)).contains("&start=1&");
			StringBuilder json = new StringBuilder("{\"result\":0,\"total\":12,\"comments\":[");
			// The first page lists ids 12 down to 3 (ten comments) and the second lists 2 down to
			// 1. A comma follows every entry except the last one of each page: i > 3 on the first
			// page, i > 1 on the second.
			for (int i = first ? 12 : 2; i > (first ? 2 : 0); i--) {
				json.append("{\"id\":" + i + ",\"worldId\":11,\"authorName\":\"织图小编\",\"authorAvatar\":\"" + PIC + "\",\"authorTag\":\"\",\"platformCode\":1,"
						+ "\"shareTag\":\"\",\"content\":\"第" + i + "条\",\"commentDate\":\"2014-01-01\"}" + (i > (first ? 3 : 1) ? "," : ""));
			}
			byte[] b = json.append("]}").toString().getBytes(java.nio.charset.StandardCharsets.UTF_8);
			e.sendResponseHeaders(200, b.length);
			e.getResponseBody().write(b);
			e.close();
			// The flag is set only after the second page's response is closed, so the test knows
			// the bytes have left the server.
			secondPageSent[0] = !first;
		});
		comments.start();
		String port = System.getProperty("http.proxyPort");
		System.setProperty("http.proxyPort", String.valueOf(comments.getAddress().getPort()));
		try {
			com.telrolin.htsg.common.pojo.ShowWorldDto world = new com.telrolin.htsg.common.pojo.ShowWorldDto();
			world.setId(11);
			Intent intent = new Intent(app(), ZoomTourCommentActivity.class).putExtra("zoomtourInfo", world);
			ZoomTourCommentActivity activity = Robolectric.buildActivity(ZoomTourCommentActivity.class, intent).setup().get();
			com.handmark.pulltorefresh.library.PullToRefreshListView refresh = activity.findViewById(R.id.listview_comment);
			android.widget.ListView list = refresh.getRefreshableView();
			await(() -> rows(list) == 10);
			scrollTo(list, 9);
			await(() -> !list.canScrollList(1));
			pull(refresh, -400);
			// the page has come and its worker has ended; the screen has not yet taken its message
			long end = System.currentTimeMillis() + 10000;
			// Waits until the second page has been sent and no thread's stack mentions
			// FetchCommentTask, giving up after 10 seconds. The stack traces are searched because
			// the test has no handle on the task's thread. Its reply is then queued but not yet
			// run on the main looper.
			while ((!secondPageSent[0] || Thread.getAllStackTraces().values().stream().anyMatch(st -> java.util.Arrays.toString(st).contains("FetchCommentTask")))
					&& System.currentTimeMillis() < end) {
				Thread.sleep(10);
			}
			View last = rowView(list, 9);
			long t = android.os.SystemClock.uptimeMillis();
			// The tap lands in the middle of the last row: half its width across, and its top plus
			// half its height down.
			float x = last.getWidth() / 2f, y = last.getTop() + last.getHeight() / 2f;
			list.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
			list.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_UP, x, y, 0));
			await(() -> rows(list) == 12);
			scrollTo(list, 11);
			// Comment 1 is the oldest and comes last on the second page. Finding it in row 11
			// shows the page was appended after the tapped rows.
			await(() -> row(list, 11).contains("第1条"));
		} finally {
			System.setProperty("http.proxyPort", port);
			// The comment server is stopped after the proxy port is restored, so no request goes
			// to a closed port.
			comments.stop(0);
		}
	}

	private static View thumb(ViewGroup thumbs, int tourId) {
		for (int i = 0; i < thumbs.getChildCount(); i++) {
			// Comparing through Integer.valueOf(tourId).equals gives false for a child with no tag
			// or a tag of another type, instead of throwing.
			if (Integer.valueOf(tourId).equals(thumbs.getChildAt(i).getTag(R.id.tag_tour_id))) {
				return thumbs.getChildAt(i);
			}
		}
		// Throws when no hotspot has the tour id, so the test fails here rather than on a null
		// view.
		throw new AssertionError("no hotspot to " + tourId);
	}
}
