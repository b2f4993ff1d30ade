/*
 * Wheel that renders items by asking the adapter for views, measuring and laying them out
 * off-screen, and drawing them onto its canvas at positions computed from mCurrentItemIdx and
 * mScrollingOffset. The item size along the axis comes from measuring one item plus padding and is
 * cached until the adapter or the view size changes. Views are reused through mRecycled: each view
 * obtained here is put back after measuring or drawing, and obtainItem offers the most recent one
 * to the adapter for reuse. Styled attributes set the visible item count, the padding, the dimming
 * alpha and the divider drawable.
 */
package com.zalsarel.android.mo.widget.wheel;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.zalsarel.android.mo.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Wheel that draws the adapter's item views itself: the current item in the middle between two
 * selection dividers, the others dimmed.
 */
public abstract class AbstractWheelView extends AbstractWheel {

    protected final int mVisibleItems;
    protected final int mItemsPadding;
    protected final int mItemsDimmedAlpha;
    protected final Drawable mSelectionDivider;

    /**
     * Cached item size along the axis, including padding on both sides; 0 means not yet measured.
     */
    private int mItemDimension;
    /** Parent handed to the adapter; never attached to the window. */
    private final LinearLayout mItemsLayout;
    /**
     * Views put back after use and offered to the adapter again, last in first out.
     */
    private final List<View> mRecycled = new ArrayList<View>();

