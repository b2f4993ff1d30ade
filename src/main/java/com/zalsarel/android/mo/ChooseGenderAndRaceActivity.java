/*
 * Collects gender and race on one sign-up screen and writes both to the cached register parameter.
 * Gender starts from the cache, or MALE when none is cached, and race starts as NOT_DISCLOSE.
 * Because of this, the next button is revealed as soon as the view initializes, and later gender
 * taps and race picks only re-run that check. Race is chosen from a dialog of translated names.
 * Next saves both values before sending the user to the height screen or the unit configuration
 * screen, as the gender-only screen does.
 */
package com.zalsarel.android.mo;

import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalsarel.android.mo.domain.dto.rest.DTORegisterParameter;
import com.zalsarel.android.mo.domain.dto.rest.DTOUserProfile;
import com.zalsarel.android.mo.domain.dto.rest.DTOUserProfile.Gender;
import com.zalsarel.android.mo.domain.dto.rest.DTOUserProfile.Race;
import com.zalsarel.android.mo.fragment.dialog.EnumItemsPickerDiaglogFragment;
import com.zalsarel.android.mo.fragment.dialog.EnumItemsPickerDiaglogFragment.OnEnumSelectListener;
import com.zalsarel.android.mo.framework.BaseActivity;
import com.zalsarel.android.mo.framework.GlobalSettings;
import com.zalsarel.android.mo.framework.GlobalSettings.ConfigUnit;
import com.zalsarel.android.mo.profile.UserProfileService;
import com.zalsarel.android.mo.util.ResourceReader;
import com.zalsarel.android.mo.widget.IndicatorDot;

public class ChooseGenderAndRaceActivity extends BaseActivity implements OnClickListener {

    private DTORegisterParameter registerParameter;

    private View mSelectedFocus;

    private Gender gender = Gender.FEMALE;

    /**
     * Null only until initGenderFromCache runs. showChooseRaceDialog maps null to no preselected
     * item (-1).
     */
    private Race mRace = null;

    private TextView mChooseRaceLabel;

    @Override
    protected void onSetContentView() {
        setContentView(R.layout.act_choose_gender_and_race);
    }

    @Override
    protected void onConfigNavigationMenu(boolean topBarEnabled, int leftdrawable, int title, int rightDrawable) {
        super.onConfigNavigationMenu(true, 0, R.string.sign_tips_choose_gender_race_title, 0);
    }

    @Override
    protected void onInitilizeView() {
        LinearLayout mIndicator = (LinearLayout) findViewById(R.id.llIndicator);
        IndicatorDot.obtainDotView(this, mIndicator, 7, 1);
        findViewById(R.id.mNextStep).setOnClickListener(this);
        findViewById(R.id.mGenderMale).setOnClickListener(this);
        findViewById(R.id.mGenderFemale).setOnClickListener(this);

        mChooseRaceLabel = (TextView) findViewById(R.id.mChooseRaceLabel);
        mChooseRaceLabel.setOnClickListener(this);
        initGenderFromCache();

        UserProfileService.setSignedInApplication(false);
    }

    // Load gender state from the cached register parameter.
    private void initGenderFromCache() {
        registerParameter = UserProfileService.getInitializedRegisterParameter();

        gender = registerParameter.getGender();
        gender = (gender == null) ? Gender.MALE : gender;

        // Race always starts as NOT_DISCLOSE here, not from the cache, even when a race was saved
        // earlier.
        mRace = Race.NOT_DISCLOSE;
        // Both fields are non-null at this point, so this call shows the next button right away.
        updateVisibilityForNextView();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.mNextStep:
                saveInputValue();

                if (!GlobalSettings.isGlobal()) {
                    // Non-global users get metric weight and Celsius temperature set before the
                    // height screen, while global users configure units on their own screen.
                    GlobalSettings.updateGlobalWeightUnit(ConfigUnit.METRIC);
                    GlobalSettings.updateGlobalTemperatureUnit(ConfigUnit.C);
                    launchScreen(ChooseHeightActivity.class);
                } else {
                    launchScreen(RegistUnitsConfigActivity.class);
                }

                break;
            case R.id.mGenderMale:
                updateSelectedState(v, Gender.MALE);
                updateVisibilityForNextView();
                break;
            case R.id.mGenderFemale:
                updateSelectedState(v, Gender.FEMALE);
                updateVisibilityForNextView();
                break;
            case R.id.mChooseRaceLabel:
                showChooseRaceDialog();
                break;
            default:
                break;
        }
    }

    private void showChooseRaceDialog() {
        int raceIndex = (mRace == null) ? -1 : mRace.getIndex();
        final String[] tranlations = ResourceReader.transStringArray(R.array.enum_user_races);
        // Picker positions map to Race by declaration order through values()[which].
        // R.array.enum_user_races must therefore list races in that order, and getIndex must
        // return the matching position for the preselection.
        EnumItemsPickerDiaglogFragment fragment = EnumItemsPickerDiaglogFragment.newInstance(
            tranlations, raceIndex);
        fragment.setOnEnumSelectedListener(new OnEnumSelectListener() {

            @Override
            public void onEnumItemSelected(int which) {
                mRace = DTOUserProfile.Race.values()[which];
                // The label shows the same translated string the user tapped, taken from the
                // captured array.
                mChooseRaceLabel.setText(tranlations[which]);
                updateVisibilityForNextView();
            }
        });
        fragment.show(getSupportFragmentManager(), null);

    }

    private void updateVisibilityForNextView() {
        // This method only ever shows the button; no branch hides it again.
        if (gender != null && mRace != null) {
            findViewById(R.id.mNextStep).setVisibility(View.VISIBLE);
        }
    }

    private void updateSelectedState(View view, Gender value) {
        // Keeps at most one gender view highlighted. mSelectedFocus is null before the first tap.
        if (mSelectedFocus != null) {
            mSelectedFocus.setSelected(false);
        }
        mSelectedFocus = view;
        mSelectedFocus.setSelected(true);
        gender = value;
    }

    private void saveInputValue() {
        registerParameter.setGender(gender);
        // Unlike the gender-only screen, which stores null, this saves the chosen race.
        registerParameter.setRace(mRace);
        UserProfileService.saveOrUpdateInitializedRegisterParameter(registerParameter);
    }
}
