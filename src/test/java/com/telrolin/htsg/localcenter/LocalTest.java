package com.telrolin.htsg.localcenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import org.junit.Before;
import org.robolectric.RuntimeEnvironment;

import com.telrolin.htsg.AppTest;
import com.telrolin.htsg.MainActivity;
import com.telrolin.htsg.common.pojo.AlbumThumbDto;
import com.telrolin.ui.localcenter.zoomtour.EditableZoomTour;

/** The local-center tests' shared steps: the app is started once (it creates its database), pictures, menus. */
public abstract class LocalTest extends AppTest {

	/** The user opens the app: MainActivity creates the database and hands on. */
	@Before
	public void openApp() throws Exception {
		startApp();
	}

	/** A real JPEG picture on the device's storage, as a camera would leave it. */
	static String picture(String name, int color) throws Exception {
		File dir = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera");
		dir.mkdirs();
		File file = new File(dir, name);
		Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(color);
		FileOutputStream out = new FileOutputStream(file);
		bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
		return file.getAbsolutePath();
	}

	static void idle(long millis) throws InterruptedException {
		long end = System.currentTimeMillis() + millis;
		do {
			shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
			Thread.sleep(5);
		} while (System.currentTimeMillis() < end);
	}

	/** Taps the button with this text in the popup menu the activity shows. */
	static void tapMenu(FragmentActivity activity, String text) throws InterruptedException {
		idle(100);
		DialogFragment menu = (DialogFragment) activity.getSupportFragmentManager()
				.findFragmentByTag("popuu_list_menu_dialog");
		Button button = findButton((ViewGroup) menu.getDialog().getWindow().getDecorView(), text);
		assertNotNull(text, button);
		button.performClick();
		idle(100);
	}

	/** Logs in through UserInfoService, as LoginActivity does; returns the user id. */
	static int login(String loginCode, String password) throws Exception {
		org.junit.Assert.assertEquals(4356, serviceLogin(loginCode, password));
		return com.telrolin.htsg.common.keeper.UserInfoKeeper.readUserId(RuntimeEnvironment.getApplication());
	}

	/** Presses on the view, holds until the drag starts, moves to a point of the target (fractions of its size) and lets go. */
	static void drag(Activity activity, View from, View to, float fx, float fy) throws InterruptedException {
		int[] at = new int[2];
		from.getLocationInWindow(at);
		float x = at[0] + from.getWidth() / 2f, y = at[1] + from.getHeight() / 2f;
		long down = SystemClock.uptimeMillis();
		activity.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
		idle(300);
		Thread.sleep(150);
		activity.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, x + 1, y - 1, 0));
		idle(600);
		to.getLocationInWindow(at);
		float tx = at[0] + to.getWidth() * fx, ty = at[1] + to.getHeight() * fy;
		for (int i = 1; i <= 4; i++) {
			activity.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE,
					x + (tx - x) * i / 4, y + (ty - y) * i / 4, 0));
			idle(40);
		}
		activity.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, tx, ty, 0));
		idle(800);
	}

	/** The screen another one covered gets its result and comes back to the front. */
	static void comeBack(Activity activity, Intent started, int resultCode, Intent data) {
		android.app.Instrumentation instrumentation = (android.app.Instrumentation) field(activity, Activity.class, "mInstrumentation");
		instrumentation.callActivityOnPause(activity);
		shadowOf(activity).receiveResult(started, resultCode, data);
		instrumentation.callActivityOnResume(activity);
	}

	static Button findButton(ViewGroup group, String text) {
		for (int i = 0; i < group.getChildCount(); i++) {
			View child = group.getChildAt(i);
			if (child instanceof Button && text.equals(((TextView) child).getText().toString())) {
				return (Button) child;
			}
			if (child instanceof ViewGroup) {
				Button found = findButton((ViewGroup) child, text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	static EditableZoomTour tour(EditableZoomTourActivity editor) {
		return (EditableZoomTour) field(editor, EditableZoomTourActivity.class, "mZoomTour");
	}

	static Object field(Object owner, Class<?> type, String name) {
		try {
			java.lang.reflect.Field f = type.getDeclaredField(name);
			f.setAccessible(true);
			return f.get(owner);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	/** Hands the editor the photos that the album returns. */
	static void importPhotos(EditableZoomTourActivity editor, String... paths) throws InterruptedException {
		tour(editor).getCaptureBtn().performClick();
		tapMenu(editor, "从本地相册导入");
		Intent album = shadowOf(editor).getNextStartedActivity();
		assertEquals(AlbumActivity.class.getName(), album.getComponent().getClassName());
		ArrayList<AlbumThumbDto> picks = new ArrayList<AlbumThumbDto>();
		for (String path : paths) {
			picks.add(new AlbumThumbDto(path, path));
		}
		comeBack(editor, album, Activity.RESULT_OK, new Intent().putExtra("selected_result", picks));
		idle(300);
	}

}
