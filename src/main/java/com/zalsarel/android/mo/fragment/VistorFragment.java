/*
 * Collects a guest's gender, optional race, height, age or birthdate, and pregnancy due date into
 * one DTOGuestInfo, and shows each value as a row in a vertical container. initView loads the last
 * saved guest (or a new one), builds every row once and gives each row a view id equal to its
 * title string resource. onClick and findRowById find rows through that same id. Each picker or
 * toggle callback writes into the shared mDTOGuestInfo and then calls updateContainer, which
 * rewrites all summaries and row visibility. The weight button saves the record and passes it to
 * the parent HomeFragment, when there is one.
 */
package com.zalsarel.android.mo.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import com.zalsarel.android.mo.R;
import com.zalsarel.android.mo.domain.dto.DTOGuestInfo;
import com.zalsarel.android.mo.domain.dto.rest.DTOUserProfile;
import com.zalsarel.android.mo.fragment.dialog.DatePickerFragment;
import com.zalsarel.android.mo.fragment.dialog.EnumItemsPickerDiaglogFragment;
import com.zalsarel.android.mo.fragment.dialog.NumberPickerDialog;
import com.zalsarel.android.mo.framework.GlobalSettings;
import com.zalsarel.android.mo.framework.UnitConverter;
import com.zalsarel.android.mo.profile.PrefAccessor;
import com.zalsarel.android.mo.util.ResourceReader;
import com.zalsarel.android.mo.util.TextUtil;
import com.zalsarel.android.mo.util.TimeUtil;
import com.zalsarel.android.mo.util.ToastUtil;
import com.zalsarel.android.mo.widget.HomePtrView;
import com.zalsarel.android.mo.widget.SimpleEditableRowView;
import com.zalsarel.android.mo.widget.ToggleRowView;

import java.util.Calendar;

/**
 * Guest entry screen shown inside HomeFragment. It has one row each for gender, height and age or
 * birthdate, pregnancy and due date, plus race when GlobalSettings.isGlobal(). The weight button stores the guest info and
 * hands off to guest weighing.
 */
public class VistorFragment extends BaseFragment implements View.OnClickListener, CompoundButton.OnCheckedChangeListener, HomeFragment.HomeRefreshListener {

