/*
 * The vertical twin of WheelHorizontalView, a wheel scrolled up and down. Its divider thickness
 * comes from selectionDividerHeight in the WheelVerticalView styleable and is handed to the base
 * class through getSelectionDividerSize.
 */
package com.zalsarel.android.mo.widget.wheel;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import com.zalsarel.android.mo.R;

/**
 * Wheel scrolled up and down.
 */
public class WheelVerticalView extends AbstractWheelView {

    private final int mSelectionDividerHeight;

    public WheelVerticalView(Context context) {
        this(context, null);
    }

    public WheelVerticalView(Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.abstractWheelViewStyle);
    }

    public WheelVerticalView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.WheelVerticalView, defStyle, 0);
        // Two pixels is the fallback when the style and the XML leave selectionDividerHeight
        // unset.
        mSelectionDividerHeight = a.getDimensionPixelSize(R.styleable.WheelVerticalView_selectionDividerHeight, 2);
        a.recycle();
    }

    @Override
    protected boolean isVertical() {
        return true;
    }

    @Override
    protected int getSelectionDividerSize() {
        return mSelectionDividerHeight;
    }
}
