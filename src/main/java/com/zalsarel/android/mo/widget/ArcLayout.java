/*
 * Lays its children out on a large circle and turns them with horizontal drags, flings and a snap
 * animation. onLayout places child i at mGlobalAngel + i·intervalAngle degrees, tilted to match,
 * on a circle whose radius onMeasure derives from the measured size. onTouchEvent shifts
 * mGlobalAngel by the drag distance and requests layout. When a drag is released, either the
 * gesture detector's onFling or balanceRotate picks a target angle, and switchChild starts a Timer
 * task that steps mGlobalAngel toward it every 3 ms, reaching the views only through rotateOnGUI.
 * A release without a drag is reported as a click on the child under the touch x.
 */
package com.zalsarel.android.mo.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;

import java.util.Timer;
import java.util.TimerTask;

/**
 * A container that arranges its children along an arc. The children are
 * equally spaced.
 *
 */
public class ArcLayout extends ViewGroup {

    /**
     * Callback for a tap that was not a drag; index is the child's position in this layout.
     */
    public static interface OnCardClickListener {
        void onCardChildClicked(int index, View v);
    }

    /**
     * Called from ACTION_UP; while null, taps are ignored but dragging still works.
     */
    private OnCardClickListener onChildClickListener;

    public enum BalanceDirection {
        LEFT, RIGHT
    }

    /**
     * Pixels the whole arc is raised; onLayout subtracts it from each child's centre y.
     */
    final int yOffset = 5;

    /**
     * Circle radius in pixels; 2800 holds only until the first measure pass replaces it with
     * calculateRadius's result.
     */
    float radius = 2800;

    /**
     * Degrees between neighbouring children, used for layout, snapping and the bounds.
     */
    final float intervalAngle = 5.6f;

    /**
     * Angle of child 0 in degrees; child i sits at this plus i·intervalAngle, so starting at -5.6
     * puts child 1 at the top (0°). Touch handling and the timer task both write it, and onLayout
     * reads it.
     */
    float mGlobalAngel = 0 - intervalAngle;

    private GestureDetector mDetector;

    private int screenWidth;

    /**
     * X of the last touch at which the angle changed; moves of 5 px or less leave it alone, so
     * small moves add up until they pass the threshold.
     */
    private float oldX = 0;

    /**
     * True from ACTION_DOWN until the first move of more than 5 px.
     */
    private boolean pressed = false;

    // true:滑动松手后还会继续做完动画
    private boolean moved = false;

    public ArcLayout(Context context) {
        super(context);
        init();
    }

    public ArcLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ArcLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /**
     * In the layout editor neither the detector nor the screen width is set up, so touch handling
     * is only ready at run time.
     */
    private void init() {
        if (!isInEditMode()) {
            mDetector = new GestureDetector(getContext(), new FlingGesture());
            screenWidth = getScreenWidth();
        }
    }

    /**
     * Full display width in pixels, used to scale drag distance into degrees.
     */
    private int getScreenWidth() {
        WindowManager wm = (WindowManager) getContext().getSystemService(
                Context.WINDOW_SERVICE);
        int width = wm.getDefaultDisplay().getWidth();
        return width;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int maxWidth = 0;
        int maxHeight = 0;

        // Find out how big everyone wants to be
        final int count = getChildCount();
        // Each visible child is measured with this view's own specs, and the largest width and
        // height set the size.
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            if (child.getVisibility() != GONE) {
                measureChild(child, widthMeasureSpec, heightMeasureSpec);
                maxWidth = Math.max(maxWidth, child.getMeasuredWidth());
                int childHeight = child.getMeasuredHeight();
                maxHeight = Math.max(maxHeight, childHeight);
            }
        }

        // Check against our minimum height and width
        maxHeight = Math.max(maxHeight, getSuggestedMinimumHeight());
        maxWidth = Math.max(maxWidth, getSuggestedMinimumWidth());

        // Report our final dimensions.
        int width = resolveSize(maxWidth, widthMeasureSpec);
        int height = resolveSize(maxHeight, heightMeasureSpec);

