/*
 * Lets the user pick a baby's birth date within the last year and returns it as a BABY_BIRTHDAY
 * goal point. newInstance sets a static hide-title flag and the target state. onCreateView hides
 * the title in that mode and loads the logged profile. configDateRange then seeds mTime from the
 * saved birthday when the profile is already in the target state, and bounds the picker.
 * setUpDateWidget starts the picker at mTime and writes every change back, and
 * getPickedGoalDataPoints reads mTime.
 */
package com.zalsarel.android.mo.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;

import com.zalsarel.android.mo.R;
import com.zalsarel.android.mo.domain.common.GoalDataPoint;
import com.zalsarel.android.mo.domain.dto.rest.DTOUserProfile;
import com.zalsarel.android.mo.framework.MoApplication;
import com.zalsarel.android.mo.profile.UserProfileService;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class StatePostpartumFragment extends BaseFragment implements
        GoalDataPoint.GoalDataPointListener {

    private DatePicker mGoalDatePicker;

    /**
     * Picked date, starting at the moment the fragment is created.
     */
    private Calendar mTime = Calendar.getInstance();

    /**
     * Static, so the latest newInstance call sets it for every instance.
     */
    private static boolean mIsHideTitle;

    /**
     * Set only by newInstance; compared with the profile's state to decide whether to prefill.
     */
    private DTOUserProfile.PhysicalState mPhysicalState;

    public static StatePostpartumFragment newInstance(boolean isHideTitle,
            DTOUserProfile.PhysicalState mPhysicalState) {
        StatePostpartumFragment.mIsHideTitle = isHideTitle;
        final StatePostpartumFragment ins = new StatePostpartumFragment();
        ins.mPhysicalState = mPhysicalState;
        return ins;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        final View view = inflater.inflate(R.layout.f_state_postpartum, null);
        mGoalDatePicker = (DatePicker) view.findViewById(R.id.mGoalDatePicker);
        view.findViewById(R.id.mGoalTitleText).setVisibility(
                mIsHideTitle ? View.GONE : View.VISIBLE);
        if (mIsHideTitle) {
            mUserProfile = MoApplication.getLoggedUserProfile();
        }
        // configDateRange must run first because it may reset mTime, which setUpDateWidget reads.
        configDateRange();
        setUpDateWidget();

        return view;
    }

    private void configDateRange() {

        // 最大一周岁，最小当前
        final Calendar min = Calendar.getInstance();
        if(mIsHideTitle ) {
            if((mUserProfile.getState() == mPhysicalState)) {
                // The saved birthday is a double of milliseconds, rounded to a long.
                mTime.setTimeInMillis(Math.round(UserProfileService.getDataByType(
                        mUserProfile.getGoal(),
                        GoalDataPoint.GoalDataPointType.BABY_BIRTHDAY)));
            }
        }
        
        min.setTimeInMillis(System.currentTimeMillis());
        // The allowed range runs from one year before now up to now.
        min.add(Calendar.YEAR, -1);
        mGoalDatePicker.setMinDate(min.getTimeInMillis());
        mGoalDatePicker.setMaxDate(System.currentTimeMillis());

    }

    /**
     * Loaded only in hide-title mode, the only case in which configDateRange reads it.
     */
    private                                        DTOUserProfile mUserProfile;

    private void setUpDateWidget() {
        // Calendar.MONTH and DatePicker both count months from 0, so no adjustment is needed.
        mGoalDatePicker.init(mTime.get(Calendar.YEAR),
                mTime.get(Calendar.MONTH), mTime.get(Calendar.DAY_OF_MONTH),
                new DatePicker.OnDateChangedListener() {

                    @Override
                    public void onDateChanged(DatePicker view, int year,
                            int monthOfYear, int dayOfMonth) {

                        // Only the date fields change, so mTime keeps its time of day, which ends
                        // up in the returned milliseconds.
                        StatePostpartumFragment.this.mTime.set(year,
                                monthOfYear, dayOfMonth);
                    }
                });

    }

    @Override
    public List<GoalDataPoint> getPickedGoalDataPoints() {
        final List<GoalDataPoint> goal = new ArrayList<GoalDataPoint>();
        goal.add(new GoalDataPoint(GoalDataPoint.GoalDataPointType.BABY_BIRTHDAY, Double
                .valueOf(mTime.getTimeInMillis())));
        return goal;

    }

    private void setDialogWarn() {

        new AlertDialog.Builder(getActivity())
                .setTitle(R.string.common_tip_title)
                .setMessage(getString(R.string.msg_dialog_postnatal))
                .setNegativeButton(R.string.btn_continue_operate,
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog,
                                    int which) {
                                if (dialog != null) {
                                    dialog.dismiss();
                                }
                            }
                        })
                .setPositiveButton(R.string.cancel,
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog,
                                    int which) {
                                if (dialog != null) {
                                    dialog.dismiss();
                                }
                                if (StatePostpartumFragment.this.getActivity() != null) {
                                    StatePostpartumFragment.this.getActivity()
                                            .finish();
                                }
                            }
                        }).show();

    }

}
