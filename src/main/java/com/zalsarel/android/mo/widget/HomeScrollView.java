package com.zalsarel.android.mo.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ScrollView;
import android.widget.TextView;

import com.zalsarel.android.mo.R;
import com.zalsarel.android.mo.util.DimenUtils;

/**
 * The Class HomeScrollView.
 */
public class HomeScrollView extends ScrollView {

	private float mStartY;

	private float mPressedDown;

	private ScrollChangeListener mScrollChangeListener;

	private int mDirection = DIRECTION_UP;

	private boolean mScrollable = true;

	private boolean isLoadMoreCompleted = true;

	private boolean isDataLoadAll = false;

	/** The footer view. */
	private View footerView;

	/** Minimum vertical move that counts as a paging gesture. */
	private static final float THRED_SHOLD = 80L;

	private boolean mRequestLayoutEnabled = true;

	private ScrollOrientation mOrientation = ScrollOrientation.DOWN;

	private enum ScrollOrientation {
		UP, DOWN
	}

	/**
	 * Receives bottom-reached and paging-gesture events of this view.
	 */
	public interface ScrollChangeListener {

		/**
		 * On bottom.
		 */
		public void onBottom();

		/**
		 * On scroll paging down.
		 */
		public void onScrollPagingDown();

		/**
		 * On scroll paging up.
		 */
		public void onScrollPagingUp();
	};

	/** The finger moves up. */
	private static final int DIRECTION_UP = 0;

	/** The finger moves down. */
	private static final int DIRECTION_DOWN = 1;

	/**
	 * 设置是否允许滚动
	 * 
	 * @param scroll
	 */
	public void setScrollingEnabled(boolean scroll) {
		this.mScrollable = scroll;
	}

	/**
	 * 是否允许滚动
	 * 
	 * @return true if scrolling is enabled
	 */
	public boolean isScrollable() {
		return mScrollable;
	}

