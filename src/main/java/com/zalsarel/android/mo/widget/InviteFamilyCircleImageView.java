/*
 * Draws a circular avatar that works as a check toggle for inviting a family member. It adds a
 * dimmed tick overlay when checked and another tick when its share status is pending. Clicks flip
 * the checked flag, report the new state through InviteClickListener and trigger a redraw.
 * setShareStates stores the status and redraws.
 */
package com.zalsarel.android.mo.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.zalsarel.android.mo.R;
import com.zalsarel.android.mo.domain.dto.DTOShareStatus;

public class InviteFamilyCircleImageView extends CircleImageView implements View.OnClickListener {

    /**
     * Decoded once per view in each constructor and reused on every draw.
     */
    private Bitmap mBitmapTick;
    private Paint mPaint;
    /**
     * Fills the translucent circle drawn over a checked avatar. Its alpha is 0x64 (100 of 255) in
     * the XML constructors and 0x78 in the code-only one.
     */
    private Paint mPaintC;
    private boolean isChecked;
    private InviteClickListener mInviteClickListener;
    private DTOShareStatus.ShareStatus mStatus;

    /**
     * Unlike the XML constructors, this one does not register the view as its own click listener,
     * so clicks do not toggle it.
     */
    public InviteFamilyCircleImageView(Context context) {
        super(context);
        mBitmapTick = BitmapFactory.decodeResource(getResources(), R.drawable.ic_action_tick);
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaintC = new Paint();
        mPaint.setAntiAlias(true);
        mPaintC.setAlpha(0x78);
    }

    public InviteFamilyCircleImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // A View holds one click listener, so a later setOnClickListener from a caller replaces
        // this toggle.
        setOnClickListener(this);
        mBitmapTick = BitmapFactory.decodeResource(getResources(), R.drawable.ic_action_tick);
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaintC = new Paint();
        mPaintC.setColor(Color.BLACK);
        mPaint.setAntiAlias(true);
        mPaintC.setAlpha(0x64);
    }

    public InviteFamilyCircleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(this);
        mBitmapTick = BitmapFactory.decodeResource(getResources(), R.drawable.ic_action_tick);
        mPaint = new Paint();
        mPaint.setAntiAlias(true);

        mPaintC = new Paint();
        mPaint.setColor(Color.BLACK);
        mPaint.setAntiAlias(true);
        mPaintC.setAlpha(0x64);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (isChecked) {
            // The tick's top-left corner sits at a quarter of the width and height, for example
            // (24, 24) in a 96 px view. The circle drawn next uses the inherited mDrawableRadius
            // and dims both the avatar and the tick.
            canvas.drawBitmap(mBitmapTick, getWidth() / 4, getHeight() / 4, mPaint);
            canvas.drawCircle(getWidth() / 2, getHeight() / 2, mDrawableRadius, mPaintC);
        }
        if (mStatus != null) {
            if (mStatus == DTOShareStatus.ShareStatus.PENDING) {
                // The pending tick is drawn after any overlay circle, so that circle does not dim
                // it.
                canvas.drawBitmap(mBitmapTick, getWidth() / 4, getHeight() / 4, mPaint);
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (isChecked) {
            isChecked = false;
        } else {
            isChecked = true;
        }
        // The listener receives the state after the flip, for example true on the first click of
        // an unchecked view.
        if (mInviteClickListener != null) {
            mInviteClickListener.onCheckedImg(isChecked);
        }
        invalidate();
    }

    public void setShareStates(DTOShareStatus.ShareStatus status) {
        mStatus = status;
        invalidate();
    }

    public void setInviteClickListener(InviteClickListener l) {
        mInviteClickListener = l;
    }

    public interface InviteClickListener {
        public void onCheckedImg(boolean isChecked);
    }
}
