package com.telrolin.htsg.support;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.View;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import com.telrolin.htsg.AppTest;
import com.telrolin.htsg.R;

/** Shared steps of the support-area tests: the app's first start, logging in, waiting on the main looper. */
public abstract class SupportTest extends AppTest {

	protected static Context app() {
		return RuntimeEnvironment.getApplication();
	}

	/** Runs the main looper and its clock (animations, delayed posts) until cond holds, or fails. */
	protected static void until(BooleanSupplier cond) throws InterruptedException {
		long end = System.currentTimeMillis() + 15000;
		while (!cond.getAsBoolean()) {
			if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			Thread.sleep(20);
		}
	}

	/** Taps the confirming (left) button of the dialog shown last. */
	protected static void confirmDialog() throws InterruptedException {
		until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
		View ok = ShadowDialog.getLatestDialog().findViewById(R.id.dialog_left_btn);
		ok.performClick();
	}
}
