/*
 * Collects the user's birth date during sign-up, either from a date picker or, when
 * GlobalSettings.isGlobal() is true, from an age number picker that replaces the hidden date
 * picker. Both inputs write into one shared Calendar, which is seeded from the cached register
 * parameter, or a fixed default, before the picker is initialized. Pressing next stores that
 * Calendar's time as the birthday in the cached parameter. It then sends male users to the state
 * option screen with the state forced to NORMAL, and every other user to the goal screen.
 */
package com.zalsarel.android.mo;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalsarel.android.mo.domain.dto.rest.DTORegisterParameter;
import com.zalsarel.android.mo.domain.dto.rest.DTOUserProfile.Gender;
import com.zalsarel.android.mo.domain.dto.rest.DTOUserProfile.PhysicalState;
import com.zalsarel.android.mo.fragment.NumberPickerFragment;
import com.zalsarel.android.mo.fragment.dialog.NumberPickerDialog.NumberPickerOptions;
import com.zalsarel.android.mo.fragment.dialog.NumberPickerDialog.NumberPickerType;
import com.zalsarel.android.mo.fragment.dialog.NumberPickerDialog.NumberValueScrollListener;
import com.zalsarel.android.mo.framework.BaseActivity;
import com.zalsarel.android.mo.framework.GlobalSettings;
import com.zalsarel.android.mo.profile.UserProfileService;
import com.zalsarel.android.mo.util.ResourceReader;
import com.zalsarel.android.mo.util.StatisticsAnalizer;
import com.zalsarel.android.mo.util.TimeUtil;
import com.zalsarel.android.mo.widget.IndicatorDot;

import java.util.Calendar;

public class ChooseBirthdayActivity extends BaseActivity implements OnClickListener {

    private DTORegisterParameter registerParameter;

    /**
     * Holds the chosen birth date. The date listener and the age picker listener both write here,
     * and saveInputValue reads it.
     */
    private Calendar mCalendar;

    private DatePicker mBirthDatePicker;

