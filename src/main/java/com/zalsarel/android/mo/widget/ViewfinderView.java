/*
 * On each draw, reads the crop view's window position and size and turns them into this view's
 * coordinates. It then fills the four bands around that frame with a translucent dark color and
 * strokes the frame's edge. The crop view is set from outside, and nothing is drawn until it is
 * set and laid out.
 */
package com.zalsarel.android.mo.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

/**
 * Scanner overlay: darkens everything outside the scan frame given by the crop area view and
 * outlines the frame.
 */
public class ViewfinderView extends View {

    private static final int MASK_COLOR = 0x99000000;
    private static final int FRAME_COLOR = 0xFF3A9BE8;

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Rect mFrame = new Rect();
    private View mCropAreaView;

    public ViewfinderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCropAreaView(View cropAreaView) {
        mCropAreaView = cropAreaView;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // A width of zero means the crop view has not been laid out yet.
        if (mCropAreaView == null || mCropAreaView.getWidth() == 0) {
            return;
        }
        int[] self = new int[2];
        int[] crop = new int[2];
        getLocationInWindow(self);
        mCropAreaView.getLocationInWindow(crop);
        // Both positions are window coordinates, so their difference is the frame's offset in this
        // view: this view at (0,100) and the crop at (60,300) give a frame starting at (60,200).
        mFrame.set(crop[0] - self[0], crop[1] - self[1], crop[0] - self[0] + mCropAreaView.getWidth(),
                crop[1] - self[1] + mCropAreaView.getHeight());
        int width = getWidth();
        int height = getHeight();
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(MASK_COLOR);
        // The top and bottom bands span the full width and the side bands only the frame's height,
        // so no area is darkened twice.
        canvas.drawRect(0, 0, width, mFrame.top, mPaint);
        canvas.drawRect(0, mFrame.top, mFrame.left, mFrame.bottom, mPaint);
        canvas.drawRect(mFrame.right, mFrame.top, width, mFrame.bottom, mPaint);
        canvas.drawRect(0, mFrame.bottom, width, height, mPaint);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
        mPaint.setColor(FRAME_COLOR);
        canvas.drawRect(mFrame, mPaint);
    }
}
