package com.telrolin.htsg.common.keeper;

import java.util.ArrayList;
import java.util.List;

import android.app.Activity;

/**
 * The stack of open activities that register themselves, so that they can be closed together.
 */
public class ScreenManager {

	private static ScreenManager instance;

	private List<Activity> activityStack = new ArrayList<Activity>();

	public static synchronized ScreenManager getScreenManager() {
		if (instance == null) {
			instance = new ScreenManager();
		}
		return instance;
	}

	public void pushActivity(Activity activity) {
		activityStack.add(activity);
	}

	// 关闭并移出栈
	public void popActivity(Activity activity) {
		activity.finish();
		activityStack.remove(activity);
	}

	/**
	 * Finishes every activity on the stack except those of class keep; null finishes all.
	 */
	public void popAllActivityExceptOne(Class<?> keep) {
		for (Activity activity : new ArrayList<Activity>(activityStack)) {
			if (activity.getClass() != keep) {
				popActivity(activity);
			}
		}
	}
}
