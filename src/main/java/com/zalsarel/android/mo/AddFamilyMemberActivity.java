/*
 * Builds a form screen for adding a family member, with every row created in code inside one
 * vertical container. Each row's view id is its title string resource, so click dispatch and later
 * lookups both use those string ids. Clicking a row opens a picker dialog or a text-entry
 * activity; the callback writes into one shared FamilyMemberSaveRequest (baby weight is kept in a
 * separate field), resets that row's title colour and calls updateContainer. updateContainer
 * redraws every summary and derives the role and which optional rows show. The action button runs
 * checkInputValidate, and only when every check passes does saveFamilyMember send the request and
 * leave the screen.
 */
package com.zalsarel.android.mo;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;

import com.zalsarel.android.mo.domain.dto.rest.DTOUserProfile.FamilyRole;
import com.zalsarel.android.mo.domain.dto.rest.DTOUserProfile.Gender;
import com.zalsarel.android.mo.domain.dto.rest.DTOUserProfile.Race;
import com.zalsarel.android.mo.domain.entity.FamilyMemberSaveRequest;
import com.zalsarel.android.mo.fragment.dialog.DatePickerFragment;
import com.zalsarel.android.mo.fragment.dialog.DatePickerFragment.OnDatePickerListener;
import com.zalsarel.android.mo.fragment.dialog.EnumItemsPickerDiaglogFragment;
import com.zalsarel.android.mo.fragment.dialog.EnumItemsPickerDiaglogFragment.OnEnumSelectListener;
import com.zalsarel.android.mo.fragment.dialog.NumberPickerDialog;
import com.zalsarel.android.mo.fragment.dialog.NumberPickerDialog.NumberPickerListener;
import com.zalsarel.android.mo.fragment.dialog.NumberPickerDialog.NumberPickerOptions;
import com.zalsarel.android.mo.fragment.dialog.NumberPickerDialog.NumberPickerType;
import com.zalsarel.android.mo.fragment.dialog.NumberPickerDialog.NumberValueScrollListener;
import com.zalsarel.android.mo.framework.GlobalSettings;
import com.zalsarel.android.mo.framework.ImageSelectorActivity;
import com.zalsarel.android.mo.framework.UnitConverter;
import com.zalsarel.android.mo.net.api.RequestCallback;
import com.zalsarel.android.mo.net.api.RestApi;
import com.zalsarel.android.mo.repository.file.ImageLoaderManager;
import com.zalsarel.android.mo.repository.notify.DataSetNotification;
import com.zalsarel.android.mo.util.ResourceReader;
import com.zalsarel.android.mo.util.TextUtil;
import com.zalsarel.android.mo.util.TimeUtil;
import com.zalsarel.android.mo.util.ToastUtil;
import com.zalsarel.android.mo.widget.CircleImageView;
import com.zalsarel.android.mo.widget.SimpleEditableRowView;
import com.zalsarel.android.mo.widget.ToggleRowView;
import com.zalsarel.android.mo.widget.chart.CalendarUtil;

import java.util.Calendar;
import java.util.List;

public class AddFamilyMemberActivity extends ImageSelectorActivity implements OnClickListener, OnCheckedChangeListener {

	/* Run Time */
	private CircleImageView avatarImage;
	/**
	 * MATCH_PARENT width and WRAP_CONTENT height; this one instance is shared by every editable
	 * row and divider added through displayWithField and appendDeviderLine.
	 */
	private LayoutParams mRowParams = new LayoutParams(-1, -2);// 行布局参数
	private LinearLayout containerLayout;

	/**
	 * Single mutable request that every picker callback writes into and that saveFamilyMember
	 * sends; updateContainer reads every row summary back from it.
	 */
	private FamilyMemberSaveRequest familyMember = new FamilyMemberSaveRequest();
	/**
	 * Baby weight in the displayed unit, kept outside the request until save; 0 means unset, and
	 * saveFamilyMember converts it and multiplies by 1000 before storing it.
	 */
	private double weight = 0;// 宝宝重量
	private ToggleRowView pregnantToggleRowView;
	/**
	 * Set only by the age or birthday picker; validation relies on this flag rather than on the
	 * birthday value to decide whether a date was chosen.
	 */
	private boolean isBirthdaySelected = false;
	/**
	 * Request code matched in onActivityResult for the name editor started by onPickerNameClicked.
	 */
	private static final int REQUEST_CODE_PICKER_USERNAME = 1;

