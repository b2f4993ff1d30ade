package com.zalsarel.android.mo.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.zalsarel.android.mo.R;

/**
 * Overlay shown while a screen loads its data: a spinner, replaced by a message when loading
 * fails.
 */
public class EmptyLoadingView extends FrameLayout {

    private final View mProgress;
    private final TextView mErrorText;

    public EmptyLoadingView(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.component_empty_loading, this);
        mProgress = findViewById(R.id.emptyLoadingProgress);
        mErrorText = (TextView) findViewById(R.id.emptyErrorText);
    }

    /** Keeps touches from reaching the screen below. */
    public void disableTouchArea() {
        setClickable(true);
    }

    public void showErrorMessage(String message) {
        mProgress.setVisibility(View.GONE);
        mErrorText.setText(message);
        mErrorText.setVisibility(View.VISIBLE);
    }
}