	/**
	 * The inflated layout. findRowById searches it, so updateContainer can only run after
	 * onCreateView.
	 */
	private View rootView;
	private LinearLayout containerLayout;
	/**
	 * One params object shared by every row, divider and toggle: full width, height wrapping the
	 * content.
	 */
	private LinearLayout.LayoutParams mRowParams = new LinearLayout.LayoutParams(
			ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

	/**
	 * The single guest record that every picker edits. It is written back to PrefAccessor only
	 * when the weight button passes the race check.
	 */
	private DTOGuestInfo mDTOGuestInfo;

	public static VistorFragment newInstance() {
        VistorFragment fragment = new VistorFragment();
        
        return fragment;
	}

	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // VistorHomeModeActivity hosts it without a HomeFragment.
        if (getHomeFragment() != null) {
            getHomeFragment().onUpdateContentSegmentVisibility(false);
        }
    }
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.vistor_fragment, container, false);
		initView();
		return rootView;
	}

	private void initView() {
		// Reads the object stored under the class name, which is the same key onClick saves under,
		// so the previous guest's values are prefilled. A null result on first use falls back to
		// an empty DTOGuestInfo.
		mDTOGuestInfo = (DTOGuestInfo) PrefAccessor.getInstance().getObject(DTOGuestInfo.class.getName());
		if (mDTOGuestInfo == null) {
			mDTOGuestInfo = new DTOGuestInfo();
		}
		containerLayout = (LinearLayout) rootView.findViewById(R.id.containerLayout);

		// The weight button is identified by an R.id id, while the rows use R.string ids; both
		// kinds are dispatched by the same onClick switch.
		rootView.findViewById(R.id.weightButton).setOnClickListener(this);
		
		// gender
		displayWithField(R.string.family_field_gender, false,
				ResourceReader.getGenderTranslation(mDTOGuestInfo.getGender()),
				View.GONE, R.drawable.vistor_sex_icon);
		
		// race
		if (GlobalSettings.isGlobal()) {
			// The race row exists only in global mode. updateContainer checks the same condition,
			// because findRowById would return null for a row that was never added.
			displayWithField(R.string.family_field_race,
					false, ResourceReader.getRaceTranslation(mDTOGuestInfo
							.getRace()), View.GONE, R.drawable.vistor_race_icon);
		}
		
		// height
		if (GlobalSettings.isUnitImperial()) {
			// toDisplayedHeight yields feet in [0] and inches in [1]. The inches are rounded
			// half-up by adding 0.5 and truncating, so 7.6 shows as 8, and 12 carries into feet.
			String[] height = UnitConverter.toDisplayedHeight(Double.valueOf(mDTOGuestInfo.getDisplayedHeight()));
			int totalIn = (int) (Double.valueOf(height[0]) * 12 + Double.valueOf(height[1]) + 0.5);
			displayWithField(R.string.family_field_height, false,
					(totalIn / 12) + "ft " + (totalIn % 12) + "in", View.GONE,
					R.drawable.vistor_height_icon);
		} else {
			// Metric height is stored in metres and multiplied by 100 for display, so 1.75 becomes
			// 175 before getDoubleFormat2 formats it and "cm" is appended.
			displayWithField(R.string.family_field_height, false,
					new StringBuilder().append(TextUtil.getDoubleFormat2(Double.valueOf(
							mDTOGuestInfo.getHeight() * 100))).append("cm")
							.toString(), View.GONE, R.drawable.vistor_height_icon);
		}
		
		// age
		displayWithField(GlobalSettings.isGlobal() ? R.string.age
				: R.string.family_field_birthdate, false,
				String.valueOf(mDTOGuestInfo.getAge()), View.GONE,
				R.drawable.vistor_age_icon);

		// pregnancy and due date
		ToggleRowView pregnant = new ToggleRowView(getActivity());
		// The toggle's id is a string resource, like the other rows. It is not a
		// SimpleEditableRowView, so updateContainer looks it up through rootView.findViewById
		// rather than findRowById. No divider follows it.
		pregnant.setId(R.string.isPregnant);
		pregnant.setTitle(getString(R.string.isPregnant));
		pregnant.setChecked(mDTOGuestInfo.isPregnantState());
		// The listener is attached after setChecked, so restoring the saved state cannot reach
		// onCheckedChanged through it.
		pregnant.setOnCheckedChangeListener(this);
		containerLayout.addView(pregnant, mRowParams);
		// The due-date row is created with an empty value; updateContainer fills it and decides
		// whether it is visible.
		displayWithField(R.string.goal_pre_period, false, "", View.GONE, R.drawable.vistor_age_icon);
		
		// Overwrites the summaries that were built above. For example, the birthdate row, which
		// was created showing the age number, now shows the formatted birthday.
		updateContainer();
	}
	
	/**
	 * Re-reads every field of mDTOGuestInfo into its row. The race and age/birthdate branches
	 * follow the same conditions used in initView, so only rows that exist are looked up.
	 */
	private void updateContainer() {
		findRowById(R.string.family_field_gender).setSummaryText(ResourceReader.getGenderTranslation(mDTOGuestInfo.getGender()));

		if (GlobalSettings.isGlobal()) {
			findRowById(R.string.family_field_race).setSummaryText(ResourceReader.getRaceTranslation(mDTOGuestInfo.getRace()));
		}
		
		if (GlobalSettings.isUnitImperial()) {
			String[] height = UnitConverter.toDisplayedHeight(Double.valueOf(mDTOGuestInfo.getDisplayedHeight()));
			int totalIn = (int) (Double.valueOf(height[0]) * 12 + Double.valueOf(height[1]) + 0.5);
			findRowById(R.string.family_field_height).setSummaryText((totalIn / 12) + "ft " + (totalIn % 12) + "in");
		} else {
			findRowById(R.string.family_field_height).setSummaryText(new StringBuilder().append(TextUtil.getDoubleFormat2(Double.valueOf(mDTOGuestInfo.getHeight() * 100))).append("cm").toString());
		}
		
		if (GlobalSettings.isGlobal()) {
			findRowById(R.string.age).setSummaryText(String.valueOf(mDTOGuestInfo.getAge()));
		} else {
			findRowById(R.string.family_field_birthdate).setSummaryText(TimeUtil.toMD(mDTOGuestInfo.getBirthday(), getString(R.string.format_date_year_month_day)));
		}

		// The pregnancy toggle is shown only for FEMALE. The due-date row depends only on
		// isPregnantState, not on whether the toggle is visible.
		rootView.findViewById(R.string.isPregnant).setVisibility(mDTOGuestInfo.getGender() == DTOUserProfile.Gender.FEMALE ? View.VISIBLE : View.GONE);
		findRowById(R.string.goal_pre_period).setVisibility(mDTOGuestInfo.isPregnantState() ? View.VISIBLE : View.GONE);
		findRowById(R.string.goal_pre_period).setSummaryText(TimeUtil.toMD(mDTOGuestInfo.getEdc(), getString(R.string.format_date_year_month_day)));
	}
	
	/**
	 * Convenience overload with no title colour and no barcode image that always adds to
	 * containerLayout. It drops the returned row.
	 */
	private void displayWithField(int title, boolean isSubTitleVisible, String value, int isDispalyArrow, int drawableId) {
		displayWithField(title, isSubTitleVisible, value, 0, false, containerLayout, isDispalyArrow, drawableId);
	}	
	
	/**
	 * The title resource both labels the row and becomes its view id, so two rows with the same
	 * title would share an id. A divider is appended after each row.
	 */
	private SimpleEditableRowView displayWithField(int title, boolean isSubTitleVisible, String value, int titleColor, boolean barcodeImgVisible, ViewGroup container, int isDisplayArrow, int drawableId) {
		SimpleEditableRowView mRow = new SimpleEditableRowView(getActivity());
		mRow.setId(title);
		mRow.setValue(getString(title), value);
		mRow.setArrowVisibility(isDisplayArrow);
		mRow.setIsTextView(true);
		mRow.setSubTitleVisibility(isSubTitleVisible);
		mRow.setLeftIconImage(drawableId);
		mRow.setOnClickListener(this);
		// A titleColor of 0 keeps the widget's default colour.
		if (titleColor != 0) {
			mRow.setTitleTextColor(titleColor);
		}
		mRow.setRightImageBarcodeEnable(barcodeImgVisible);
		container.addView(mRow, mRowParams);

		appendDeviderLine();
		return mRow;
	}
	
	private void appendDeviderLine() {
		// Inflated with a null root, so its layout comes from mRowParams when it is added.
		View devider = LayoutInflater.from(getActivity()).inflate(R.layout.component_devider_line, null);
		containerLayout.addView(devider, mRowParams);
	}
	@Override
	public void onViewCreated(View view, Bundle arg1) {
		super.onViewCreated(view, arg1);
	}

	/**
	 * These HomeRefreshListener callbacks do nothing on refresh, never intercept back, always
	 * allow a user change, and keep the content panel disabled.
	 */
	@Override
	public void onPtrRefreshStart() {
	}

	@Override
	public void onPreStopped(boolean isRefresh) {
	}

	@Override
	public boolean isBackPressIntercept() {
		return false;
	}

	@Override
	public boolean canChangeUser(HomePtrView.OnUserApproveListener listener) {
		return true;
	}

	@Override
	public boolean isContentPanelEnabled() {
		return false;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.weightButton:
			// Race is required only in global mode. Without it a toast is shown and nothing is
			// saved.
			if (GlobalSettings.isGlobal() && mDTOGuestInfo.getRace() == null) {
				ToastUtil.showToast(getActivity(), R.string.tips_race_required);
				break;
			}
			// Saving before the hand-off means the next initView restores these values.
			PrefAccessor.getInstance().saveObject(DTOGuestInfo.class.getName(), mDTOGuestInfo);
			HomeGuestContentFragment target = HomeGuestContentFragment.newInstance(mDTOGuestInfo);
			// With no HomeFragment parent the record is still saved, but no weighing is started.
			if (getHomeFragment() != null) {
				getHomeFragment().onGuestWeightingStarted(target);
			}
			break;
		
		case R.string.family_field_gender:
			onPicerGenderClicked();
			break;
		
		case R.string.family_field_race:
			onRaceClicked();
			break;
			
		case R.string.family_field_height:
			if (GlobalSettings.isUnitImperial()) {
				onGlobalPickerHeightClicked();
			} else {
				onPickerHeightClicked();
			}
			break;
			
		case R.string.family_field_birthdate:
			onPickerBirthdayClicked(v);
			break;
			
		case R.string.goal_pre_period:  // EDC
			onPicerPregnantdateClicked();
			break;
		
		case R.string.age:
			onPickerAgeClicked();
			break;
			
		default:
			break;
		}
	}
	
	private void onPickerAgeClicked() {
		// An integer picker from 0 to 100, starting at the current age.
		NumberPickerDialog.NumberPickerOptions numberPickerOptions = new NumberPickerDialog.NumberPickerOptions(0, 100, mDTOGuestInfo.getAge(), NumberPickerDialog.NumberPickerType.TYPE_INTEGER);
		final NumberPickerDialog newInstance = NumberPickerDialog.newInstance(numberPickerOptions, false);
		newInstance.setNumberPickerListener(new NumberPickerDialog.NumberPickerListener() {
			@Override
			public void onPickedValue(double value) {
				mDTOGuestInfo.setAge((int)value);
				Calendar calendar = Calendar.getInstance();
				// Derives a birthday from the age: today's month and day, with the year reduced by
				// the age. Picking 30 gives today's date 30 years back.
				long birthday = TimeUtil.fromYYYYMMDDToMillionsRresh(
						calendar.get(Calendar.YEAR) - mDTOGuestInfo.getAge(),
					    calendar.get(Calendar.MONTH),
						calendar.get(Calendar.DAY_OF_MONTH));
				mDTOGuestInfo.setBirthday(birthday);
				updateContainer();
			}
		});
		newInstance.show(getActivity().getSupportFragmentManager(), null);
	}
	
	
	private void onRaceClicked() {
		showChooseRaceDialog();
	}

	private void showChooseRaceDialog() {
		DTOUserProfile.Race mUserRace = mDTOGuestInfo.getRace();
		// -1 is passed when no race has been chosen yet. The selected index goes straight into
		// Race.values(), while the preselection uses getIndex(), so the order of enum_user_races
		// has to follow both.
		int select = (mUserRace == null ? -1 : mUserRace.getIndex());

		String[] tranlations = ResourceReader.transStringArray(R.array.enum_user_races);
		EnumItemsPickerDiaglogFragment fragment = EnumItemsPickerDiaglogFragment
				.newInstance(tranlations, select);

		fragment.setOnEnumSelectedListener(new EnumItemsPickerDiaglogFragment.OnEnumSelectListener() {
			@Override
			public void onEnumItemSelected(int which) {
				DTOUserProfile.Race race = DTOUserProfile.Race.values()[which];
				mDTOGuestInfo.setRace(race);
				updateContainer();
			}
		});
		fragment.show(getActivity().getSupportFragmentManager(), null);
	}
	
	private void onPicerPregnantdateClicked() {
		DatePickerFragment fm = DatePickerFragment.newInstance();
		fm.setMinDate(System.currentTimeMillis());
		// The range runs from now to 280 days ahead. 280*24*60*60 fits in an int, and the final
		// 1000L makes the last multiplication long so the milliseconds do not overflow.
		fm.setMaxDate(System.currentTimeMillis() + 280 * 24 * 60 * 60 * 1000L);
		long pregnant = mDTOGuestInfo.getEdc();
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(pregnant);
		// 1, 2 and 5 are the Calendar constants YEAR, MONTH and DAY_OF_MONTH. The dialog opens at
		// the stored due date.
		fm.setUpInitValues(calendar.get(1), calendar.get(2), calendar.get(5));
		fm.setOnDatePickerListener(new DatePickerFragment.OnDatePickerListener() {
			@Override
			public void onDatePicked(int year, int month, int day) {
				long pregnantTime = TimeUtil.fromYYYYMMDDToMillionsRresh(year, month, day);
				// Stores through setPreDate, the same setter onCheckedChanged uses; getEdc reads
				// it back.
				mDTOGuestInfo.setPreDate(pregnantTime);
				updateContainer();
			}
		});
		fm.show(getActivity().getSupportFragmentManager(), null);
	}
	
	
    /**
     * Imperial height picker in whole inches. Both bounds are the metric picker's 20 and 248
     * passed through toDisplayedHeightForIn and truncated to int. Without a valid stored height,
     * 170 goes through the same conversion as the starting value.
     */
    private void onGlobalPickerHeightClicked() {
        String defaultValue = mDTOGuestInfo.getDisplayedHeight();
        double displayedValue = TextUtil.isValidate(defaultValue) ? Double.valueOf(UnitConverter.toDisplayedHeightForIn(Double.valueOf(defaultValue))) : Double.valueOf(UnitConverter.toDisplayedHeightForIn(170));
        
        NumberPickerDialog.NumberPickerOptions numberPickerOptions = new NumberPickerDialog.NumberPickerOptions((int) (0 + Double.valueOf(UnitConverter.toDisplayedHeightForIn(20))), (int) (0 + Double.valueOf(UnitConverter.toDisplayedHeightForIn(248))), displayedValue, NumberPickerDialog.NumberPickerType.TYPE_INTEGER);
        final NumberPickerDialog newInstance = NumberPickerDialog.newInstance(numberPickerOptions, true);
        newInstance.setNumberPickerListener(new NumberPickerDialog.NumberPickerListener() {
            @Override
            public void onPickedValue(double value) {
                // The picked value is converted with toRealHeightValue and divided by 100, which
                // keeps height in the metres unit that the metric display multiplies back by 100.
                mDTOGuestInfo.setHeight(UnitConverter.toRealHeightValue(value) / 100);
                updateContainer();
            }
        });
        newInstance.setNumberValueScrollListener(new NumberPickerDialog.NumberValueScrollListener() {
            @Override
            public void onValueScrolled(double value) {
                // Splits the total inches for the live title. For example, 70 gives 5 ft and 70 -
                // 60 = 10 in.
                int ft = (int) (value / 12);
                String title = (new StringBuilder().append(getString(R.string.title_ft, ft)).append(" ").append(getString(R.string.title_in, (int)(value - (ft * 12))))).toString();
                newInstance.updateDialogTitle(title);
            }
        });
        newInstance.show(getActivity().getSupportFragmentManager(), null);
    }
	
	
	private void onPickerHeightClicked() {
		String defaultValue = mDTOGuestInfo.getDisplayedHeight();
		double displayedValue = TextUtil.isValidate(defaultValue) ? Double.valueOf(UnitConverter.toDisplayedHeightForIn(Double.valueOf(defaultValue))) : Double.valueOf(UnitConverter.toDisplayedHeightForIn(170));
		
		// Metric picker from 20 to 248 with decimal values. The result is stored the same way as
		// in the imperial picker.
		NumberPickerDialog.NumberPickerOptions numberPickerOptions = new NumberPickerDialog.NumberPickerOptions(20, 248, Double.valueOf(UnitConverter.toDisplayedHeightForIn(displayedValue)), NumberPickerDialog.NumberPickerType.TYPE_DOUBLE);
		final NumberPickerDialog newInstance = NumberPickerDialog.newInstance(numberPickerOptions, true);
		newInstance.setNumberPickerListener(new NumberPickerDialog.NumberPickerListener() {
			@Override
			public void onPickedValue(double value) {
				mDTOGuestInfo.setHeight(UnitConverter.toRealHeightValue(value) / 100);
				updateContainer();
			}
		});
		newInstance.setNumberValueScrollListener(new NumberPickerDialog.NumberValueScrollListener() {
			@Override
			public void onValueScrolled(double value) {
				// The live title shows the scrolled value formatted by getDoubleFormat2 in the
				// title_cm string.
				String title = (new StringBuilder().append(getString(R.string.title_cm, TextUtil.getDoubleFormat2(value)))).toString();
				newInstance.updateDialogTitle(title);
			}
		});
		newInstance.show(getActivity().getSupportFragmentManager(), null);
	}
	
	
	private void onPickerBirthdayClicked(View v) {
		DatePickerFragment fm = DatePickerFragment.newInstance();
		// Birthdays cannot be later than now. The dialog opens at the stored birthday.
		fm.setMaxDate(System.currentTimeMillis());
		
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(mDTOGuestInfo.getBirthday());
		fm.setUpInitValues(
				calendar.get(Calendar.YEAR),
				calendar.get(Calendar.MONTH),
				calendar.get(Calendar.DAY_OF_MONTH)
				);
		
		fm.setOnDatePickerListener(new DatePickerFragment.OnDatePickerListener() {
			@Override
			public void onDatePicked(int year, int month, int day) {
				long birthday = TimeUtil.fromYYYYMMDDToMillionsRresh(year, month, day);
				mDTOGuestInfo.setBirthday(birthday);
				Calendar calendar = Calendar.getInstance();
				// Age is the difference of calendar years only. A birth year 30 years back gives
				// 30, whatever the month and day.
				mDTOGuestInfo.setAge(calendar.get(Calendar.YEAR) - year);
				updateContainer();
			}
		});
		fm.show(getActivity().getSupportFragmentManager(), null);		
	}
	
	
	private void onPicerGenderClicked() {
		String[] tranlations = ResourceReader.transStringArray(R.array.family_gender);
		// Preselects the current gender. The picked index goes into Gender.values(), so
		// family_gender has to follow that enum's order.
		int selectionIndex = ResourceReader.getGenderIndexWithEnum(mDTOGuestInfo.getGender());
		EnumItemsPickerDiaglogFragment f = EnumItemsPickerDiaglogFragment.newInstance(tranlations, selectionIndex);
		f.setOnEnumSelectedListener(new EnumItemsPickerDiaglogFragment.OnEnumSelectListener() {
			@Override
			public void onEnumItemSelected(int which) {
				DTOUserProfile.Gender gender = DTOUserProfile.Gender.values()[which];
				mDTOGuestInfo.setGender(gender);
				// Runs after setGender with the new gender. updateContainer then shows or hides
				// the pregnancy toggle to match.
				mDTOGuestInfo.resetValuesByGender(gender);
				updateContainer();
			}
		});
		f.show(getActivity().getSupportFragmentManager(), null);
	}
	
	private HomeFragment getHomeFragment() {
		// Returns null when the fragment has no parent, and callers check for that.
		return (HomeFragment) getParentFragment();
	}
	
	private SimpleEditableRowView findRowById(int id) {
		// Returns null for an id with no view. The cast means it suits only SimpleEditableRowView
		// rows, not the toggle.
		return (SimpleEditableRowView) rootView.findViewById(id);
	}
	
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Unchecking clears the due date to 0. Checking sets a default due date 280 days from now,
		// the same span as the due-date picker's upper limit.
		if (!isChecked) {
			mDTOGuestInfo.setPreDate(0);
		} else {
			mDTOGuestInfo.setPreDate(System.currentTimeMillis() + 280 * 24 * 60 * 60 * 1000L);
		}
		updateContainer();
	}
}
