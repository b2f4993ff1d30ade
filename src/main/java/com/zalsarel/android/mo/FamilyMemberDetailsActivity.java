/*
 * Shows one family member's profile and lets the user edit and save it or delete it.
 * onInitilizeView loads the member by the id passed in the launching intent, copies it into a
 * FamilyMemberSaveRequest, fills the fixed rows and appends the pregnancy rows at runtime. Picker
 * dialogs and a text-picker screen write edits into that shared request object and refresh the
 * matching rows. Tapping the top bar's right button validates the request and sends it through
 * RestApi, while the delete button removes the member remotely and locally. Both calls post
 * DataSetNotification events so other screens reload.
 */
package com.zalsarel.android.mo;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalsarel.android.mo.domain.common.Entity;
import com.zalsarel.android.mo.domain.dto.DTOFamilyMember;
import com.zalsarel.android.mo.domain.dto.rest.DTOUserProfile;
import com.zalsarel.android.mo.domain.entity.FamilyMemberSaveRequest;
import com.zalsarel.android.mo.fragment.dialog.CommonDelDialogFragment;
import com.zalsarel.android.mo.fragment.dialog.DatePickerFragment;
import com.zalsarel.android.mo.fragment.dialog.EnumItemsPickerDiaglogFragment;
import com.zalsarel.android.mo.fragment.dialog.NumberPickerDialog;
import com.zalsarel.android.mo.framework.GlobalSettings;
import com.zalsarel.android.mo.framework.ImageSelectorActivity;
import com.zalsarel.android.mo.framework.UnitConverter;
import com.zalsarel.android.mo.net.api.RequestCallback;
import com.zalsarel.android.mo.net.api.RestApi;
import com.zalsarel.android.mo.repository.db.controller.FamilyMememberController;
import com.zalsarel.android.mo.repository.file.ImageLoaderManager;
import com.zalsarel.android.mo.repository.notify.DataSetNotification;
import com.zalsarel.android.mo.repository.notify.DataSetNotification.NotificationType;
import com.zalsarel.android.mo.util.ResourceReader;
import com.zalsarel.android.mo.util.TextUtil;
import com.zalsarel.android.mo.util.TimeUtil;
import com.zalsarel.android.mo.util.ToastUtil;
import com.zalsarel.android.mo.widget.SimpleEditableRowView;
import com.zalsarel.android.mo.widget.ToggleRowView;
import com.zalsarel.android.mo.widget.TopBar;

import java.util.Calendar;
import java.util.List;

