package com.zalsarel.android.mo.widget.wheel;

/**
 * Told when an item of the wheel is tapped.
 */
public interface OnWheelClickedListener {

    void onItemClicked(AbstractWheel wheel, int itemIndex);
}
