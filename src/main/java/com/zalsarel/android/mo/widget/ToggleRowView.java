/*
 * Builds a row with a title, a subtitle, a bottom subtitle, an optional left image and a switch,
 * inflated from component_singline_toggle_row. The text setters go through bindTextContent, so
 * empty text collapses its view. The switch holds the real checked state: setChecked writes it,
 * isChecked and the change listener read it from the switch, and setEnabled acts on the switch
 * alone.
 */
package com.zalsarel.android.mo.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalsarel.android.mo.R;

/**
 * 带开关的基础条
 */
public class ToggleRowView extends FrameLayout {

    private TextView mSimpleRowTitle;
    private MOSwitchButton mToggleBtn;
    private TextView mToggleRowSubTitle;
    private TextView mToggleRowBottomTitle;
    private ImageView leftImage;

    /**
     * Set only by setChecked; isChecked reads the switch itself.
     */
    private boolean mChecked;

    public ToggleRowView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public ToggleRowView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ToggleRowView(Context context) {
        super(context);
        init();
    }

    private void init() {
        setClickable(true);
        LayoutInflater.from(getContext()).inflate(R.layout.component_singline_toggle_row, this);
        mSimpleRowTitle = (TextView) findViewById(R.id.mToggleRowTitle);
        mToggleRowSubTitle = (TextView) findViewById(R.id.mToggleRowSubTitle);
        mToggleRowBottomTitle = (TextView) findViewById(R.id.mToggleRowBottomTitle);
        leftImage = (ImageView) findViewById(R.id.leftImage);
        mToggleBtn = (MOSwitchButton) findViewById(R.id.mToggleBtn);
    }

    public void setTitle(String title) {
        bindTextContent(mSimpleRowTitle, title);
    }

    public void setSubTitle(String subTitle) {
        bindTextContent(mToggleRowSubTitle, subTitle);
    }

    public void setBottomSubTitle(String bottomSubTitle) {
        bindTextContent(mToggleRowBottomTitle, bottomSubTitle);
    }

    //set Text View LeftMargin
    public void setTitleTextViewLeftMargin(int leftMargin) {
        // The title's parent must be a LinearLayout for this cast. The margin is in pixels, and
        // the params are reapplied so the change is picked up.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) findViewById(R.id.mToggleRowTitle).getLayoutParams();
        params.leftMargin = leftMargin;
        mSimpleRowTitle.setLayoutParams(params);
    }

    @Override
    public void setBackgroundResource(int backgroundRes) {
        // The background goes on both this frame and the inner toggle row layout, so both carry
        // the same resource.
        super.setBackgroundResource(backgroundRes);
        findViewById(R.id.mToggleRowLayout).setBackgroundResource(backgroundRes);
    }

    private void bindTextContent(TextView textView, String content) {
        // Null or empty text sets GONE; any other text is set and shown.
        if (!TextUtils.isEmpty(content)) {
            textView.setVisibility(View.VISIBLE);
            textView.setText(content);
        } else {
            textView.setVisibility(View.GONE);
        }
    }

    public void setOnCheckedChangeListener(CompoundButton.OnCheckedChangeListener listener) {
        mToggleBtn.setOnCheckedChangeListener(listener);
    }

    public void setChecked(boolean checked) {
        mChecked = checked;
        mToggleBtn.setChecked(checked);
    }

    @Override
    public void setEnabled(boolean enabled) {
        // Only the switch is enabled or disabled. super is not called, so this row's own enabled
        // flag is left unchanged.
        mToggleBtn.setEnabled(enabled);
    }

    public boolean isChecked() {
        // Taps on the switch show up here, because the switch is read directly.
        return mToggleBtn.isChecked();
    }

    public void setLeftImage(int resId){
        // Ids of 0 or below leave the image as it was.
        if (resId > 0) {
            leftImage.setVisibility(View.VISIBLE);
            leftImage.setImageResource(resId);
        }
    }
}
