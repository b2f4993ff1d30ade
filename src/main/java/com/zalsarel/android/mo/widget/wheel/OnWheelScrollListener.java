package com.zalsarel.android.mo.widget.wheel;

/**
 * Told when the wheel starts and stops scrolling, and each time the current item changes while it
 * scrolls.
 */
public interface OnWheelScrollListener {

    void onScrollingStarted(AbstractWheel wheel);

    void onScrollingFinished(AbstractWheel wheel);

    void onScrollingChanged(AbstractWheel wheel);
}
