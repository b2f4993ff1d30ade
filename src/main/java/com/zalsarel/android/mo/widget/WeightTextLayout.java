/*
 * A compound view that inflates R.layout.weight_text into itself and keeps references to a title
 * text, a value text and their LinearLayout container. Every constructor calls initView first, so
 * the setters always find the views. The gravity, orientation and background setters act on the
 * inner container, not on this FrameLayout. setValue fills the title and the coloured value in a
 * single call.
 */
package com.zalsarel.android.mo.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalsarel.android.mo.R;

/**
 * Displays a title and a coloured value text.
 */
public class WeightTextLayout extends FrameLayout {
    private TextView titleTV;

    private TextView valueTV;

    private LinearLayout itemLL;

    public WeightTextLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    public WeightTextLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public WeightTextLayout(Context context) {
        super(context);
        initView();
    }

    private void initView() {
        LayoutInflater.from(getContext()).inflate(R.layout.weight_text, this);
        titleTV = (TextView) findViewById(R.id.title_text);
        valueTV = (TextView) findViewById(R.id.value_text);
        itemLL = (LinearLayout) findViewById(R.id.itemLL);
    }

    /**
     * Positions the title and value inside itemLL.
     */
    public void setGravity(int gravity) {
        itemLL.setGravity(gravity);
    }
    
    /**
     * Positions itemLL itself within its parent. The cast requires itemLL's params to be
     * FrameLayout.LayoutParams.
     */
    public void setLayoutGravity(int gravity) {
        LayoutParams params = (LayoutParams) itemLL.getLayoutParams();
        params.gravity = gravity;
        itemLL.setLayoutParams(params);
    }
    public void setOrientation(int orientation) {
        itemLL.setOrientation(orientation);
    }

    /**
     * titleId is a string resource id. The value is plain text drawn in the given colour.
     */
    public void setValue(int titleId, String value, int color) {
        titleTV.setText(titleId);
        valueTV.setText(value);
        valueTV.setTextColor(color);
    }

    /**
     * Sets the background of itemLL rather than of this view.
     */
    public void setBackground(int resid) {
        itemLL.setBackgroundResource(resid);
    }
}
