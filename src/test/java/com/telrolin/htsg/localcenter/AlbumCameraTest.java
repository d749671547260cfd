/*
 * Exercises the two ways of adding photos to the world editor: picking them from the album and
 * shooting them with the camera screen. Pictures are written to storage and registered in a local
 * picture store so that the album can list them. The camera is simulated by CameraShadow, which
 * backLens arms with a small JPEG. The shoot helper presses the shutter and completes autofocus
 * when it was asked for. Most camera tests use openCamera and then move the screen through pause,
 * stop and resume. They check that saving, deleting, the preview and the reopened camera stay
 * consistent across those moves.
 */
package com.telrolin.htsg.localcenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.util.ArrayList;
import java.util.Map;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.hardware.Camera;
import android.view.ViewGroup;
import java.io.ByteArrayOutputStream;
import android.provider.MediaStore;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowToast;

import com.telrolin.htsg.R;
import com.telrolin.htsg.common.pojo.AlbumThumbDto;
import com.telrolin.htsg.common.pojo.ZoomTourDto;
import com.telrolin.ui.localcenter.camera.CameraPreview;
import com.telrolin.ui.localcenter.zoomtour.EditableZoomTour;

/**
 * With this shadow installed, every Camera in these tests hands CameraShadow.shot to the app's
 * JPEG callback.
 */
@Config(shadows = CameraShadow.class)
public class AlbumCameraTest extends LocalTest {

	/**
	 * Registers the picture store provider under the media authority before each test, so the
	 * album's MediaStore queries resolve to it.
	 */
	@Before
	public void pictureStore() {
		Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
	}

	/** A picture on the card, registered in the picture store as the system's scanner would. */
	static String storedPicture(String dir, String name, int color, long taken) throws Exception {
		String path = picture(name, color);
		// The file moves from where picture wrote it to dir under the directory three levels
		// above. For example, DCIM/Camera/IMG_a.jpg ends up there.
		File file = new File(new File(path).getParentFile().getParentFile().getParentFile(), dir + "/" + name);
		file.getParentFile().mkdirs();
		new File(path).renameTo(file);
		ContentValues values = new ContentValues();
		values.put(MediaStore.Images.Media.DATA, file.getAbsolutePath());
		// The bucket id is the hash of the lower-cased folder path. The two DCIM/Camera files
		// therefore share one bucket, and the Beach file gets its own, which gives two buckets.
		values.put(MediaStore.Images.Media.BUCKET_ID, file.getParent().toLowerCase().hashCode());
		values.put(MediaStore.Images.Media.BUCKET_DISPLAY_NAME, file.getParentFile().getName());
		// The taken time is what orders the pictures: 3000 for IMG_b is newer than 2000 for IMG_a.
		values.put(MediaStore.Images.Media.DATE_TAKEN, taken);
		RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
		return file.getAbsolutePath();
	}

	static View child(android.widget.AdapterView<?> list, int position) {
		// getChildAt indexes only the visible children, so the first visible position is
		// subtracted. For example, position 3 with position 2 first on screen gives child 1.
		return list.getChildAt(position - list.getFirstVisiblePosition());
	}

	static void click(android.widget.AdapterView<?> list, int position) throws InterruptedException {
		// The click goes through the adapter view's item click path, with the real child view and
		// item id. The wait that follows lets the posted work run.
		list.performItemClick(child(list, position), position, list.getItemIdAtPosition(position));
		idle(600);
	}

