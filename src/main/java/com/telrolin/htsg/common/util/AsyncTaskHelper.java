/*
 * Static checks for an AsyncTask: one cancels the task, interrupting it, only while it is running
 * and not already cancelled; the other reports whether it is running and not cancelled, and a null
 * task counts as not running.
 */
package com.telrolin.htsg.common.util;

import android.os.AsyncTask;

public class AsyncTaskHelper {
	private static final String TAG = "AsyncTaskHelper";
	
	public static void desctroyTask(AsyncTask t) {
		if (t != null)
			if (t.getStatus().equals(AsyncTask.Status.RUNNING))
				if (!t.isCancelled())
					t.cancel(true);
	}

	/**
	 * 判断一个任务是否处于运行状态
	 * 
	 * @param t
	 *            AsyncTask对象
	 * @return 如果任务处于运行状态，返回true，否则返回false
	 */
	public static boolean checkTaskIsRunning(AsyncTask t) {

		return ((t != null) && (t.getStatus().equals(AsyncTask.Status.RUNNING)))
				&& !t.isCancelled();
	}
}
