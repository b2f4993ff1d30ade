/*
 * Lets the user choose a target weight on a horizontal wheel and returns it as goal data points.
 * newInstance stores the scale flag and state in the arguments, and onCreateView reads them back.
 * initializeFromCache picks a starting weight: the saved goal when the logged profile is already
 * in this state, otherwise a gender default. setUpValueSelectorView sets the unit label, range and
 * listeners, and scrollToDefaultPosition moves the wheel shortly after. mValue carries the result,
 * while displayValue and min fix the starting wheel index.
 */
package com.zalsarel.android.mo.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalsarel.android.mo.R;
import com.zalsarel.android.mo.adatper.WheelHorizontalAdapter;
import com.zalsarel.android.mo.domain.common.GoalDataPoint;
import com.zalsarel.android.mo.domain.dto.rest.DTORegisterParameter;
import com.zalsarel.android.mo.domain.dto.rest.DTOUserProfile;
import com.zalsarel.android.mo.framework.GlobalSettings;
import com.zalsarel.android.mo.framework.MoApplication;
import com.zalsarel.android.mo.framework.UnitConverter;
import com.zalsarel.android.mo.profile.UserProfileService;
import com.zalsarel.android.mo.util.TextUtil;
import com.zalsarel.android.mo.util.Utils;
import com.zalsarel.android.mo.widget.wheel.AbstractWheel;
import com.zalsarel.android.mo.widget.wheel.AbstractWheelView;
import com.zalsarel.android.mo.widget.wheel.OnWheelClickedListener;
import com.zalsarel.android.mo.widget.wheel.OnWheelScrollListener;
import com.zalsarel.android.mo.widget.wheel.WheelHorizontalView;

import java.util.ArrayList;
import java.util.List;

public class StateNormalFragment extends BaseFragment implements GoalDataPoint.GoalDataPointListener {

    private TextView mContentTextView;

    private AbstractWheelView mWheelWidget;

    /**
     * Weight to be saved: grams in metric mode and display units in imperial mode until
     * getPickedGoalDataPoints converts it; starts at the 55000 female default.
     */
    private double mValue = FEMALE_WEIGHT_DEFAULT_VALUE;

    private int max;
    
    /**
     * Lower end of the wheel range; scrollToDefaultPosition also subtracts it to turn a weight
     * into a wheel index.
     */
    private int min;
    
    /**
     * When true, the content area shrinks, the logged profile is loaded and a saved goal may
     * prefill the wheel; StateOptionContainerFragment passes true.
     */
    private boolean isScale = false;

    // 显示最小值
    public static final int MIN_WEIGHT = 30;// 30kg

    // 显示最大值
    public static final int MAX_WEIGHT = 181;// 180+1kg

    //男性，女性的默认值
    public static final int MALE_WEIGHT_DEFAULT_VALUE = 70000;

    /**
     * Both defaults are grams (70000 = 70 kg, 55000 = 55 kg) and apply only outside global mode.
     */
    public static final int FEMALE_WEIGHT_DEFAULT_VALUE = 55000;
    
    /**
     * Value the starting index is computed from: grams outside global mode; in global mode, the
     * converted saved goal plus 0.05 or a whole-kg default.
     */
    private double displayValue;
    
    /**
     * Loaded only in scale mode, so every read of it sits behind an isScale check.
     */
    private DTOUserProfile mUserProfile;
    
    private DTOUserProfile.PhysicalState mPhysicalState;

    private static final String ARG_SCALE = "scale";

    private static final String ARG_PHYSICAL_STATE = "physical_state";

