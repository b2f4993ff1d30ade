/*
 * Plays an array of drawable ids on an ImageView by posting the animation object itself to the
 * main looper. The shared instance holds a frame rate, and createAnimation turns it into a fixed
 * delay per frame. Each run shows one frame, advances the index and posts itself again, until the
 * view detaches or a sequence that does not loop reaches its end.
 */
package com.zalsarel.android.mo.util;

import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.ViewCompat;
import android.widget.ImageView;

/**
 * Frame-by-frame animations of drawable resources on an ImageView.
 */
public class AnimationsContainer {

	public interface AnimationListener {
		void onAnimationEnd();
	}

	private static AnimationsContainer sInstance;

	private int mFps = 30;

	public static synchronized AnimationsContainer getInstance() {
		if (sInstance == null) {
			sInstance = new AnimationsContainer();
		}
		return sInstance;
	}

	/**
	 * Frame rate of the animations created after this call.
	 */
	public AnimationsContainer setFPS(int fps) {
		// Kept at 1 or more so that createAnimation never divides by zero; e.g. 30 fps gives 1000
		// / 30 = 33 ms per frame.
		mFps = Math.max(1, fps);
		return this;
	}

	public FramesSequenceAnimation createAnimation(ImageView view, int[] frames) {
		return new FramesSequenceAnimation(view, frames, 1000 / mFps);
	}

	/**
	 * Shows the frames in turn; loops unless looping is disabled, and stops once its view has
	 * left the window.
	 */
	public class FramesSequenceAnimation implements Runnable {
		private final Handler mHandler = new Handler(Looper.getMainLooper());
		private final ImageView mView;
		private final int[] mFrames;
		private final int mDelay;
		private int mIndex;
		private boolean mLoop = true;
		private boolean mRunning;
		private boolean mWasAttached;
		private AnimationListener mListener;

		FramesSequenceAnimation(ImageView view, int[] frames, int delay) {
			mView = view;
			mFrames = frames;
			mDelay = delay;
		}

		public void setLoopEnabed(boolean loop) {
			mLoop = loop;
		}

		public void setAnimationListener(AnimationListener listener) {
			mListener = listener;
		}

		public void start() {
			// An empty frame array never starts, so run never indexes into it; start is ignored
			// while the animation is running.
			if (!mRunning && mFrames.length > 0) {
				mRunning = true;
				mIndex = 0;
				mHandler.post(this);
			}
		}

		@Override
		public void run() {
			boolean attached = ViewCompat.isAttachedToWindow(mView);
			// Stops only once the view has been attached before, so an animation started before
			// its view reaches the window still runs.
			if (!attached && mWasAttached) {
				mRunning = false;
				return;
			}
			mWasAttached |= attached;
			mView.setImageResource(mFrames[mIndex++]);
			// After the last frame, a sequence that does not loop calls the listener once and
			// posts nothing more; otherwise the index wraps to 0.
			if (mIndex >= mFrames.length) {
				if (!mLoop) {
					mRunning = false;
					if (mListener != null) {
						mListener.onAnimationEnd();
					}
					return;
				}
				mIndex = 0;
			}
			mHandler.postDelayed(this, mDelay);
		}
	}
}
