/*
 * Counts whole seconds on a background Timer and calls the callback with the tag once the count
 * reaches the timeout. stop() and the task both clear mTimer under the instance lock, so a timer
 * stopped first never fires.
 */
package com.zalsarel.lib.core.utils;

import java.util.Timer;
import java.util.TimerTask;

public class CustomTimer {
	private int mTimeout;
	private	Timer mTimer;
	private String tag;
	private CustomTimerCallback mCb = null;
	
	public CustomTimer(int timeout, CustomTimerCallback cb, String tag) {
		mTimeout = timeout;
		mTimer = new Timer();
		mCb = cb;
		this.tag = tag;

		ProgressTask t = new ProgressTask();
		// First run is immediate, so timeout 3 fires about two seconds after construction (counts
		// 1, 2, 3).
		mTimer.schedule(t, 0, 1000);
	}
	
	/**
	 * Stop the current timer
	 */
	public synchronized void stop() {
		if (mTimer != null) {
			mTimer.cancel();
			mTimer = null;
		}
	}
	
	private class ProgressTask extends TimerTask {
		int elapsedSeconds = 0;
		
		@Override
        public void run() {
			elapsedSeconds++;
			if (elapsedSeconds >= mTimeout) {
				synchronized (CustomTimer.this) {
					// Null means stop() already ran; skipping keeps the callback from firing.
					if (mTimer == null) {
						return;
					}
					mTimer.cancel();
					mTimer = null;
				}
				if (mCb != null) mCb.onTimeout(tag);
			}
        }

	}
	
	public static abstract class CustomTimerCallback {
		abstract protected void onTimeout(String tag);
	}
}
