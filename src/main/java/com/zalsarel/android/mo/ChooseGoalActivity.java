/*
 * Lets a sign-up user pick a physical state goal and then opens the state option screen for it.
 * The gender and an indicator flag arrive in the launch extras. Each tap on a state view reads the
 * state from the view's tag, highlights that view, stores the state and saves the cached register
 * parameter at once. The next handler turns male users away with only a logged error. For others
 * it builds the state option bundle with a title translated for the passed gender and, for female
 * users, reports a statistics event for the chosen state.
 */
package com.zalsarel.android.mo;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;

import com.zalsarel.android.mo.domain.dto.rest.DTORegisterParameter;
import com.zalsarel.android.mo.domain.dto.rest.DTOUserProfile;
import com.zalsarel.android.mo.domain.dto.rest.DTOUserProfile.Gender;
import com.zalsarel.android.mo.domain.dto.rest.DTOUserProfile.PhysicalState;
import com.zalsarel.android.mo.framework.BaseActivity;
import com.zalsarel.android.mo.profile.UserProfileService;
import com.zalsarel.android.mo.util.ResourceReader;
import com.zalsarel.android.mo.util.StatisticsAnalizer;
import com.zalsarel.android.mo.util.Trace;
import com.zalsarel.android.mo.widget.IndicatorDot;
import com.zalsarel.android.mo.widget.TopBar.NavMode;

public class ChooseGoalActivity extends BaseActivity implements OnClickListener {

    private View mSelectedFocus;

    private DTORegisterParameter registerParameter;

    /**
     * Key shared with ChooseBirthdayActivity, which sets it to true when launching this screen.
     */
    public static final String PARAM_SHOW_INDICATOR = "param_show_indicator";

    public static final String PARAMETER_MODE_GENDER = "parameter_mode_gender";

    private boolean mShowIndicator;

    /**
     * Replaced in onReceiveArguments by whatever the extras hold under PARAMETER_MODE_GENDER,
     * which becomes null if the key is absent.
     */
    public Gender mTargetGender = Gender.MALE;

    @Override
    protected void onSetContentView() {
        setContentView(R.layout.act_set_goal);
    }

    @Override
    protected void onConfigNavigationMenu(boolean topBarEnabled, int leftdrawable, int title, int rightDrawable) {
        // Calls the five-argument overload with NavMode.RIGHT_DRAWABLE instead of super, ignoring
        // the values passed in.
        onConfigNavigationMenu(true, 0, R.string.sign_setting_goal, 0, NavMode.RIGHT_DRAWABLE);
    }

    @Override
    protected void onReceiveArguments(Bundle extras) {
        super.onReceiveArguments(extras);
        // getBoolean yields false when the key is missing, which skips the indicator.
        mShowIndicator = extras.getBoolean(PARAM_SHOW_INDICATOR);
        mTargetGender = (Gender) extras.get(PARAMETER_MODE_GENDER);
        registerParameter = UserProfileService.getInitializedRegisterParameter();
    }

    @Override
    protected void onInitilizeView() {
        // Reads the flag stored by onReceiveArguments; false skips building the indicator dots.
        if (mShowIndicator) {
            LinearLayout mIndicator = (LinearLayout) findViewById(R.id.llIndicator);
            IndicatorDot.obtainDotView(this, mIndicator, 7, 5);
        }

    }

    @Override
    public void onClick(View v) {
        // Every view using this listener must carry a tag string naming a PhysicalState constant.
        // valueOf throws IllegalArgumentException on an unknown name and NullPointerException on a
        // missing tag.
        String tag = (String) v.getTag();
        PhysicalState selectedState = DTOUserProfile.PhysicalState.valueOf(tag);
        updateSelectedState(v);
        registerParameter.setState(selectedState);
        findViewById(R.id.mNextStep).setVisibility(View.VISIBLE);
        // Because every tap is saved, the last tapped state is already stored before next is
        // pressed.
        UserProfileService.saveOrUpdateInitializedRegisterParameter(registerParameter);
    }

    private void updateSelectedState(View view) {
        if (mSelectedFocus != null) {
            mSelectedFocus.setSelected(false);
        }
        mSelectedFocus = view;
        mSelectedFocus.setSelected(true);
    }

    public void onNextStepClicked(View view) {
        // Gender is checked on the cached parameter here, while the title below uses mTargetGender
        // from the extras.
        if (registerParameter.isMale()) {
            Trace.e("Error: choose state is not supported for user of gender Male.");
        } else {
            Bundle bd = new Bundle();
            // Uses the same literal keys as ChooseBirthdayActivity's male path, but forwards this
            // screen's indicator flag instead of always true.
            bd.putBoolean("param_show_indicator", mShowIndicator);
            PhysicalState selectedState = registerParameter.getState();
            String mScreenTitle = ResourceReader.getPhysicalStateGoalTranslation(selectedState, mTargetGender);
            bd.putSerializable("param_screen_title", mScreenTitle);
            bd.putSerializable("param_current_state", selectedState);
            launchScreen(StateOptionContainerActivity.class, bd);
            // Events are reported only for female targets. Any other state falls through without
            // one.
            if (mTargetGender == Gender.FEMALE) {
                switch (selectedState) {
                    case PREGNANT:
                        StatisticsAnalizer.onEvent(this, 210502);
                        break;
                    case POSTPARTUM:
                        StatisticsAnalizer.onEvent(this, 210503);
                        break;
                    case NORMAL:
                        StatisticsAnalizer.onEvent(this, 210501);
                        break;
                    default:
                        break;
                }
            }
        }
    }

    @Override
    protected void onNavigationLeftClicked(View v) {
        super.onNavigationLeftClicked(v);
        StatisticsAnalizer.onEvent(this, 210504);
    }
}