    /**
     * Scale and state go into the arguments Bundle, so they are restored when the fragment is
     * recreated.
     */
    public static BaseFragment newInstance(boolean scale,DTOUserProfile.PhysicalState mPhysicalState) {
        final StateNormalFragment ins = new StateNormalFragment();
        ins.isScale = scale;
        ins.mPhysicalState = mPhysicalState;
        Bundle args = new Bundle();
        args.putBoolean(ARG_SCALE, scale);
        args.putSerializable(ARG_PHYSICAL_STATE, mPhysicalState);
        ins.setArguments(args);
        return ins;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.f_state_normal, null);
        Bundle args = getArguments();
        if (args != null) {
            isScale = args.getBoolean(ARG_SCALE);
            mPhysicalState = (DTOUserProfile.PhysicalState) args.getSerializable(ARG_PHYSICAL_STATE);
        }
        if(isScale) {
            // Element 1 of getScreenSize is used as the height, and the content gets a third of
            // it: 1920 gives 640.
            int height = Utils.getScreenSize(getActivity())[1];
            View contentContainer = view.findViewById(R.id.contentContainer);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, height/3);
            contentContainer.setLayoutParams(params);
            mUserProfile = MoApplication.getLoggedUserProfile();
        }
        // These two calls must come first: they set displayValue, min and mWheelWidget, which the
        // delayed runnable reads.
        initializeFromCache();
        setUpValueSelectorView(view);
        scrollToDefaultPosition(mValue);
        return view;
    }

    private void setUpValueSelectorView(View view) {
        mWheelWidget = (WheelHorizontalView) view.findViewById(R.id.mWheelWidget);
        mContentTextView = (TextView) view.findViewById(R.id.mContentTextView);
        final TextView mUnit = (TextView) view.findViewById(R.id.mAdSummary);
        if (GlobalSettings.isUnitImperial()) {

            mUnit.setText(R.string.unit_lb);

        } else {

            mUnit.setText(R.string.unit_kg);

        }
        // Global mode converts 66 lb and 399 lb to kg and rounds each to a whole number before
        // intValue; otherwise the fixed 30 to 181 range applies.
        if (GlobalSettings.isGlobal()) {
            min = Double.valueOf(TextUtil.getDoubleFormat(UnitConverter
                    .fromLbToKg(66), 0)).intValue();
            max = Double.valueOf(TextUtil.getDoubleFormat(UnitConverter
                    .fromLbToKg(400 - 1), 0)).intValue();
        } else {
            min = MIN_WEIGHT;
            max = MAX_WEIGHT;
        }
        final WheelHorizontalAdapter adapter = new WheelHorizontalAdapter(getActivity(), min, max); // 参数为最小值和最大值

        mWheelWidget.setViewAdapter(adapter);

        final OnWheelClickedListener click = new OnWheelClickedListener() {

            @Override
            public void onItemClicked(AbstractWheel wheel, int itemIndex) {

                wheel.setCurrentItem(itemIndex, true);
            }
        };
        mWheelWidget.addClickingListener(click);

        // Changed and finished events both pass the adapter's value for the current item to
        // scrollChanged, so mValue and the text follow the wheel while it moves and after it
        // stops.
        final OnWheelScrollListener scrollListener = new OnWheelScrollListener() {

            @Override
            public void onScrollingStarted(AbstractWheel wheel) {

            }

            @Override
            public void onScrollingFinished(AbstractWheel wheel) {
                scrollChanged(adapter.getValueWithIndex(wheel.getCurrentItem()));
                
                
            }

            @Override
            public void onScrollingChanged(AbstractWheel wheel) {
                scrollChanged(adapter.getValueWithIndex(wheel.getCurrentItem()));
            }
        };
        mWheelWidget.addScrollingListener(scrollListener);
    }


    /**
     * Imperial keeps the wheel value as it is, and metric stores grams (62 becomes 62000); the
     * text always shows the unconverted value.
     */
    private void scrollChanged(double cureent) {
        if (GlobalSettings.isUnitImperial()) {
            mValue = cureent;
        }
        else {
            mValue = cureent * 1000;// 目标体重单位为g
        }
        String result = TextUtil.getDoubleFormat2(cureent);
        mContentTextView.setText(result);

    }

    private void scrollToDefaultPosition(final double pos) {
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                int fixedMininumOffset = min;
                if (GlobalSettings.isGlobal()) {
                    // Global mode treats displayValue as already in wheel units and doubles its
                    // offset from min: 150.05 with min 60 gives 180.1, truncated to 180.
                    mWheelWidget.setCurrentItem(
                            (int) ((displayValue - fixedMininumOffset)
                                    * 2), true);
                } else {
                    // Here displayValue is grams: 55000 with min 30 gives (55 + 0.05 - 30) * 2 =
                    // 50.1, so index 50; the 0.05 keeps a value just under a step from truncating
                    // one index low.
                    mWheelWidget.setCurrentItem(
                            (int) ((displayValue / 1000 + 0.05 - fixedMininumOffset)
                                    * 2), true);
                }
            }
        }, 30);

    }
    
    /**
     * Without an initialized register parameter nothing changes: mValue stays 55000 and
     * displayValue stays 0.
     */
    private void initializeFromCache() {
        DTORegisterParameter registerParameter = UserProfileService.getInitializedRegisterParameter();
        if (registerParameter != null) {
            DTOUserProfile.Gender mGender = registerParameter.getGender();
            // isScale is tested first so the short-circuit never dereferences an unloaded
            // mUserProfile.
            if(isScale && mUserProfile.getState() == mPhysicalState) {
                if (GlobalSettings.isGlobal()) {
                    // The stored goal is divided by 1000.0 before conversion; metric mode
                    // multiplies it back to grams for mValue.
                    double weight = UnitConverter.getConvertedWeight(UserProfileService.getDataByType(
                            mUserProfile.getGoal(),
                            GoalDataPoint.GoalDataPointType.GOAL_WEIGHT) / 1000.0);
                    displayValue = weight + 0.05;
                    mValue = GlobalSettings.isUnitImperial() ? weight + 0.05 : weight * 1000;
                }
                else {
                    mValue = UserProfileService.getDataByType(
                            mUserProfile.getGoal(),
                            GoalDataPoint.GoalDataPointType.GOAL_WEIGHT);
                    displayValue =  mValue;
                }
            }else {
                int male_weight;
                int female_weight;
                if (GlobalSettings.isGlobal()) {
                    male_weight = Double.valueOf(TextUtil.getDoubleFormat(UnitConverter
                            .fromLbToKg(155), 0)).intValue();
                    female_weight = Double.valueOf(TextUtil.getDoubleFormat(UnitConverter
                            .fromLbToKg(120), 0)).intValue();
                } else {
                    male_weight = MALE_WEIGHT_DEFAULT_VALUE;
                    female_weight = FEMALE_WEIGHT_DEFAULT_VALUE;
                }
                
                
                // Any other gender, including null, leaves mValue at its prior value.
                if (mGender == DTOUserProfile.Gender.MALE) {
                    mValue = male_weight;
                } else if (mGender == DTOUserProfile.Gender.FEMALE) {
                    mValue = female_weight;
    
                }
                // Copied before the multiplication below, so in global mode displayValue stays in
                // whole kg for the index formula.
                displayValue =  mValue;
                // Global metric defaults are whole kg, and mValue holds grams in metric mode.
                if (GlobalSettings.isGlobal() && !GlobalSettings.isUnitImperial()
                        && (mGender == DTOUserProfile.Gender.MALE || mGender == DTOUserProfile.Gender.FEMALE)) {
                    mValue = mValue * 1000;
                }
            }
        }
    }



    @Override
    public List<GoalDataPoint> getPickedGoalDataPoints() {
        List<GoalDataPoint> goal = new ArrayList<GoalDataPoint>();
        if (GlobalSettings.isUnitImperial()) {
            // Imperial values become grams through toRealWeightValue, are truncated to int and
            // overwrite mValue.
            mValue = (int) (UnitConverter.toRealWeightValue(mValue) * 1000);

        }
        goal.add(new GoalDataPoint(GoalDataPoint.GoalDataPointType.GOAL_WEIGHT, Double
                .valueOf(mValue)));
        // The goal date is the moment of this call, in milliseconds since the epoch.
        goal.add(new GoalDataPoint(GoalDataPoint.GoalDataPointType.GOAL_DATE, Double
                .valueOf(System.currentTimeMillis())));
        return goal;
    }



}
