package com.zalsarel.android.mo.util;

import android.os.CountDownTimer;

/**
 * Countdown before a verification code may be requested again: 60 s, one tick a second.
 */
public class SendAuthCodeCommon {

	private static final long COUNTDOWN_MILLIS = 60 * 1000;
	private static final long TICK_MILLIS = 1000;

	public interface OnTimingChangeListener {
		void onTimingChange(long millisLeft, Object tag);
	}

	private final OnTimingChangeListener mListener;
	private CountDownTimer mTimer;
	private boolean mTryAgain = true;

	public SendAuthCodeCommon(OnTimingChangeListener listener) {
		mListener = listener;
	}

	/**
	 * Restarts the countdown; each tick reports the time left.
	 */
	public void startCountdown() {
		stopTimer();
		mTryAgain = false;
		mTimer = new CountDownTimer(COUNTDOWN_MILLIS, TICK_MILLIS) {
			@Override
			public void onTick(long millisUntilFinished) {
				mListener.onTimingChange(millisUntilFinished, null);
			}

			@Override
			public void onFinish() {
				mTimer = null;
				finish();
			}
		};
		mTimer.start();
	}

	/**
	 * Stops a running countdown and reports once more with isTryAgain true.
	 */
	public void cancel() {
		if (stopTimer()) {
			finish();
		}
	}

	public boolean isTryAgain() {
		return mTryAgain;
	}

	private boolean stopTimer() {
		if (mTimer == null) {
			return false;
		}
		mTimer.cancel();
		mTimer = null;
		return true;
	}

	private void finish() {
		mTryAgain = true;
		mListener.onTimingChange(0, null);
	}
}
