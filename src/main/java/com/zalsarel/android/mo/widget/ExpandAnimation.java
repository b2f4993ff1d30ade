/*
 * Height animations for a view. expand measures the content height and then grows the layout
 * height toward it on each frame. collapse shrinks the height from the current measured height to
 * 0 and then sets the view to GONE. Both end with WRAP_CONTENT, so the view's later size follows
 * its content.
 */
package com.zalsarel.android.mo.widget;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * Opens a view by growing its height from 0 to its content height, or closes it the other way and
 * then hides it.
 */
public class ExpandAnimation {

    private static final int DURATION = 250;

    public static void expand(final View v) {
        int parentWidth = v.getParent() instanceof View ? ((View) v.getParent()).getWidth() : 0;
        // Measuring at the parent's exact width gives the height that wrapped content will really
        // need; when the parent has no width yet, the width is left unconstrained. The height is
        // unconstrained in both cases, so the full content height is measured.
        v.measure(parentWidth > 0 ? View.MeasureSpec.makeMeasureSpec(parentWidth, View.MeasureSpec.EXACTLY)
                : View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        final int targetHeight = v.getMeasuredHeight();
        // Set to 1 px before the view becomes visible, so it does not appear at full size before
        // the first frame.
        v.getLayoutParams().height = 1;
        v.setVisibility(View.VISIBLE);
        Animation animation = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                v.getLayoutParams().height = interpolatedTime == 1 ? ViewGroup.LayoutParams.WRAP_CONTENT
                        : Math.max(1, (int) (targetHeight * interpolatedTime));
                v.requestLayout();
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };
        animation.setDuration(DURATION);
        v.startAnimation(animation);
    }

    public static void collapse(final View v, Animation.AnimationListener listener) {
        final int initialHeight = v.getMeasuredHeight();
        // A hidden or zero-height view is simply set to GONE without any animation, so the
        // listener is not called in that case.
        if (v.getVisibility() != View.VISIBLE || initialHeight == 0) {
            v.setVisibility(View.GONE);
            return;
        }
        Animation animation = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                if (interpolatedTime == 1) {
                    v.setVisibility(View.GONE);
                    v.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
                } else {
                    // The height falls linearly: starting at 200 px, a quarter of the way through
                    // it is 200 - 50 = 150.
                    v.getLayoutParams().height = initialHeight - (int) (initialHeight * interpolatedTime);
                }
                v.requestLayout();
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };
        animation.setAnimationListener(listener);
        animation.setDuration(DURATION);
        v.startAnimation(animation);
    }
}
