package com.telrolin.htsg;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start (README): creates the launcher activity MainActivity against the replacement server,
 * runs it until it hands on, follows each activity it starts, prints each screen's class and saves
 * each screen as target/screens/<n>-<Activity>.png. Left out of the default test run (pom.xml).
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launcher extends AppTest {

	@Test
	public void start() throws Exception {
		Activity screen = Robolectric.buildActivity(MainActivity.class).setup().get();
		for (int n = 1; screen != null; n++) {
			save(n, screen);
			Intent next = nextStarted(screen, 5000);
			screen = next == null ? null
					: (Activity) Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next)
							.setup().get();
		}
	}

	/** The activity that this one starts within the time, or null. */
	private static Intent nextStarted(Activity activity, long millis) throws InterruptedException {
		for (long end = System.currentTimeMillis() + millis; System.currentTimeMillis() < end; Thread.sleep(20)) {
			shadowOf(Looper.getMainLooper()).idle();
			Intent next = shadowOf(activity).getNextStartedActivity();
			if (next != null) {
				return next;
			}
		}
		return null;
	}

	private static void save(int n, Activity activity) throws Exception {
		shadowOf(Looper.getMainLooper()).idle();
		String name = n + "-" + activity.getClass().getSimpleName();
		System.out.println(name.replace("-", ": ") + " (" + activity.getClass().getName() + ")");
		View decor = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bitmap));
		File file = new File("target/screens/" + name + ".png");
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}
}