    public AbstractWheelView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.AbstractWheelView, defStyle, 0);
        // Defaults: 5 visible items, no padding and alpha 80 of 255 for dimmed items.
        mVisibleItems = a.getInt(R.styleable.AbstractWheelView_visibleItems, 5);
        mItemsPadding = a.getDimensionPixelSize(R.styleable.AbstractWheelView_itemsPadding, 0);
        mItemsDimmedAlpha = a.getInt(R.styleable.AbstractWheelView_itemsDimmedAlpha, 80);
        mSelectionDivider = a.getDrawable(R.styleable.AbstractWheelView_selectionDivider);
        a.recycle();
        mItemsLayout = new LinearLayout(context);
        // isVertical runs here before the subclass constructor body, so it sees none of the
        // subclass's own field values.
        mItemsLayout.setOrientation(isVertical() ? LinearLayout.VERTICAL : LinearLayout.HORIZONTAL);
    }

    /** Thickness of a selection divider across the scrolling axis. */
    protected abstract int getSelectionDividerSize();

    @Override
    protected void onAdapterChanged() {
        // Cached size and pooled views are dropped because the new data may produce differently
        // shaped item views; the base class then clamps the index and requests layout.
        mItemDimension = 0;
        mRecycled.clear();
        super.onAdapterChanged();
    }

    @Override
    protected int getItemDimension() {
        // Measured lazily from the current item. Example: a 30px-tall item with 4px padding gives
        // 30+2*4=38.
        if (mItemDimension == 0 && getItemsCount() > 0) {
            View item = obtainItem(mCurrentItemIdx);
            mItemDimension = (isVertical() ? item.getMeasuredHeight() : item.getMeasuredWidth()) + 2 * mItemsPadding;
            mRecycled.add(item);
        }
        return mItemDimension;
    }

    /** Gets the item view of index from the adapter, measured and laid out. */
    private View obtainItem(int index) {
        View recycled = mRecycled.isEmpty() ? null : mRecycled.remove(mRecycled.size() - 1);
        View item = mViewAdapter.getItem(index, recycled, mItemsLayout);
        ViewGroup.LayoutParams lp = item.getLayoutParams();
        // Items fill the view across the axis and are unbounded along it; before layout the size
        // here is 0, which makes the cross-axis measure unspecified too.
        int crossSize = isVertical() ? getWidth() : getHeight();
        int widthSpec = measureSpec(lp == null ? ViewGroup.LayoutParams.MATCH_PARENT : lp.width, isVertical() ? crossSize : 0);
        int heightSpec = measureSpec(lp == null ? ViewGroup.LayoutParams.MATCH_PARENT : lp.height, isVertical() ? 0 : crossSize);
        item.measure(widthSpec, heightSpec);
        item.layout(0, 0, item.getMeasuredWidth(), item.getMeasuredHeight());
        return item;
    }

    /**
     * A positive layout size is exact; with room available, MATCH_PARENT becomes exact to that
     * room and WRAP_CONTENT at most that room; with no room, either becomes unspecified.
     */
    private static int measureSpec(int layoutSize, int available) {
        if (layoutSize > 0) {
            return MeasureSpec.makeMeasureSpec(layoutSize, MeasureSpec.EXACTLY);
        }
        if (available <= 0) {
            return MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        }
        return MeasureSpec.makeMeasureSpec(available,
                layoutSize == ViewGroup.LayoutParams.MATCH_PARENT ? MeasureSpec.EXACTLY : MeasureSpec.AT_MOST);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Natural length is the item size times the visible count, e.g. 38*5=190px; across the
        // axis the size is the current item's measured size plus padding.
        int along = getItemDimension() * mVisibleItems;
        int across = 0;
        if (getItemsCount() > 0) {
            View item = obtainItem(mCurrentItemIdx);
            across = isVertical() ? item.getMeasuredWidth() : item.getMeasuredHeight();
            mRecycled.add(item);
        }
        int width = isVertical() ? across + getPaddingLeft() + getPaddingRight() : along;
        int height = isVertical() ? along : across + getPaddingTop() + getPaddingBottom();
        // resolveSize reconciles the natural size with the parent's measure spec.
        setMeasuredDimension(resolveSize(Math.max(width, getSuggestedMinimumWidth()), widthMeasureSpec),
                resolveSize(Math.max(height, getSuggestedMinimumHeight()), heightMeasureSpec));
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The cross-axis size feeds item measurement, so the item size is measured again on next
        // use.
        mItemDimension = 0;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = getItemsCount();
        int dimension = getItemDimension();
        if (count == 0 || dimension == 0) {
            return;
        }
        float center = (isVertical() ? getHeight() : getWidth()) / 2f;
        // Items that fit from the centre to one edge, plus one, so partly visible items at both
        // ends are drawn. Example: height 190 and item 38 give center 95, 95/38=2, reach 3.
        int reach = (int) (center / dimension) + 1;
        int first = Math.max(0, mCurrentItemIdx - reach);
        int last = Math.min(count - 1, mCurrentItemIdx + reach);
        for (int i = first; i <= last; i++) {
            View item = obtainItem(i);
            // Leading edge of item i: the current item is centred, each neighbour sits one item
            // further out, the offset shifts all of them toward the start and the padding places
            // the view inside its slot. Example: center 95, item 38, the next item, offset 10,
            // padding 4: 95+0.5*38-10+4=108.
            float start = center + (i - mCurrentItemIdx - 0.5f) * dimension - mScrollingOffset + mItemsPadding;
            int w = item.getWidth();
            int h = item.getHeight();
            int saveCount = canvas.save();
            if (isVertical()) {
                // The view is centred across the axis.
                canvas.translate((getWidth() - w) / 2f, start);
            } else {
                canvas.translate(start, (getHeight() - h) / 2f);
            }
            if (i != mCurrentItemIdx) {
                // Items other than the current one draw through an offscreen layer at
                // mItemsDimmedAlpha; restoreToCount removes this layer and the translation
                // together.
                canvas.saveLayerAlpha(0, 0, w, h, mItemsDimmedAlpha, Canvas.ALL_SAVE_FLAG);
            }
            item.draw(canvas);
            canvas.restoreToCount(saveCount);
            // Each drawn view goes back to the pool, so the next item's obtainItem can reuse it.
            mRecycled.add(item);
        }
        if (mSelectionDivider != null) {
            int size = getSelectionDividerSize();
            // The dividers sit just outside the centre slot: one ends at its leading edge, the
            // other starts at its trailing edge.
            int before = (int) (center - dimension / 2f);
            int after = (int) (center + dimension / 2f);
            if (isVertical()) {
                mSelectionDivider.setBounds(0, before - size, getWidth(), before);
                mSelectionDivider.draw(canvas);
                mSelectionDivider.setBounds(0, after, getWidth(), after + size);
            } else {
                mSelectionDivider.setBounds(before - size, 0, before, getHeight());
                mSelectionDivider.draw(canvas);
                mSelectionDivider.setBounds(after, 0, after + size, getHeight());
            }
            // Draws the second divider with the bounds set in whichever branch ran.
            mSelectionDivider.draw(canvas);
        }
    }
}
