/*
 * Base view for a scrolling wheel of adapter items, with the subclass giving the item size and the
 * axis. Position is held as mCurrentItemIdx plus a pixel offset, mScrollingOffset. Drags feed
 * doScroll directly, while flings and animated setCurrentItem drive mScroller, whose positions
 * computeScroll turns into doScroll deltas. When a gesture or scroller run ends,
 * onScrollerFinished starts a short scroll that brings the offset to zero, and only after that
 * reports the end to scroll listeners. Taps are mapped to an item index and passed to click
 * listeners.
 */
package com.zalsarel.android.mo.widget.wheel;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Scroller;

import com.zalsarel.android.mo.widget.wheel.adapters.WheelViewAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A wheel of items scrolled along one axis by dragging and flinging; it always comes to rest with
 * the current item in the middle.
 */
public abstract class AbstractWheel extends View {

    /**
     * Milliseconds for an animated setCurrentItem; the snap back to centre takes half of it.
     */
    private static final int SCROLL_DURATION = 400;

    protected WheelViewAdapter mViewAdapter;
    protected int mCurrentItemIdx;
    /** How far, in pixels, the items have moved towards the start past the current item. */
    protected int mScrollingOffset;

    /**
     * True from the first drag, fling or animated selection until onScrollerFinished reports the
     * end; it makes each scroll report one start and one finish.
     */
    private boolean mIsScrollingPerformed;
    /**
     * Scroller position already consumed. Every fling and startScroll here begins at 0 and this is
     * reset to 0 before each, so computeScroll passes only the change since the last frame.
     */
    private int mLastScrollPos;
    private final Scroller mScroller;
    private final GestureDetector mGestureDetector;
    private final List<OnWheelClickedListener> mClickingListeners = new ArrayList<OnWheelClickedListener>();
    private final List<OnWheelScrollListener> mScrollingListeners = new ArrayList<OnWheelScrollListener>();

