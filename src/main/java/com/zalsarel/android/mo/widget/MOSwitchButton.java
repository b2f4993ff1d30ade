/*
 * Draws an on/off switch on top of CompoundButton, which keeps the checked state and flips it on a
 * click. onMeasure asks for 50 by 30 dp unless the parent fixes the size, and onDraw reads
 * isChecked and isEnabled on each pass to paint the track and the knob.
 */
package com.zalsarel.android.mo.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.CompoundButton;

/**
 * On/off switch: a rounded track, blue when on and grey when off, with a white knob at the
 * matching end. A tap toggles it.
 */
public class MOSwitchButton extends CompoundButton {

    private static final int COLOR_ON = 0xFF3A9BE8;
    private static final int COLOR_OFF = 0xFFC8C8C8;

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mTrack = new RectF();

    public MOSwitchButton(Context context) {
        this(context, null);
    }

    public MOSwitchButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        // A tap must reach performClick, which is where CompoundButton toggles the checked state.
        setClickable(true);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        setMeasuredDimension(resolveSize((int) (50 * density), widthMeasureSpec),
                resolveSize((int) (30 * density), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float radius = getHeight() / 2f;
        mTrack.set(0, 0, getWidth(), getHeight());
        mPaint.setColor(isChecked() ? COLOR_ON : COLOR_OFF);
        // Alpha is set after the color because setColor replaces it; a disabled switch draws at
        // 110 of 255.
        mPaint.setAlpha(isEnabled() ? 255 : 110);
        canvas.drawRoundRect(mTrack, radius, radius, mPaint);
        mPaint.setColor(Color.WHITE);
        float inset = radius * 0.12f;
        // The knob's centre sits one radius in from the chosen end: height 30 and width 50 put it
        // at x 35 when on and 15 when off.
        float cx = isChecked() ? getWidth() - radius : radius;
        canvas.drawCircle(cx, radius, radius - inset, mPaint);
    }
}
