/*
 * A settings screen where the user picks a weight on a horizontal wheel and sends it to the
 * server, either as a goal weight or, for a pregnant physical state, as the pre-pregnancy weight.
 * onInitilizeView reads the intent extras, then sets the lower bound, the starting value, the
 * wheel and its starting position, in that order. The picked value is held in mValue as a scaled
 * double: metric values are multiplied by 1000, while imperial wheel values are stored as they
 * are. On confirm, mValue is converted to weight_goal and sent through RestApi, and the screen
 * finishes with result 1 only after the call succeeds.
 */
package com.zalsarel.android.mo;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import com.zalsarel.android.mo.adatper.WheelHorizontalAdapter;
import com.zalsarel.android.mo.domain.common.Entity;
import com.zalsarel.android.mo.domain.common.GoalDataPoint;
import com.zalsarel.android.mo.domain.dto.BaseObject;
import com.zalsarel.android.mo.domain.dto.DTOFamilyMember;
import com.zalsarel.android.mo.domain.dto.rest.DTOUserProfile;
import com.zalsarel.android.mo.framework.BaseActivity;
import com.zalsarel.android.mo.framework.GlobalSettings;
import com.zalsarel.android.mo.framework.MoApplication;
import com.zalsarel.android.mo.framework.UnitConverter;
import com.zalsarel.android.mo.net.api.RequestCallback;
import com.zalsarel.android.mo.net.api.RestApi;
import com.zalsarel.android.mo.profile.UserProfileService;
import com.zalsarel.android.mo.repository.db.controller.FamilyMememberController;
import com.zalsarel.android.mo.util.TextUtil;
import com.zalsarel.android.mo.util.ToastUtil;
import com.zalsarel.android.mo.widget.TopBar;
import com.zalsarel.android.mo.widget.wheel.AbstractWheel;
import com.zalsarel.android.mo.widget.wheel.AbstractWheelView;
import com.zalsarel.android.mo.widget.wheel.OnWheelClickedListener;
import com.zalsarel.android.mo.widget.wheel.OnWheelScrollListener;
import com.zalsarel.android.mo.widget.wheel.WheelHorizontalView;

import java.util.ArrayList;
import java.util.List;

