/*
 * Watches vertical drags passing through this layout and tells a listener when the drag direction
 * flips, without consuming any event. A press records the start Y. A move at least 50px from that
 * point fires onScrollPagingDown for an upward finger motion or onScrollPagingUp for a downward
 * one. mDirection remembers the last reported direction, so each direction fires once until the
 * other is reported.
 */
package com.zalsarel.android.mo.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;

public class GestureLayout extends LinearLayout {

	private static final int DIRECTION_UP = 0;

	private static final int DIRECTION_DOWN = 1;

	private float mStartY;

	private static final int THRED_SHOLD = 50; // 50px算做有效滚动

	/**
	 * Starts at 0, which equals DIRECTION_UP, so a downward finger drag does not fire until a
	 * downward paging has been reported first.
	 */
	private int mDirection;

	private HomeScrollView.ScrollChangeListener mScrollChangeListener;

	public GestureLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	public GestureLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public GestureLayout(Context context) {
		super(context);
		init(context);
	}

	private void init(Context context) {

	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mStartY = ev.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			float currentY = ev.getY();

			// For example, start 200 and current 140 gives -60, past the 50px threshold, so
			// onScrollPagingDown fires; a later move to 100 does not fire again because mDirection
			// is already DIRECTION_DOWN.
			if (Math.abs(currentY - mStartY) >= THRED_SHOLD) {
				if (mScrollChangeListener != null)
					if (currentY - mStartY < 0 && mDirection != DIRECTION_DOWN) {
						mDirection = DIRECTION_DOWN;
						mScrollChangeListener.onScrollPagingDown();

					} else if (currentY - mStartY > 0 && mDirection != DIRECTION_UP) {
						mDirection = DIRECTION_UP;
						mScrollChangeListener.onScrollPagingUp();
					}
			}
			break;
		}

		// The event is always forwarded, so child views still receive every touch.
		return super.dispatchTouchEvent(ev);
	}

	public void setScrollChangeListener(HomeScrollView.ScrollChangeListener mScrollChangeListener) {
		this.mScrollChangeListener = mScrollChangeListener;
	}

}