	// 设置布局文件
	@Override
	protected void onSetContentView() {
		setContentView(R.layout.act_add_family_member);
	}

	// 初始化导航栏
	@Override
	protected void onConfigNavigationMenu(boolean mMenuItemLeftEnabled, int mBackItemDrawableId, int mRightMenuTitleId, int mMenuItemRightDrawableId) {
		// The incoming arguments are ignored: the bar always shows the left item and the
		// add-member title, with no custom drawables.
		super.onConfigNavigationMenu(true, 0, R.string.family_add_title, 0);
	}

	// 处理参数
	@Override
	protected void onReceiveArguments(Bundle args) {
		super.onReceiveArguments(args);
	}

	@Override
	protected void onInitilizeView() {

		// Rows are appended to this container in the order of the calls below, so that order is
		// the on-screen order.
		this.containerLayout = (LinearLayout) findViewById(R.id.mFamilyMemberContainer);
		this.avatarImage = (CircleImageView) findViewById(R.id.mFamilyMemberAvatarView);
		findViewById(R.id.mFamilyMemberPicItem).setOnClickListener(this);

		// userName
		displayWithField(R.string.family_field_username, false, "", 0);

		// 性别
		displayWithField(R.string.family_field_gender, false, "", 0);

		// Race
		if (GlobalSettings.isGlobal()) {
			// Global builds preselect the not-disclosed race, so the race row starts with a value
			// shown.
			familyMember.setRace(Race.NOT_DISCLOSE);
			displayWithField(R.string.family_field_race, false, ResourceReader.getRaceTranslation(familyMember.getRace()), 0);
		}

		// 身高
		displayWithField(R.string.family_field_height, false, "", 0);

		// 生日
		displayWithField(GlobalSettings.isGlobal() ? R.string.age : R.string.family_field_birthdate, false, "", 0);

		// 宝宝初始重量
		displayWithField(R.string.family_field_babyWeight, false, "", 0);

		// 是否怀孕
		pregnantToggleRowView = addToggleView(R.string.isPregnant, getString(R.string.isPregnant), getString(R.string.vistor_weight_tip), familyMember.isPregnantState(), 0, true);
		// The toggle carries the id R.string.isPregnant, so it is found and hidden by that id just
		// like the editable rows.
		pregnantToggleRowView.setOnCheckedChangeListener(this);
		// 预产期
		displayWithField(R.string.family_field_pregnant, false, "", 0);

		// 是否显示宝宝信息
		findViewById(R.string.family_field_babyWeight).setVisibility(View.GONE);

		// The baby weight, pregnancy toggle and due-date rows start hidden; updateContainer later
		// shows them depending on the derived role and the request's pregnancy state.
		findViewById(R.id.mActionButton).setOnClickListener(this);
		findViewById(R.string.isPregnant).setVisibility(View.GONE);
		findViewById(R.string.family_field_pregnant).setVisibility(View.GONE);
	}

	/**
	 * 添加开关按钮
	 * 
	 * @param mViewId
	 * @param title
	 * @param subTitle
	 * @param checked
	 * @param drawableId
	 * @return
	 */
	private ToggleRowView addToggleView(int mViewId, String title, String subTitle, boolean checked, int drawableId, boolean deviderEnabled) {
		// Builds a toggle row, appends it (and optionally a divider) to the container and returns
		// it so the caller can attach a listener; a non-positive id leaves the view id unset.
		ToggleRowView rowView = new ToggleRowView(this);
		if (mViewId > 0) {
			rowView.setId(mViewId);
		}
		rowView.setBackgroundResource(R.drawable.bg_white_selector);
		rowView.setTitle(title);
		rowView.setBottomSubTitle(subTitle);
		rowView.setChecked(checked);

		LinearLayout.LayoutParams pms = new LinearLayout.LayoutParams(-1, -2);
		containerLayout.addView(rowView, pms);

		if (deviderEnabled) {
			View divider = getLayoutInflater().inflate(R.layout.component_devider_line, null);
			containerLayout.addView(divider, new LinearLayout.LayoutParams(-1, -2));
		}

		return rowView;
	}

