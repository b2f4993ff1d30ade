/*
 * A compound view that inflates R.layout.widget_home_circlegroup into itself and shows a weight
 * value, a unit, a top label with a rotate image, and a lower area. Every constructor calls init,
 * which caches the child views. The setters can run only after that. The lower area has three
 * modes: setBfp shows a body-fat figure, setBabyState shows a health-state text, and
 * setFetalWeight shows the fetal image. Each mode setter rewrites the visibility of bfpNameText,
 * percentText and fetalImage, so the mode set last decides what is shown.
 */
package com.zalsarel.android.mo.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalsarel.android.mo.R;
import com.zalsarel.android.mo.domain.dto.HealthStatus;
import com.zalsarel.android.mo.util.Utils;

public class WeightCirclarLayout extends FrameLayout {

    private ImageView fetalImage;

    private TextView mTop;

    private TextView mWeight;

    private TextView bfpNameText;

    private TextView bfpText;

    private ImageView mTopRotateImage;

    private TextView unitText;

    private TextView percentText;

    /**
     * Holds the resource id that setPtrText last applied. It starts at 0, so the first call with
     * any non-zero id always updates the label.
     */
    private int mPtrTextValue;

    public static enum PtrOrientation {
        ARROW_UP, ARROW_DOWN
    }

    public WeightCirclarLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    public WeightCirclarLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public WeightCirclarLayout(Context context) {
        super(context);
        init(context);
    }

    /**
     * Inflating with this as root attaches the layout's children directly to this FrameLayout. The
     * findViewById calls below rely on those children already being attached.
     */
    public void init(Context context) {
        setClickable(true);
        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.widget_home_circlegroup, this);
        mTopRotateImage = (ImageView) findViewById(R.id.mHomeRotateImg);
        mTop = (TextView) findViewById(R.id.mProfileRatingDescription);
        mWeight = (TextView) findViewById(R.id.mProfileWeight);
        bfpNameText = (TextView) findViewById(R.id.bfpNameText);
        bfpText = (TextView) findViewById(R.id.bfpText);
        unitText = (TextView) findViewById(R.id.weightUnit);
        fetalImage = (ImageView) findViewById(R.id.fetalImage);
        percentText = (TextView) findViewById(R.id.percentText);
    }

    /**
     * Hides bfpText and percentText when true. A later setBfp makes percentText visible again, so
     * call order matters.
     */
    public void isBaby(boolean isBaby) {
        findViewById(R.id.bfpText).setVisibility(isBaby == true ? View.GONE : View.VISIBLE);
        findViewById(R.id.percentText).setVisibility(isBaby == true ? View.GONE : View.VISIBLE);
    }

    public void setWeightUnit(String unit) {
        unitText.setText(unit);
    }

    /**
     * Shows the given string resource in the top label; the rotate image is
     * hidden for {@link PtrOrientation#ARROW_UP}. Nothing changes if the same
     * resource is already shown.
     */
    public void setPtrText(int text, PtrOrientation orientation) {

        // Only the text id is compared. A call with the same id but a different orientation leaves
        // the rotate image's visibility as it was.
        if (mPtrTextValue != text) {
            mPtrTextValue = text;
            mTop.setText(text);
            if (orientation == PtrOrientation.ARROW_UP) {
                mTopRotateImage.setVisibility(View.INVISIBLE);
            } else {
                mTopRotateImage.setVisibility(View.VISIBLE);
            }
        }

    }

    public void setWeightResult(String doubleFormat) {
        mWeight.setText(doubleFormat);
    }

    public void setBfp(String bfp) {
        bfpText.setText(bfp);
        bfpNameText.setText(getResources().getString(R.string.bfp));
        bfpNameText.setVisibility(View.VISIBLE);
        percentText.setVisibility(View.VISIBLE);
        fetalImage.setVisibility(View.GONE);
        // These casts require the two views to sit in a RelativeLayout in the inflated layout;
        // otherwise a ClassCastException is thrown.
        RelativeLayout.LayoutParams bfpNameTextParams = (RelativeLayout.LayoutParams) bfpNameText.getLayoutParams();
        RelativeLayout.LayoutParams percentTextParams = (RelativeLayout.LayoutParams) percentText.getLayoutParams();
        // The placeholder symbol gets 6dp top margins on both labels. A real value gets 3dp and
        // 2dp. Calling setLayoutParams afterwards makes the new margins take effect.
        if (getResources().getString(R.string.default_symbol).equals(bfp)) {
            bfpNameTextParams.topMargin = Utils.dp2px(getContext(), 6);
            percentTextParams.topMargin = Utils.dp2px(getContext(), 6);
        } else {
            bfpNameTextParams.topMargin = Utils.dp2px(getContext(), 3);
            percentTextParams.topMargin = Utils.dp2px(getContext(), 2);
        }
        bfpNameText.setLayoutParams(bfpNameTextParams);
        percentText.setLayoutParams(percentTextParams);
    }

    public void setBabyState(HealthStatus state) {
        // A null state is replaced by HealthStatus.UNKNOWN, so getText is never called on null.
        state = state == null ? HealthStatus.UNKNOWN : state;
        bfpNameText.setText(state.getText());
        bfpNameText.setVisibility(View.VISIBLE);
        percentText.setVisibility(View.GONE);
        fetalImage.setVisibility(View.GONE);
    }

    public void setFetalWeight(String fetalWeight) {
        // INVISIBLE keeps the name label's space in the layout, while GONE removes percentText's
        // space entirely.
        bfpNameText.setVisibility(View.INVISIBLE);
        percentText.setVisibility(View.GONE);
        fetalImage.setVisibility(View.VISIBLE);
        bfpText.setText(fetalWeight);
    }
}
