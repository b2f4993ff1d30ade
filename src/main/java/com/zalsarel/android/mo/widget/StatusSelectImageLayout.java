/*
 * Builds a selectable item made of an image and a text label, inflated from
 * component_state_image_item. init caches both views, forwards taps on the image to the item's own
 * click handling, and applies the icon, text, size and color attributes. setSelected copies the
 * selected state onto the image so its drawable can reflect it.
 */
package com.zalsarel.android.mo.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalsarel.android.mo.R;
import com.zalsarel.android.mo.util.DimenUtils;

public class StatusSelectImageLayout extends LinearLayout {

	private ImageView mStatusImage;
	private TextView mStatusItemText;

	public StatusSelectImageLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context, attrs);
	}

	public StatusSelectImageLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs);
	}

	public StatusSelectImageLayout(Context context) {
		super(context);
		init(context, null);
	}

	private void init(Context context, AttributeSet attrs) {
		LayoutInflater.from(context).inflate(R.layout.component_state_image_item, this);
		setClickable(true);
		mStatusImage = (ImageView) findViewById(R.id.mStatusImage);
		mStatusItemText = (TextView) findViewById(R.id.mStatusItemText);
		// The image takes its own taps, so they are re-sent through callOnClick to reach any
		// listener set on this layout.
		mStatusImage.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				StatusSelectImageLayout.this.callOnClick();
				
			}
		});
		
		// Index 2 is the icon, 3 the label, 0 the text size and 1 the text color. Each read sits
		// behind hasValue, so the fallback values passed to the getters are not used for missing
		// attributes.
		final TypedArray mTypedArray = context.obtainStyledAttributes(attrs, R.styleable.attr_status_image_item);
		
		//icon
		if (mTypedArray.hasValue(2)) {
			final Drawable drawable = mTypedArray.getDrawable(2);
			mStatusImage.setImageDrawable(drawable);
		}
		//title
		if (mTypedArray.hasValue(3)) {
			final String text = mTypedArray.getString(3);
			mStatusItemText.setText(text);
		}
		//text textSize
		if (mTypedArray.hasValue(0)) {
			final int size = mTypedArray.getInteger(0, DimenUtils.dip2px(16));
			// setTextSize with a plain number uses scaled-pixel units, so the attribute is read as
			// an sp count.
			mStatusItemText.setTextSize(size);
		}
		//textColor
		if (mTypedArray.hasValue(1)) {
			final int color = mTypedArray.getColor(1, R.color.rose_color);
			mStatusItemText.setTextColor(color);
		}
		
		mTypedArray.recycle();
	}

	@Override
	public void setSelected(boolean selected) {
		super.setSelected(selected);
		// Passing the state on lets a state-list drawable on the image change along with the item.
		mStatusImage.setSelected(selected);
	}

}
