/*
 * Shows a pregnancy week and day in a compound view inflated from widget_health_fetal. The child
 * views are looked up once in init, and each setter writes text, orientation or text size straight
 * into one of them.
 */
package com.zalsarel.android.mo.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalsarel.android.mo.R;

public class HealthFetalLayout extends FrameLayout {

	private TextView pregnantDayTV;
	private TextView pregnantWeekTV;
	private LinearLayout pregnantLL;
	private TextView pregnantTV;
	private TextView weekTV;

	public HealthFetalLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public HealthFetalLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public HealthFetalLayout(Context context) {
		super(context);
		init();
	}

	/**
	 * Every constructor calls this, so the cached child views are set before any setter runs.
	 */
	private void init() {
		LayoutInflater.from(getContext()).inflate(
				R.layout.widget_health_fetal, this);
		pregnantWeekTV = (TextView) findViewById(R.id.pregnantWeekTV);
		pregnantDayTV = (TextView) findViewById(R.id.pregnantDayTV);
		pregnantTV = (TextView) findViewById(R.id.pregnantTV);
		weekTV = (TextView) findViewById(R.id.weekTV);
		pregnantLL = (LinearLayout) findViewById(R.id.pregnantLL);
	}

	public void setWeek(String week) {
		pregnantWeekTV.setText(week);
	}

	public void setDay(String day) {
		pregnantDayTV.setText(day);
	}
	
	public void setPregnantLLOrientation(int orientation){
		pregnantLL.setOrientation(orientation);
	}
	
	/**
	 * Sizes only the week number; the labels around it are sized together by setPregnantTextsize.
	 */
	public void setPregnantWeekTextsize(float textsize){
		pregnantWeekTV.setTextSize(textsize);
	}
	
	/**
	 * One size is applied to both pregnantTV and weekTV so they stay matched.
	 */
	public void setPregnantTextsize(float textsize){
		pregnantTV.setTextSize(textsize);
		weekTV.setTextSize(textsize);
	}

}