public class WeightSettingActivity extends BaseActivity implements
        GoalDataPoint.GoalDataPointListener, View.OnClickListener {

    private AbstractWheelView mWheelWidget;
    private TextView mContentTextView;
    private TextView mUnit;
    private Entity mEntity;
    private DTOUserProfile.Gender gender;
    /**
     * Starts at the female metric default, but initializeFromCache always replaces it before the
     * wheel is shown.
     */
    private double mValue = FEMALE_WEIGHT_DEFAULT_VALUE;//default weight
    private Context mContext;
    private int title;
    private DTOUserProfile.PhysicalState state;

    public static final int MAX_WEIGHT = 181;
    /**
     * Not final and static, so every instance shares it; initBabyWeightBounds rewrites it on each
     * screen start, before setUpValueSelectorView converts it into min.
     */
    public static int MIN_WEIGHT = 30;
    public static final int MALE_WEIGHT_DEFAULT_VALUE = 70000; // 70kg Male weight default value
    public static final int FEMALE_WEIGHT_DEFAULT_VALUE = 55000; // 55kg Female weight default value
    public static final int BABY_DEFAULT_WEIGHT = 10000; // 10kg weight default value
    public static final int GLOBAL_MALE_WEIGHT_DEFAULT_VALUE = 155000; // 155lb Male weight default value
    public static final int GLOBAL_FEMALE_WEIGHT_DEFAULT_VALUE = 120000; // 120lb Female weight default value


    @Override
    protected void onSetContentView() {

        setContentView(R.layout.act_weight_setting);

    }

    @Override
    protected void onConfigNavigationMenu(boolean hasLogo,
                                          int resIdLogo, int resIdTitle, int resIdMenu) {
        super.onConfigNavigationMenu(true, 0, title,
                0, TopBar.NavMode.RIGHT_TEXT);
    }

    @Override
    protected void onInitilizeView() {
        mContext = this;
        Bundle bundle = getIntent().getExtras();
        // Both the target entity and the physical state are required; without either one the
        // screen closes at once, and no view or listener is set up.
        if (bundle != null && bundle.containsKey("extra:target") && bundle.containsKey("extra:physical_state")) {
            mEntity = (Entity) bundle.getSerializable("extra:target");
            gender = (DTOUserProfile.Gender) bundle.getSerializable("extra:gender");
            goalWeight = bundle.getDouble("extra:goal_weight");
            state = (DTOUserProfile.PhysicalState) bundle.getSerializable("extra:physical_state");
            title = state == DTOUserProfile.PhysicalState.PREGNANT ? R.string.weight_before_pregnant : R.string.goal_weight_unknown;
            findViewById(R.id.desText).setVisibility(state == DTOUserProfile.PhysicalState.PREGNANT ? View.INVISIBLE : View.VISIBLE);
            // A missing gender extra falls back to MALE, which makes initializeFromCache pick the
            // male default weight.
            if(gender==null) {
                gender = DTOUserProfile.Gender.MALE;
            }
            findViewById(R.id.confirmBtn).setOnClickListener(this);
        } else {
            finish();
            return;
        }

        mUnit = (TextView) findViewById(R.id.mAdSummary);
        // Must run before setUpValueSelectorView, because the wheel's lower bound is built from
        // MIN_WEIGHT.
        initBabyWeightBounds();
        mUnit.setText(UnitConverter.getWeightUnit());
        initializeFromCache();
        setUpValueSelectorView();
        scrollToDefaultPosition();
    }

    private void initBabyWeightBounds() {
        if (isBaby()) {
            MIN_WEIGHT = 0;
        } else {
            MIN_WEIGHT = 30;
        }
    }

    /**
     * A member with no stored record or no role counts as OTHER, so only an explicit BABY role
     * returns true.
     */
    private boolean isBaby() {
        DTOFamilyMember mDTOFamilyMember = FamilyMememberController.queryFamilyMemberByEntityId(mEntity.getId());
        DTOUserProfile.FamilyRole familyRole = mDTOFamilyMember != null && mDTOFamilyMember.getRole() != null ? mDTOFamilyMember.getRole() : DTOUserProfile.FamilyRole.OTHER;
        return familyRole == DTOUserProfile.FamilyRole.BABY;
    }

    /**
     * Seeds both mValue and displayValue in thousandths of a unit, for example 70000 for a 70 kg
     * male when metric, or 155000 for 155 lb when imperial. A positive goalWeight extra wins over
     * the defaults, and a missing extra reads as 0.0, which selects the defaults.
     */
    private void initializeFromCache() {

        if (goalWeight > 0) {
            displayValue = goalWeight;
            // The cast drops any fraction below one thousandth before the value is stored.
            mValue = (int) goalWeight;
        } else {
            if (isBaby()) {
                mValue = BABY_DEFAULT_WEIGHT;
            } else {
                int male_weight = GlobalSettings.isUnitImperial() ? GLOBAL_MALE_WEIGHT_DEFAULT_VALUE : MALE_WEIGHT_DEFAULT_VALUE;
                int female_weight = GlobalSettings.isUnitImperial() ? GLOBAL_FEMALE_WEIGHT_DEFAULT_VALUE : FEMALE_WEIGHT_DEFAULT_VALUE;
                mValue = gender == DTOUserProfile.Gender.MALE ? male_weight : female_weight;
            }
            displayValue = mValue;
        }
    }

    private void setUpValueSelectorView() {
        mWheelWidget = (WheelHorizontalView) findViewById(R.id.mWheelWidget);
        mContentTextView = (TextView) findViewById(R.id.mContentTextView);

        // min and max hold the wheel bounds in display units, converted from the kilogram limits
        // and truncated to whole numbers.
        min = (int) UnitConverter.getConvertedWeight(MIN_WEIGHT);
        max = (int) UnitConverter.getConvertedWeight(MAX_WEIGHT);

        final WheelHorizontalAdapter adapter = new WheelHorizontalAdapter(this, min, max);
        mWheelWidget.setViewAdapter(adapter);
        OnWheelClickedListener click = new OnWheelClickedListener() {
            @Override
            public void onItemClicked(final AbstractWheel wheel, int itemIndex) {
                wheel.setCurrentItem(itemIndex, true);
            }
        };
        mWheelWidget.addClickingListener(click);
        // Both the finished and changed events push the wheel's current value into mValue and the
        // label, so the stored value follows the wheel while it is being dragged.
        OnWheelScrollListener scrollListener = new OnWheelScrollListener() {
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
     * The wheel value is in display units. Metric 70.5 becomes 70500 in mValue, while an imperial
     * value is stored unscaled.
     */
    private void scrollChanged(final double cureent) {
        mValue = GlobalSettings.isUnitImperial() ? cureent : cureent * 1000;
        String result = TextUtil.getDoubleFormat2(cureent);
        mContentTextView.setText(result);
    }

    private int max;
    private int min;

    private void scrollToDefaultPosition() {
        // The wheel is positioned from a Handler callback 30 ms later instead of directly, so this
        // runs after onInitilizeView has returned.
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                WheelHorizontalAdapter wheelAdapter = (WheelHorizontalAdapter) mWheelWidget.getViewAdapter();

                // the wheel moves in half-unit steps starting at min
                int index = (int) ((displayValue / 1000.0 + 0.05 - min) * 2);
                // With displayValue 70000 and min 30, the index is (70 + 0.05 - 30) * 2 = 80.1,
                // truncated to 80. The added 0.05 stops a value such as 69.4999 from truncating
                // one step low.
                mWheelWidget.setCurrentItem(index, true);

                // After snapping, the value is read back from the adapter, so mValue becomes the
                // wheel's value rather than the raw default.
                float cureent = wheelAdapter.getValueWithIndex(index);
                mValue = GlobalSettings.isUnitImperial() ? cureent : cureent * 1000;
                mContentTextView.setText(String.valueOf(cureent));
            }
        }, 30);
    }

    private double weight_goal;

    /**
     * Returns two points: the weight in the same form the confirm path sends, and a goal date set
     * to the current time in milliseconds.
     */
    @Override
    public List<GoalDataPoint> getPickedGoalDataPoints() {
        List<GoalDataPoint> goal = new ArrayList<GoalDataPoint>();
        // An imperial mValue goes through UnitConverter.toRealWeightValue, is scaled by 1000 and
        // is truncated to an int. A metric mValue is passed on unchanged.
        weight_goal = GlobalSettings.isUnitImperial() ? (int) (1000 * UnitConverter.toRealWeightValue(mValue)) : mValue;

        GoalDataPoint weight = new GoalDataPoint(GoalDataPoint.GoalDataPointType.GOAL_WEIGHT,
                weight_goal);
        goal.add(weight);

        GoalDataPoint date = new GoalDataPoint(GoalDataPoint.GoalDataPointType.GOAL_DATE, (double) System.currentTimeMillis());

        goal.add(date);
        return goal;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.confirmBtn:
                // The physical state from the intent decides which request is sent, matching the
                // title chosen in onInitilizeView.
                if (state == DTOUserProfile.PhysicalState.PREGNANT) {
                    updateProgestationalWeight();
                } else {
                    updateGoalWeight();
                }
                break;
            default:
                break;
        }
    }

    private void updateProgestationalWeight() {
        // The loading dialog stays up until the callback dismisses it on success or on error.
        this.alertLoadingProgress(false);
        weight_goal = GlobalSettings.isUnitImperial() ? (int) (1000 * UnitConverter.toRealWeightValue(mValue)) : mValue;
        RestApi.get().updateProgestationalWeight(mEntity, weight_goal, new RequestCallback<BaseObject>() {
            @Override
            public void onSuccess(Object tag, final BaseObject t) {
                WeightSettingActivity.this.dismissLoadingDialog();
                // On success, result code 1 is set before finishing. On error the screen stays
                // open and shows the server message as a toast.
                setResult(1);
                WeightSettingActivity.this.finish();
            }

            @Override
            public void onResponseError(int errorCode, String message) {
                WeightSettingActivity.this.dismissLoadingDialog();
                ToastUtil.showToast(mContext, message);
            }
        });
    }

    private void updateGoalWeight() {
        this.alertLoadingProgress(false);
        weight_goal = GlobalSettings.isUnitImperial() ? (int) (1000 * UnitConverter.toRealWeightValue(mValue)) : mValue;
        RestApi.get().updateGoalData(mEntity.getType(), mEntity.getId(), "GOAL_WEIGHT", weight_goal, new RequestCallback<BaseObject>() {
            @Override
            public void onSuccess(Object tag, final BaseObject t) {
                WeightSettingActivity.this.dismissLoadingDialog();

                // The cached profile of the logged-in user is updated only when the edited entity
                // is that user. Only the first GOAL_WEIGHT point is changed and saved, and nothing
                // is saved if the profile holds none.
                DTOUserProfile mUserProfile = MoApplication.getLoggedUserProfile();
                if (mEntity.getId().equals(mUserProfile.getUserId())) {
                    List<GoalDataPoint> goal = mUserProfile.getGoal();
                    for (GoalDataPoint bean : goal) {
                        if (bean.getType() == GoalDataPoint.GoalDataPointType.GOAL_WEIGHT) {
                            bean.setValue(weight_goal);
                            UserProfileService.saveOrUpdateLoggedUserProfile(mUserProfile);
                            break;
                        }
                    }
                }
                setResult(1);
                WeightSettingActivity.this.finish();
            }

            @Override
            public void onResponseError(int errorCode, String message) {
                WeightSettingActivity.this.dismissLoadingDialog();
                ToastUtil.showToast(mContext, message);
            }
        });
    }

    /**
     * Starting value in thousandths of a display unit. It is used only to place the wheel at its
     * initial index.
     */
    private double displayValue;
    /**
     * Goal weight from the intent extras, or 0.0 when the extra is absent.
     */
    private double goalWeight;


}
