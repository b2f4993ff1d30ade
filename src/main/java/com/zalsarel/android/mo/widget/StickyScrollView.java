/*
 * After each layout, collects depth first the descendants whose tag is the string sticky. After
 * each layout or scroll, works out which one is stuck and how far the next one pushes it up.
 * dispatchDraw then draws that view a second time, at the top of the visible area and over the
 * normal children, with an optional shadow below it. The stuck index and push distance are kept,
 * so the listener is called and the view redrawn only when one of them changes.
 */
package com.zalsarel.android.mo.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

import com.zalsarel.android.mo.R;

import java.util.ArrayList;
import java.util.List;

/**
 * ScrollView whose descendants tagged "sticky" stay at the top once scrolled past it, until the
 * next sticky view pushes them up.
 */
public class StickyScrollView extends ScrollView {

    public interface OnStickyViewsListener {
        /** diffY is how far the stuck view is pushed up; stickiedIndex is -1 when none sticks. */
        void onStickyViewsStatusChange(int diffY, int stickiedIndex);

        void onScrollChanged(int x, int y, int oldX, int oldY);
    }

    private static final String STICKY_TAG = "sticky";

    /**
     * Kept in document order. findStickyViews does not search inside a sticky view, so sticky
     * views nested in another are not collected.
     */
    private final List<View> mStickyViews = new ArrayList<View>();
    private final int mShadowHeight;
    private final Drawable mShadowDrawable;
    private int mStuckIndex = -1;
    private int mStuckDiffY;
    private OnStickyViewsListener mListener;

    public StickyScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.StickyScrollView);
        mShadowHeight = a.getDimensionPixelSize(R.styleable.StickyScrollView_stuckShadowHeight, 0);
        mShadowDrawable = a.getDrawable(R.styleable.StickyScrollView_stuckShadowDrawable);
        a.recycle();
    }

    public void setOnStickyViewsListener(OnStickyViewsListener listener) {
        mListener = listener;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // Rebuilt on every layout so that added, removed or moved views are picked up; the order
        // of the list decides which index is stuck.
        mStickyViews.clear();
        if (getChildCount() > 0) {
            findStickyViews(getChildAt(0));
        }
        updateStuckView();
    }

    private void findStickyViews(View view) {
        if (STICKY_TAG.equals(view.getTag())) {
            mStickyViews.add(view);
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                findStickyViews(group.getChildAt(i));
            }
        }
    }

    /** Top of view within the scrolled content. */
    private int topInContent(View view) {
        int top = view.getTop();
        // Adds each parent's top on the way up to this scroll view, so view must be one of its
        // descendants, as every collected view is.
        for (View parent = (View) view.getParent(); parent != this; parent = (View) parent.getParent()) {
            top += parent.getTop();
        }
        return top;
    }

    private void updateStuckView() {
        int scrollY = getScrollY();
        int stuck = -1;
        int diffY = 0;
        for (int i = 0; i < mStickyViews.size(); i++) {
            // Keeps the last visible sticky view whose top has reached the scroll position, so
            // each later one replaces the earlier one. Views that are not VISIBLE are skipped.
            if (mStickyViews.get(i).getVisibility() == VISIBLE && topInContent(mStickyViews.get(i)) <= scrollY) {
                stuck = i;
            }
        }
        if (stuck >= 0 && stuck + 1 < mStickyViews.size()) {
            int next = topInContent(mStickyViews.get(stuck + 1)) - scrollY;
            // A stuck view 40 px tall with the next view's top 25 px below the visible top gives
            // diffY 15, lifting the stuck copy by 15 px. At 40 px or more away, diffY is 0.
            diffY = Math.max(0, mStickyViews.get(stuck).getHeight() - next);
        }
        // The listener and the redraw run only on a change, so scrolling within one state stays
        // quiet.
        if (stuck != mStuckIndex || diffY != mStuckDiffY) {
            mStuckIndex = stuck;
            mStuckDiffY = diffY;
            if (mListener != null) {
                mListener.onStickyViewsStatusChange(diffY, stuck);
            }
            invalidate();
        }
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        updateStuckView();
        if (mListener != null) {
            mListener.onScrollChanged(l, t, oldl, oldt);
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (mStuckIndex < 0) {
            return;
        }
        View stuck = mStickyViews.get(mStuckIndex);
        int left = stuck.getLeft();
        for (View parent = (View) stuck.getParent(); parent != this; parent = (View) parent.getParent()) {
            left += parent.getLeft();
        }
        canvas.save();
        // The canvas is in content coordinates, so adding getScrollY moves it to the visible top;
        // diffY then lifts it as the next view arrives.
        canvas.translate(left, getScrollY() - mStuckDiffY);
        if (mShadowDrawable != null) {
            // The shadow sits just below the view's bottom edge and is drawn before the clip, so
            // clipping to the view's own bounds does not cut it off.
            mShadowDrawable.setBounds(0, stuck.getHeight(), stuck.getWidth(), stuck.getHeight() + mShadowHeight);
            mShadowDrawable.draw(canvas);
        }
        canvas.clipRect(0, 0, stuck.getWidth(), stuck.getHeight());
        // draw paints the view at its own origin, which the translate above has moved into place.
        stuck.draw(canvas);
        canvas.restore();
    }
}