    /**
     * Any data change clamps the current item and requests a new layout.
     */
    private final DataSetObserver mDataObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            onAdapterChanged();
        }

        @Override
        public void onInvalidated() {
            onAdapterChanged();
        }
    };

    public AbstractWheel(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mScroller = new Scroller(context);
        mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Touching down stops a running fling or snap at once.
                mScroller.forceFinished(true);
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                if (getParent() != null) {
                    // Keeps scrolling parents from taking over once the drag has begun.
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                startScrolling();
                // The detector gives the previous position minus the new one, so dragging the
                // content toward the start yields a positive delta and a larger offset; fractions
                // of a pixel are dropped on each event.
                doScroll((int) (isVertical() ? distanceY : distanceX));
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                mLastScrollPos = 0;
                startScrolling();
                // The fling runs on the Y coordinate whatever the axis; the velocity is negated to
                // match doScroll's sign, and the first and last item limits are applied in
                // doScroll rather than through these bounds.
                mScroller.fling(0, 0, 0, (int) -(isVertical() ? velocityY : velocityX), 0, 0,
                        -Integer.MAX_VALUE / 2, Integer.MAX_VALUE / 2);
                invalidate();
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                int dimension = getItemDimension();
                if (dimension > 0) {
                    // Distance of the tap from the centre along the axis plus the current offset,
                    // rounded to whole items. Example: item size 40, a tap 90px past the centre
                    // with offset 0 gives round(2.25)=2, so the current item plus 2.
                    float fromCenter = (isVertical() ? e.getY() - getHeight() / 2f : e.getX() - getWidth() / 2f)
                            + mScrollingOffset;
                    int index = mCurrentItemIdx + Math.round(fromCenter / dimension);
                    // Taps beyond the first or last item are dropped.
                    if (index >= 0 && index < getItemsCount()) {
                        for (OnWheelClickedListener listener : mClickingListeners) {
                            listener.onItemClicked(AbstractWheel.this, index);
                        }
                    }
                }
                return true;
            }
        });
    }

    /** Size of one item along the scrolling axis, in pixels. */
    protected abstract int getItemDimension();

    protected abstract boolean isVertical();

    protected void onAdapterChanged() {
        // Keeps the index in range when the item count shrinks; with no items it becomes 0.
        if (mCurrentItemIdx >= getItemsCount()) {
            mCurrentItemIdx = Math.max(0, getItemsCount() - 1);
        }
        requestLayout();
        invalidate();
    }

    public void setViewAdapter(WheelViewAdapter viewAdapter) {
        if (mViewAdapter != null) {
            // The observer moves from the old adapter to the new one, so only the current adapter
            // notifies this wheel.
            mViewAdapter.unregisterDataSetObserver(mDataObserver);
        }
        mViewAdapter = viewAdapter;
        if (mViewAdapter != null) {
            mViewAdapter.registerDataSetObserver(mDataObserver);
        }
        onAdapterChanged();
    }

    public WheelViewAdapter getViewAdapter() {
        return mViewAdapter;
    }

    protected int getItemsCount() {
        return mViewAdapter == null ? 0 : mViewAdapter.getItemsCount();
    }

    public int getCurrentItem() {
        return mCurrentItemIdx;
    }

    public void setCurrentItem(int index, boolean animated) {
        int count = getItemsCount();
        if (count == 0) {
            return;
        }
        // Out-of-range indexes are clamped to the first or last item.
        index = Math.max(0, Math.min(count - 1, index));
        if (animated && getItemDimension() > 0) {
            startScrolling();
            mLastScrollPos = 0;
            mScroller.forceFinished(true);
            // The distance covers the whole item difference and cancels the current offset, so the
            // run ends centred on the target. Example: from item 2 with offset 10 to item 5 at
            // 40px per item gives 3*40-10=110px, and doScroll lands on item 5 with offset 0.
            mScroller.startScroll(0, 0, 0, (index - mCurrentItemIdx) * getItemDimension() - mScrollingOffset,
                    SCROLL_DURATION);
        } else {
            // Without animation, or while the item size is still 0, the wheel jumps straight there
            // and any running scroll is dropped.
            mScroller.forceFinished(true);
            mCurrentItemIdx = index;
            mScrollingOffset = 0;
        }
        invalidate();
    }

    public void addClickingListener(OnWheelClickedListener listener) {
        mClickingListeners.add(listener);
    }

    public void addScrollingListener(OnWheelScrollListener listener) {
        mScrollingListeners.add(listener);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A disabled or empty wheel does not consume touches.
        if (!isEnabled() || getItemsCount() == 0) {
            return false;
        }
        mGestureDetector.onTouchEvent(event);
        int action = event.getAction();
        // After a plain drag the scroller is idle when the finger lifts, so the snap starts here;
        // after a fling computeScroll starts it when the fling ends.
        if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && mScroller.isFinished()) {
            onScrollerFinished();
        }
        return true;
    }

    @Override
    public void computeScroll() {
        // computeScrollOffset returns false once the scroller is done, which also ends the
        // invalidate loop below.
        if (!mScroller.computeScrollOffset()) {
            return;
        }
        int pos = mScroller.getCurrY();
        boolean stopped = doScroll(pos - mLastScrollPos);
        mLastScrollPos = pos;
        // Reaching the first or last item ends a fling early instead of letting it run out.
        if (stopped) {
            mScroller.forceFinished(true);
        }
        if (mScroller.isFinished()) {
            onScrollerFinished();
        }
        // The redraw calls computeScroll again while the scroller is running.
        invalidate();
    }

    private void startScrolling() {
        if (!mIsScrollingPerformed) {
            mIsScrollingPerformed = true;
            for (OnWheelScrollListener listener : mScrollingListeners) {
                listener.onScrollingStarted(this);
            }
        }
    }

    /** Brings the current item back to the middle, or ends the scroll when it is there. */
    private void onScrollerFinished() {
        // A non-zero offset starts a half-duration scroll by its negative; when that scroll ends,
        // this method runs again with offset 0 and reports the end.
        if (mScrollingOffset != 0) {
            mLastScrollPos = 0;
            mScroller.startScroll(0, 0, 0, -mScrollingOffset, SCROLL_DURATION / 2);
            invalidate();
        } else if (mIsScrollingPerformed) {
            mIsScrollingPerformed = false;
            for (OnWheelScrollListener listener : mScrollingListeners) {
                listener.onScrollingFinished(this);
            }
        }
    }

    /**
     * Moves the items by delta pixels, changing the current item at each half item.
     *
     * @return true when the first or last item stopped the move
     */
    private boolean doScroll(int delta) {
        int dimension = getItemDimension();
        int count = getItemsCount();
        if (dimension <= 0 || count == 0) {
            return true;
        }
        int oldItem = mCurrentItemIdx;
        mScrollingOffset += delta;
        // Past half an item the next item becomes current and the offset is re-based on it.
        // Example: size 40, offset 15 and delta 30 give 45, which is over 20, so the index
        // advances and the offset becomes 5.
        while (mScrollingOffset > dimension / 2 && mCurrentItemIdx < count - 1) {
            mCurrentItemIdx++;
            mScrollingOffset -= dimension;
        }
        while (mScrollingOffset < -dimension / 2 && mCurrentItemIdx > 0) {
            mCurrentItemIdx--;
            mScrollingOffset += dimension;
        }
        boolean stopped = false;
        // No offset is kept past the first or last item; it is set to 0 and the caller learns that
        // an end was hit.
        if ((mCurrentItemIdx == 0 && mScrollingOffset < 0) || (mCurrentItemIdx == count - 1 && mScrollingOffset > 0)) {
            mScrollingOffset = 0;
            stopped = true;
        }
        // Listeners hear once per call, however many items were passed.
        if (oldItem != mCurrentItemIdx) {
            for (OnWheelScrollListener listener : mScrollingListeners) {
                listener.onScrollingChanged(this);
            }
        }
        invalidate();
        return stopped;
    }
}
