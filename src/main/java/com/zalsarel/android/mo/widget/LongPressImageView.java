/*
 * Lets a caller hear long presses on the image: setLongPressListener wraps the given listener in
 * the view's own long-click listener, and each call replaces the one set before.
 */
package com.zalsarel.android.mo.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

/**
 * ImageView that reports a long press.
 */
public class LongPressImageView extends ImageView {

    public interface LongPressListener {
        void onLongPress();
    }

    public LongPressImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setLongPressListener(final LongPressListener listener) {
        setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                listener.onLongPress();
                // Returning true consumes the long press, so no ordinary click follows it.
                return true;
            }
        });
    }
}
