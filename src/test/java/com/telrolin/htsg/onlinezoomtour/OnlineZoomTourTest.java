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
		for (int i = 2; i <= 12; i++) {
			childs.append(",{\"toId\":\"" + i + "\",\"thumbPath\":\"" + PIC + "\",\"coordinatex\":" + (i * 7) + ",\"coordinatey\":50,\"angle\":0}");
		}
		childs.append("]");
		for (int i = 2; i <= 12; i++) {
			childs.append(",\"" + i + "\":[{\"path\":\"" + PIC + "\",\"childWorldDesc\":\"第" + i + "张\"}]");
		}
		String json = childs.append("}").toString();
		int worldId = new JSONObject(call(l -> new ZTWorldAPI().shareWorld(app(), traveller, "街", "街景", "", PIC, PIC, PIC, 0d, 0d, "", "", "", "", 1,
				json, 0L, "", l))).getJSONObject("htworld").getInt("id");

		Intent intent = new Intent(app(), OnlineZoomTourActivity.class).putExtra("worldId", worldId);
		OnlineZoomTourActivity activity = Robolectric.buildActivity(OnlineZoomTourActivity.class, intent).setup().get();
		// the zoom tour's layers: logo, background, zooming picture, hotspots
		ViewGroup thumbs = (ViewGroup) activity.getZoomTour().getChildAt(3);
		awaitRunning(() -> thumbs.getChildCount() == 11 && !activity.getZoomTour().isAnimation());

		thumb(thumbs, worldId + 2).performClick();
		awaitRunning(() -> activity.getZoomTour().getCurrentTourId() == worldId + 2 && !activity.getZoomTour().isAnimation());
		activity.getZoomTour().back();
		awaitRunning(() -> activity.getZoomTour().getCurrentTourId() == worldId + 1 && !activity.getZoomTour().isAnimation());
		assertTrue(!activity.getZoomTour().getAdapter().isTourEffect(worldId + 12));
		thumb(thumbs, worldId + 12).performClick();
		awaitRunning(() -> activity.getZoomTour().getCurrentTourId() == worldId + 12 && !activity.getZoomTour().isAnimation());

		activity.findViewById(R.id.btn_opt).performClick();
		awaitRunning(() -> ShadowToast.getTextOfLatestToast() != null && ShadowToast.getTextOfLatestToast().startsWith("成功保存图片到："));
		File saved = new File(ShadowToast.getTextOfLatestToast().substring("成功保存图片到：".length()));
		assertTrue(saved.length() > 0);
		activity.findViewById(R.id.btn_like).performClick(); // onClick="optLike"
		awaitRunning(() -> "1".equals(((TextView) activity.findViewById(R.id.textview_praise)).getText().toString()));
		assertEquals(1, new JSONObject(call(l -> new ZTWorldAPI().queryWorld(app(), worldId, false, l))).getJSONObject("htworld").getInt("likeCount"));

		List<Intent> sent = shadowOf(activity.getApplication()).getBroadcastIntents();
		assertEquals("android.intent.action.MEDIA_SCANNER_SCAN_FILE", sent.get(sent.size() - 1).getAction());
	}

	/** On a 1440x2560 screen with a 256 MB memory class the viewer's picture cache budget stays positive and the tour opens. */
	@Test
	@Config(qualifiers = "w1440dp-h2560dp-mdpi")
	public void viewerOpensOnLargeScreenWithLargeMemoryClass() throws Exception {
		startApp();
		int traveller = login("traveller@photoworld.example", "travel1");
		int worldId = share(traveller, "街", "");
		shadowOf((ActivityManager) app().getSystemService(Context.ACTIVITY_SERVICE)).setMemoryClass(256);

		Intent intent = new Intent(app(), OnlineZoomTourActivity.class).putExtra("worldId", worldId);
		OnlineZoomTourActivity activity = Robolectric.buildActivity(OnlineZoomTourActivity.class, intent).setup().get();
		awaitRunning(() -> activity.getZoomTour().getCurrentTourId() == worldId + 1 && !activity.getZoomTour().isAnimation());
	}

	private static View thumb(ViewGroup thumbs, int tourId) {
		for (int i = 0; i < thumbs.getChildCount(); i++) {
			if (Integer.valueOf(tourId).equals(thumbs.getChildAt(i).getTag(R.id.tag_tour_id))) {
				return thumbs.getChildAt(i);
			}
		}
		throw new AssertionError("no hotspot to " + tourId);
	}
}
