package com.zalsarel.android.mo.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The library's circular image view, which also exposes the radius of the drawn image (inside the
 * border) to subclasses that paint over it.
 */
public class CircleImageView extends de.hdodenhof.circleimageview.CircleImageView {

    protected float mDrawableRadius;

    public CircleImageView(Context context) {
        super(context);
    }

    public CircleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CircleImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        updateDrawableRadius();
    }

    @Override
    public void setBorderWidth(int borderWidth) {
        super.setBorderWidth(borderWidth);
        updateDrawableRadius();
    }

    private void updateDrawableRadius() {
        mDrawableRadius = Math.min(getWidth(), getHeight()) / 2f - getBorderWidth();
    }
}
