package com.zalsarel.android.mo.util;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs the listener's work in the background and hands its result to the main thread.
 */
public class BaseThread extends Thread {

	public interface OnResultListener {
		/** Runs on this thread. */
		int run();

		/** Runs on the main thread. */
		void onResult(int result);
	}

	private final OnResultListener mListener;

	public BaseThread(OnResultListener listener) {
		mListener = listener;
	}

	@Override
	public void run() {
		final int result = mListener.run();
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				mListener.onResult(result);
			}
		});
	}
}