	@Test
	public void pickPhotosFromAlbumIntoTheEditor() throws Exception {
		String beach = storedPicture("Pictures/Beach", "beach.jpg", Color.BLUE, 1000L);
		String first = storedPicture("DCIM/Camera", "IMG_a.jpg", Color.RED, 2000L);
		String second = storedPicture("DCIM/Camera", "IMG_b.jpg", Color.GREEN, 3000L);

		Intent start = new Intent(RuntimeEnvironment.getApplication(), EditableZoomTourActivity.class)
				.putExtra("optType", 2).putExtra("worldId", 0);
		EditableZoomTourActivity editor = Robolectric.buildActivity(EditableZoomTourActivity.class, start).setup().get();
		idle(300);
		// The capture button opens a menu, and its album entry starts the album screen.
		tour(editor).getCaptureBtn().performClick();
		tapMenu(editor, "从本地相册导入");
		Intent albumIntent = shadowOf(editor).getNextStartedActivity();
		AlbumActivity album = Robolectric.buildActivity(AlbumActivity.class, albumIntent).setup().get();
		idle(500);

		// buckets: the camera folder is named 相机, with its count
		ListView buckets = (ListView) album.findViewById(R.id.bucket_listview);
		assertEquals(2, buckets.getCount());
		// The test does not fix the bucket order, so the camera bucket is found by its title.
		int camera = "相机".equals(((TextView) child(buckets, 0).findViewById(R.id.bucket_title)).getText().toString()) ? 0 : 1;
		assertEquals("2", ((TextView) child(buckets, camera).findViewById(R.id.bucket_totalimg)).getText().toString());

		// newest first; pick both, unpick the first from the strip, pick it again
		click(buckets, camera);
		GridView images = (GridView) album.findViewById(R.id.image_gridview);
		assertEquals(2, images.getCount());
		// The grid is newest first, so position 1 is IMG_a and position 0 is IMG_b. IMG_a is
		// picked first.
		click(images, 1);
		click(images, 0);
		android.view.ViewGroup strip = (android.view.ViewGroup) ((android.view.ViewGroup) album.findViewById(R.id.listview_selected_list)).getChildAt(0);
		assertEquals(2, strip.getChildCount());
		// Clicking the strip's first thumb removes that pick, which leaves one picked photo.
		// Re-picking IMG_a puts it after IMG_b, giving the result order that is asserted below.
		strip.getChildAt(0).performClick();
		idle(300);
		assertEquals("1", ((TextView) album.findViewById(R.id.album_totalselected)).getText().toString());
		click(images, 1);

		findButton((android.view.ViewGroup) album.getWindow().getDecorView(), "完成").performClick();
		DraftsTest.waitFinish(album);
		assertEquals(Activity.RESULT_OK, shadowOf(album).getResultCode());
		Intent result = shadowOf(album).getResultIntent();
		// The picks come back as a serializable list under selected_result, in selection order.
		@SuppressWarnings("unchecked")
		ArrayList<AlbumThumbDto> picks = (ArrayList<AlbumThumbDto>) result.getSerializableExtra("selected_result");
		assertEquals(second, picks.get(0).getPath());
		assertEquals(first, picks.get(1).getPath());

		// in the editor the two photos wait in the selector
		comeBack(editor, albumIntent, Activity.RESULT_OK, result);
		idle(300);
		assertEquals(2, ((android.view.ViewGroup) tour(editor).getThumbHolder()).getChildCount());
	}

	/** Presses the shutter; the lens focuses (when the camera focuses) and takes the picture. */
	static void shoot(CameraActivity camera) throws InterruptedException {
		camera.findViewById(R.id.icon_camera_capture).performClick();
		idle(100);
		// The camera is read from the private mCamera field so that its shadow can be driven.
		Camera lens = (Camera) field(camera, CameraActivity.class, "mCamera");
		ShadowCamera shadow = org.robolectric.shadow.api.Shadow.extract(lens);
		// Autofocus is completed only when the app asked for it; otherwise the shutter has already
		// taken the picture. The long wait then lets the save finish.
		if (shadow.hasRequestedAutoFocus()) {
			shadow.invokeAutoFocusCallback(true, lens);
		}
		idle(1200);
	}

	/** A back lens whose shots are a small magenta picture. */
	static void backLens() throws Exception {
		Camera.CameraInfo back = new Camera.CameraInfo();
		back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
		// This registers camera 0 as a back lens, so the camera screen has one to open.
		ShadowCamera.addCameraInfo(0, back);
		ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
		Bitmap lens = Bitmap.createBitmap(80, 60, Bitmap.Config.ARGB_8888);
		lens.eraseColor(Color.MAGENTA);
		// The shot is an 80 by 60 magenta JPEG at quality 90. The width checked later, 80, shows
		// that the saved file holds these bytes.
		lens.compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
		CameraShadow.shot = jpeg.toByteArray();
	}

