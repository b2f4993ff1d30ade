/*
 * RecyclerView grid decoration: getItemOffsets reserves room to the right of and below each item,
 * and onDraw paints the divider into exactly that room. Both take their sizes from size, so the
 * space and the drawing stay in step.
 */
package com.zalsarel.android.mo.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Draws the theme's list divider below and to the right of every grid item.
 */
public class DividerGridItemDecoration extends RecyclerView.ItemDecoration {

    private final Drawable mDivider;

    public DividerGridItemDecoration(Context context) {
        // Reads the current theme's listDivider drawable; a theme without one leaves it null,
        // which turns off both the offsets and the drawing.
        TypedArray a = context.obtainStyledAttributes(new int[]{android.R.attr.listDivider});
        mDivider = a.getDrawable(0);
        a.recycle();
    }

    private int size(boolean height) {
        if (mDivider == null) {
            return 0;
        }
        // The size is at least 1 px, because a drawable with no intrinsic size reports -1.
        return Math.max(1, height ? mDivider.getIntrinsicHeight() : mDivider.getIntrinsicWidth());
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        if (mDivider == null) {
            return;
        }
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            int left = child.getLeft() - params.leftMargin;
            // The bottom bar runs past the item's right edge by the vertical bar's width, so the
            // corner where the two bars meet is filled.
            int right = child.getRight() + params.rightMargin + size(false);
            int top = child.getBottom() + params.bottomMargin;
            mDivider.setBounds(left, top, right, top + size(true));
            mDivider.draw(c);
            int edge = child.getRight() + params.rightMargin;
            mDivider.setBounds(edge, child.getTop() - params.topMargin, edge + size(false),
                    child.getBottom() + params.bottomMargin);
            mDivider.draw(c);
        }
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.set(0, 0, size(false), size(true));
    }
}
