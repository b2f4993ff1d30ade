package com.zalsarel.android.mo.framework;

import java.util.ArrayList;
import java.util.List;

import android.app.Activity;

/**
 * The open activities, so that they can all be closed at once.
 */
public class ScreenManager {

	private static ScreenManager sInstance;

	private final List<Activity> mActivities = new ArrayList<Activity>();

	public static synchronized ScreenManager getScreenManager() {
		if (sInstance == null) {
			sInstance = new ScreenManager();
		}
		return sInstance;
	}

	/**
	 * Adds the activity once, however often it is pushed.
	 */
	public synchronized void pushActivity(Activity activity) {
		if (activity != null && !mActivities.contains(activity)) {
			mActivities.add(activity);
		}
	}

	public synchronized void popActivity(Activity activity) {
		mActivities.remove(activity);
	}

	/**
	 * Finishes every activity pushed and not yet popped.
	 */
	public synchronized void popAllActivity() {
		List<Activity> open = new ArrayList<Activity>(mActivities);
		mActivities.clear();
		for (Activity activity : open) {
			if (!activity.isFinishing()) {
				activity.finish();
			}
		}
	}
}
