/*
 * Displays a bitmap scaled to fit and centred in the view, dims everything outside a crop
 * rectangle and lets drags move or resize that rectangle at width/height mAspect. layoutRects
 * derives both rectangles from the view size and is rerun by setImage and onSizeChanged.
 * onTouchEvent picks a mode on ACTION_DOWN, then on ACTION_MOVE either shifts the rectangle,
 * clamped to the image, or resizes it around the fixed opposite corner. getCropRectInBitmap maps
 * the on-screen rectangle back to bitmap pixels for the caller.
 */
package com.zalsarel.android.mo.widget.crop;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Shows an image fitted to the view with a crop rectangle of a fixed aspect over it. Dragging
 * inside the rectangle moves it, dragging a corner resizes it.
 */
public class CropImageView extends View {

    private static final int MODE_NONE = 0;
    private static final int MODE_MOVE = 1;
    private static final int MODE_RESIZE = 2;

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private final RectF mImageRect = new RectF();
    private final RectF mCrop = new RectF();
    /**
     * Half-size of the square hit area around each corner, 24dp in pixels; it also sets the drawn
     * handle size and the minimum crop width in resize.
     */
    private final float mTouchRadius;
    private Bitmap mBitmap;
    /** Width over height of the crop rectangle. */
    private float mAspect = 1;
    /**
     * Set on ACTION_DOWN and cleared by any action other than DOWN or MOVE.
     */
    private int mMode = MODE_NONE;
    /**
     * Pointer position from the previous event; a move applies only the difference from it.
     */
    private float mLastX;
    private float mLastY;
    /**
     * Corner opposite the grabbed one, which stays fixed while resizing.
     */
    private float mAnchorX;
    private float mAnchorY;

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchRadius = 24 * getResources().getDisplayMetrics().density;
    }

    public void setImage(Bitmap bitmap, int aspectX, int aspectY) {
        mBitmap = bitmap;
        // Non-positive values keep the previous aspect, which starts at 1.
        if (aspectX > 0 && aspectY > 0) {
            mAspect = (float) aspectX / aspectY;
        }
        layoutRects();
        invalidate();
    }

    /** The crop rectangle in the pixels of the image. */
    public Rect getCropRectInBitmap() {
        // One factor serves both axes because layoutRects scales the image uniformly. Example: a
        // 1000px-wide bitmap drawn 500px wide gives scale 2, so a crop edge 50px inside the image
        // maps to x=100.
        float scale = mBitmap.getWidth() / mImageRect.width();
        Rect rect = new Rect(Math.round((mCrop.left - mImageRect.left) * scale),
                Math.round((mCrop.top - mImageRect.top) * scale), Math.round((mCrop.right - mImageRect.left) * scale),
                Math.round((mCrop.bottom - mImageRect.top) * scale));
        // Clips the rounded rectangle to the bitmap so that rounding cannot reach past an edge.
        rect.intersect(0, 0, mBitmap.getWidth(), mBitmap.getHeight());
        return rect;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        layoutRects();
    }

    private void layoutRects() {
        // Before the first layout the width is 0, so the rectangles wait for onSizeChanged to
        // supply a size.
        if (mBitmap == null || getWidth() == 0) {
            return;
        }
        // The smaller ratio keeps the whole bitmap visible, letterboxed and centred.
        float scale = Math.min((float) getWidth() / mBitmap.getWidth(), (float) getHeight() / mBitmap.getHeight());
        float w = mBitmap.getWidth() * scale;
        float h = mBitmap.getHeight() * scale;
        mImageRect.set((getWidth() - w) / 2, (getHeight() - h) / 2, (getWidth() + w) / 2, (getHeight() + h) / 2);
        // Largest crop of the aspect that fits the image, shrunk to 80%. Example: a 400x300 image
        // rectangle with aspect 2 gives min(400, 600)=400, times 0.8 = 320 wide and 160 high.
        float cropW = Math.min(w, h * mAspect) * 0.8f;
        float cropH = cropW / mAspect;
        mCrop.set(mImageRect.centerX() - cropW / 2, mImageRect.centerY() - cropH / 2, mImageRect.centerX() + cropW / 2,
                mImageRect.centerY() + cropH / 2);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mBitmap == null) {
            return;
        }
        // A null source rectangle draws the whole bitmap stretched into mImageRect.
        canvas.drawBitmap(mBitmap, null, mImageRect, mPaint);
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(0xAA000000);
        // Four bands cover the view above, left of, right of and below the crop with translucent
        // black, leaving the crop itself undimmed.
        canvas.drawRect(0, 0, getWidth(), mCrop.top, mPaint);
        canvas.drawRect(0, mCrop.top, mCrop.left, mCrop.bottom, mPaint);
        canvas.drawRect(mCrop.right, mCrop.top, getWidth(), mCrop.bottom, mPaint);
        canvas.drawRect(0, mCrop.bottom, getWidth(), getHeight(), mPaint);
        mPaint.setColor(Color.WHITE);
        // Each corner square reaches a third of the touch radius from the corner, and the outline
        // stroke is a third of that.
        float handle = mTouchRadius / 3;
        for (float x : new float[]{mCrop.left, mCrop.right}) {
            for (float y : new float[]{mCrop.top, mCrop.bottom}) {
                canvas.drawRect(x - handle, y - handle, x + handle, y + handle, mPaint);
            }
        }
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(handle / 3);
        canvas.drawRect(mCrop, mPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mMode = MODE_NONE;
                // All four corners are tested; if several are in reach, as with a very small crop,
                // the last one tested wins.
                for (float cx : new float[]{mCrop.left, mCrop.right}) {
                    for (float cy : new float[]{mCrop.top, mCrop.bottom}) {
                        if (Math.abs(x - cx) < mTouchRadius && Math.abs(y - cy) < mTouchRadius) {
                            mMode = MODE_RESIZE;
                            // The anchor is the opposite corner, found by comparing the hit corner
                            // with the crop's own edges.
                            mAnchorX = cx == mCrop.left ? mCrop.right : mCrop.left;
                            mAnchorY = cy == mCrop.top ? mCrop.bottom : mCrop.top;
                        }
                    }
                }
                // A touch near a corner resizes even when it is also inside the rectangle; only
                // otherwise does an inside touch move it.
                if (mMode == MODE_NONE && mCrop.contains(x, y)) {
                    mMode = MODE_MOVE;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (mMode == MODE_MOVE) {
                    // The step is clamped between the distance to the image's left edge and the
                    // distance to its right edge, so the rectangle stops at the image border.
                    float dx = Math.max(mImageRect.left - mCrop.left, Math.min(mImageRect.right - mCrop.right, x - mLastX));
                    float dy = Math.max(mImageRect.top - mCrop.top, Math.min(mImageRect.bottom - mCrop.bottom, y - mLastY));
                    mCrop.offset(dx, dy);
                } else if (mMode == MODE_RESIZE) {
                    resize(x, y);
                }
                invalidate();
                break;
            default:
                // Up, cancel and any other action end the gesture.
                mMode = MODE_NONE;
                break;
        }
        // Stored for every event, including DOWN, so the first MOVE measures from the touch-down
        // point.
        mLastX = x;
        mLastY = y;
        // Consuming every event keeps the rest of the gesture coming to this view after DOWN.
        return true;
    }

    /** Moves the dragged corner towards (x, y), keeping the opposite corner and the aspect. */
    private void resize(float x, float y) {
        // The finger's side of the anchor sets the direction of growth, so dragging past the
        // anchor flips the rectangle over it.
        int dirX = x < mAnchorX ? -1 : 1;
        int dirY = y < mAnchorY ? -1 : 1;
        float maxW = dirX < 0 ? mAnchorX - mImageRect.left : mImageRect.right - mAnchorX;
        float maxH = dirY < 0 ? mAnchorY - mImageRect.top : mImageRect.bottom - mAnchorY;
        // Takes the larger of the horizontal distance and the vertical distance turned into a
        // width, so the corner follows whichever axis was dragged further.
        float w = Math.max(Math.abs(x - mAnchorX), Math.abs(y - mAnchorY) * mAspect);
        // Caps the width at the room to the image edges in the drag direction, then applies a
        // floor of twice the touch radius; the floor is applied last. Example: aspect 1, 100px of
        // room horizontally, 60px vertically and the finger 150px away give w=min(150, 100,
        // 60)=60.
        w = Math.max(2 * mTouchRadius, Math.min(w, Math.min(maxW, maxH * mAspect)));
        float h = w / mAspect;
        // min and max order the edges so the RectF stays well-formed whichever way dirX and dirY
        // point.
        mCrop.set(Math.min(mAnchorX, mAnchorX + dirX * w), Math.min(mAnchorY, mAnchorY + dirY * h),
                Math.max(mAnchorX, mAnchorX + dirX * w), Math.max(mAnchorY, mAnchorY + dirY * h));
    }
}
