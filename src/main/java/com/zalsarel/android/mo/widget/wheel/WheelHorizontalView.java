/*
 * A wheel whose items scroll left and right. The constructors resolve the divider width from the
 * WheelHorizontalView styleable attributes, falling back to the abstractWheelViewStyle theme
 * attribute. The base AbstractWheelView queries isVertical and getSelectionDividerSize for its
 * orientation and divider thickness.
 */
package com.zalsarel.android.mo.widget.wheel;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import com.zalsarel.android.mo.R;

/**
 * Wheel scrolled left and right.
 */
public class WheelHorizontalView extends AbstractWheelView {

    private final int mSelectionDividerWidth;

    public WheelHorizontalView(Context context) {
        this(context, null);
    }

    public WheelHorizontalView(Context context, AttributeSet attrs) {
        // The two shorter constructors chain into the three-argument one, so each creation path
        // reads the same attributes.
        this(context, attrs, R.attr.abstractWheelViewStyle);
    }

    public WheelHorizontalView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.WheelHorizontalView, defStyle, 0);
        // An unset selectionDividerWidth falls back to 2 pixels, and since the field is final it
        // holds that value for the view's lifetime.
        mSelectionDividerWidth = a.getDimensionPixelSize(R.styleable.WheelHorizontalView_selectionDividerWidth, 2);
        // Recycling returns the TypedArray to the framework, so it must come after the last read
        // from it.
        a.recycle();
    }

    @Override
    protected boolean isVertical() {
        return false;
    }

    @Override
    protected int getSelectionDividerSize() {
        return mSelectionDividerWidth;
    }
}
