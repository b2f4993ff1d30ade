/*
 * Lets the user pick a gender during sign-up and keeps it in the cached register parameter. The
 * selection starts from the cached gender, or MALE when none is cached. Tapping a gender view
 * updates both the highlighted view and the field, and next saves the gender with the race
 * cleared. Next then either fixes metric weight and Celsius temperature units and opens the height
 * screen, or, in global mode, opens the unit configuration screen.
 */
package com.zalsarel.android.mo;

import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;

import com.zalsarel.android.mo.domain.dto.rest.DTORegisterParameter;
import com.zalsarel.android.mo.domain.dto.rest.DTOUserProfile.Gender;
import com.zalsarel.android.mo.framework.BaseActivity;
import com.zalsarel.android.mo.framework.GlobalSettings;
import com.zalsarel.android.mo.framework.GlobalSettings.ConfigUnit;
import com.zalsarel.android.mo.profile.UserProfileService;
import com.zalsarel.android.mo.util.StatisticsAnalizer;
import com.zalsarel.android.mo.widget.IndicatorDot;

public class ChooseGenderActivity extends BaseActivity implements OnClickListener {

    private DTORegisterParameter registerParameter;

    private View mSelectedFocus;

    /**
     * The FEMALE initializer is overwritten by initGenderFromCache, so the working default is the
     * cached gender or MALE.
     */
    private Gender gender = Gender.FEMALE;

    @Override
    protected void onSetContentView() {
        setContentView(R.layout.act_choose_gender);
    }

    @Override
    protected void onConfigNavigationMenu(boolean topBarEnabled, int leftdrawable, int title, int rightDrawable) {
        super.onConfigNavigationMenu(true, 0, R.string.sign_tips_choose_gender_title, 0);
    }

    @Override
    protected void onInitilizeView() {
        LinearLayout mIndicator = (LinearLayout) findViewById(R.id.llIndicator);
        // The last argument differs per screen in this flow: 1 here, 4 on the birthday screen and
        // 5 on the goal screen.
        IndicatorDot.obtainDotView(this, mIndicator, 7, 1);
        findViewById(R.id.mNextStep).setOnClickListener(this);
        findViewById(R.id.mGenderMale).setOnClickListener(this);
        findViewById(R.id.mGenderFemale).setOnClickListener(this);
        initGenderFromCache();

        UserProfileService.setSignedInApplication(false);
    }

    // Load gender state from the cached register parameter.
    private void initGenderFromCache() {
        registerParameter = UserProfileService.getInitializedRegisterParameter();

        gender = registerParameter.getGender();
        gender = (gender == null) ? Gender.MALE : gender;
    }

    @Override
    protected void onNavigationLeftClicked(View v) {
        super.onNavigationLeftClicked(v);
        StatisticsAnalizer.onEvent(this, 210203);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.mNextStep:
                // Saved before launching, so the next screen reads the updated parameter.
                saveInputValue();

                if (!GlobalSettings.isGlobal()) {
                    GlobalSettings.updateGlobalWeightUnit(ConfigUnit.METRIC);
                    GlobalSettings.updateGlobalTemperatureUnit(ConfigUnit.C);
                    launchScreen(ChooseHeightActivity.class);
                } else {
                    launchScreen(RegistUnitsConfigActivity.class);
                }
                // Any gender other than FEMALE reports 210201.
                StatisticsAnalizer.onEvent(this,
                    gender == Gender.FEMALE ? 210202
                            : 210201);
                break;
            case R.id.mGenderMale:
                updateSelectedState(v, Gender.MALE);
                // The next button is revealed only from these gender taps and is never hidden
                // again here.
                findViewById(R.id.mNextStep).setVisibility(View.VISIBLE);
                break;
            case R.id.mGenderFemale:
                updateSelectedState(v, Gender.FEMALE);
                findViewById(R.id.mNextStep).setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }
    }

    private void updateSelectedState(View view, Gender value) {
        // Deselects the previous view so at most one gender view is highlighted. mSelectedFocus is
        // null only before the first tap.
        if (mSelectedFocus != null) {
            mSelectedFocus.setSelected(false);
        }
        mSelectedFocus = view;
        mSelectedFocus.setSelected(true);
        gender = value;
    }

    private void saveInputValue() {
        registerParameter.setGender(gender);
        // Race is cleared on every save from this screen, dropping any race stored earlier.
        registerParameter.setRace(null);
        UserProfileService.saveOrUpdateInitializedRegisterParameter(registerParameter);
    }

}
