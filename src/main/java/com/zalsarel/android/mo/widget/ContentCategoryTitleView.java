/*
 * Shows a content category tab header, an icon above or beside a title, inflated from a layout
 * into this clickable frame. Callers fill it through setContentType and can toggle simulated bold
 * text on the title.
 */
package com.zalsarel.android.mo.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalsarel.android.mo.R;
import com.zalsarel.android.mo.domain.dto.ContentType;

public class ContentCategoryTitleView extends FrameLayout {

	private ImageView mCTabIcon;
	private TextView mCTabName;

	public ContentCategoryTitleView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	public ContentCategoryTitleView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public ContentCategoryTitleView(Context context) {
		super(context);
		init(context);
	}

	/**
	 * Every constructor routes here, so the child views exist before any setter can run.
	 */
	private void init(Context context) {
		LayoutInflater.from(context).inflate(R.layout.component_content_tab_header, this);

		mCTabIcon = (ImageView) findViewById(R.id.mCTabIcon);
		mCTabName = (TextView) findViewById(R.id.mCTabName);
		
		setClickable(true);
	}
	
	/**
	 * A null type is ignored and the view keeps whatever icon and title it already shows.
	 */
	public void setContentType(ContentType type){
		if(type != null){
			mCTabIcon.setImageResource(type.getDrawable());
			mCTabName.setText(type.getTitle());
		}
	}

	/**
	 * Changes the title's paint rather than its typeface, so the bold look applies to the existing
	 * font.
	 */
	public void setFakeBoldText(boolean fakeBoldText) {
		mCTabName.getPaint().setFakeBoldText(fakeBoldText);
	}
}