public class FamilyMemberDetailsActivity extends ImageSelectorActivity implements View.OnClickListener,
		CompoundButton.OnCheckedChangeListener {

	/**
	 * Value views bound in onInitilizeView only when a member was found, so every later handler
	 * assumes they are non-null.
	 */
	private TextView nickText, babyWeightText, heightText, genderText, raceText, birthdayText;
	private TextView lastNameText,nickTitle,birthdayValueText;
	/**
	 * Container that receives the rows built at runtime: the pregnancy toggle, due-date and
	 * antenatal rows, and their dividers.
	 */
	private LinearLayout mFamilyMemberContainer;

	/**
	 * False for the member who is the current user, which keeps the delete button hidden for that
	 * member.
	 */
	private boolean isDeleteEnabled;
	/**
	 * Set by isEditEnable(); true only for entities of type FAMILY_MEMBER. It decides whether row
	 * listeners are attached and whether saving proceeds.
	 */
	private boolean isEditEnable;

	private ImageView avatarImage;
	/**
	 * Working copy of the edits and the object that is sent on save; onInitilizeView replaces this
	 * initial instance with a copy of the loaded member.
	 */
	private FamilyMemberSaveRequest familyMember = new FamilyMemberSaveRequest();

	// 孕期Toggle
	private ToggleRowView pregnantToggleRowView;
    private View lastNameView;
    private RelativeLayout mRaceContainer;

	/**
	 * Member as loaded from the local database; delete and the antenatal screen use its entity.
	 */
	private DTOFamilyMember mUserBaseInfo;

	/**
	 * Request codes for startActivityForResult, matched in onActivityResult.
	 */
	private final static int REQUEST_CODE_PICKER_USERNAME = 1;
	private final static int REQUEST_CODE_PICKER_WEIGHT = 3;

	private String userId;
	/**
	 * Race as loaded. It is never reassigned, so the race picker stays available or unavailable
	 * for the life of the screen, whatever the user picks.
	 */
	private DTOUserProfile.Race race;

	@Override
	protected void onSetContentView() {
		setContentView(R.layout.act_family_member_details);
	}
	/**
	 * Baby birth weight in display units: the stored initial weight is converted by UnitConverter
	 * and divided by 1000. saveFamilyMember reverses this, and 0 means no weight is set.
	 */
	private double weight = 0.0;
	/**
	 * One shared LayoutParams instance (full width, wrap height) reused for each row and divider
	 * added by displayWithField.
	 */
	private LinearLayout.LayoutParams mRowParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
			LayoutParams.WRAP_CONTENT);

	@Override
	protected void onInitilizeView() {
		// The member id comes from the "extra:userId" extra. A missing bundle, a missing key or an
		// id with no local record each close the screen before any view is bound.
		Bundle mBundle = getIntent().getExtras();

		if (mBundle != null) {
			if (mBundle.containsKey("extra:userId")) {
				userId = mBundle.getString("extra:userId");
				mUserBaseInfo = FamilyMememberController.queryFamilyMemberByEntityId(userId);
				if (mUserBaseInfo == null) {
					finish();
					return;
				}
				race = mUserBaseInfo.getRace();
				isDeleteEnabled = !mUserBaseInfo.isCurrentUser();
				familyMember = mUserBaseInfo.copyToFamilyMember();

				// The value is formatted and parsed back so weight keeps only the decimals
				// getDoubleFormat produces, matching what the row shows.
				double weitht2Kg = UnitConverter.getConvertedWeight(mUserBaseInfo.getInitialWeight()) / 1000d;
				weight = TextUtil.parseDoubleFromString(TextUtil.getDoubleFormat(weitht2Kg));
				
				isEditEnable();

				avatarImage = (ImageView) findViewById(R.id.mFamilyMemberAvatarView);
				nickText = (TextView) findViewById(R.id.nickText);
				nickTitle = (TextView) findViewById(R.id.nickValueText);
				lastNameText = (TextView)findViewById(R.id.lastNameText);
				lastNameView = findViewById(R.id.lastNameLayout);
				genderText = (TextView) findViewById(R.id.genderText);
				raceText = (TextView) findViewById(R.id.RaceText);
				heightText = (TextView) findViewById(R.id.heightText);
				birthdayText = (TextView) findViewById(R.id.birthdayText);
				babyWeightText = (TextView) findViewById(R.id.babyWeightText);
				mFamilyMemberContainer = (LinearLayout) findViewById(R.id.mFamilyMemberContainer);
				mRaceContainer = (RelativeLayout)findViewById(R.id.RaceLayout);
				birthdayValueText = (TextView)findViewById(R.id.birthdayValueText);

				// The default avatar is set first and the profile picture is loaded over it. When
				// there is no picture URL the default stays.
				if (mUserBaseInfo.isRoleBaby()) {
					ImageLoaderManager.displayDefaultBabyAvatar(avatarImage);
				} else {
					ImageLoaderManager.displayDefaultUserAvatarByGender(avatarImage, mUserBaseInfo.getGender());
				}

				ImageLoaderManager.displayImageWithoutStub(familyMember.getProfilePicture(), avatarImage, true);
				nickText.setText(mUserBaseInfo.getDisplayedName());
				
				// In global mode the name row shows first name with a separate last-name row.
				// Otherwise one username row is shown and the last-name row is hidden.
				if (GlobalSettings.isGlobal()){
				    nickTitle.setText(R.string.family_field_firstname);
		            lastNameView.setVisibility(View.VISIBLE);
		            nickText.setText(mUserBaseInfo.getDisplayedFirstName());
		            lastNameText.setText(mUserBaseInfo.getDispalyedLastName());
				}else{
				    nickTitle.setText(R.string.family_field_username);
                    lastNameView.setVisibility(View.GONE);
				}
				genderText.setText(ResourceReader.getGenderTranslation(familyMember.getGender()));
				// The race row is shown only in global mode and only when a race is set; otherwise
				// it keeps its layout visibility.
				if (familyMember.getRace() != null && GlobalSettings.isGlobal()) {
					mRaceContainer.setVisibility(View.VISIBLE);
					raceText.setText(ResourceReader.getRaceTranslation(familyMember.getRace()));
				}

				heightText.setText(parserHeightRowText());
				// Global mode shows an age number instead of a date, and the label on 140 is
				// switched to match.
				birthdayText.setText(GlobalSettings.isGlobal() ? String.valueOf(familyMember.getAge()) : TimeUtil
						.toYYMDString(familyMember.getBirthday()));
				birthdayValueText.setText(GlobalSettings.isGlobal() ? R.string.age : R.string.family_field_birthdate);
				// Only the BABY role reveals the birth-weight row and its divider line;
				// updateUserState later toggles them as the birthday changes.
				if (familyMember.getRole() != null)
				switch (familyMember.getRole()) {
				case BABY:
					findViewById(R.id.line).setVisibility(View.VISIBLE);
					findViewById(R.id.babyWeightLayout).setVisibility(View.VISIBLE);
					break;
				default:
					break;
				}

				babyWeightText.setText(parserWeightRowText());
				// The row ids are string resource ids, so findViewById(R.string.…) later finds
				// these runtime rows; the same ids are used as switch cases in onClick.
				pregnantToggleRowView = addToggleView(R.string.isPregnant, getString(R.string.isPregnant),
						getString(R.string.vistor_weight_tip), familyMember.isPregnantState(), 0, true);
				pregnantToggleRowView.setOnCheckedChangeListener(this);
				// 预产期
				displayWithField(R.string.family_field_pregnant, false, "", 0);
				displayWithField(R.string.title_antenatal_data, false, "", 0);
				updatePrangnant();
				pregnantToggleRowView.setChecked(familyMember.isPregnantState());

				checkDeleteActionEnabled();
				// Click listeners are attached only for editable members, so for other members the
				// rows do nothing when tapped. The toggle is also disabled below.
				if (isEditEnable) {
					findViewById(R.id.mFamilyMemberAvatarView).setOnClickListener(this);
					findViewById(R.id.mFamilyMemberPicItem).setOnClickListener(this);
					findViewById(R.id.nickLayout).setOnClickListener(this);
					findViewById(R.id.heightLayout).setOnClickListener(this);
					findViewById(R.id.birthdayLayout).setOnClickListener(this);
					findViewById(R.id.babyWeightLayout).setOnClickListener(this);
					findViewById(R.id.RaceLayout).setOnClickListener(this);
					findViewById(R.string.family_field_pregnant).setOnClickListener(this);
					findViewById(R.string.title_antenatal_data).setOnClickListener(this);
				} else {
					findViewById(R.id.mFamilyMemberPicItem).setClickable(false);
				}
				pregnantToggleRowView.setEnabled(isEditEnable);
				pregnantToggleRowView.setClickable(isEditEnable);

			} else {
				finish();
			}
		} else {
			finish();
		}

	}

	/**
	 * Shortcut that adds a text row with no title color and no barcode image.
	 */
	private void displayWithField(int title, boolean isSubTitleVisible, String value, int isDispalyArrow) {
		displayWithField(title, isSubTitleVisible, value, 0, false, mFamilyMemberContainer, isDispalyArrow);
	}

	/**
	 * Builds a SimpleEditableRowView whose view id is the title string id, appends it to
	 * mFamilyMemberContainer with the shared params, and follows it with a divider.
	 */
	private SimpleEditableRowView displayWithField(int title, boolean isSubTitleVisible, String value, int titleColor,
			boolean barcodeImgVisible, ViewGroup container, int isDisplayArrow) {
		// 首先把描述添加上去
		SimpleEditableRowView mRow = new SimpleEditableRowView(this);
		mRow.setId(title);
		mRow.setValue(getString(title), value);
		mRow.setArrowVisibility(isDisplayArrow);
		mRow.setIsTextView(true);
		mRow.setSubTitleVisibility(isSubTitleVisible);
		mRow.setLeftIconImage(0);
		if (titleColor != 0) {
			mRow.setTitleTextColor(titleColor);
		}

		mRow.setRightImageBarcodeEnable(barcodeImgVisible);
		mFamilyMemberContainer.addView(mRow, mRowParams);

		appendDeviderLine();
		return mRow;

	}

	private void appendDeviderLine() {
		// Inflated with no parent so the shared row params supplied to addView decide its size.
		View divider = LayoutInflater.from(this).inflate(R.layout.component_devider_line, null);
		mFamilyMemberContainer.addView(divider, mRowParams);
	}

	/**
	 * A mViewId of 0 or less leaves the row without an id, so findViewById cannot find it later.
	 */
	private ToggleRowView addToggleView(int mViewId, String title, String subTitle, boolean checked, int drawableId,
			boolean deviderEnabled) {
		ToggleRowView rowView = new ToggleRowView(this);
		if (mViewId > 0) {
			rowView.setId(mViewId);
		}
		rowView.setBackgroundResource(R.drawable.bg_white_selector);
		rowView.setTitle(title);
		rowView.setBottomSubTitle(subTitle);
		rowView.setChecked(checked);

		LayoutParams pms = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		mFamilyMemberContainer.addView(rowView, pms);
		// 添加对应的分隔线
		if (deviderEnabled) {
			View divider = getLayoutInflater().inflate(R.layout.component_devider_line, null);
			LayoutParams pms2 = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			mFamilyMemberContainer.addView(divider, pms2);
		}

		return rowView;
	}

	/**
	 * Re-derives the pregnancy rows from familyMember. The toggle is shown only when
	 * enablePregnant() is true; the due-date and antenatal rows need that and isPregnantState() as
	 * well. The due-date summary is rewritten on each call.
	 */
	private void updatePrangnant() {
		findViewById(R.string.isPregnant).setVisibility(familyMember.enablePregnant() ? View.VISIBLE : View.GONE);
		findViewById(R.string.family_field_pregnant).setVisibility(
				familyMember.enablePregnant() && familyMember.isPregnantState() ? View.VISIBLE : View.GONE);
        findViewById(R.string.title_antenatal_data).setVisibility(!familyMember.enablePregnant() || !familyMember.isPregnantState()?View.GONE:View.VISIBLE);
		SimpleEditableRowView rowView = (SimpleEditableRowView) findViewById(R.string.family_field_pregnant);
		// 设置预产期
		rowView.setSummaryText(TimeUtil.toYYMDString(familyMember.getEdc()));
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Unchecking clears the date to 0, while checking sets a default date a fixed span after
		// now. The rows are then refreshed from the new state.
		if (!isChecked) {
			familyMember.setPreDate(0);
		} else {
			familyMember.setPreDate(System.currentTimeMillis() + 24192000000L);
		}
		updatePrangnant();
	}

	/**
	 * The listener is attached only when the button is visible, so onClick's delete case is
	 * reachable only for members other than the current user.
	 */
	private void checkDeleteActionEnabled() {
		findViewById(R.id.mActionButton).setVisibility(isDeleteEnabled ? View.VISIBLE : View.GONE);
		if (isDeleteEnabled) {
			findViewById(R.id.mActionButton).setOnClickListener(this);
		}
	}

	/**
	 * Returns null when no height is stored, which leaves the TextView empty.
	 */
	private String parserHeightRowText() {
		String s = null;
		if (familyMember.getHeight() != 0) {
			if (GlobalSettings.isUnitImperial()) {
				String[] height = UnitConverter.toDisplayedHeight(Double.valueOf(familyMember.getDisplayedHeight()));
				// Feet and inches are folded into one inch count, rounded by adding 0.5 and
				// truncating, then split again. For example 5 ft 11.6 in gives 71.6 + 0.5 = 72.1,
				// so 72 and "6ft 0in".
				int totalIn = (int) (Double.valueOf(height[0]) * 12 + Double.valueOf(height[1]) + 0.5);
				s = (totalIn / 12) + "ft " + (totalIn % 12)
						+ "in";
			} else {
				// Stored height times 100 is shown in centimetres; for example 1.72 shows as 172
				// with whatever decimals getDoubleFormat2 keeps, plus "cm".
				s = TextUtil.getDoubleFormat2(familyMember.getHeight() * 100) + "cm";
			}
		}
		return s;
	}

	private String parserWeightRowText() {
		String s = null;
		// The double is concatenated as is, so 3.5 shows as "3.5" followed by the unit string.
		if (weight != 0)
			s = weight + getString(UnitConverter.getWeightUnit());
		return s;
	}

	/**
	 * Computes the editable flag from the entity type of the loaded member; a null member counts
	 * as not editable.
	 */
	private void isEditEnable() {
		if (mUserBaseInfo != null) {
			if (mUserBaseInfo.getEntity().getType() == Entity.EntityType.FAMILY_MEMBER) {
				isEditEnable = true;
			} else {
				isEditEnable = false;
			}
		} else {
			isEditEnable = false;
		}
	}

	@Override
	protected void onConfigNavigationMenu(boolean topBarEnabled, int leftdrawable, int title, int rightDrawable) {
		// The incoming arguments are ignored. The bar always shows the details title and a text
		// button that triggers onNavigationRightClicked.
		super.onConfigNavigationMenu(true, 0, R.string.family_details_title, R.string.complete, TopBar.NavMode.RIGHT_TEXT);
	}

	@Override
	protected void onNavigationRightClicked(View v) {
		super.onNavigationRightClicked(v);
		// 检查合法性
		if (!isEditEnable) {
			return;
		}

		if (checkInputValidate()) {
			saveFamilyMember();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.mFamilyMemberAvatarView:
		case R.id.mFamilyMemberPicItem:
			// 更新用户头像
			if (!isEditEnable) {
				return;
			}
			showChangeAvatarDialog();
			break;
		case R.id.mActionButton:
			showDelDialog();
			break;
		case R.id.nickLayout:
			onPickerNameClicked();
			break;
		case R.id.RaceLayout:
			showChooseRaceDialog();
			break;
		case R.id.heightLayout:
			// The height picker follows the unit setting, while the birthday row follows global
			// mode (age or date).
			if(GlobalSettings.isUnitImperial()){
				onGlobalPickerHeightClicked();
			}else{
				onPickerHeightClicked();
			}
			break;
		case R.id.birthdayLayout:
		    if(GlobalSettings.isGlobal()){
		        onPickerAgeClicked();
		    }else{
		        onPickerBirthdayClicked();
		    }
			break;
		case R.id.babyWeightLayout:
			onPickerBabyBirthWeightClicked();
			break;
		case R.string.family_field_pregnant:
			onPregnantClicked();
			break;
		case R.string.title_antenatal_data:
			Bundle extras = new Bundle();
			// The member's entity is handed to InputAntenatalActivity under "param_target_user".
			extras.putSerializable("param_target_user", mUserBaseInfo.getEntity());	
			launchScreen(InputAntenatalActivity.class,extras);
			break;	
		}

	}
	 /**
	  * Age picker from 0 to 100 whole years, starting at the current age.
	  */
	 private void onPickerAgeClicked(){
	        final NumberPickerDialog.NumberPickerOptions options = new NumberPickerDialog.NumberPickerOptions(0, 100,
	                familyMember.getAge(), NumberPickerDialog.NumberPickerType.TYPE_INTEGER);
	        final NumberPickerDialog newInstance = NumberPickerDialog.newInstance(options, false);
	        newInstance.setNumberPickerListener(new NumberPickerDialog.NumberPickerListener() {
	            @Override
	            public void onPickedValue(double value) {
	                familyMember.setAge((int) value);
	                
	                // The birthday is rebuilt as today's month and day moved back by the picked
	                // number of years; for example picking 30 gives today's date 30 years earlier.
	                // updateUserState then sets the role and refreshes the rows.
	                Calendar calendar = Calendar.getInstance();
	                long birthday = TimeUtil.fromYYYYMMDDToMillionsRresh(calendar.get(Calendar.YEAR) - (int)value, calendar.get(Calendar.MONTH),
	                        calendar.get(Calendar.DAY_OF_MONTH));
	                familyMember.setBirthday(birthday);
	                updateUserState(birthday);
	            }
	        });
	        newInstance.show(getSupportFragmentManager(), null);
	    }
	 
	private void showChooseRaceDialog() {
		// Only members whose loaded race was NOT_DISCLOSE can pick a race here.
		if(race == DTOUserProfile.Race.NOT_DISCLOSE){
			int selection = familyMember.getRace().getIndex();
			String[] tranlations = ResourceReader.transStringArray(R.array.enum_user_races);
			EnumItemsPickerDiaglogFragment fragment = EnumItemsPickerDiaglogFragment.newInstance(tranlations, selection);
			fragment.setOnEnumSelectedListener(new EnumItemsPickerDiaglogFragment.OnEnumSelectListener() {
				@Override
				public void onEnumItemSelected(int which) {
					// The picked index is used straight as an enum ordinal, so the order of
					// R.array.enum_user_races must match the order of DTOUserProfile.Race.
					familyMember.setRace(DTOUserProfile.Race.values()[which]);
					raceText.setText(ResourceReader.getRaceTranslation(familyMember.getRace()));
				}
			});
			fragment.show(getSupportFragmentManager(), null);
		}
	}

	private void onPregnantClicked() {
		DatePickerFragment fm = DatePickerFragment.newInstance();
		// 基于此刻进行计算，9个月以内可以进行选择
		fm.setMinDate(System.currentTimeMillis());
		fm.setMaxDate(System.currentTimeMillis() + 24192000000L);
		long pregnant = familyMember.getEdc();
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(pregnant);

		fm.setUpInitValues(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));

		fm.setOnDatePickerListener(new DatePickerFragment.OnDatePickerListener() {
			@Override
			public void onDatePicked(int year, int month, int day) {
				long pregnantTime = TimeUtil.fromYYYYMMDDToMillionsRresh(year, month, day);
				familyMember.setPreDate(pregnantTime);
				updatePrangnant();
			}

		});

		fm.show(getSupportFragmentManager(), null);
	}

	private void onPickerBabyBirthWeightClicked() {
	    // An unset weight is replaced by 1.0 so the picker opens inside its range. This assignment
	    // stays even if the dialog is cancelled, and 1.0 still fails checkInputValidate.
	    weight = weight == 0.0 ? 1.0 : weight;
		// Decimal picker from 1 up to 10 converted to the current weight unit, truncated to an
		// int.
		NumberPickerDialog newInstance = NumberPickerDialog.newInstance(new NumberPickerDialog.NumberPickerOptions(1,
				(int) UnitConverter.getConvertedWeight(10), weight, NumberPickerDialog.NumberPickerType.TYPE_DOUBLE),
				false);

		newInstance.setNumberPickerListener(new NumberPickerDialog.NumberPickerListener() {
			@Override
			public void onPickedValue(double value) {
				weight = value;
				// The chosen value is kept in display units; saveFamilyMember converts it back.
				// The label colour is reset from the red that validation may have set.
				babyWeightText.setText(value + getString(UnitConverter.getWeightUnit()));
				((TextView)findViewById(R.id.babyWeightValueText)).setTextColor(getResources().getColor(R.color.add_family_gray));
			}
		});
		newInstance.show(getSupportFragmentManager(), null);

	}

	private void onPickerBirthdayClicked() {
		DatePickerFragment fm = DatePickerFragment.newInstance();
		configDateRangeForBirthdayPicker(fm);
		long birthday = familyMember.getBirthday();
		// Opens on the stored birthday, or on today when none is set (0 or less).
		fm.setUpInitValues(birthday > 0?birthday : System.currentTimeMillis());
		fm.setOnDatePickerListener(new DatePickerFragment.OnDatePickerListener() {
			@Override
			public void onDatePicked(int year, int month, int day) {
				long birthday = TimeUtil.fromYYYYMMDDToMillionsRresh(year, month, day);
				updateUserState(birthday);
			}

		});

		fm.show(getSupportFragmentManager(), null);
	}

	/**
	 * Applies a new birthday. Role, birth-weight row, birthday text, pregnancy state and default
	 * avatar all depend on it, so they are all refreshed here.
	 */
	private void updateUserState(long birthday) {
		int curYear = TimeUtil.getCurrentYear();
		int year = TimeUtil.getYearByTimeMillis(birthday);
		// Only calendar years are compared. For example a current year minus birth year of exactly
		// 5 still gives BABY, even for a child close to six.
		if (curYear - year <= 5) {
			familyMember.setRole(DTOUserProfile.FamilyRole.BABY);
			findViewById(R.id.babyWeightLayout).setVisibility(View.VISIBLE);
			findViewById(R.id.line).setVisibility(View.VISIBLE);
		} else {
			familyMember.setRole(DTOUserProfile.FamilyRole.OTHER);
			findViewById(R.id.babyWeightLayout).setVisibility(View.GONE);
			findViewById(R.id.line).setVisibility(View.GONE);
		}
		familyMember.setBirthday(birthday);
		birthdayText.setText(GlobalSettings.isGlobal() ? String.valueOf(familyMember.getAge()) : TimeUtil.toYYMDString(birthday));
		// When the new birthday no longer allows pregnancy, the date is cleared and the toggle
		// unchecked before the rows are refreshed.
		if (!familyMember.enablePregnant()) {
			familyMember.setPreDate(0);
			pregnantToggleRowView.setChecked(false);
		}
		updatePrangnant();
		updateDefaultAvatar();
		birthdayValueText.setTextColor(getResources().getColor(R.color.add_family_gray));
	}

	/**
	 * Only an upper bound is set, so any past date can be picked but no future date.
	 */
	private void configDateRangeForBirthdayPicker(DatePickerFragment fm) {
		// 设置可以选择的时间段
		Calendar maxDate = Calendar.getInstance();
		// 最晚可以选择的时间是当前时间
		fm.setMaxDate(maxDate.getTimeInMillis());
	}

	private void updateDefaultAvatar() {
		// The default avatar is changed only when there is no valid picture URL, so an uploaded
		// picture is never overwritten by a role change.
		if (!TextUtil.isValidate(familyMember.getProfilePicture())) {
			if (familyMember.getRole() == DTOUserProfile.FamilyRole.BABY) {
				ImageLoaderManager.displayDefaultBabyAvatar(avatarImage);
			} else {
				ImageLoaderManager.displayDefaultUserAvatarByGender(avatarImage, familyMember.getGender());
			}
		}

	}

	private void onPickerNameClicked() {
		// Opens the text picker with the current full name and a 16-character limit; the result is
		// handled in onActivityResult under REQUEST_CODE_PICKER_USERNAME.
		Intent it = new Intent(this, TextPickerActivity.class);
		it.putExtra(TextPickerActivity.PARAM_STRING_INIT_CONTENT, familyMember.getFullName());
		it.putExtra(TextPickerActivity.PARAM_CONTENT_LEN, 16);
		startActivityForResult(it, REQUEST_CODE_PICKER_USERNAME);
	}
	
	 private void onGlobalPickerHeightClicked() {
	        String defaultValue = familyMember.getDisplayedHeight();
	        // The picker works in whole inches; when no height is stored it starts from the
	        // conversion of 170.
	        double displayedValue = TextUtil.isValidate(defaultValue)?Double.valueOf(UnitConverter.toDisplayedHeightForIn(Double.valueOf(defaultValue))):Double.valueOf(UnitConverter.toDisplayedHeightForIn(170));
	        // Bounds are the inch conversions of 20 and 248, truncated to int.
	        NumberPickerDialog.NumberPickerOptions numberPickerOptions = new NumberPickerDialog.NumberPickerOptions((int)(Double.valueOf(UnitConverter.toDisplayedHeightForIn(20)) + 0), (int)(Double.valueOf(UnitConverter.toDisplayedHeightForIn(248)) + 0),
	                displayedValue,NumberPickerDialog.NumberPickerType.TYPE_INTEGER);
	        final NumberPickerDialog newInstance = NumberPickerDialog.newInstance(numberPickerOptions, true);
	        newInstance.setNumberPickerListener(new NumberPickerDialog.NumberPickerListener() {
	            @Override
	            public void onPickedValue(double value) {

	                // The chosen inch value is turned back into the stored form by
	                // toRealHeightValue divided by 100, the same scale the metric picker uses.
	                familyMember.setHeight((UnitConverter.toRealHeightValue(value))/100);
	                // The label is recomputed from the stored height rather than from value, with
	                // truncated feet and the remaining inches.
	                int ft = (int) ((Double.valueOf(UnitConverter.toDisplayedHeightForIn(Double.valueOf(familyMember.getDisplayedHeight()))) +0)/ 12);
	                int in = (int)(Double.valueOf(UnitConverter.toDisplayedHeightForIn(Double.valueOf(familyMember.getDisplayedHeight()))) - ft*12);
	                heightText.setText(ft+"ft "+in+"in");
	                ((TextView)findViewById(R.id.heightValueText)).setTextColor(getResources().getColor(R.color.add_family_gray));
	            }
	        });
	        newInstance.setNumberValueScrollListener(new NumberPickerDialog.NumberValueScrollListener() {
            @Override
            public void onValueScrolled(double value) {
                //showDialogTitle : displayedFt + displayedIn
                int ft = (int) (value / 12);
                String title = new StringBuilder(getString(R.string.title_ft,ft)).append(" ")
                        .append(getString(R.string.title_in,(int)(value-ft*12)))
                        .toString();
                newInstance.updateDialogTitle(title);
            }
        });
	        newInstance.show(getSupportFragmentManager(), null);
	 }

	private void onPickerHeightClicked(){
	    String defaultValue = familyMember.getDisplayedHeight();
	    double displayedValue = TextUtil.isValidate(defaultValue)?Double.valueOf(UnitConverter.toDisplayedHeightForIn(Double.valueOf(defaultValue))):Double.valueOf(UnitConverter.toDisplayedHeightForIn(170));
        // Decimal centimetre picker bounded from 20 to 248.
        NumberPickerDialog.NumberPickerOptions numberPickerOptions = new NumberPickerDialog.NumberPickerOptions( 20,  248,
                Double.valueOf(UnitConverter.toDisplayedHeightForIn(displayedValue)),NumberPickerDialog.NumberPickerType.TYPE_DOUBLE);
        final NumberPickerDialog newInstance = NumberPickerDialog.newInstance(numberPickerOptions, true);
        
        newInstance.setNumberPickerListener(new NumberPickerDialog.NumberPickerListener() {
            @Override
            public void onPickedValue(double value) {

                familyMember.setHeight((UnitConverter.toRealHeightValue(value))/100);
                // The label shows the picked centimetres; the stored value is
                // toRealHeightValue(value) divided by 100.
                heightText.setText(TextUtil.getDoubleFormat2(value) + "cm");
                ((TextView)findViewById(R.id.heightValueText)).setTextColor(getResources().getColor(R.color.add_family_gray));
            }
        });
        // 扭动过程中更新dialog的title
        newInstance.setNumberValueScrollListener(new NumberPickerDialog.NumberValueScrollListener() {
            @Override
            public void onValueScrolled(double value) {
                String title = getString(R.string.title_cm,TextUtil.getDoubleFormat2(value));
                newInstance.updateDialogTitle(title);
            }
        });
        newInstance.show(getSupportFragmentManager(), null);
	}

	/**
	 * Every check runs even after one fails, so all invalid labels turn red at once. Birth weight
	 * is checked only while its row is visible, and 1 or less fails.
	 */
	private boolean checkInputValidate() {
		boolean flag = true;
		if (!TextUtil.isValidate(familyMember.getFullName())) {
			((TextView)findViewById(R.id.nickValueText)).setTextColor(getResources().getColor(R.color.red));
			flag = false;
		}
		if (familyMember.getHeight() <= 0) {
			((TextView)findViewById(R.id.heightValueText)).setTextColor(getResources().getColor(R.color.red));
			flag = false;
		}
		if (findViewById(R.id.babyWeightLayout).getVisibility() == View.VISIBLE && weight <= 1) {
			((TextView)findViewById(R.id.babyWeightValueText)).setTextColor(getResources().getColor(R.color.red));
			flag = false;
		}
		return flag;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled results and results without data are ignored; each request code reads the same
		// text extra.
		if (resultCode == RESULT_OK && data != null) {
			String mResult = data.getStringExtra(TextPickerActivity.PICER_TEXT_RESULT);
			switch (requestCode) {

			case REQUEST_CODE_PICKER_USERNAME:
				familyMember.setFullName(mResult);
				nickText.setText(mResult);
				((TextView)findViewById(R.id.nickValueText)).setTextColor(getResources().getColor(R.color.add_family_gray));
				break;
			case REQUEST_CODE_PICKER_WEIGHT:
				// Converts the text result to the stored scale and then back for display, so the
				// label uses the same formatting as the loaded value.
				weight = UnitConverter.toRealWeightValue(TextUtil.parseDoubleFromString(mResult)) * 1000;
				babyWeightText.setText(TextUtil.getDoubleFormat(UnitConverter.getConvertedWeight(weight) / 1000) + getString(UnitConverter.getWeightUnit()));
                ((TextView)findViewById(R.id.babyWeightValueText)).setTextColor(getResources().getColor(R.color.add_family_gray));
				break;
			}
		}

	}

	private void saveFamilyMember() {
		alertLoadingProgress();
		// Converts the display weight back to the stored unit before sending, reversing the
		// division by 1000 done in onInitilizeView.
		familyMember.setInitialWeight(UnitConverter.toRealWeightValue(weight) * 1000);

		RestApi.get().saveFamilyMember(familyMember, new RequestCallback<Object>() {
			@Override
			public void onSuccess(Object tag, Object t) {
				// Three refresh events are queued so the family lists and member state reload.
				// After that the family module screen is launched, while this screen is left open.
				DataSetNotification.addDataSetUpdated(NotificationType.REFRESH_LOCAL_FAMILY_MEMBER_CHANGED);
				DataSetNotification.addDataSetUpdated(NotificationType.REFRESH_FAMILY_MEMBER);
				DataSetNotification.addDataSetUpdated(NotificationType.REFRESH_FAMILYMEMBER_STATE_CHANGED);

				dismissLoadingDialog();

				ToastUtil.showToast(getApplicationContext(), R.string.message_added_datapoints);
				launchScreen(ModuleFamilyMemberActivity.class);
			}

			@Override
			public void onResponseError(int errorCode, String message) {
				dismissLoadingDialog();
				// On failure the server's message is shown and the loading dialog is closed, so
				// the user can retry.
				ToastUtil.showToast(getApplicationContext(), message);
			}
		});
	}

	private void showDelDialog() {
		CommonDelDialogFragment mDialog = CommonDelDialogFragment.newInstance(getString(R.string.dialog_msg_del_content));
		mDialog.show(getSupportFragmentManager(), null);
		// The listener is attached after show(); this works because a confirm can only happen on a
		// later user tap.
		mDialog.setDeleteDialogClickListener(new CommonDelDialogFragment.DeleteDialogClickListener() {

			@Override
			public void onConfirm() {
				deleteFamilyMember();
			}

			@Override
			public void onCancel() {

			}
		});
	}

	private void deleteFamilyMember() {
		alertLoadingProgress();
		// The id is captured before the request so the success callback deletes the matching local
		// record.
		final String id = familyMember.getFamilyMemberId();
		Entity entity = mUserBaseInfo.getEntity();
		// The remote delete uses the entity. The local row is removed only after the server
		// succeeds, and a failure leaves both unchanged.
		RestApi.get().removeFamilyMember(entity, new RequestCallback<Object>() {

			@Override
			public void onSuccess(Object tag, Object t) {
				dismissLoadingDialog();
				ToastUtil.showToast(getApplicationContext(), R.string.msg_detete_success);
				FamilyMememberController.deleteFamilyMemberById(id);
				DataSetNotification.addDataSetUpdated(NotificationType.REFRESH_FAMILY_MEMBER);
				DataSetNotification.addDataSetUpdated(NotificationType.REFRESH_CARDS_HOME);
				DataSetNotification.addDataSetUpdated(NotificationType.FINISH_MEMBER_PATH);
				// After queuing the refresh events the screen closes, since the member it shows is
				// gone.
				finish();
			}

			@Override
			public void onResponseError(int errorCode, String message) {
				dismissLoadingDialog();
				ToastUtil.showToast(getApplicationContext(), R.string.msg_detete_failed);
			}
		});
	}

	@Override
	protected void onUploadFileSuccess(Object tag, List<String> fullUrls) {
		super.onUploadFileSuccess(tag, fullUrls);
		ToastUtil.showToast(getApplicationContext(), R.string.upload_successful);
		// Uses only the first URL; an empty list would throw at get(0). The new URL is kept in
		// familyMember so the next save sends it.
		String mServerUrlString = fullUrls.get(0);
		familyMember.setProfilePicture(mServerUrlString);
		ImageLoaderManager.displayImage(mServerUrlString, (ImageView) findViewById(R.id.mFamilyMemberAvatarView));
	}

}
