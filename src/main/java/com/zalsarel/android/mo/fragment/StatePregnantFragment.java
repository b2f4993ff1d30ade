/*
 * Lets the user choose a baby's expected delivery date on an inline DatePicker bounded from now to
 * 280 days ahead. newInstance stores the title flag and target state, and onCreateView uses that
 * flag to load the logged-in profile. It then runs configDateRange before setUpDateWidget, because
 * the first seeds mPostpartumTime and the second reads it to initialise the picker. From then on
 * the picker listener keeps mPostpartumTime current, and getEDC and getPickedGoalDataPoints both
 * read it. As an alternative, a dialog takes the last menstruation date and moves the picker to
 * that date plus 40 weeks.
 */
package com.zalsarel.android.mo.fragment;

import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.TextView;

import com.zalsarel.android.mo.R;
import com.zalsarel.android.mo.domain.common.GoalDataPoint;
import com.zalsarel.android.mo.domain.dto.rest.DTOUserProfile;
import com.zalsarel.android.mo.fragment.dialog.DatePickerFragment;
import com.zalsarel.android.mo.framework.BaseActivity;
import com.zalsarel.android.mo.framework.MoApplication;
import com.zalsarel.android.mo.profile.UserProfileService;
import com.zalsarel.android.mo.util.TimeUtil;
import com.zalsarel.android.mo.widget.chart.CalendarUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * 怀孕状态下的预产期选择模块
 */
