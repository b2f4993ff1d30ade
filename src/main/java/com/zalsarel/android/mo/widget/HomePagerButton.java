/*
 * A two-segment toggle inflated from a layout with a left and a right TextView, whose selected
 * states setLeftSelected and setRightSelected keep opposite. A tap on a side selects it and
 * reports index 0 or 1 to the ButtonClickListener, and clickSpecificChild drives the same path
 * from code. The left side starts selected.
 */
package com.zalsarel.android.mo.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.zalsarel.android.mo.R;

public class HomePagerButton extends FrameLayout {

	private TextView leftView, rightView;

	/**
	 * Skips inflation, so leftView and rightView stay null; the selection methods need one of the
	 * other constructors.
	 */
	public HomePagerButton(Context context) {
		super(context);
	}

	public HomePagerButton(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public HomePagerButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		LayoutInflater.from(context).inflate(R.layout.widget_home_pager_button,
				this);
		leftView = (TextView) this.findViewById(R.id.pager_btn_left);
		rightView = (TextView) this.findViewById(R.id.pager_btn_right);
		leftView.setClickable(true);
		rightView.setClickable(true);
		setLeftSelected();
		leftView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Without a listener, a tap changes nothing, not even the selection.
				if (clickListener != null) {
					setLeftSelected();
					clickListener.onButtonClick(v, 0);
				}
			}
		});
		rightView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (clickListener != null) {
					setRightSelected();
					clickListener.onButtonClick(v, 1);
				}
			}
		});
	}

	public void setLeftSelected() {
		leftView.setSelected(true);
		rightView.setSelected(false);
	}

	public void setRightSelected() {
		leftView.setSelected(false);
		rightView.setSelected(true);
	}

	private ButtonClickListener clickListener;

	public void setOnButtClickListener(ButtonClickListener listener) {
		clickListener = listener;
	}

	public void clickSpecificChild(int index) {
		// Indices other than 0 and 1 are ignored; callOnClick runs the same handler, so the
		// selection moves only when a listener is set.
		if (index == 0)
			leftView.callOnClick();
		else if (index == 1)
			rightView.callOnClick();
	}

	public interface ButtonClickListener {
		void onButtonClick(View v, int index);
	}
}
