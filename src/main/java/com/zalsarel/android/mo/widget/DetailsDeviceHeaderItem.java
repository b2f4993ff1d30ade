/*
 * Shows a header item for a device with its icon, a type title, a battery image and a
 * remaining-days text. In XML, title and icon come from styleable attributes read once in init. At
 * runtime the public setters update the days text, battery image and battery visibility. The
 * stored context supplies the format string for the days text.
 */
package com.zalsarel.android.mo.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalsarel.android.mo.R;

public class DetailsDeviceHeaderItem extends FrameLayout {

	private TextView electricityDaysText;

	private TextView electricityTypeText;

	private Context context;

	private ImageView deviceIcon;
	private ImageView batteryImage;

	public DetailsDeviceHeaderItem(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context, attrs);
	}

	public DetailsDeviceHeaderItem(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs);
	}

	public DetailsDeviceHeaderItem(Context context) {
		super(context);
		init(context, null);
	}

	private void init(Context context, AttributeSet attrs) {
		this.context = context;
		LayoutInflater.from(context).inflate(R.layout.device_details_header_item, this);

		deviceIcon = (ImageView) this.findViewById(R.id.deviceIcon);
		batteryImage = (ImageView) this.findViewById(R.id.batteryImage);
		electricityTypeText = (TextView) this.findViewById(R.id.electricityTypeText);
		electricityDaysText = (TextView) this.findViewById(R.id.electricityDaysText);

		// Index 0 of the styleable holds the title and index 1 the icon resource, and each is
		// applied only when present, so the layout defaults stay otherwise.
		TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.attribute_device_detials);
		if (ta.hasValue(0)) {
			
			// title
			String title = ta.getString(0);
			electricityTypeText.setText(title);
		}
		if (ta.hasValue(1)) {
			
			//resId
			int resid = ta.getResourceId(1, 0);
			deviceIcon.setImageResource(resid);
		}
		// The TypedArray must be recycled after reading, and no value may be read from it after
		// this line.
		ta.recycle();

	}

	/**
	 * The day count is inserted into a localized format string before being shown.
	 */
	public void setElectricityDaysText(int days) {
		String text = String.format(context.getString(R.string.format_electricity_days), days);
		electricityDaysText.setText(text);
	}

	/**
	 * Ids of 0 or below are ignored, so the current battery image is kept.
	 */
	public void setbatteryImage(int batteryImageResourceId) {
		if (batteryImageResourceId > 0) {
			batteryImage.setImageResource(batteryImageResourceId);
		}
	}

	/**
	 * Only an exact value of 0 hides the battery section, and any other value, including
	 * negatives, shows it; the layout is looked up again on every call.
	 */
	public void setElectricity(double electricity) {
		View batteryLayout = this.findViewById(R.id.batteryLayout);
		batteryLayout.setVisibility((electricity == 0 ? View.GONE : View.VISIBLE));
	}
}