	/**
	 * Unchecking clears the due date to 0; checking presets it to now plus 40 weeks (280 days),
	 * the same upper bound the due-date picker uses. updateContainer then shows or hides the
	 * due-date row.
	 */
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		if (!isChecked) {
			this.familyMember.setPreDate(0);
		} else {
			// 预设置预产期为四十周之后
			this.familyMember.setPreDate(System.currentTimeMillis() + DateUtils.WEEK_IN_MILLIS * 40);
		}
		updateContainer();
	}

	/**
	 * 添加 SimpleEditableRowView 到containerLayout
	 * 
	 * @param title
	 * @param isSubTitleVisible
	 * @param value
	 * @param isDisplayArrow
	 */
	private void displayWithField(int title, boolean isSubTitleVisible, String value, int isDisplayArrow) {
		// Short form used for every row on this screen: no title colour override, no barcode
		// image, added to containerLayout.
		displayWithField(title, isSubTitleVisible, value, 0, false, containerLayout, isDisplayArrow);
	}

	private SimpleEditableRowView displayWithField(int title, boolean isSubTitleVisible, String value, int titleColor, boolean barcodeImgVisible, ViewGroup container, int isDisplayArrow) {
		SimpleEditableRowView mRow = new SimpleEditableRowView(this);
		// Using the title string resource as the view id is what lets onClick switch on R.string
		// values and lets findViewById(R.string...) find the row later, so each title may be used
		// for only one row.
		mRow.setId(title);
		mRow.setValue(getString(title), value);
		mRow.setArrowVisibility(isDisplayArrow);
		mRow.setIsTextView(true);
		mRow.setSubTitleVisibility(isSubTitleVisible);
		mRow.setLeftIconImage(0);
		mRow.setOnClickListener(this);
		if (titleColor != 0) {
			mRow.setTitleTextColor(titleColor);
		}
		mRow.setRightImageBarcodeEnable(barcodeImgVisible);
		container.addView(mRow, mRowParams);
		appendDeviderLine();
		return mRow;
	}

	/**
	 * 添加分割线
	 */
	private void appendDeviderLine() {
		// Inflated without a parent, so its size comes from the shared mRowParams when it is
		// added.
		View divider = LayoutInflater.from(this).inflate(R.layout.component_devider_line, null);
		containerLayout.addView(divider, mRowParams);
	}

	@Override
	public void onClick(View v) {
		// Row cases use string resource ids because rows take their title id as view id; only rows
		// created for the current settings, such as age versus birthdate, can ever arrive here.
		switch (v.getId()) {
		case R.id.mFamilyMemberPicItem:
			showChangeAvatarDialog();
			break;

		case R.id.mActionButton:
			if (checkInputValidate()) {
				saveFamilyMember();
			}// end if
			break;
		case R.string.family_field_gender:
			onPicerGenderClicked();
			break;
		case R.string.family_field_race:
			if (GlobalSettings.isGlobal()) {
				onRaceChooseClick();
			}
			break;
		case R.string.family_field_height:
			// Imperial units get an integer inch picker; otherwise a decimal picker is shown.
			if (GlobalSettings.isUnitImperial()) {
				onGlobalPickerHeightClicked();
			} else {
				onPickerHeightClicked();
			}
			break;
		case R.string.family_field_babyWeight:
			onPickerBabyBirthWeightClicked();
			break;
		case R.string.family_field_birthdate:
			onBirthdayClicked();
			break;
		case R.string.family_field_username:
			onPickerNameClicked();
			break;
		case R.string.family_field_pregnant:
			onPregnantClicked();
			break;
		case R.string.age:
			onPickerAgeClicked();
			break;
		}
	}

	private void onPickerAgeClicked() {
		// Integer picker from 0 to 100, starting at the current age.
		NumberPickerOptions numberPickerOptions = new NumberPickerOptions(0, 100, familyMember.getAge(), NumberPickerType.TYPE_INTEGER);
		NumberPickerDialog newInstance = NumberPickerDialog.newInstance(numberPickerOptions, false);
		newInstance.setNumberPickerListener(new NumberPickerListener() {
			@Override
			public void onPickedValue(double value) {
				isBirthdaySelected = true;
				familyMember.setAge((int) value);
				Calendar calendar = Calendar.getInstance();
				// The birthday is derived as today's month and day, age years back; for example,
				// age 30 in year Y gives year Y-30 with today's month and day.
				long birthday = TimeUtil.fromYYYYMMDDToMillionsRresh(calendar.get(Calendar.YEAR) - (int) value, calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
				familyMember.setBirthday(birthday);
				// If the new age no longer allows pregnancy, the due date is cleared and the
				// toggle unchecked before the redraw.
				if (!familyMember.enablePregnant()) {
					familyMember.setPreDate(0);
					pregnantToggleRowView.setChecked(false);
				}
				// updateContainer runs first because it sets the role that updateDefaultAvatar
				// reads to choose the baby avatar.
				updateContainer();
				updateDefaultAvatar();
				((SimpleEditableRowView) findViewById(R.string.age)).setTitleTextColor(getResources().getColor(R.color.add_family_gray));
			}
		});
		newInstance.show(getSupportFragmentManager(), null);
	}

	private void onRaceChooseClick() {
		Race mRace = familyMember.getRace();
		final int index = (mRace == null) ? -1 : mRace.getIndex();
		String[] tranlations = ResourceReader.transStringArray(R.array.enum_user_races);
		EnumItemsPickerDiaglogFragment fragment = EnumItemsPickerDiaglogFragment.newInstance(tranlations, index);
		fragment.setOnEnumSelectedListener(new OnEnumSelectListener() {
			@Override
			public void onEnumItemSelected(int which) {
				// The chosen position maps straight to Race.values(), so the enum_user_races array
				// must list races in the enum's declaration order.
				Race race = Race.values()[which];
				familyMember.setRace(race);
				updateContainer();
				((SimpleEditableRowView) findViewById(R.string.family_field_race)).setTitleTextColor(getResources().getColor(R.color.add_family_gray));
			}
		});
		fragment.show(getSupportFragmentManager(), null);
	}

	private void onPregnantClicked() {
		final DatePickerFragment fm = DatePickerFragment.newInstance();
		// The due date can be picked only from today to 40 weeks ahead, matching the default set
		// when the toggle is switched on.
		fm.setMinDate(System.currentTimeMillis());
		fm.setMaxDate(System.currentTimeMillis() + DateUtils.WEEK_IN_MILLIS * 40);
		// The dialog opens on the date returned by getEdc.
		long pregnant = this.familyMember.getEdc();
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(pregnant);
		fm.setUpInitValues(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));

		fm.setOnDatePickerListener(new OnDatePickerListener() {

			@Override
			public void onDatePicked(int year, int month, int day) {
				long pregnantTime = TimeUtil.fromYYYYMMDDToMillionsRresh(year, month, day);
				familyMember.setPreDate(pregnantTime);
				updateContainer();
			}
		});

		fm.show(getSupportFragmentManager(), null);
	}

	/***
	 * 更新界面信息
	 */
	private void updateContainer() {
		((SimpleEditableRowView) findViewById(R.string.family_field_username)).setSummaryText(familyMember.getFullName());
		((SimpleEditableRowView) findViewById(R.string.family_field_gender)).setSummaryText(ResourceReader.getGenderTranslation(familyMember.getGender()));
		// Every summary is refreshed from familyMember on each call, and the role and optional-row
		// visibility are re-derived, so this runs after every edit.
		if (GlobalSettings.isGlobal()) {
			((SimpleEditableRowView) findViewById(R.string.family_field_race)).setSummaryText(ResourceReader.getRaceTranslation(familyMember.getRace()));
		}

		String height;
		if (GlobalSettings.isUnitImperial()) {
			// Imperial display is feet plus inches rounded to the nearest whole inch by adding 0.5
			// before truncating; 12 inches carry into feet.
			String[] displayed = UnitConverter.toDisplayedHeight(Double.valueOf(familyMember.getDisplayedHeight()));
			// Example: displayed 5 ft and 11.7 in gives 60 + 11.7 + 0.5 = 72.2, truncated to 72,
			// shown as 6ft 0in.
			int totalIn = (int) (Double.valueOf(displayed[0]) * 12 + Double.valueOf(displayed[1]) + 0.5);
			height = (totalIn / 12) + "ft " + (totalIn % 12) + "in";
		} else {
			// The stored height is the picked value divided by 100, so multiplying by 100 restores
			// it; for example, stored 1.75 shows as 175 with the cm suffix.
			height = TextUtil.getDoubleFormat2(familyMember.getHeight() * 100) + "cm";
		}

		// A zero height means unset and blanks the summary in either unit system.
		if (familyMember.getHeight() == 0)
			height = "";
		((SimpleEditableRowView) findViewById(R.string.family_field_height)).setSummaryText(height);

		// Global builds show the age as a number; others show the formatted birthday, which is
		// blank while it is 0.
		if (GlobalSettings.isGlobal()) {
			String age = String.valueOf(familyMember.getAge());
			((SimpleEditableRowView) findViewById(R.string.age)).setSummaryText(age);
		} else {
			String birthday = TimeUtil.toYYMDString(familyMember.getBirthday());
			if (familyMember.getBirthday() == 0)
				birthday = "";
			((SimpleEditableRowView) findViewById(R.string.family_field_birthdate)).setSummaryText(birthday);
		}

		// 计算并出来,更改用户现在的身份信息
		if (TimeUtil.getCurrentYear() - TimeUtil.getYearByTimeMillis(familyMember.getBirthday()) <= 5) {
			// Example: with current year Y, a birth year of Y-5 gives 5, so the role is BABY and
			// the baby weight row appears; Y-6 gives OTHER and hides it. Only years are compared,
			// not month or day.
			familyMember.setRole(FamilyRole.BABY);
			findViewById(R.string.family_field_babyWeight).setVisibility(View.VISIBLE);
		} else {
			familyMember.setRole(FamilyRole.OTHER);
			findViewById(R.string.family_field_babyWeight).setVisibility(View.GONE);
		}

		// 更新初始重量
		String weightValue = TextUtil.getDoubleFormat(weight) + getString(UnitConverter.getWeightUnit());
		// A zero or negative weight shows blank rather than a number with a unit.
		if (weight <= 0) {
			weightValue = "";
		}
		((SimpleEditableRowView) findViewById(R.string.family_field_babyWeight)).setSummaryText(weightValue);
		// The toggle follows enablePregnant and the due-date row follows isPregnantState; both are
		// recomputed on every call.
		findViewById(R.string.isPregnant).setVisibility(familyMember.enablePregnant() ? View.VISIBLE : View.GONE);
		findViewById(R.string.family_field_pregnant).setVisibility(familyMember.isPregnantState() ? View.VISIBLE : View.GONE);
		((SimpleEditableRowView) findViewById(R.string.family_field_pregnant)).setSummaryText(TimeUtil.toYYMDString(familyMember.getEdc()));
	}

	/***
	 * 点击生日
	 */
	private void onBirthdayClicked() {
		final DatePickerFragment fm = DatePickerFragment.newInstance();
		configDateRangeForBirthdayPicker(fm);
		// Opens on the stored birthday, or on today while none is set (0).
		Calendar calendar = CalendarUtil.obtainCalendar(familyMember.getBirthday() == 0 ? System.currentTimeMillis() : familyMember.getBirthday());
		fm.setUpInitValues(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));

		fm.setOnDatePickerListener(new OnDatePickerListener() {

			@Override
			public void onDatePicked(int year, int month, int day) {
				isBirthdaySelected = true;
				familyMember.setBirthday(TimeUtil.fromYYYYMMDDToMillionsRresh(year, month, day));
				// Age is the plain year difference; for example, a birth year of Y-30 gives 30
				// even before this year's birthday has passed.
				familyMember.setAge(TimeUtil.getCurrentYear() - year);
				if (!familyMember.enablePregnant()) {
					familyMember.setPreDate(0);
					pregnantToggleRowView.setChecked(false);
				}
				updateContainer();
				// Called after updateContainer so the freshly derived role picks the right default
				// avatar.
				updateDefaultAvatar();

				((SimpleEditableRowView) findViewById(R.string.family_field_birthdate)).setTitleTextColor(getResources().getColor(R.color.add_family_gray));
			}
		});

		fm.show(getSupportFragmentManager(), null);
	}

	private void configDateRangeForBirthdayPicker(final DatePickerFragment fm) {
		Calendar maxDate = Calendar.getInstance();
		// Only a maximum of now is set, so future birthdays cannot be chosen; no minimum is
		// applied.
		fm.setMaxDate(maxDate.getTimeInMillis());

	}

	private void onPickerNameClicked() {
		Intent it = new Intent(this, TextPickerActivity.class);
		it.putExtra(TextPickerActivity.PARAM_STRING_INIT_CONTENT, familyMember.getFullName());
		// The name editor opens prefilled with the current name and limited to 16 characters; its
		// result comes back through onActivityResult.
		it.putExtra(TextPickerActivity.PARAM_CONTENT_LEN, 16);
		startActivityForResult(it, REQUEST_CODE_PICKER_USERNAME);
	}

	// 更新婴儿重量
	private void onPickerBabyBirthWeightClicked() {
		// An unset weight is raised to 1 so the picker starts at its own minimum of 1; the maximum
		// is 10 passed through UnitConverter.getConvertedWeight and truncated to an int.
		weight = (weight == 0) ? 1 : weight;
		final NumberPickerDialog newInstance = NumberPickerDialog.newInstance(
				new NumberPickerOptions(1, (int) UnitConverter.getConvertedWeight(10), weight, NumberPickerType.TYPE_DOUBLE), false);
		newInstance.setNumberPickerListener(new NumberPickerListener() {

			@Override
			public void onPickedValue(double value) {
				weight = value;
				updateContainer();
				((SimpleEditableRowView) findViewById(R.string.family_field_babyWeight)).setTitleTextColor(getResources().getColor(R.color.add_family_gray));

			}
		});
		newInstance.show(getSupportFragmentManager(), null);
	}

	/**
	 * Returns the picker's starting height. With no height yet, it is 175 for male or unset
	 * gender, 160 for female and 175 for any other gender; otherwise the displayed height string
	 * is parsed.
	 */
	private double getHeight(){
		String defaultValue = familyMember.getDisplayedHeight();
		double displayedValue = 175;
		if (familyMember.getHeight() == 0) {

			if (familyMember.getGender() != null)
				switch (familyMember.getGender()) {
				case MALE:
					displayedValue = 175;
					break;
				case FEMALE:
					displayedValue = 160;
					break;
				}
			else
				displayedValue = 175;

		} else {
			displayedValue = Double.valueOf(defaultValue);
		}
		return displayedValue;		
	}
	
	private void onGlobalPickerHeightClicked() {

		double displayedValue = getHeight();
		// The bounds 20 and 248 and the start value go through toDisplayedHeightForIn, and the
		// bounds are truncated to whole numbers for the integer picker.
		final NumberPickerDialog newInstance = NumberPickerDialog.newInstance(
				new NumberPickerOptions((int)(0+Double.valueOf(UnitConverter.toDisplayedHeightForIn(20))), (int)(0+Double.valueOf(UnitConverter.toDisplayedHeightForIn(248))), Double.valueOf(UnitConverter.toDisplayedHeightForIn(displayedValue)),
						NumberPickerType.TYPE_INTEGER), true);
		newInstance.setNumberPickerListener(new NumberPickerListener() {
			@Override
			public void onPickedValue(double value) {
				// The picked value is converted with toRealHeightValue and divided by 100 before
				// storage, the same as in the metric picker.
				familyMember.setHeight(UnitConverter.toRealHeightValue(value) / 100);
				updateContainer();
				((SimpleEditableRowView) findViewById(R.string.family_field_height)).setTitleTextColor(getResources().getColor(R.color.add_family_gray));
			}
		});
		newInstance.setNumberValueScrollListener(new NumberValueScrollListener() {
			@Override
			public void onValueScrolled(double value) {
				// Splits total inches into feet and inches for the title while scrolling; for
				// example, 70 gives 5 ft and 10 in.
				int ft = (int) (value / 12);
				String title = getString(R.string.title_ft, ft) + " " + getString(R.string.title_in, (int) (value - ft * 12));
				newInstance.updateDialogTitle(title);
			}
		});
		newInstance.show(getSupportFragmentManager(), null);
	}

	private void onPickerHeightClicked() {

		double displayedValue = getHeight();
		// Decimal picker bounded 20 to 248, starting from getHeight passed through
		// toDisplayedHeightForIn.
		final NumberPickerDialog newInstance = NumberPickerDialog.newInstance(
				new NumberPickerOptions(20, 248, Double.valueOf(UnitConverter.toDisplayedHeightForIn(displayedValue)), NumberPickerType.TYPE_DOUBLE), true);
		newInstance.setNumberPickerListener(new NumberPickerListener() {
			@Override
			public void onPickedValue(double value) {
				familyMember.setHeight(UnitConverter.toRealHeightValue(value) / 100);
				updateContainer();
				((SimpleEditableRowView) findViewById(R.string.family_field_height)).setTitleTextColor(getResources().getColor(R.color.add_family_gray));
			}
		});
		newInstance.setNumberValueScrollListener(new NumberValueScrollListener() {
			@Override
			public void onValueScrolled(double value) {
				// The title tracks the value as it scrolls, before anything is picked.
				String title = getString(R.string.title_cm, TextUtil.getDoubleFormat2(value));
				newInstance.updateDialogTitle(title);
			}
		});
		newInstance.show(getSupportFragmentManager(), null);
	}

	private void onPicerGenderClicked() {
		String[] tranlations = ResourceReader.transStringArray(R.array.family_gender);
		int selectionIndex = ResourceReader.getGenderIndexWithEnum(familyMember.getGender());
		EnumItemsPickerDiaglogFragment f = EnumItemsPickerDiaglogFragment.newInstance(tranlations, selectionIndex);
		f.setOnEnumSelectedListener(new OnEnumSelectListener() {

			@Override
			public void onEnumItemSelected(int which) {
				// The position maps straight to Gender.values(), so the family_gender array must
				// list genders in enum order.
				Gender gender = Gender.values()[which];
				familyMember.setGender(gender);
				// Changing gender always clears the due date and unchecks the toggle, so a
				// pregnancy has to be set again afterwards.
				familyMember.setPreDate(0);
				pregnantToggleRowView.setChecked(false);
				updateDefaultAvatar();
				updateContainer();
				((SimpleEditableRowView) findViewById(R.string.family_field_gender)).setTitleTextColor(getResources().getColor(R.color.add_family_gray));
			}
		});
		f.show(getSupportFragmentManager(), null);
	}

	/**
	 * 检测输入合法
	 */
	private boolean checkInputValidate() {
		// Every check runs without stopping early, so all failing rows turn red at once; each
		// picker sets its row title back to gray when a value is chosen.
		boolean flag = true;// 全部通过
		if (!TextUtil.isValidate(familyMember.getFullName())) {
			((SimpleEditableRowView) findViewById(R.string.family_field_username)).setTitleTextColor(getResources().getColor(R.color.red));
			flag = false;
		}
		if (familyMember.getGender() == null) {
			((SimpleEditableRowView) findViewById(R.string.family_field_gender)).setTitleTextColor(getResources().getColor(R.color.red));
			flag = false;
		}
		if (familyMember.getRace() == null && GlobalSettings.isGlobal()) {
			((SimpleEditableRowView) findViewById(R.string.family_field_race)).setTitleTextColor(getResources().getColor(R.color.red));
			flag = false;
		}
		// A height of 0, meaning never picked, fails.
		if (familyMember.getHeight() <= 0) {
			((SimpleEditableRowView) findViewById(R.string.family_field_height)).setTitleTextColor(getResources().getColor(R.color.red));
			flag = false;
		}
		if (!isBirthdaySelected) {
			if (GlobalSettings.isGlobal()) {
				((SimpleEditableRowView) findViewById(R.string.age)).setTitleTextColor(getResources().getColor(R.color.red));
			} else {
				((SimpleEditableRowView) findViewById(R.string.family_field_birthdate)).setTitleTextColor(getResources().getColor(R.color.red));
			}
			flag = false;
		}
		// Baby weight is required only while its row is visible, that is while the role is BABY,
		// and it must be greater than 1.
		if (findViewById(R.string.family_field_babyWeight).getVisibility() == View.VISIBLE && weight <= 1) {
			((SimpleEditableRowView) findViewById(R.string.family_field_babyWeight)).setTitleTextColor(getResources().getColor(R.color.red));
			flag = false;
		}

		return flag;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled or empty results are ignored; the text is read from the PICER_TEXT_RESULT
		// extra.
		if (resultCode == Activity.RESULT_OK && data != null) {
			String mResult = data.getStringExtra(TextPickerActivity.PICER_TEXT_RESULT);
			switch (requestCode) {
			case REQUEST_CODE_PICKER_USERNAME:
				familyMember.setFullName(mResult);
				updateContainer();
				((SimpleEditableRowView) findViewById(R.string.family_field_username)).setTitleTextColor(getResources().getColor(R.color.add_family_gray));
				
				break;
			}
		}
	}

	private void saveFamilyMember() {
		// A hidden baby weight row means the member is not a baby, so any weight entered earlier
		// is discarded before saving.
		if (findViewById(R.string.family_field_babyWeight).getVisibility() == View.GONE) {
			weight = 0;
		}

		this.alertLoadingProgress();
		// The displayed weight is converted with toRealWeightValue and multiplied by 1000; for
		// example, a converted 3.2 is stored as 3200.
		familyMember.setInitialWeight(UnitConverter.toRealWeightValue(weight) * 1000);
		RestApi.get().saveFamilyMember(familyMember, new RequestCallback<Object>() {

			public void onSuccess(Object tag, Object t) {
				// Flags both the family list and the home cards for refresh before this screen is
				// left.
				DataSetNotification.addDataSetUpdated(DataSetNotification.NotificationType.REFRESH_FAMILY_MEMBER);
				DataSetNotification.addDataSetUpdated(DataSetNotification.NotificationType.REFRESH_CARDS_HOME);
				dismissLoadingDialog();
				ToastUtil.showToast(getApplicationContext(), R.string.message_added_datapoints);
				launchScreen(ModuleFamilyMemberActivity.class);
			}

			public void onResponseError(int errorCode, String message) {
				dismissLoadingDialog();
				// On failure the screen stays open with the entered values and shows the server
				// message.
				ToastUtil.showToast(getApplicationContext(), message);
			}
		});
	}

	@Override
	protected void onUploadFileSuccess(Object tag, List<String> fullUrls) {
		super.onUploadFileSuccess(tag, fullUrls);
		ToastUtil.showToast(getApplicationContext(), R.string.upload_successful);
		// Only the first uploaded URL is used. It becomes the profile picture, so
		// updateDefaultAvatar no longer replaces the avatar afterwards.
		String mServerUrlString = fullUrls.get(0);
		familyMember.setProfilePicture(mServerUrlString);
		ImageLoaderManager.displayImage(mServerUrlString, (ImageView) findViewById(R.id.mFamilyMemberAvatarView));
	}

	private void updateDefaultAvatar() {
		// Defaults apply only while no profile picture is set; the role from the last
		// updateContainer call selects the baby avatar, and otherwise the gender selects one.
		if (!TextUtil.isValidate(familyMember.getProfilePicture())) {
			if (familyMember.getRole() == FamilyRole.BABY) {
				ImageLoaderManager.displayDefaultBabyAvatar(avatarImage);
			} else {
				ImageLoaderManager.displayDefaultUserAvatarByGender(avatarImage, familyMember.getGender());
			}
		}
	}
}