	/** 这里对于滚动的操作处理 */
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		boolean result = false;
		if (!mScrollable) {
			result = false;
		} else {
			// 手指处于down移动状态
			if (getScrollY() == 0 && ev.getAction() == MotionEvent.ACTION_MOVE
					&& mDirection == 1) {
				// Mutates the caller's event. At the top, with the finger more than 10 px below
				// its press point, the current gesture is cancelled and restarted as a fresh
				// ACTION_DOWN at this point.
				ev.setAction(MotionEvent.ACTION_CANCEL);
				super.dispatchTouchEvent(ev);
				// 处理惯性事件
				MotionEvent event = MotionEvent.obtain(ev);
				event.setAction(MotionEvent.ACTION_DOWN);
				// 执行touch
				dispatchTouchEvent(event);
				event.recycle();
				result = true;
			} else {
				result = super.onTouchEvent(ev);
			}
		}
		return result;
	}

	/**
	 * Instantiates a new home scroll view.
	 * 
	 * @param context
	 *            the context
	 */
	public HomeScrollView(Context context) {
		super(context);
		init(context);
	}

	/**
	 * Instantiates a new home scroll view.
	 * 
	 * @param context
	 *            the context
	 * @param attrs
	 *            the attrs
	 */
	public HomeScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	/**
	 * Instantiates a new home scroll view.
	 * 
	 * @param context
	 *            the context
	 * @param attrs
	 *            the attrs
	 * @param defStyle
	 *            the def style
	 */
	public HomeScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
	}

	@Override
	public void requestLayout() {
		// One flag gates layout requests and scroll position changes together. While it is false,
		// scrollTo and setScrollY are dropped as well.
		if (mRequestLayoutEnabled) {
			super.requestLayout();
		}
	}

	public void setRequestLayoutEnabled(boolean isEnabled) {
		mRequestLayoutEnabled = isEnabled;
	}

	public boolean isRequestLayoutEnabled() {
		return mRequestLayoutEnabled;
	}

	@Override
	public void setScrollY(int value) {
		if (mRequestLayoutEnabled) {
			super.setScrollY(value);
		}
	}

	@Override
	public void scrollTo(int x, int y) {
		if (mRequestLayoutEnabled) {
			super.scrollTo(x, y);
		}
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		if (mScrollChangeListener == null) {
			return;
		}

		// onBottom fires once per load. It fires again only after loadMoreCompleted, and never
		// after dataLoadAll, since nothing resets that flag.
		if (isOnBottom() && isLoadMoreCompleted && !isDataLoadAll) {
			isLoadMoreCompleted = false;
			if (footerView != null) {
				footerView.setVisibility(View.VISIBLE);
			}
			mScrollChangeListener.onBottom();
		}
	}

	/**
	 * Data load all.
	 */
	public void dataLoadAll() {
		isDataLoadAll = true;
	}

	/**
	 * Sets the footer view.
	 * 
	 * @param footer
	 *            the new footer view
	 */
	public void setFooterView(View footer) {
		footerView = footer;
		if (footerView != null) {
			footerView.findViewById(R.id.pull_to_refresh_progress)
					.setVisibility(View.VISIBLE);
			((TextView) footerView.findViewById(R.id.pull_to_refresh_text))
					.setText(R.string.pull_to_refresh_refreshing_label);
		}
	}

	/**
	 * Load more completed.
	 */
	public void loadMoreCompleted() {
		if (footerView != null) {
			footerView.setVisibility(View.GONE);
		}
		isLoadMoreCompleted = true;
	}

	final int offset = DimenUtils.dip2px(50);

	/**
	 * Checks if is on bottom.
	 * 
	 * @return true, if is on bottom
	 */
	private boolean isOnBottom() {
		View view = getChildAt(0);
		// Requires a child view. Counts as bottom within 50 dp of the end: with a 2000 px child,
		// 800 px height and a 150 px offset, that is from scrollY 1050.
		return view.getMeasuredHeight() <= getScrollY() + getHeight() + offset;
	}

	/**
	 * Sets the scroll listener.
	 * 
	 * @param listener
	 *            the new scroll change listener
	 */
	public void setScrollChangeListener(ScrollChangeListener listener) {
		this.mScrollChangeListener = listener;
	}

	private static final int DEFAULT_CONSUME_VALUE = 10;

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// The action is not masked, so multi-touch pointer actions match none of these cases.
		int action = ev.getAction();
		float y = ev.getY();
		switch (action) {
		case MotionEvent.ACTION_DOWN:
			mPressedDown = y;
			mStartY = y;
			break;
		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_UP:
			mPressedDown = 0;
			break;
		case MotionEvent.ACTION_MOVE:
			boolean shouldCount = false;
			float offsetY = y - mStartY;
			// A move of at least 80 px from mStartY triggers a paging callback. Each direction
			// fires only when the orientation changes, so repeated moves the same way stay silent.
			if (Math.abs(offsetY) >= THRED_SHOLD) {
				shouldCount = true;
			}
			if (shouldCount && mScrollChangeListener != null) {
				if (offsetY < 0 && (mOrientation != ScrollOrientation.UP)) {
					mOrientation = ScrollOrientation.UP;
					mScrollChangeListener.onScrollPagingUp();
				} else if (offsetY > 0
						&& (mOrientation != ScrollOrientation.DOWN)) {
					mOrientation = ScrollOrientation.DOWN;
					mScrollChangeListener.onScrollPagingDown();
				}
				// Only after paging up is the reference point moved. Downward paging keeps
				// measuring from the press point.
				if (mOrientation == ScrollOrientation.UP) {
					mStartY = y;
				}
			}
			// Direction is measured from the press point. More than 10 px downward counts as a
			// downward pull.
			if (y - mPressedDown > DEFAULT_CONSUME_VALUE) {
				mDirection = DIRECTION_DOWN;
			} else {
				mDirection = DIRECTION_UP;
			}
			break;
		}
		return super.dispatchTouchEvent(ev);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		boolean result = false;
		if (!mScrollable) {
			result = false;
		} else {
			int action = ev.getAction();
			// ScrollView 在顶部开始轿动
			if (getScrollY() == 0 && action == MotionEvent.ACTION_MOVE) {
				// At the top, a downward pull still lets the ScrollView see the event but returns
				// false, so children keep receiving it.
				if (mDirection == DIRECTION_DOWN) {
					// 在顶部下拉时不拦截事件
					dispathEventSupper(ev);
					result = false;
				} else if (mDirection == DIRECTION_UP) {
					result = dispathEventSupper(ev);
				}
			} else {
				result = dispathEventSupper(ev);
			}
		}
		return result;
	}

	private boolean dispathEventSupper(MotionEvent ev) {
		boolean result;
		result = super.onInterceptTouchEvent(ev);
		return result;
	}

	public boolean checkShouldShowPanelStatus() {
		boolean show = false;
		// True while scrolled less than 50 dp from the top.
		if (getScrollY() < offset) {
			show = true;
		}
		return show;
	}

	public void resetGestureStatus() {
		// null matches neither orientation, so the next gesture past the threshold fires in either
		// direction.
		mOrientation = null;
	}
}
