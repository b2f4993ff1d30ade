/*
 * Shows the fourth weighing guide page. It places the chart image over a y position supplied by
 * the parent dialog fragment, and reports step 5 when the button, the text or the image is tapped.
 */
package com.zalsarel.android.mo.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.zalsarel.android.mo.R;
import com.zalsarel.android.mo.fragment.dialog.DialogWeightGuideFragment;
import com.zalsarel.android.mo.module.register.GuideListener;
import com.zalsarel.android.mo.util.Utils;

public class GuideWeightFourthFragment extends Fragment implements View.OnClickListener {

    private View chartImage;

    private GuideListener listener;

    public static GuideWeightFourthFragment getInstance() {
        GuideWeightFourthFragment mWeightGuideFragment = new GuideWeightFourthFragment();
        return mWeightGuideFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view  = inflater.inflate(R.layout.dialog_weight_guide_fourth, container, false);
        initView(view);
        return view;
    }

    private void initView(View view) {
        chartImage = view.findViewById(R.id.chartImage);
        view.findViewById(R.id.mGuideStartBtn).setOnClickListener(this);
        view.findViewById(R.id.chartImage).setOnClickListener(this);
        view.findViewById(R.id.text).setOnClickListener(this);

        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) chartImage.getLayoutParams();
        // The parent fragment must be a DialogWeightGuideFragment, or the cast fails. The y value
        // is cut to an int, then raised by 10 dp; a y of 400.7 px with 10 dp as 20 px gives a
        // margin of 380.
        layoutParams.topMargin = (int) ((DialogWeightGuideFragment) getParentFragment()).getFirstHealthTargetViewY() - Utils.dp2px(getContext(), 10);
        layoutParams.leftMargin = Utils.dp2px(getContext(), 30);
        // The image is fixed at 170 × 70 dp, 30 dp from the left, whatever size the layout file
        // gives it.
        layoutParams.width = Utils.dp2px(getContext(), 170);
        layoutParams.height = Utils.dp2px(getContext(), 70);
        chartImage.setLayoutParams(layoutParams);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.mGuideStartBtn:
            case R.id.text:
            case R.id.chartImage: {
                // Without a listener, a tap does nothing.
                if (listener != null) {
                    listener.onGuide(5);
                }
            }
                break;
        }
    }

    public void setGuideListener(GuideListener guideListener) {
        this.listener = guideListener;
    }

}
