package com.telrolin.htsg.localcenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Map;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.ExifInterface;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import com.telrolin.htsg.AppTest;
import com.telrolin.htsg.common.pojo.AlbumThumbDto;
import com.telrolin.htsg.R;
import com.telrolin.htsg.common.pojo.ZoomTourDto;
import com.telrolin.htsg.common.pojo.ZoomTourThumbDto;
import com.telrolin.htsg.localcenter.service.ZTWorldService;
import com.telrolin.ui.localcenter.zoomtour.EditableZoomTour;
import com.telrolin.ui.localcenter.zoomtour.SimpleZoomTour;

public class EditorTest extends LocalTest {

	/** The editor's id for the photo with this path (ids are handed out at import). */
	@SuppressWarnings("unchecked")
	static Integer editorIdOf(EditableZoomTourActivity editor, String path) {
		Map<Integer, AlbumThumbDto> picks = (Map<Integer, AlbumThumbDto>) field(editor, EditableZoomTourActivity.class, "thumbDataSource");
		for (AlbumThumbDto pick : picks.values()) {
			if (pick.getPath().equals(path)) {
				return pick.getId();
			}
		}
		return null;
	}

	/** The first-use guide covers the editor: the user taps each shown step away. */
	static void dismissGuide(Activity editor) throws InterruptedException {
		int[] steps = { R.id.zoomtour_guide_step1, R.id.zoomtour_guide_step2, R.id.zoomtour_guide_step3,
				R.id.zoomtour_guide_step4, R.id.zoomtour_guide_step5 };
		for (int step : steps) {
			View view = editor.findViewById(step);
			if (view != null && view.isShown()) {
				view.performClick();
				idle(100);
			}
		}
	}

	@SuppressWarnings("unchecked")
	@Test
	public void createWorldWithTitleAndHotspotThenSaveDraft() throws Exception {
		String title = picture("IMG_1.jpg", Color.RED);
		String hotspot = picture("IMG_2.jpg", Color.GREEN);
		String spare = picture("IMG_3.jpg", Color.BLUE);
		Intent start = new Intent(RuntimeEnvironment.getApplication(), EditableZoomTourActivity.class)
				.putExtra("optType", 2).putExtra("worldId", 0);
		org.robolectric.android.controller.ActivityController<EditableZoomTourActivity> screen =
				Robolectric.buildActivity(EditableZoomTourActivity.class, start).setup();
		EditableZoomTourActivity editor = screen.get();
		idle(300);

		importPhotos(editor, title);
		importPhotos(editor, hotspot, spare);
		EditableZoomTour tour = tour(editor);
		ViewGroup selector = (ViewGroup) tour.getThumbHolder();
		assertEquals(2, selector.getChildCount());

		dismissGuide(editor);
		// arrow mode on: the first photo goes onto the title picture with an arrow
		editor.findViewById(R.id.btn_opt).performClick();
		dismissGuide(editor);
		View canvas = (View) field(tour, SimpleZoomTour.class, "thumbLayout");
		drag(editor, selector.getChildAt(0), canvas, 0.5f, 0.3f);
		assertEquals(1, selector.getChildCount());
		dismissGuide(editor);
		// moved lower, still with its arrow
		Map<Integer, ZoomTourDto> tours = (Map<Integer, ZoomTourDto>) field(editor, com.telrolin.htsg.common.BaseZoomTourActivity.class, "zoomTourMap");
		int firstY = tours.get(-1).getThumbMap().get(editorIdOf(editor, hotspot)).getCoordinateY();
		drag(editor, ((ViewGroup) canvas).findViewWithTag(editorIdOf(editor, hotspot)), canvas, 0.5f, 0.7f);
		dismissGuide(editor);
		assertTrue(tours.get(-1).getThumbMap().get(editorIdOf(editor, hotspot)).getCoordinateY() > firstY);
		// arrow mode off: the other photo goes on as a plain circle, is sent back to the selector,
		// goes on again and then into the trash
		editor.findViewById(R.id.btn_opt).performClick();
		drag(editor, selector.getChildAt(0), canvas, 0.3f, 0.4f);
		assertEquals(0, selector.getChildCount());
		dismissGuide(editor);
		drag(editor, ((ViewGroup) canvas).findViewWithTag(editorIdOf(editor, spare)), tour.getThumbCollector(), 0.5f, 0.5f);
		dismissGuide(editor);
		assertEquals(1, selector.getChildCount());
		drag(editor, selector.getChildAt(0), canvas, 0.3f, 0.4f);
		dismissGuide(editor);
		drag(editor, ((ViewGroup) canvas).findViewWithTag(editorIdOf(editor, spare)), tour.getThumbTrash(), 0.5f, 0.5f);
		dismissGuide(editor);
		assertEquals(0, selector.getChildCount());

		// the title picture is turned a quarter (a second tap while it turns is ignored): its EXIF
		// orientation is rewritten
		tour.getBgRotateOpt().performClick();
		tour.getBgRotateOpt().performClick();
		idle(1500);
		assertEquals(ExifInterface.ORIENTATION_ROTATE_90,
				new ExifInterface(title).getAttributeInt(ExifInterface.TAG_ORIENTATION, 0));

		// a caption for the title picture, shown again in the preview
		editor.findViewById(R.id.btn_first).performClick();
		idle(1200);
		((EditText) editor.findViewById(R.id.edittext_comment)).setText("海边的一天");
		editor.findViewById(R.id.btn_describe_save).performClick();
		idle(800);
		editor.findViewById(R.id.btn_preview).performClick();
		idle(1500);
		assertEquals("海边的一天", ((TextView) editor.findViewById(R.id.textview_describe)).getText().toString());
		editor.findViewById(R.id.btn_end_preview).performClick();
		idle(1500);

		// offline, finishing offers only saving
		editor.findViewById(R.id.btn_finish).performClick();
		tapMenu(editor, "保存退出");
		long end = System.currentTimeMillis() + 5000;
		while (!editor.isFinishing() && System.currentTimeMillis() < end) {
			idle(50);
		}
		assertEquals(true, editor.isFinishing());
		Map<Integer, ZoomTourDto> saved = ZTWorldService.getInstance(editor).getZoomTourInfoByWorldId(1);
		ZoomTourDto titleDto = saved.get(-1);
		assertEquals(title, titleDto.getPath());
		assertEquals("海边的一天", titleDto.getChildWorldDesc());
		assertEquals(1, titleDto.getThumbMap().size());
		ZoomTourThumbDto spot = titleDto.getThumbMap().values().iterator().next();
		assertEquals(hotspot, spot.getPath());
		assertTrue(spot.getAngle() >= 0);
		// the closed screen's arrow is not kept for the next one
		screen.pause().stop().destroy();
		assertEquals(null, com.telrolin.ui.localcenter.zoomtour.EditableZoomRotateView.instance);
	}
}
