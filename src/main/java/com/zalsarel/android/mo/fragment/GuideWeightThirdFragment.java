/*
 * Third step of the weight guide: it sizes the chart image to the screen width less a 20 dp margin
 * on each side, keeping a 297:857 height-to-width ratio. A tap on the text, start button or chart
 * calls the guide listener with 4. getInstance ignores its context argument and reads the context
 * from the fragment itself.
 */
package com.zalsarel.android.mo.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.zalsarel.android.mo.R;
import com.zalsarel.android.mo.module.register.GuideListener;
import com.zalsarel.android.mo.util.Utils;

public class GuideWeightThirdFragment extends Fragment implements
		View.OnClickListener {
	private GuideListener listener;

	public static GuideWeightThirdFragment getInstance(Context mContext) {
		GuideWeightThirdFragment instance = new GuideWeightThirdFragment();
		return instance;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.dialog_weight_guide_third,
				container, false);
		initView(view);
		return view;
	}

	private View chartImage;

	private void initView(final View view) {
		chartImage = view.findViewById(R.id.chartImage);
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) chartImage
				.getLayoutParams();
		// For example, with a 1080 px first screen dimension and 40 px for 20 dp, the width is
		// 1080 − 80 = 1000 px.
		params.width = Utils.getScreenSize(getContext())[0]
				- Utils.dp2px(getContext(), 20) * 2; // * 2就是左右两边的空余
		// width * 297 is an int product divided by a float, so 1000 px gives 346.56, truncated to
		// 346 px.
		params.height = (int) (params.width * 297 / 857f);
		chartImage.setLayoutParams(params);

		view.findViewById(R.id.mGuideStartBtn).setOnClickListener(this);
		view.findViewById(R.id.chartImage).setOnClickListener(this);
		view.findViewById(R.id.text).setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.text:
		case R.id.mGuideStartBtn:
		case R.id.chartImage:
			if (listener != null) {
				// Nothing happens unless setGuideListener was called first.
				listener.onGuide(4);
			}
			break;
		}
	}

	public void setGuideListener(GuideListener l) {
		this.listener = l;
	}
}
