/*
 * Builds a health-status widget from one inflated layout and serves IHealthStatusListener by
 * passing each call to a child view: the progress bar, the state view, the value view or the two
 * text labels. While the widget is attached, a global-layout listener keeps the unit label just
 * right of the progress bar as the bar's width changes. The value label's margin comes from the
 * caller, and the label can fade in when it is set. The inflated layout has to supply every id
 * looked up in initView, each with the expected view type.
 */
package com.zalsarel.android.mo.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalsarel.android.mo.R;
import com.zalsarel.android.mo.domain.common.DataPoint;
import com.zalsarel.android.mo.util.Utils;

import java.util.ArrayList;

public class CommonHealthStatusLayout extends FrameLayout implements IHealthStatusListener {

    private NewProgressBar mProgressBar;
    private TextView unitText, valueText;
    private HealthStateView stateLayout;
    private HealthValueView valueLayout;
    private Animation alphaAnim;
    private ViewTreeObserver.OnGlobalLayoutListener mLayoutListener;

    public CommonHealthStatusLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    public CommonHealthStatusLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public CommonHealthStatusLayout(Context context) {
        super(context);
        initView();
    }

    private void initView() {
        LayoutInflater.from(getContext()).inflate(R.layout.common_healthstatus_layout, this);
        // These casts fix the view types the inflated layout must provide; a mismatch throws here.
        mProgressBar = (NewProgressBar) findViewById(R.id.mProgressBar);

        unitText = (TextView) findViewById(R.id.unitText);
        valueText = (TextView) findViewById(R.id.valueText);

        stateLayout = (HealthStateView) findViewById(R.id.stateLayout);
        valueLayout = (HealthValueView) findViewById(R.id.valueLayout);
        // Runs after every layout pass, so the unit label follows the bar's current width. Its
        // left margin is 32 dp + bar width + 2 dp; set only when it changes, since setting it
        // lays the tree out again. unitText must sit in a RelativeLayout, or the cast throws.
        mLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                RelativeLayout.LayoutParams unitParams = (RelativeLayout.LayoutParams) unitText.getLayoutParams();
                int leftMargin = Utils.dp2px(getContext(), 32f) + mProgressBar.getWidth() + Utils.dp2px(getContext(), 2f);
                if (unitParams.leftMargin != leftMargin) {
                    unitParams.leftMargin = leftMargin;
                    unitText.setLayoutParams(unitParams);
                }
            }
        };
        // Loaded once and reused; each startAnimation call replays it from the start.
        alphaAnim = AnimationUtils.loadAnimation(getContext(), R.anim.anim_guide_fade_in);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The listener is registered only while the view is attached and is removed on detach, so
        // it does not outlive the window.
        getViewTreeObserver().addOnGlobalLayoutListener(mLayoutListener);
    }

    @Override
    protected void onDetachedFromWindow() {
        // removeGlobalOnLayoutListener is the older name of removeOnGlobalLayoutListener.
        getViewTreeObserver().removeGlobalOnLayoutListener(mLayoutListener);
        super.onDetachedFromWindow();
    }

    @Override
    public void setValueText(String value, int color, int leftMargin) {
        // The interface form never animates.
        setValueText(false, value, color, leftMargin);
    }

    public void setValueText(boolean isAnimation, String value, int color, int leftMargin) {
        valueText.setText(value);
        valueText.setTextColor(color);

        // valueText must sit in a LinearLayout, or this cast throws; leftMargin is in pixels and
        // replaces the previous margin.
        LinearLayout.LayoutParams valueParams = (LinearLayout.LayoutParams) valueText.getLayoutParams();
        valueParams.leftMargin = leftMargin;
        valueText.setLayoutParams(valueParams);
        // The text and margin change at once, and the fade plays only when asked for.
        if (isAnimation) {
            valueText.startAnimation(alphaAnim);
        }
    }

    @Override
    public void setProgress(double progress) {
        mProgressBar.setProgress(progress);
    }

    @Override
    public void setProgressColor(int color) {
        mProgressBar.setProgressColor(color);
    }

    @Override
    public void setStatus(DataPoint.DataPointType dataPointType, ArrayList<Double> axis, ArrayList<String> state) {
        // axis and state are passed to HealthStateView unchanged.
        stateLayout.setDataResource(dataPointType, axis, state);
    }

    @Override
    public void setBounds(DataPoint.DataPointType dataPointType, ArrayList<Double> param, boolean isDrawValues) {
        // Bounds go to HealthValueView, while setCrossLineOfProgress sends data of the same form
        // to the progress bar.
        valueLayout.setDataResource(dataPointType, param, isDrawValues);
    }

    @Override
    public void setBoundsVisiable(boolean visiable) {
        valueLayout.setBoundVisiable(visiable);
    }

    @Override
    public void setCrossLineOfProgress(DataPoint.DataPointType dataPointType, ArrayList<Double> param, boolean isDrawValues) {
        mProgressBar.setDataResource(dataPointType, param, isDrawValues);
    }

    @Override
    public void setUnit(String unit) {
        unitText.setText(unit);
    }

    @Override
    public void setValueMaxProgress(boolean isAbsAddress, double value, float valueMaxCount, String valueMaxProgress) {
        // All four values are forwarded unchanged to NewProgressBar.
        mProgressBar.setValueMaxProgress(isAbsAddress, value, valueMaxCount, valueMaxProgress);
    }

    @Override
    public void setProgressListener(NewProgressBar.ProgressListener l) {
        // Forwarded to the bar; this class keeps no reference to the listener.
        mProgressBar.setProgressListener(l);
    }
}
