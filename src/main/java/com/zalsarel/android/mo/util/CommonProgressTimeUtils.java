/*
 * Drives a progress animation: a Timer task posts a message every mTimerInterval milliseconds, and
 * the Handler adds 1 to the progress and reports it to the listener. Callers set the maximum and
 * the listener, then start. The engine copies the maximum at start and restores it at stop, which
 * runs on its own once either limit is reached.
 */
package com.zalsarel.android.mo.util;

import android.os.Handler;
import android.os.Message;

import java.util.Timer;
import java.util.TimerTask;

public class CommonProgressTimeUtils {
	public interface ProgressChangedListener{
		void onChange(int iCurProgress);
	}
	class CartoomEngine
	{
		private static final int TIMER_ID = 0x0010;
		/**
		 * Built with no Looper argument, so ticks are handled on the thread that creates this
		 * object; the timer thread only posts messages.
		 */
		public Handler mHandler = new Handler(){

			@Override
			public void handleMessage(Message msg) {
				switch(msg.what)
				{
				case TIMER_ID:
				{
					if(mBCartoom)
					{
						mCurFloatProcess += 1f;
						if (mProgressChangedListener != null)
						{
							// Only values within both limits are reported. With a maximum of 73,
							// the listener sees 1 through 73, about 0.73 s at 10 ms per tick, and
							// then the engine stops.
							if (mCurFloatProcess <= mMaxProgress && mCurFloatProcess <= 100)
							{
								mProgressChangedListener.onChange((int)mCurFloatProcess);
							}
						}
						if (mCurFloatProcess >= mMaxProgress || mCurFloatProcess >= 100) {
							stopCartoom();
						}
					}
				}
				break;
				}
			}
		}; 

		public boolean mBCartoom = false;
		public Timer  mTimer;
		public MyTimerTask  mTimerTask ;
		public int mSaveMax = 0; 

		public float mCurFloatProcess = 0;
		public int mTimerInterval = 10;

		synchronized public void startCartoom() {
			if (!mBCartoom) {
				mBCartoom = true;
				mSaveMax = mMaxProgress;
				mCurFloatProcess = 0;
				mTimerTask = new MyTimerTask();
				// Stop cancels the task and the Timer, so each start builds a new Timer.
				mTimer = new Timer();
				mTimer.schedule(mTimerTask, 0, mTimerInterval);
			}
		}

		synchronized public void stopCartoom()
		{
			if (mBCartoom)
			{
				mBCartoom = false;
				mMaxProgress = mSaveMax;

				if (null != mTimerTask) {
					mTimerTask.cancel();
					mTimerTask = null;
				}
				if (null != mTimer) {
					mTimer.cancel();
					mTimer = null;
				}
			}
		}

		class MyTimerTask extends TimerTask//每mTimerInterval毫秒执行
		{
			public void run()
			{
				Message msg = mHandler.obtainMessage(TIMER_ID);
				msg.sendToTarget();
			}
		}

	}

	private CartoomEngine mCartoomEngine = new CartoomEngine();

	private int mMaxProgress;
	private ProgressChangedListener mProgressChangedListener;
	public void setmProgressChangedListener(
			ProgressChangedListener mProgressChangedListener) {
		this.mProgressChangedListener = mProgressChangedListener;
	}
	public void startCartoom(){
		mCartoomEngine.startCartoom();
	}
	/**
	 * Rounded to the nearest int, so 72.5 becomes 73. Set it before startCartoom, which copies it.
	 */
	public void setmMaxProgress(double mMaxProgress) {
		this.mMaxProgress = Math.round((float)mMaxProgress);
	}


}
