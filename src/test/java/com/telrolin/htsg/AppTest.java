package com.telrolin.htsg;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.os.Message;

import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.stream.Stream;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowEnvironment;

import com.telrolin.htsg.base.BaseHandler;
import com.telrolin.htsg.common.pojo.UserInfo;
import com.telrolin.htsg.common.util.AsyncTaskCache;
import com.telrolin.htsg.profile.service.UserInfoService;

import server.Server;

/** Base of the app's tests: the replacement server runs in-process and the app reaches it through the proxy setting. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public abstract class AppTest {
	protected static Server server;

	@BeforeClass
	public static void startServer() throws Exception {
		server = Server.start(0);
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
	}

	/** The device has its SD card mounted, as the app requires at start. */
	@Before
	public void mountSdCard() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	/**
	 * The app's services, DAOs and ScreenManager are singletons that keep their first context;
	 * each test's new application starts without them, as a new process would.
	 */
	@Before
	public void forgetSingletons() throws Exception {
		try (Stream<Path> files = Files.walk(Paths.get("target/classes/com/telrolin"))) {
			for (Path p : (Iterable<Path>) files.filter(f -> f.toString().matches(".*(Service|Dao|ScreenManager)\\.class"))::iterator) {
				Class<?> c = Class.forName(Paths.get("target/classes").relativize(p).toString().replace(".class", "").replace('/', '.'), false,
						getClass().getClassLoader());
				for (Field f : c.getDeclaredFields())
					if (Modifier.isStatic(f.getModifiers()) && f.getType() == c) {
						f.setAccessible(true);
						f.set(null, null);
					}
			}
		}
		// the image loader too: set up again for this test's application, as the app's start does
		com.nostra13.universalimageloader.core.ImageLoader.getInstance().destroy();
		com.callario.core.ImageLoader.getInstance().init(RuntimeEnvironment.getApplication());
	}

	/**
	 * Lets the app's worker threads of this test end (they may sleep before their request), so that none of them
	 * builds a singleton with this test's context later or changes what the next test reads.
	 */
	@After
	public void letWorkersEnd() throws Exception {
		awaitWorkers();
	}

	/** Runs the main looper until no app worker thread is left (10 s at most). */
	protected static void awaitWorkers() throws InterruptedException {
		long end = System.currentTimeMillis() + 10000;
		while (System.currentTimeMillis() < end && appWorkerRunning()) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
	}

	protected static boolean appWorkerRunning() {
		for (java.util.Map.Entry<Thread, StackTraceElement[]> t : Thread.getAllStackTraces().entrySet()) {
			if (t.getKey() != Thread.currentThread() && java.util.Arrays.toString(t.getValue()).contains("com.telrolin.")) {
				return true;
			}
		}
		return false;
	}

	@AfterClass
	public static void stopServer() {
		server.stop();
	}

	/** Starts the app as a user does, so that it builds its local database, and returns the next screen's intent. */
	protected static Intent startApp() throws Exception {
		return waitForStart(Robolectric.buildActivity(MainActivity.class).setup().get(), 10000);
	}

	/** Logs in through UserInfoService, as LoginActivity does; returns the message code it ends with (4356 when logged in). */
	protected static int serviceLogin(String loginCode, String password) throws Exception {
		UserInfo user = new UserInfo();
		user.setLoginCode(loginCode);
		user.setPassword(password);
		final int[] what = { 0 };
		UserInfoService.getInstance(RuntimeEnvironment.getApplication()).login(user, new AsyncTaskCache(), new BaseHandler() {
			@Override
			public void handleMessage(Message msg) {
				what[0] = msg.what;
			}
		});
		waitUntil(() -> what[0] != 0, 10000);
		return what[0];
	}

	/** Runs the main looper until the condition holds (worker threads post to it), or fails. */
	protected static void waitUntil(Callable<Boolean> condition, long millis) throws Exception {
		long end = System.currentTimeMillis() + millis;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			Thread.sleep(20);
		}
		throw new AssertionError("condition not reached");
	}

	/** A user's session cookies, from a login at the server (as another device would log in). */
	protected static String session(String loginCode, String password) throws Exception {
		HttpURLConnection c = open("/user/user_login", null, "loginCode", loginCode, "password", password);
		StringBuilder b = new StringBuilder();
		for (Map.Entry<String, List<String>> h : c.getHeaderFields().entrySet()) {
			for (String v : "set-cookie".equalsIgnoreCase(h.getKey()) ? h.getValue() : List.<String>of()) {
				b.append(v.split(";")[0]).append("; ");
			}
		}
		c.getInputStream().close();
		return b.toString();
	}

	/** POSTs a form to the server through the proxy, as the app does, with the session cookie (none when null); returns the answer's text. */
	protected static String callServer(String cookie, String path, String... kv) throws Exception {
		try (InputStream in = open(path, cookie, kv).getInputStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	private static HttpURLConnection open(String path, String cookie, String... kv) throws Exception {
		StringBuilder form = new StringBuilder();
		for (int i = 0; i < kv.length; i += 2) {
			form.append(i == 0 ? "" : "&").append(kv[i]).append('=').append(URLEncoder.encode(kv[i + 1], "UTF-8"));
		}
		HttpURLConnection c = (HttpURLConnection) new URL("http://www.photoworld.example" + path).openConnection();
		c.setDoOutput(true);
		c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		if (cookie != null) {
			c.setRequestProperty("Cookie", cookie);
		}
		try (OutputStream out = c.getOutputStream()) {
			out.write(form.toString().getBytes(StandardCharsets.UTF_8));
		}
		return c;
	}

	/** Runs the main looper until the activity has started another one (worker threads post to it), or fails. */
	protected static Intent waitForStart(Activity activity, long millis) throws InterruptedException {
		long end = System.currentTimeMillis() + millis;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Intent next = shadowOf(activity).getNextStartedActivity();
			if (next != null) {
				return next;
			}
			Thread.sleep(20);
		}
		throw new AssertionError("no activity started");
	}
}
