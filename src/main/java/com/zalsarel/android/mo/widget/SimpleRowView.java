/*
 * Builds a one-line row from component_singline_with_arrow with an optional icon, title, summary,
 * unit text, subtitle, upgrade marker and arrow. init inflates the layout and caches its views,
 * and setValue then fills them. Each text goes through bindTextContent, which collapses views
 * whose text is empty. The setBackgroundResource override gives the row and its inner layout the
 * same background.
 */
package com.zalsarel.android.mo.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalsarel.android.mo.R;
import com.zalsarel.android.mo.util.TextUtil;
import com.zalsarel.android.mo.util.Utils;

/**
 * @Description: 基础条
 * @FileName:SimpleRowView.java
 */
public class SimpleRowView extends FrameLayout {

    private TextView mSimpleRowTitle;
    private TextView mSimpleRowUnit;
    private TextView mSimpleRowSummary;
    private TextView mSimpleSubTitle;
    private ImageView mSimpleRowIcon;


    public SimpleRowView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public SimpleRowView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SimpleRowView(Context context) {
        super(context);
        init();
    }

    private void init() {
        setClickable(true);
        LayoutInflater.from(getContext()).inflate(R.layout.component_singline_with_arrow, this);
        mSimpleRowIcon = (ImageView) findViewById(R.id.mSimpleRowIcon);
        mSimpleRowTitle = (TextView) findViewById(R.id.mSimpleRowTitle);
        mSimpleRowSummary = (TextView) findViewById(R.id.mSimpleRowSummary);
        mSimpleRowUnit = (TextView) findViewById(R.id.mSimpleRowUnit);
        mSimpleSubTitle = (TextView) findViewById(R.id.mSimpleSubTitle);
    }


    public void setValue(String title, String unit) {
        // Passing a null icon and summary hides the icon and collapses the summary, leaving only
        // the title and the unit.
        setValue(null, title, null, unit);
    }


    public void setSubTitle(String subTitle){
        // A subtitle that TextUtil.isValidate rejects is ignored, so an earlier subtitle stays
        // shown.
        if (TextUtil.isValidate(subTitle)){
            mSimpleSubTitle.setVisibility(View.VISIBLE);
            mSimpleSubTitle.setText(subTitle);
        }
    }


    public void setValue(Drawable icon, String title, String summary, String unit) {
        // The title's left margin follows the icon: 8dp when an icon is shown and 1dp when it is
        // GONE. The params are set back on the title after the change.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mSimpleRowTitle.getLayoutParams();

        if (icon != null) {
            mSimpleRowIcon.setVisibility(VISIBLE);
            mSimpleRowIcon.setImageDrawable(icon);
            layoutParams.leftMargin = Utils.dp2px(getContext(), 8);
        } else {
            mSimpleRowIcon.setVisibility(GONE);
            layoutParams.leftMargin = Utils.dp2px(getContext(), 1);
        }

        mSimpleRowTitle.setLayoutParams(layoutParams);

        bindTextContent(mSimpleRowTitle, title);
        bindTextContent(mSimpleRowSummary, summary);
        bindTextContent(mSimpleRowUnit, unit);
    }


    public void setUnitTextColor(int color) {
        mSimpleRowUnit.setTextColor(color);
    }

    /**
     * bindTextContent hides the unit on empty input without clearing it, so this can return older
     * text that is no longer shown.
     */
    public String getUnitText() {
        return mSimpleRowUnit.getText().toString();
    }

    public void setRightUnit(String text) {
        bindTextContent(mSimpleRowUnit, text);
    }


    public void displayUpgradeIcon(boolean hasUpgradeVersion) {
        // false uses INVISIBLE, so the marker keeps its space in the row.
        findViewById(R.id.upgreadeIcon).setVisibility(hasUpgradeVersion ? View.VISIBLE : View.INVISIBLE);
    }


    @Override
    public void setBackgroundResource(int backgroundRes) {
        // The background goes on both this frame and the inner row layout, so both carry the same
        // resource.
        super.setBackgroundResource(backgroundRes);
        findViewById(R.id.mSimpleRowLayout).setBackgroundResource(backgroundRes);
    }


    private void bindTextContent(TextView textView, String content) {
        // Null or empty content sets GONE and frees the space; any other content is set and shown.
        if (!TextUtils.isEmpty(content)) {
            textView.setVisibility(View.VISIBLE);
            textView.setText(content);
        } else {
            textView.setVisibility(View.GONE);
        }
    }

    public void hideArrowImage(){
        findViewById(R.id.mSimpleRowArrow).setVisibility(View.GONE);
    }

}
