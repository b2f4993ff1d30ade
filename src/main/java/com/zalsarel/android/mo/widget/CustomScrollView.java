/*
 * Extends ScrollView so that focusing a child never scrolls the view on its own. It also offers a
 * polling task that checks at fixed intervals whether scrolling has stopped. When built from XML
 * with attributes, it also sets up a gesture listener that latches to non-scrollable once a scroll
 * moves more horizontally than vertically.
 */
package com.zalsarel.android.mo.widget;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.ScrollView;

public class CustomScrollView extends ScrollView {

	/** 判断滑动终止的判定值 */
	private int newCheck = 100;

	public CustomScrollView(Context context) {
		super(context);
	}

	public CustomScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		canScroll = true;
		mGestureDetector = new GestureDetector(new YScrollDetector());
	}

	public CustomScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * ScrollView normally scrolls a focused child into view using this delta, and returning 0
	 * suppresses that jump.
	 */
	@Override
	protected int computeScrollDeltaToGetChildRectOnScreen(Rect rect) {
		return 0;
	}

	class YScrollDetector extends GestureDetector.SimpleOnGestureListener {

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {

			if (canScroll) {
				if (Math.abs(distanceY) >= Math.abs(distanceX)) {
					canScroll = true;
				} else {
					canScroll = false;
				}
			}
			return canScroll;
		}
	}

	private boolean canScroll;
	private GestureDetector mGestureDetector;

	/** 用于触屏监听 */
	private int initialPosition;

	/**
	 * Records the current offset and checks it again after newCheck milliseconds.
	 */
	public void startScrollerTask() {
		initialPosition = getScrollY();
		postDelayed(scrollerTask, newCheck);
	}

	private Runnable scrollerTask = new Runnable() {
		// If the offset moved since the last check, it saves the new offset and re-posts itself,
		// so polling continues until two checks 100ms apart see the same offset.
		public void run() {
			int newPosition = getScrollY();
			if (initialPosition - newPosition == 0) {// has stopped
			} else {
				initialPosition = getScrollY();
				postDelayed(scrollerTask, newCheck);
			}
		}
	};

}
