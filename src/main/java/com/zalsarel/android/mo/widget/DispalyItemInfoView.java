/*
 * Shows a clickable row with an icon, a title and a summary. Their initial values can come from
 * XML styleable attributes. Attribute parsing runs after the child views are bound, and it feeds
 * the same public setters that callers use later, so both paths update the views the same way.
 */
package com.zalsarel.android.mo.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalsarel.android.mo.R;

public class DispalyItemInfoView extends FrameLayout {

	private ImageView mDspIcon;
	private TextView mDspTitle;
	private TextView mDspSummary;

	
	public DispalyItemInfoView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context, attrs);
	}

	public DispalyItemInfoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs);
	}

	public DispalyItemInfoView(Context context) {
		super(context);
		init(context, null);
	}
	
	/**
	 * getContext() returns the context passed to super, so inflation uses the same context as
	 * attribute parsing.
	 */
	private void init(Context context, AttributeSet attrs) {
		setClickable(true);
		LayoutInflater.from(getContext()).inflate(R.layout.component_item_display_info, this);

		mDspIcon = (ImageView) findViewById(R.id.mDspIcon);
		mDspTitle = (TextView) findViewById(R.id.mDspTitle);
		mDspSummary = (TextView) findViewById(R.id.mDspSummary);
		
		parserAttributes(context, attrs);
	}

	/**
	 * Styleable indexes are 0 for the icon, 1 for the title and 2 for the summary; missing ones
	 * leave the layout's defaults in place.
	 */
	private void parserAttributes(Context context, AttributeSet attrs) {
		 TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.DisplayItemView);

		 // icon
		 if(ta.hasValue(0)) {
		        Drawable drawable = ta.getDrawable(0);
		        setDrawable(drawable);
		 }
		
		 // title
		 if(ta.hasValue(1)){
			String title = ta.getString(1);
			setTitle(title);
		}
		
		// summary
	if(ta.hasValue(2)){
			String summary = ta.getString(2);
			setSummary(summary);
		}
		// Recycling releases the TypedArray, so it must come after all three reads.
		ta.recycle();
	}
	
	public void setDrawable(Drawable drawable){
		mDspIcon.setImageDrawable(drawable);
	}
	
	public void setTitle(String title){
		mDspTitle.setText(title);
	}
	
	public void setSummary(String summary){
		mDspSummary.setText(summary);
	}

}
