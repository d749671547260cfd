/*
 * Covers the life of a draft world: saving it from the editor and finding it on the drafts screen.
 * The draft is then reopened, a hotspot is added, and the changes are thrown away once and saved
 * once. saveDraft and reopenAndAddHotspot simulate the user's steps through the editor's back
 * menu, and waitFinish holds the test until the editor has closed. Each outcome is checked in the
 * stored tour data through ZTWorldService.
 */
package com.telrolin.htsg.localcenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.Map;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import com.telrolin.htsg.R;
import com.telrolin.htsg.common.pojo.ZoomTourDto;
import com.telrolin.htsg.localcenter.service.ZTWorldService;
import com.telrolin.ui.localcenter.zoomtour.SimpleZoomTour;

public class DraftsTest extends LocalTest {

	/** The user creates a world with just a title picture and saves it as a draft; returns its id. */
	static int saveDraft(String titlePath) throws Exception {
		Intent start = new Intent(RuntimeEnvironment.getApplication(), EditableZoomTourActivity.class)
				.putExtra("optType", 2).putExtra("worldId", 0);
		EditableZoomTourActivity editor = Robolectric.buildActivity(EditableZoomTourActivity.class, start).setup().get();
		idle(300);
		// The single imported photo becomes the title picture.
		importPhotos(editor, titlePath);
		// Back does not leave straight away; it opens the menu whose 保存退出 entry saves and closes.
		editor.onBackPressed();
		tapMenu(editor, "保存退出");
		waitFinish(editor);
		// The world's id is read from the editor's field only after the save, once the editor has
		// assigned it.
		return (Integer) field(editor, EditableZoomTourActivity.class, "worldId");
	}

	static void waitFinish(Activity activity) throws InterruptedException {
		// The loop waits up to 5 seconds, idling 50 ms at a time, and then asserts. A screen that
		// never finishes fails the test instead of hanging it.
		long end = System.currentTimeMillis() + 5000;
		while (!activity.isFinishing() && System.currentTimeMillis() < end) {
			idle(50);
		}
		assertTrue(activity.isFinishing());
	}

	/** Opens the editor as the drafts screen starts it, waits for the draft to load and adds one hotspot. */
	static EditableZoomTourActivity reopenAndAddHotspot(Intent editIntent, String hotspot) throws Exception {
		EditableZoomTourActivity editor = Robolectric.buildActivity(EditableZoomTourActivity.class, editIntent).setup().get();
		// The long wait lets the draft load before the guide overlay is dismissed.
		idle(1500);
		EditorTest.dismissGuide(editor);
		importPhotos(editor, hotspot);
		ViewGroup selector = (ViewGroup) tour(editor).getThumbHolder();
		assertEquals(1, selector.getChildCount());
		// The hotspot thumb is dragged onto the title picture at 50% across and 40% down. A guide
		// appears again after the drag and is dismissed.
		drag(editor, selector.getChildAt(0), (View) field(tour(editor), SimpleZoomTour.class, "thumbLayout"), 0.5f, 0.4f);
		EditorTest.dismissGuide(editor);
		return editor;
	}

	@Test
	public void draftIsListedReopenedDiscardedAndUpdated() throws Exception {
		String title = picture("IMG_10.jpg", Color.YELLOW);
		String hotspot = picture("IMG_11.jpg", Color.CYAN);
		int worldId = saveDraft(title);
		ZTWorldService worlds = ZTWorldService.getInstance(RuntimeEnvironment.getApplication());

		// the drafts screen lists it, made today
		DraftsActivity drafts = Robolectric.buildActivity(DraftsActivity.class).setup().get();
		idle(500);
		View cell = findCell(drafts);
		assertNotNull(cell);
		// The create time of a draft made today is shown as 今天.
		assertEquals("今天", ((TextView) cell.findViewById(R.id.textview_zhitu_create_time)).getText().toString());
		cell.findViewById(R.id.btn_titleworld_bg).performClick();
		Intent edit = shadowOf(drafts).getNextStartedActivity();
		// The drafts screen opens the editor with optType 1 and the draft's own worldId.
		assertEquals(1, edit.getIntExtra("optType", 0));
		assertEquals(worldId, edit.getIntExtra("worldId", 0));

		// a hotspot added, then the changes thrown away: the draft stays as it was
		EditableZoomTourActivity editor = reopenAndAddHotspot(edit, hotspot);
		editor.onBackPressed();
		tapMenu(editor, "退出编辑");
		waitFinish(editor);
		assertEquals(Activity.RESULT_CANCELED, shadowOf(editor).getResultCode());
		// Leaving through 退出编辑 closes with RESULT_CANCELED and optResult 4.
		assertEquals(4, shadowOf(editor).getResultIntent().getIntExtra("optResult", 0));
		// The title tour, under key -1, still has no hotspots in storage, so nothing was saved.
		assertEquals(0, worlds.getZoomTourInfoByWorldId(worldId).get(-1).getThumbMap().size());

		// the same change saved this time
		editor = reopenAndAddHotspot(edit, hotspot);
		editor.onBackPressed();
		tapMenu(editor, "保存退出");
		waitFinish(editor);
		Map<Integer, ZoomTourDto> saved = worlds.getZoomTourInfoByWorldId(worldId);
		// The saved draft keeps its title picture and now holds the hotspot photo.
		assertEquals(title, saved.get(-1).getPath());
		assertEquals(hotspot, saved.get(-1).getThumbMap().values().iterator().next().getPath());
	}

	static View findCell(Activity activity) {
		// The cell is the parent of the first btn_titleworld_bg on the screen, or null when the
		// screen has none.
		return activity.findViewById(R.id.btn_titleworld_bg) == null ? null
				: (View) activity.findViewById(R.id.btn_titleworld_bg).getParent();
	}
}
