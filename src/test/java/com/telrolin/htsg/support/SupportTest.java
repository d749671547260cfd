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

	/** Asks the replacement server directly (through the proxy, as the app does), for what it has stored. */
	protected static String call(String path, String form) throws java.io.IOException {
		java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL("http://www.photoworld.example" + path).openConnection();
		c.setDoOutput(true);
		c.getOutputStream().write(form.getBytes("UTF-8"));
		return new String(c.getInputStream().readAllBytes(), "UTF-8");
	}

	/** Taps the confirming (left) button of the dialog shown last. */
	protected static void confirmDialog() throws InterruptedException {
		until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
		View ok = ShadowDialog.getLatestDialog().findViewById(R.id.dialog_left_btn);
		ok.performClick();
	}
}