	@Test
	public void takePhotosKeepOneDeleteOneIntoTheEditor() throws Exception {
		backLens();

		Intent start = new Intent(RuntimeEnvironment.getApplication(), EditableZoomTourActivity.class)
				.putExtra("optType", 2).putExtra("worldId", 0);
		EditableZoomTourActivity editor = Robolectric.buildActivity(EditableZoomTourActivity.class, start).setup().get();
		idle(300);
		tour(editor).getCaptureBtn().performClick();
		// The menu's 立即拍照 entry starts the camera screen instead of the album.
		tapMenu(editor, "立即拍照");
		Intent cameraIntent = shadowOf(editor).getNextStartedActivity();
		CameraActivity camera = Robolectric.buildActivity(CameraActivity.class, cameraIntent).setup().get();
		idle(300);
		ViewGroup screen = (ViewGroup) camera.getWindow().getDecorView();
		ListView thumbs = (ListView) camera.findViewById(R.id.camera_thumb_listview);

		// first shot kept
		shoot(camera);
		assertTrue(camera.findViewById(R.id.camera_single_preview_layout).isShown());
		findButton(screen, "保存").performClick();
		idle(800);
		assertEquals(1, thumbs.getCount());
		// The thumb list's items are the saved files' paths.
		String kept = (String) thumbs.getItemAtPosition(0);

		// second shot deleted: its file goes
		shoot(camera);
		// The path is read from the preview's tag before deleting, so that its file can be checked
		// afterwards.
		String dropped = (String) camera.findViewById(R.id.camera_single_preview_layout).getTag(R.id.tag_path);
		findButton(screen, "删除").performClick();
		idle(800);
		assertFalse(new File(dropped).exists());
		assertEquals(1, thumbs.getCount());

		camera.findViewById(R.id.btn_camera_done).performClick();
		DraftsTest.waitFinish(camera);
		assertEquals(Activity.RESULT_OK, shadowOf(camera).getResultCode());
		Intent result = shadowOf(camera).getResultIntent();
		@SuppressWarnings("unchecked")
		ArrayList<AlbumThumbDto> shots = (ArrayList<AlbumThumbDto>) result.getSerializableExtra("selected_result");
		assertEquals(1, shots.size());
		assertEquals(kept, shots.get(0).getPath());
		assertEquals(80, BitmapFactory.decodeFile(kept).getWidth());
		// The kept file was handed to the media scanner.
		assertTrue(org.robolectric.shadows.ShadowMediaScannerConnection.getSavedPaths().contains(kept));

		// the one photo becomes the title picture
		comeBack(editor, cameraIntent, Activity.RESULT_OK, result);
		idle(500);
		// The editor's tour map keeps the title picture under key -1, and a lone photo goes there.
		Map<Integer, ZoomTourDto> tours = (Map<Integer, ZoomTourDto>) field(editor, com.telrolin.htsg.common.BaseZoomTourActivity.class, "zoomTourMap");
		assertEquals(kept, tours.get(-1).getPath());
	}

	/** The camera screen on its own, with the back lens. */
	static ActivityController<CameraActivity> openCamera() throws Exception {
		backLens();
		// The camera is built without an intent, which opens the camera screen on its own.
		ActivityController<CameraActivity> controller = Robolectric.buildActivity(CameraActivity.class).setup();
		idle(300);
		return controller;
	}

	@Test
	public void doneAndDeleteAfterLeavingAndComingBackStillWork() throws Exception {
		ActivityController<CameraActivity> controller = openCamera();
		CameraActivity camera = controller.get();
		ViewGroup screen = (ViewGroup) camera.getWindow().getDecorView();
		ListView thumbs = (ListView) camera.findViewById(R.id.camera_thumb_listview);
		shoot(camera);
		findButton(screen, "保存").performClick();
		idle(800);
		shoot(camera);
		findButton(screen, "保存").performClick();
		idle(800);
		assertEquals(2, thumbs.getCount());
		// The newest thumb is at position 0, so the first shot sits at position 1.
		String first = (String) thumbs.getItemAtPosition(1);

		// the user leaves the app and comes back
		controller.pause().stop();
		idle(100);
		controller.restart().resume();
		idle(300);

		// the newer shot is reviewed and deleted
		click(thumbs, 0);
		findButton(screen, "删除").performClick();
		idle(800);
		// After the delete, the progress bar and the preview are both hidden, and one thumb is
		// left.
		assertEquals(View.GONE, camera.findViewById(R.id.progressBar).getVisibility());
		assertEquals(View.GONE, camera.findViewById(R.id.camera_single_preview_layout).getVisibility());
		assertEquals(1, thumbs.getCount());

		// done hands the kept shot back
		camera.findViewById(R.id.btn_camera_done).performClick();
		DraftsTest.waitFinish(camera);
		assertEquals(Activity.RESULT_OK, shadowOf(camera).getResultCode());
		@SuppressWarnings("unchecked")
		ArrayList<AlbumThumbDto> shots = (ArrayList<AlbumThumbDto>) shadowOf(camera).getResultIntent().getSerializableExtra("selected_result");
		assertEquals(1, shots.size());
		assertEquals(first, shots.get(0).getPath());
	}

