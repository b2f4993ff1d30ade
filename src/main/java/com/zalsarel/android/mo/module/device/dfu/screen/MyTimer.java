/*
 * One-shot timeout timer. A java.util.Timer runs a task right away and then every 1000 ms; when
 * the tick count reaches the timeout, the timer is cancelled and the callback runs once with the
 * tag. stop cancels it early.
 */
package com.zalsarel.android.mo.module.device.dfu.screen;

import java.util.Timer;
import java.util.TimerTask;

public class MyTimer {

	private Timer mTimer; 
	private int mTimeout;
	private CustomTimerCallback mCb = null;
	private String tag;
	
	public MyTimer(int timeout, CustomTimerCallback cb, String tag){
		mTimeout = timeout;
	    this.mTimer = new Timer();

	    mCb = cb;
	    this.tag = tag;

	    ProgressTask t = new ProgressTask();
	    mTimer.schedule(t,0,1000);
	}

public abstract static class CustomTimerCallback {
	protected abstract void onTimeout(String tag);
}

	private class ProgressTask extends TimerTask 
	{
		int i = 0;
		
		public void run() 
		{
			// The first run comes at 0 ms with i becoming 1, so a timeout of 3 fires on the third
			// run, about 2000 ms in. A timeout of 0 or 1 fires on the first run.
			i++;
			
			if(i >= mTimeout){
				// Shares the lock with stop: if stop has already cleared mTimer, the task returns
				// without calling back.
				synchronized (MyTimer.this) {
					if (mTimer == null) {
						return;
					}
					mTimer.cancel();
					mTimer = null;
				}
				if (mCb != null) {
					mCb.onTimeout(tag);
				}
			}
		}
	};

	public synchronized void stop(){
		if(mTimer != null){
			mTimer.cancel();
			mTimer = null;
		}
		
	}
}
