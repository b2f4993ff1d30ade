/*
 * Appends totalCount square 8 dp dots with an 8 dp right margin to a ViewGroup, with the dot at
 * position blue and the rest gray.
 */
package com.zalsarel.android.mo.widget;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.zalsarel.android.mo.R;
import com.zalsarel.android.mo.util.DimenUtils;

public class IndicatorDot {

	public static void obtainDotView(Context context, ViewGroup group,
			int totalCount, int position) {
		int mWidth = DimenUtils.dip2px(8f);
		int margin = DimenUtils.dip2px(8f);
		LinearLayout.LayoutParams prm = new LinearLayout.LayoutParams(mWidth,
				mWidth);
		prm.rightMargin = margin;
		// The group is not cleared first, so repeated calls add more dots, and a position outside
		// 0..totalCount-1 leaves every dot gray; all dots share one LayoutParams.
		for (int i = 0; i < totalCount; i++) {
			View iv = new View(context);
			iv.setLayoutParams(prm);
			iv.setBackgroundResource(i == position ? R.drawable.bg_shape_dot_blue
					: R.drawable.bg_shape_dot_gray);
			group.addView(iv);
		}
	}
}
