/*
 * Horizontally scrolling adapter view that rebuilds its children on every layout pass. Gestures
 * only change the offset mScrollX, or start a fling on mScroller, and then request a layout.
 * onLayout recycles all children, walks every adapter item from x = 0, attaches the items that
 * overlap the visible window and records mMaxX. While a fling runs, each layout posts another one,
 * which moves the scroll forward, and taps map a child index to an adapter position through
 * mFirstPosition.
 */
package com.zalsarel.android.mo.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.Scroller;

import java.util.LinkedList;

/**
 * List whose items sit side by side and scroll horizontally.
 */
public class HorizontalListView extends AdapterView<ListAdapter> {

    private ListAdapter mAdapter;
    /**
     * Content offset in px; it is clamped to 0..mMaxX during layout.
     */
    private int mScrollX;
    private int mMaxX;
    /**
     * Adapter index of the first attached child, or -1 when no item is visible.
     */
    private int mFirstPosition;
    private final LinkedList<View> mRecycled = new LinkedList<View>();
    private final Scroller mScroller;
    private final GestureDetector mGestureDetector;

    private final DataSetObserver mDataObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            // Old views may not fit the new data, so they are dropped; setting the empty view
            // again makes AdapterView check again whether the adapter is empty.
            mRecycled.clear();
            setEmptyView(getEmptyView());
            requestLayout();
        }

        @Override
        public void onInvalidated() {
            onChanged();
        }
    };

    public HorizontalListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mScroller = new Scroller(context);
        mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // A touch stops any running fling, so the list halts under the finger.
                mScroller.forceFinished(true);
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // distanceX is positive when the finger moves left, and raising the offset moves
                // the content left with it.
                mScrollX += (int) distanceX;
                requestLayout();
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // Negated because a leftward fling has negative velocity but must raise the
                // offset; the fling stays within 0..mMaxX.
                mScroller.fling(mScrollX, 0, (int) -velocityX, 0, 0, mMaxX, 0, 0);
                requestLayout();
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                Rect rect = new Rect();
                for (int i = 0; i < getChildCount(); i++) {
                    View child = getChildAt(i);
                    child.getHitRect(rect);
                    if (rect.contains((int) e.getX(), (int) e.getY())) {
                        // Children are attached in adapter order starting at mFirstPosition, so
                        // child i shows that position plus i.
                        int position = mFirstPosition + i;
                        performItemClick(child, position, mAdapter.getItemId(position));
                        return true;
                    }
                }
                return false;
            }
        });
    }

    @Override
    public ListAdapter getAdapter() {
        return mAdapter;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        if (mAdapter != null) {
            mAdapter.unregisterDataSetObserver(mDataObserver);
        }
        mAdapter = adapter;
        if (mAdapter != null) {
            mAdapter.registerDataSetObserver(mDataObserver);
        }
        mScrollX = 0;
        mDataObserver.onChanged();
    }

    @Override
    public View getSelectedView() {
        return null;
    }

    @Override
    public void setSelection(int position) {
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Children see each event first, and the detector is fed every event even when a child has
        // consumed it.
        boolean handled = super.dispatchTouchEvent(ev);
        return mGestureDetector.onTouchEvent(ev) || handled;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Every child goes into the pool and is detached; getView below receives pooled views back
        // as convert views, or null once the pool is empty.
        for (int i = getChildCount() - 1; i >= 0; i--) {
            mRecycled.add(getChildAt(i));
        }
        removeAllViewsInLayout();
        if (mAdapter == null) {
            return;
        }
        if (mScroller.computeScrollOffset()) {
            mScrollX = mScroller.getCurrX();
        }
        // mMaxX here still holds the previous layout's value, because the new value is set only
        // after all items are measured.
        mScrollX = Math.max(0, Math.min(mMaxX, mScrollX));
        int height = bottom - top;
        int x = 0;
        mFirstPosition = -1;
        for (int i = 0; i < mAdapter.getCount(); i++) {
            View child = mAdapter.getView(i, mRecycled.poll(), this);
            ViewGroup.LayoutParams params = child.getLayoutParams();
            if (params == null) {
                params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.MATCH_PARENT);
            }
            child.measure(params.width > 0 ? MeasureSpec.makeMeasureSpec(params.width, MeasureSpec.EXACTLY)
                    : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                    MeasureSpec.makeMeasureSpec(height, MeasureSpec.AT_MOST));
            int width = child.getMeasuredWidth();
            // An item covers x..x+width in content coordinates and is attached only if it overlaps
            // mScrollX..mScrollX + view width. With a 300 px view and an offset of 250, an item at
            // 200 that is 100 wide is placed at -50..50.
            if (x + width > mScrollX && x - mScrollX < right - left) {
                if (mFirstPosition < 0) {
                    mFirstPosition = i;
                }
                addViewInLayout(child, -1, params, true);
                child.layout(x - mScrollX, 0, x - mScrollX + width, child.getMeasuredHeight());
            } else {
                mRecycled.add(child);
            }
            x += width;
        }
        // Off-screen items are measured too, so x is the total content width: 1000 px in a 300 px
        // view gives 700.
        mMaxX = Math.max(0, x - (right - left));
        // Each posted layout reads the scroller's next position, which steps the fling forward
        // until it finishes.
        if (!mScroller.isFinished()) {
            post(new Runnable() {
                @Override
                public void run() {
                    requestLayout();
                }
            });
        }
    }
}