public class StatePregnantFragment extends BaseFragment implements
        GoalDataPoint.GoalDataPointListener, View.OnClickListener {
	/**
	 * Single source of the chosen date; it starts as now and configDateRange overwrites it before
	 * the picker is initialised.
	 */
	private Calendar mPostpartumTime = Calendar.getInstance();
	
	private DatePicker mGoalDatePicker;
	
	private boolean mIsHideTitle;
	private DTOUserProfile mUserProfile;
	private DTOUserProfile.PhysicalState mPhysicalState; 
	
	/**
	 * Calendar.set(year, month, day) replaces only the date fields, so the time of day carried
	 * over from the earlier value stays in the result.
	 */
	private final DatePicker.OnDateChangedListener onDateChangedListener = new DatePicker.OnDateChangedListener() {
		@Override
		public void onDateChanged(DatePicker view, int year, int monthOfYear,
				int dayOfMonth) {
			mPostpartumTime.set(year, monthOfYear, dayOfMonth);
		}
	};
	
	/**
	 * The flag and state are copied straight into fields rather than into an arguments bundle.
	 */
	public static StatePregnantFragment newInstance(boolean isHideTitle, DTOUserProfile.PhysicalState state) {
		StatePregnantFragment ins = new StatePregnantFragment();
		ins.mIsHideTitle = isHideTitle;
		ins.mPhysicalState = state;
		return ins;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.f_state_pregnant, null);
		mGoalDatePicker = (DatePicker) view.findViewById(R.id.mGoalDatePicker);
		view.findViewById(R.id.mStateUnknowLabel).setOnClickListener(this);
		
		// mUserProfile is only loaded here, and configDateRange reads it only under the same
		// mIsHideTitle check.
		if (mIsHideTitle) {
			mUserProfile = MoApplication.getLoggedUserProfile();
		}
		
		view.findViewById(R.id.mGoalTitleText).setVisibility(
				mIsHideTitle ? View.GONE : View.VISIBLE);
		
		configDateRange();
		setUpDateWidget();
		
		return view;
	}
	
	private void configDateRange() {
		long dayMills = TimeUnit.DAYS.toMillis(1l);
		long currentTimeMillis = System.currentTimeMillis();
		Calendar calendar = CalendarUtil.obtainCalendar(currentTimeMillis);

		// When the profile already has the state this fragment edits, the start date is the stored
		// EDC goal, a double of milliseconds rounded to a long. Otherwise it is now plus 5 days,
		// so 10 March gives 15 March.
		if (mIsHideTitle && mUserProfile.getState() == mPhysicalState) {
			// 设置预期时间
			calendar.setTimeInMillis(Math.round(UserProfileService.getDataByType(
					mUserProfile.getGoal(),
					GoalDataPoint.GoalDataPointType.EDC)));
		} else {
			calendar.add(Calendar.DAY_OF_MONTH, 5);// 默认为当前时间向后延迟5天
		}
		
		long timeInMillis = calendar.getTimeInMillis();
		mPostpartumTime.setTimeInMillis(timeInMillis);
		
		// The lower bound is one second before now so the current moment itself lies inside the
		// range. The upper bound of 280 days equals 40 weeks.
		mGoalDatePicker.setMinDate(currentTimeMillis - DateUtils.SECOND_IN_MILLIS);
		// 选择的宝宝预产期的时间范围被限制在当前日期到未来280天之间.
		mGoalDatePicker.setMaxDate(currentTimeMillis + 280 * dayMills);
	}

	private void setUpDateWidget() {
        int year = mPostpartumTime.get(Calendar.YEAR);
        int month = mPostpartumTime.get(Calendar.MONTH);
        int day = mPostpartumTime.get(Calendar.DAY_OF_MONTH);
        
        // Passing the listener here means every later change on the picker is written back into
        // mPostpartumTime.
        mGoalDatePicker.init(year, month, day, onDateChangedListener);
    }
	
	public long getEDC() {
		return mPostpartumTime.getTimeInMillis();
	}

	@Override
	public List<GoalDataPoint> getPickedGoalDataPoints() {
		// Returns one EDC point whose value is the chosen date in epoch milliseconds, held as a
		// double.
		List<GoalDataPoint> goal = new ArrayList<GoalDataPoint>();
		goal.add(new GoalDataPoint(GoalDataPoint.GoalDataPointType.EDC,
				Double.valueOf(mPostpartumTime.getTimeInMillis())));
		return goal;
	}

	@Override
	public void onClick(View v) {
		int viewId = v.getId();
		
		if (viewId == R.id.mStateUnknowLabel) {
			onUnknowClicked(v);
		}
	}
	
	/**
	 * The dialog allows dates from 40 weeks ago up to today. On a pick, clear() zeroes the time of
	 * day, the label shows the formatted date, and adding 40 weeks gives the due date. Picking the
	 * date exactly 40 weeks ago lands the picker on today.
	 */
	public void onUnknowClicked(View v){
		final TextView unknowLabel = (TextView) v;
		Calendar endCalendar = Calendar.getInstance();
		Calendar startCalendar = Calendar.getInstance();
		startCalendar.setTime(endCalendar.getTime());
		startCalendar.add(Calendar.WEEK_OF_YEAR, -40);
		String title = getString(R.string.goal_set_menstruation_records);
		showLastMenutruDatePicker(title, startCalendar, endCalendar, new DatePickerFragment.OnDatePickerListener() {
			@Override
			public void onDatePicked(int year, int monthOfYear, int dayOfMonth) {
				Calendar calendar = Calendar.getInstance();
				calendar.clear();
				calendar.set(year, monthOfYear, dayOfMonth);
				String fmtTime = TimeUtil.parseTimeDescription(TimeUtil.toDays(calendar.getTimeInMillis()));
				unknowLabel.setText(new StringBuilder(getString(R.string.goal_set_menstruation_records)).append(": ").append(fmtTime).toString());
				calendar.add(Calendar.WEEK_OF_YEAR, 40);
				mGoalDatePicker.updateDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
			}
		});
	}
	
	/**
	 * The dialog opens on max, so in onUnknowClicked it starts on today.
	 */
	private void showLastMenutruDatePicker(String title, Calendar min,Calendar max, DatePickerFragment.OnDatePickerListener l) {
		DatePickerFragment dialog = DatePickerFragment.newInstance();
		dialog.setTitle(title);
		dialog.setUpInitValues(max.get(Calendar.YEAR), max.get(Calendar.MONTH), max.get(Calendar.DAY_OF_MONTH));
		dialog.setMinDate(min.getTimeInMillis());
		dialog.setMaxDate(max.getTimeInMillis());
		dialog.setOnDatePickerListener(l);
		dialog.show(((BaseActivity)getActivity()).getSupportFragmentManager(),null);
	}
}
