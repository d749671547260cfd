package com.telrolin.htsg.base;

import java.lang.Thread.UncaughtExceptionHandler;

import android.content.Context;
import android.util.Log;

/**
 * Logs uncaught exceptions, then hands them on to the handler that was installed before it.
 */
public class CrashHandler implements UncaughtExceptionHandler {

	private static final String TAG = "CrashHandler";

	private static CrashHandler instance = new CrashHandler();

	private UncaughtExceptionHandler defaultHandler;

	private CrashHandler() {
	}

	public static CrashHandler getInstance() {
		return instance;
	}

	/**
	 * Called in every activity's onCreate; installs itself only once.
	 */
	public void init(Context context) {
		UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
		if (current != this) {
			defaultHandler = current;
			Thread.setDefaultUncaughtExceptionHandler(this);
		}
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		Log.e(TAG, "uncaught exception in thread " + thread.getName(), ex);
		if (defaultHandler != null) {
			defaultHandler.uncaughtException(thread, ex);
		}
	}
}
