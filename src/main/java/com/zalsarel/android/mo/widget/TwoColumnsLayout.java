/*
 * Lays out the visible children in two columns of equal-height rows. onMeasure sizes every child
 * to an exact cell, then sizes itself to the first child's height times the row count. onLayout
 * places even-indexed children in the left column and odd ones in the right, row by row, with a
 * 200px gap between the columns. Children set to GONE take no slot, but INVISIBLE ones still do.
 */
package com.zalsarel.android.mo.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * 水平两栏的排列方式
 */
public class TwoColumnsLayout extends ViewGroup {
    /**
     * Divisor that turns a child index into a row number in onLayout.
     */
    private final int columns = 2;
    private final int verticalSpacing = 0;
    /**
     * Subtracted from each child's width in onMeasure; with both children reduced, the gap between
     * the columns in onLayout comes to 200px.
     */
    private final int centerSpacing = 100;

    public TwoColumnsLayout(Context context) {
        super(context);
        init(context);
    }

    public TwoColumnsLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public TwoColumnsLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        List<View> childViews = getLayoutChildren();

        for (View child : childViews) {
            LayoutParams params = child.getLayoutParams();
            // Each child is exactly half the width inside the horizontal padding minus 100px; 1080 wide
            // with no padding gives 440. Children need
            // a fixed layout_height, which is used as an exact pixel height.
            child.measure(
                    MeasureSpec.makeMeasureSpec((MeasureSpec.getSize(widthMeasureSpec) - getHorizontalPadding()) / 2 - centerSpacing, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(params.height, MeasureSpec.EXACTLY)
            );
        }

        // Row height comes from the first child alone, and rows is count / 2 rounded up: 5
        // children of 120px give 3 rows and 360px. Padding is not added to this height.
        if (childViews.size() > 0) {
            int count = getLayoutChildren().size();
            int height = childViews.get(0).getMeasuredHeight() + 0;
            int rows = count % 2 == 0 ? 0 : 1;
            rows += count / 2;
            setMeasuredDimension(
                    MeasureSpec.getSize(widthMeasureSpec),
                    height * rows
            );
        }
        else {
            // With no visible children, the layout takes the sizes from both specs as they are.
            setMeasuredDimension(
                    MeasureSpec.getSize(widthMeasureSpec),
                    MeasureSpec.getSize(heightMeasureSpec)
            );
        }

    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int paddingLeft = getPaddingLeft();
        int paddingTop = getPaddingTop();

        List<View> childViews = getLayoutChildren();
        for (int i = 0; i < childViews.size(); i++) {
            View child = childViews.get(i);
            int childWeight = child.getMeasuredWidth();
            int childHeight = child.getMeasuredHeight();
            // 每一个view的布局位置 。
            int column = i / columns;
            // Despite its name, column holds the row index: children 0 and 1 go in row 0, and 2
            // and 3 in row 1.
            int top = column * (childHeight + verticalSpacing) + getPaddingTop();
            int left;
            // Even indexes sit at the left padding and odd ones start past the gap. At 1080px wide
            // with no padding, each child is 440px, so the right child spans 640 to 1080. It ends
            // at the right padding edge whenever the inner width is even.
            if (i % 2 == 0) {
                left = getPaddingLeft();
            } else {
                left = 200 + getPaddingLeft() + childWeight;
            }
            int right = left + childWeight;
            int bottom = top + childHeight;
            child.layout(left, top, right, bottom);
        }

    }

    private List<View> getLayoutChildren() {
        List<View> viewList = new ArrayList<View>();
        for (int i = 0; i < getChildCount(); i++) {
            View childView = getChildAt(i);
            // GONE children are dropped so that measuring and layout index only the rest;
            // INVISIBLE ones keep their cell.
            if (childView.getVisibility() != View.GONE) {
                viewList.add(childView);
            }
        }
        return viewList;
    }

    protected int getVerticalPadding() {
        return getPaddingTop() + getPaddingBottom();
    }

    protected int getHorizontalPadding() {
        return getPaddingLeft() + getPaddingRight();
    }
}