        // Adds 10 px of height to what the children ask for. The radius is recomputed after
        // setMeasuredDimension because calculateRadius reads the measured size.
        setMeasuredDimension(width, height + 10);
        radius = calculateRadius(intervalAngle);
    }

    /**
     * Uses the chord rule c = 2·R·sin(θ/2): c is the distance from (width/6 − h/2·sinθ, h −
     * h/2·cosθ) to the centre (width/2, h/2), with h the measured height, and R is the radius at
     * which two points θ apart are c apart. For width 1080, height 400 and 5.6°: x1 = 160, y1 =
     * 200, c = 380, and 190 / sin 2.8° gives 3889.
     */
    private int calculateRadius(float intervalAngel) {

        int x0 = getMeasuredWidth() / 6;
        int y0 = getMeasuredHeight() / 2;

        int x1 = (int) (x0 - y0 * Math.sin(Math.toRadians(intervalAngel)));
        int y1 = (int) (getMeasuredHeight() - y0 * Math.cos(Math
                .toRadians(intervalAngel)));

        int x2 = getMeasuredWidth() / 2;
        int y2 = y0;

        int c = (int) Math.sqrt(Math.pow(y2 - y1, 2) + Math.pow(x2 - x1, 2));

        int radius = (int) (c / 2 / Math.sin(Math.toRadians(intervalAngel / 2)));

        return radius;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int childs = getChildCount();

        for (int i = 0; i < childs; i++) {

            View child = getChildAt(i);
            // Degrees from straight up; setRotation tilts the child by the same angle so it
            // follows the curve.
            float rotation = mGlobalAngel + (i) * intervalAngle;
            child.setRotation(rotation % 360);

            int halfChildWidth = child.getMeasuredWidth() / 2;
            int halfChildHeight = child.getMeasuredHeight() / 2;

            // 计算坐标
            int x = (int) (getWidth() / 2 + radius * Math.sin(Math
                    .toRadians(rotation)));
            int y = (int) (getHeight() / 2
                    - yOffset
                    + (radius - radius * Math.cos(Math.toRadians(rotation))));

            int left = (x - halfChildWidth);
            int top = (y - halfChildHeight);
            int right = (x + halfChildWidth);
            int bottom = (y + halfChildHeight);

            // Each child keeps its measured size, centred on the computed point.
            child.layout(left, top, right, bottom);
        }
    }

    /**
     * A drag across the whole screen width turns the arc by 15°; on a 1080 px screen, 72 px is 1°.
     */
    private float distance2Angel(float thredshold) {
        return thredshold / screenWidth * 15f;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        ev.getAction();
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Hover moves are never intercepted; every other event gets ViewGroup's default handling.
        if (ev.getAction() != MotionEvent.ACTION_HOVER_MOVE) {
            return super.onInterceptTouchEvent(ev);
        } else {
            return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        // Returning true for every event keeps the MOVE and UP events coming to this view after
        // DOWN.
        switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:
            // The detector has to see DOWN and each MOVE so it can measure the fling velocity on
            // UP.
            mDetector.onTouchEvent(event);

            // A new touch halts any running snap or fling animation, and dragging resumes from the
            // current angle.
            this.stopAnimTimer();

            oldX = event.getX();
            pressed = true;

            break;

        case MotionEvent.ACTION_UP:
            // 处理点击事件
            if (!moved && onChildClickListener != null) {
                // The first child in index order whose visible rect spans the touch x between its
                // left and right edges gets the click; y is not checked.
                int x = (int) event.getX();
                final int childCount = getChildCount();
                for (int i = 0; i < childCount; i++) {
                    View v = getChildAt(i);
                    Rect r = new Rect();
                    if (v.getGlobalVisibleRect(r)) {
                        if (x > r.left && x < r.right) {
                            onChildClickListener.onCardChildClicked(i, v);
                            break;
                        }
                    }
                }

            }

            if (moved) {
                /**
                 * 用户快速滑动时由 FlingGesture 的 onFling 提供动画，
                 * 否则由 balanceRotate 执行吸附动画。
                 */
                boolean flang = mDetector.onTouchEvent(event);
                if (!flang) {
                    balanceRotate();
                }
                // Cleared here and set again only by a later move of more than 5 px.
                moved = false;
            }

            break;
        case MotionEvent.ACTION_MOVE:
            mDetector.onTouchEvent(event);

            float newX = event.getX();
            float thredshold = newX - oldX;

            // PRESSED变为FALSE 说明发生了滑动事件
            if ((pressed) && (Math.abs(thredshold) > 5)) {

                pressed = false;
                moved = true;
            }

            // Only moves of more than 5 px change the angle; +36 px on a 1080 px screen adds 0.5°.
            if (Math.abs(thredshold) > 5) {
                float angel = distance2Angel(thredshold);
                mGlobalAngel += angel;
                // The angle is clamped between -(childCount-1)·intervalAngle, where the last child
                // is at 0°, and 0, where the first is.
                if (mGlobalAngel > getLeftBoundsAngel()) {
                    mGlobalAngel = 0;
                    oldX = newX;
                    requestLayout();
                } else if (mGlobalAngel < getRightBoundsAngel()) {
                    mGlobalAngel = intervalAngle * (getChildCount() - 1) * -1;
                    oldX = newX;
                    requestLayout();
                } else {
                    oldX = newX;
                    requestLayout();

                }

            }

            break;

        }

        return true;

    }

    /**
     * Picks a snap target from a multiple of intervalAngle. The remainder is cut to an int before
     * the test, so only remainders under 3° truncate toward zero, and larger ones step one further
     * negative. At -8.0°: remainder -2.4 becomes -2, n = -1, target -5.6 + 0.6 = -5.0°. At -10.0°:
     * remainder -4.4 becomes -4, n = (int)(-2.79) = -2, target -10.6°. An n of 0 targets exactly
     * 0°.
     */
    private void balanceRotate() {

        float deadAngel;
        int n = 0;

        if (Math.abs((int) (mGlobalAngel % intervalAngle)) <= intervalAngle / 2f) {
            n = (int) (mGlobalAngel / intervalAngle);
        } else {
            n = (int) (mGlobalAngel / intervalAngle - 1);
        }

        deadAngel = n * intervalAngle + (n == 0 ? 0 : 0.6f);
        switchChild(deadAngel);
    }

    /**
     * Starts a Timer whose task moves mGlobalAngel toward deadAngel by 0.03° every 3 ms; LEFT
     * raises the angle and RIGHT lowers it. Nothing is scheduled when the angle already equals the
     * target. alpha, the starting distance, lets the task slow down over the second half.
     */
    private void switchChild(float deadAngel) {

        float alpha = Math.abs(deadAngel - mGlobalAngel);

        if (mGlobalAngel < deadAngel) {
            mBalanceTimer = new Timer();
            TimerTask balanceThread = new BalanceThread(deadAngel, alpha, 0.03f, alpha,
                    BalanceDirection.LEFT);
            mBalanceTimer.schedule(balanceThread, 0, 3);
        } else if (mGlobalAngel > deadAngel) {
            mBalanceTimer = new Timer();
            TimerTask balanceThread = new BalanceThread(deadAngel, alpha, 0.03f, alpha,
                    BalanceDirection.RIGHT);
            mBalanceTimer.schedule(balanceThread, 0, 3);
        }
    }

    /**
     * Current snap timer, or null; stopAnimTimer cancels it from the main thread or from the
     * timer's own thread.
     */
    private Timer mBalanceTimer;

    /**
     * Runs on the Timer's background thread, so it changes mGlobalAngel there and leaves the
     * layout request to rotateOnGUI.
     */
    private class BalanceThread extends TimerTask {
        private BalanceThread(float deadAngel, float alpha, float spd, float moved,
                BalanceDirection direction) {
            this.finishAngel = deadAngel;
            this.alpha = alpha;
            this.spd = spd;
            this.moved = moved;
            this.direction = direction;
        }

        BalanceDirection direction = null;
        private float finishAngel;
        private float alpha;
        float spd;
        /**
         * Distance still left to finishAngel, refreshed on every tick.
         */
        float moved;

        @Override
        public void run() {
            boolean rotateable = false;
            boolean isBounds = false;
            if (direction == BalanceDirection.LEFT) {
                isBounds = mGlobalAngel > getLeftBoundsAngel();
            } else {
                isBounds = mGlobalAngel < getRightBoundsAngel();
            }

            // Cancelling the Timer stops only later runs; this run still goes through the checks
            // below.
            if (isBounds) {
                stopAnimTimer();
            }

            // Within half of alpha, spd shrinks by 0.0001 per tick, so after about 300 such ticks
            // it turns negative; the task then stops, and balanceRotate schedules a fresh snap
            // from the current angle.
            if (spd < 0) {
                stopAnimTimer();
                balanceRotate();
                return;
            }

            if (direction == BalanceDirection.LEFT) {
                if (mGlobalAngel < finishAngel) {
                    rotateable = true;
                }
            } else {
                if (mGlobalAngel > finishAngel) {
                    rotateable = true;
                }
            }

            // Stepping goes on only while the angle is still short of finishAngel on the side it
            // started from. Once the angle reaches or passes it, the timer stops, so the final
            // angle can overshoot by up to one step.
            if (rotateable) {

                moved = Math.abs(finishAngel - mGlobalAngel);
                if (moved < alpha / 2) {
                    spd -= 0.0001;
                }

                if (direction == BalanceDirection.LEFT) {
                    mGlobalAngel += spd;
                } else if (direction == BalanceDirection.RIGHT) {
                    mGlobalAngel -= spd;
                }
                rotateOnGUI();
            } else {
                stopAnimTimer();
            }
        }

    }

    class FlingGesture extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
                float velocityY) {

            boolean flanged = false;

            // An angle already outside the bounds is not flung; returning false lets onTouchEvent
            // snap it back.
            if (mGlobalAngel > getLeftBoundsAngel()
                    || mGlobalAngel < getRightBoundsAngel()) {
                flanged = false;
            } else {
                // A tenth of the velocity counts as a drag distance, and the target is truncated
                // toward zero to a multiple of intervalAngle. From -5.6° on a 1080 px screen,
                // velocityX 2160 gives 216 px, or 3°; -2.6 / 5.6 truncates to 0, so the target is
                // 0°. The target is not clamped here; the timer task stops at the bounds.
                float scollLen = velocityX / 10f;
                float angel = distance2Angel(scollLen);
                float newGlobalAngle = mGlobalAngel + angel;
                int n = (int) (newGlobalAngle / intervalAngle);

                float finishAngel = n * intervalAngle;
                switchChild(finishAngel);
                flanged = true;
            }

            return flanged;
        }
    }

    /**
     * Largest allowed angle, with child 0 at the top.
     */
    private float getLeftBoundsAngel() {
        return 0;
    };

    /**
     * Smallest allowed angle, where the last child is at the top; with 5 children it is -22.4°.
     */
    private float getRightBoundsAngel() {
        return intervalAngle * (getChildCount() - 1) * -1;
    }

    private void stopAnimTimer() {
        try {
            if (mBalanceTimer != null) {
                mBalanceTimer.cancel();
                mBalanceTimer.purge();
                mBalanceTimer = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * requestLayout has to run on the main thread, so the timer task posts it through the
     * Activity; the cast throws if the context is not an Activity.
     */
    private void rotateOnGUI() {
        ((Activity) getContext()).runOnUiThread(new Runnable() {
            public void run() {
                requestLayout();
            }
        });
    }

    @Override
    protected ArcLayout.LayoutParams generateDefaultLayoutParams() {
        return new ArcLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    /**
     * Keeps only the width and height and, from LinearLayout params, the weight; margins are
     * dropped.
     */
    @Override
    protected ArcLayout.LayoutParams generateLayoutParams(
            ViewGroup.LayoutParams p) {
        ArcLayout.LayoutParams lp = new LayoutParams(p.width, p.height);
        if (p instanceof LinearLayout.LayoutParams) {
            lp.weight = ((LinearLayout.LayoutParams) p).weight;
        }
        return lp;
    }

    @Override
    public ArcLayout.LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new ArcLayout.LayoutParams(getContext(), attrs);
    }

    /**
     * When this is false, ViewGroup converts the params with
     * generateLayoutParams(ViewGroup.LayoutParams) before adding the child.
     */
    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        return p instanceof ArcLayout.LayoutParams;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Turns anti-aliasing on for every child's drawing so the rotated cards have smooth edges.
        canvas.setDrawFilter(new PaintFlagsDrawFilter(Paint.ANTI_ALIAS_FLAG, Paint.ANTI_ALIAS_FLAG));
        super.dispatchDraw(canvas);
    }

    /**
     * Per-child layout information associated with ArcLayout.
     */
    public static class LayoutParams extends ViewGroup.LayoutParams {

        /**
         * The equivalent to LinearLayout's weight parameter, for ArcLayout.
         */
        public float weight = 1.0f;

        public LayoutParams(Context c, AttributeSet attrs) {
            super(c, attrs);
        }

        public LayoutParams(int width, int height) {
            super(width, height);
        }
    }

    /**
     * Replaces any earlier listener; null turns click reporting off.
     */
    public void setOnChildClickListener(OnCardClickListener onChildClickListener) {
        this.onChildClickListener = onChildClickListener;
    }
}