    private DatePicker.OnDateChangedListener onDateChangedListener = new DatePicker.OnDateChangedListener() {

        @Override
        public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            // Only year, month and day change, so the time of day already in mCalendar is kept:
            // zero for the default, or whatever the cached millis held.
            mCalendar.set(year, monthOfYear, dayOfMonth);
        }
    };

    @Override
    protected void onSetContentView() {
        setContentView(R.layout.act_choose_birthday);
    }

    @Override
    protected void onConfigNavigationMenu(boolean topBarEnabled, int leftdrawable, int title, int rightDrawable) {
        super.onConfigNavigationMenu(true, 0, GlobalSettings.isGlobal() ? R.string.age
            : R.string.sign_tips_choose_birthday_title, 0);
    }

    @Override
    protected void onInitilizeView() {
        LinearLayout mIndicator = (LinearLayout) findViewById(R.id.chooseBirthdayIndicator);
        IndicatorDot.obtainDotView(this, mIndicator, 7, 4);
        findViewById(R.id.mNextStep).setOnClickListener(this);
        ((TextView) findViewById(R.id.mDataUnit)).setText(GlobalSettings.isGlobal() ? R.string.sign_tips_choose_age
            : R.string.sign_tips_choose_birthday);

        mBirthDatePicker = (DatePicker) findViewById(R.id.mBirthDatePicker);
        // Caps the picker at the current moment so a future birth date cannot be picked.
        mBirthDatePicker.setMaxDate(System.currentTimeMillis());

        // The cache must load before setUpDatePickerView, since the picker's starting date is read
        // from mCalendar.
        initBirthdayFromCache();
        setUpDatePickerView();

        // In global mode the date picker is hidden but still initialized, so mCalendar keeps the
        // cached or default date until the age picker is scrolled.
        if (GlobalSettings.isGlobal()) {
            mBirthDatePicker.setVisibility(View.GONE);
            setupAageNumberFragment();
        }
    }

    private void setupAageNumberFragment() {
        NumberPickerOptions numberPickerOptions = new NumberPickerOptions(0, 100, 20d,
            NumberPickerType.TYPE_INTEGER);
        NumberPickerFragment newInstance = NumberPickerFragment
            .newInstance(numberPickerOptions);

        newInstance.setNumberValueScrollListener(new NumberValueScrollListener() {

            @Override
            public void onValueScrolled(double value) {
                Calendar calendar = Calendar.getInstance();
                // The scrolled value is taken as whole years back from today, keeping today's
                // month and day. With a current year Y and a value of 30, the birthday lands in
                // year Y-30 on today's month and day. The int cast drops any fraction.
                long birthday = TimeUtil.fromYYYYMMDDToMillionsRresh(calendar.get(Calendar.YEAR)
                    - (int) value, calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
                mCalendar.setTimeInMillis(birthday);
            }
        });

        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.containerLayout, newInstance);
        fragmentTransaction.commit();
    }

    private void initBirthdayFromCache() {
        mCalendar = Calendar.getInstance();
        // clear() resets every field, including time of day. The default therefore holds only year
        // 1987, month 0 (January, since Calendar months are zero-based) and day 1, with a zero
        // time of day.
        mCalendar.clear();
        mCalendar.set(1987, 0, 1);

        // init data from Cache
        registerParameter = UserProfileService.getInitializedRegisterParameter();
        long cache = registerParameter.getBirthday();
        // A birthday of 0 or below counts as unset and leaves the default in place.
        if (cache > 0) {
            mCalendar.setTimeInMillis(cache);
        }
    }

    private void setUpDatePickerView() {
        mBirthDatePicker.init(mCalendar.get(Calendar.YEAR), mCalendar.get(Calendar.MONTH),
            mCalendar.get(Calendar.DAY_OF_MONTH), onDateChangedListener);
    }

    @Override
    protected void onNavigationLeftClicked(View v) {
        super.onNavigationLeftClicked(v);
        StatisticsAnalizer.onEvent(this, 210402);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.mNextStep:
                // The birthday is saved before branching, so whichever screen opens next sees it
                // in the cached parameter.
                saveInputValue();
                if (!checkShouldPostRegistrationForMale()) {
                    Bundle args = new Bundle();
                    // The gender and the indicator flag go under the keys that ChooseGoalActivity
                    // reads in onReceiveArguments.
                    args.putSerializable(ChooseGoalActivity.PARAMETER_MODE_GENDER, registerParameter
                        .getGender());
                    args.putBoolean(ChooseGoalActivity.PARAM_SHOW_INDICATOR, true);
                    launchScreen(ChooseGoalActivity.class, args);
                    StatisticsAnalizer.onEvent(this, 210401);
                }
                break;

            default:
                break;
        }
    }

    /**
     * For a male user, sets the physical state to normal and opens the state option screen.
     * Returns whether that screen was launched.
     */
    private boolean checkShouldPostRegistrationForMale() {
        boolean isMale = (registerParameter.getGender() == Gender.MALE);
        if (isMale) {
            registerParameter.setState(PhysicalState.NORMAL);
            UserProfileService.saveOrUpdateInitializedRegisterParameter(registerParameter);
            launchStateOptionScreenForMale();
            return true;
        }
        return false;
    }

    private void launchStateOptionScreenForMale() {
        Bundle bd = new Bundle();
        // These literal keys match the strings ChooseGoalActivity uses when it opens the same
        // state option screen, so both callers pass a bundle of the same shape.
        bd.putBoolean("param_show_indicator", true);
        // This is NORMAL here, since checkShouldPostRegistrationForMale sets it just before
        // calling this method.
        PhysicalState selectedState = registerParameter.getState();
        String mScreenTitle = ResourceReader
            .getPhysicalStateGoalTranslation(selectedState, Gender.MALE);
        bd.putSerializable("param_screen_title", mScreenTitle);
        bd.putSerializable("param_current_state", selectedState);
        launchScreen(StateOptionContainerActivity.class, bd);

        StatisticsAnalizer.obtainMapParameter("state",
            String.valueOf(selectedState.name()));
    }

    private void saveInputValue() {
        // Stores the calendar's full millisecond time, time of day included.
        registerParameter.setBirthday(mCalendar.getTimeInMillis());
        UserProfileService.saveOrUpdateInitializedRegisterParameter(registerParameter);
    }
}