	@Test
	public void shotSavedWhileTheScreenIsStoppedIsShownOnReturn() throws Exception {
		ActivityController<CameraActivity> controller = openCamera();
		CameraActivity camera = controller.get();
		ViewGroup screen = (ViewGroup) camera.getWindow().getDecorView();
		ListView thumbs = (ListView) camera.findViewById(R.id.camera_thumb_listview);
		View preview = camera.findViewById(R.id.camera_single_preview_layout);

		// the picture is taken and the user leaves while it is being saved
		CameraShadow.withhold = true;
		shoot(camera);
		CameraShadow.withhold = false;
		controller.pause().stop();
		// The save task runs directly with the shot's bytes while the screen is stopped, so it
		// finishes before the screen returns.
		new CameraActivity.SavePicTask(camera, CameraShadow.shot).run();
		idle(300);
		controller.restart().resume();
		idle(800);

		// back in the app the saved picture waits in the preview; kept, the shutter works again
		assertEquals(View.VISIBLE, preview.getVisibility());
		String saved = (String) preview.getTag(R.id.tag_path);
		assertTrue(new File(saved).exists());
		findButton(screen, "保存").performClick();
		idle(800);
		assertEquals(1, thumbs.getCount());
		assertEquals(saved, thumbs.getItemAtPosition(0));
		// A new shot puts a new path in the preview, which shows the shutter works again after the
		// keep.
		shoot(camera);
		assertEquals(View.VISIBLE, preview.getVisibility());
		assertFalse(saved.equals(preview.getTag(R.id.tag_path)));
	}

	@Test
	public void cameraErrorReopensTheCameraIntoThePreview() throws Exception {
		ActivityController<CameraActivity> controller = openCamera();
		CameraActivity camera = controller.get();
		Camera lens = (Camera) field(camera, CameraActivity.class, "mCamera");
		// The error callback registered on the Camera is read from its private field and invoked
		// as if the camera service had died.
		Camera.ErrorCallback onError = (Camera.ErrorCallback) field(lens, Camera.class, "mErrorCallback");
		onError.onError(Camera.CAMERA_ERROR_SERVER_DIED, lens);
		idle(100);

		Camera reopened = (Camera) field(camera, CameraActivity.class, "mCamera");
		assertTrue(reopened != lens);
		// The new camera is the same object that the preview view holds, and that view is
		// previewing with it.
		assertTrue(reopened == field(camera.findViewById(R.id.camera_preview), CameraPreview.class, "mCamera"));
		assertTrue(((ShadowCamera) Shadow.extract(reopened)).isPreviewing());
		shoot(camera);
		assertEquals(View.VISIBLE, camera.findViewById(R.id.camera_single_preview_layout).getVisibility());
	}

	@Test
	public void cameraThatCannotBeHadOnReturnIsReportedAndOpenedAtTheNextReturn() throws Exception {
		ActivityController<CameraActivity> controller = openCamera();
		CameraActivity camera = controller.get();
		ViewGroup screen = (ViewGroup) camera.getWindow().getDecorView();
		ListView thumbs = (ListView) camera.findViewById(R.id.camera_thumb_listview);
		shoot(camera);

		// the user leaves with the shot in the preview; on return the camera can't be had
		controller.pause();
		// With no camera info left, the camera cannot be opened on resume.
		ShadowCamera.clearCameraInfo();
		controller.resume();
		idle(300);
		findButton(screen, "保存").performClick();
		idle(800);
		assertEquals(1, thumbs.getCount());
		// The shutter shows the screen's own availablePromptToast instead of shooting. Object
		// identity with the latest toast proves that it was this toast.
		camera.findViewById(R.id.icon_camera_capture).performClick();
		idle(300);
		assertTrue(field(camera, CameraActivity.class, "availablePromptToast") == ShadowToast.getLatestToast());

		// at the next return the camera is free again
		controller.pause();
		// The back lens is registered again, so the next resume can open it.
		backLens();
		controller.resume();
		idle(300);
		shoot(camera);
		assertEquals(View.VISIBLE, camera.findViewById(R.id.camera_single_preview_layout).getVisibility());
	}

	@Test
	public void shotSavedAfterTheCameraIsReleasedOnPauseIsShown() throws Exception {
		ActivityController<CameraActivity> controller = openCamera();
		CameraActivity camera = controller.get();
		ViewGroup screen = (ViewGroup) camera.getWindow().getDecorView();
		ListView thumbs = (ListView) camera.findViewById(R.id.camera_thumb_listview);
		View preview = camera.findViewById(R.id.camera_single_preview_layout);

		// a lens that does not focus: the shutter takes the picture at once; the screen pauses before its save ends
		Camera lens = (Camera) field(camera, CameraActivity.class, "mCamera");
		((ShadowCamera.ShadowParameters) Shadow.extract(lens.getParameters())).setSupportedFocusModes(Camera.Parameters.FOCUS_MODE_FIXED);
		camera.findViewById(R.id.icon_camera_capture).performClick();
		// The pause comes before any idling, so the save can only finish after the camera has been
		// released.
		controller.pause();
		idle(800);
		assertEquals(View.VISIBLE, preview.getVisibility());

		controller.resume();
		idle(300);
		findButton(screen, "保存").performClick();
		idle(800);
		assertEquals(1, thumbs.getCount());
		// The kept thumb's path is the one that the preview held.
		assertEquals(preview.getTag(R.id.tag_path), thumbs.getItemAtPosition(0));
	}
}
