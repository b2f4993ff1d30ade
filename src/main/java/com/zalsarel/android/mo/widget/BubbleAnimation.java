/*
 * Moves three inflated views through an endless chain of random drifts. start posts message 0 to
 * mAnimationHandler after the delay, and the handler starts a drift on each view. When a drift
 * ends, it starts the next one for that view. Targets are translations drawn from the gaps between
 * the two rects given to renderRectBounds, and durations grow with distance. Detaching removes the
 * pending message and cancels the drifts, and attaching again after start restarts them at once.
 */
package com.zalsarel.android.mo.widget;

import android.animation.Animator;
import android.content.Context;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.zalsarel.android.mo.R;

import java.util.Random;

/**
 * Three bubble views that drift, while attached, to random offsets within the bounds passed to
 * renderRectBounds.
 */
public class BubbleAnimation extends FrameLayout {

    /**
     * Both rects start empty, so every gap is zero until renderRectBounds is called.
     */
    private Rect mBubbleBoxRect = new Rect();
    private Rect mInnerRect = new Rect();
    private Random random = new Random();

    private View mHomeCircleAnim1;
    private View mHomeCircleAnim2;
    private View mHomeCircleAnim3;

    /**
     * True only between a detach and the next attach; it ends the drift chain and tells
     * onAttachedToWindow to restart.
     */
    private boolean mDetached;
    /**
     * Set by start and never cleared, so any later re-attach restarts the drifts.
     */
    private boolean mStarted;

    public BubbleAnimation(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public BubbleAnimation(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public BubbleAnimation(Context context) {
        super(context);
        init();
    }

    private void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.component_animation_home_circle, this);
        mHomeCircleAnim1 = findViewById(R.id.mHomeCircleAnim1);
        mHomeCircleAnim2 = findViewById(R.id.mHomeCircleAnim2);
        mHomeCircleAnim3 = findViewById(R.id.mHomeCircleAnim3);
    }

    /**
     * 设置边界数据
     * @param mBubbleBoxRect 气泡边界
     * @param mInnerRect 放置气泡的父类边界
     */
    public void renderRectBounds(Rect mBubbleBoxRect, Rect mInnerRect) {
        // The rects are held by reference, so changes the caller makes to them affect the next
        // targets.
        this.mBubbleBoxRect = mBubbleBoxRect;
        this.mInnerRect = mInnerRect;
    }

    /**
     * 开启气泡动画
     */
    public void start(long delayed) {
        mStarted = true;
        mAnimationHandler.sendEmptyMessageDelayed(0, delayed);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The first attach sends nothing; the delayed message from start covers that case.
        if (mDetached && mStarted) {
            mAnimationHandler.sendEmptyMessage(0);
        }
        mDetached = false;
    }

    @Override
    protected void onDetachedFromWindow() {
        // Set before the cancels, so an end callback fired by a cancel sees it and starts no new
        // drift.
        mDetached = true;
        mAnimationHandler.removeMessages(0);
        mHomeCircleAnim1.animate().cancel();
        mHomeCircleAnim2.animate().cancel();
        mHomeCircleAnim3.animate().cancel();
        super.onDetachedFromWindow();
    }

    /**
     * 让气泡自由漂浮到某个地方
     */
    private void  playBubbleAnimation(final View targetView) {

        float targetX = getRandomPositionX();
        float targetY = getRandomPositionY();

        // The duration comes from the distance between the view's current translation and the
        // target.
        int speed = calculateAnimationSpeed(targetX - targetView.getTranslationX(), targetY - targetView.getTranslationY());

        targetView.animate().translationX(targetX).setDuration(speed).translationY(targetY).setListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Each finished drift starts the next one, so the loop runs until the view is detached.
                if (!mDetached) {
                    playBubbleAnimation(targetView);
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        }).start();
    }
    /**
     * 计算漂浮速度（漂浮距离越远，花费时间越多）
     */
    private int calculateAnimationSpeed(float x, float y) {
        // Distance is the length of the offset x,y from the view's current translation, at 100 ms
        // per pixel. An offset of 30,40 is 50 px, or 5000 ms.
        float x0 = 0;
        float y0 = 0;

        float dx = Math.abs(x - x0);
        float dy = Math.abs(y - y0);

        int l = (int) Math.sqrt(Math.pow(dx, 2) + Math.pow(dy, 2));
        return l * 100;
    }

    private float getRandomPositionX() {
        // Picks an integer translation from 0 to 1.6 times the gap between the two left edges: a
        // gap of 30 gives nextInt(49), so 0 to 48 px. With no positive gap, a random gap under 2
        // is used, giving 0 to at most 3 px.
        double delta = mInnerRect.left - mBubbleBoxRect.left;
        if (delta <= 0) {
            delta = random.nextDouble()*2;
        }
        return random.nextInt((int)((delta * 1.6f) + 1));
    }

    private float getRandomPositionY() {
        // Same rule as getRandomPositionX, using the top edges.
        double delta = mInnerRect.top - mBubbleBoxRect.top;

        if (delta <= 0) {
            delta = random.nextDouble()*2;
        }
        return random.nextInt((int)((delta * 1.6f) + 1));
    }

    /**
     * Built with the default constructor, so it runs on the looper of the thread that created the
     * view; the message's what value is not checked.
     */
    private Handler mAnimationHandler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            playBubbleAnimation(mHomeCircleAnim1);
            playBubbleAnimation(mHomeCircleAnim2);
            playBubbleAnimation(mHomeCircleAnim3);
        }
    };
}
