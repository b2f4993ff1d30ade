/*
 * Shows the logged user's profile as rows built by bindProfile, first from the cached profile,
 * then from the server copy fetched in onActivityViewCreated. Each row's view id is its title
 * string id, which lets updateRow and onClick find it. Pickers write only to the edit fields and
 * refresh their row; the right top-bar action sends all edit fields and fetches the profile back.
 * onNewIntent rebuilds the rows after a state change and puts unsaved edits back. Log out asks the
 * server first, then clears local data.
 */
package com.zalsarel.android.mo;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.zalsarel.android.mo.domain.dto.DTOCardsInformation;
import com.zalsarel.android.mo.domain.dto.DTOLatestMeasurement;
import com.zalsarel.android.mo.domain.dto.rest.DTOFamilyMemberInfoList;
import com.zalsarel.android.mo.domain.dto.rest.DTOUserProfile;
import com.zalsarel.android.mo.fragment.StateOptionContainerFragment;
import com.zalsarel.android.mo.fragment.UserStateFragment;
import com.zalsarel.android.mo.fragment.dialog.CommonDelDialogFragment;
import com.zalsarel.android.mo.fragment.dialog.DatePickerFragment;
import com.zalsarel.android.mo.fragment.dialog.DialogUserStateFragment;
import com.zalsarel.android.mo.fragment.dialog.EnumItemsPickerDiaglogFragment;
import com.zalsarel.android.mo.fragment.dialog.NumberPickerDialog;
import com.zalsarel.android.mo.framework.GlobalSettings;
import com.zalsarel.android.mo.framework.ImageSelectorActivity;
import com.zalsarel.android.mo.framework.MoApplication;
import com.zalsarel.android.mo.framework.UnitConverter;
import com.zalsarel.android.mo.net.api.RequestCallback;
import com.zalsarel.android.mo.net.api.RestApi;
import com.zalsarel.android.mo.profile.UserProfileService;
import com.zalsarel.android.mo.repository.db.DBController;
import com.zalsarel.android.mo.repository.db.controller.FamilyMememberController;
import com.zalsarel.android.mo.repository.file.FileCache;
import com.zalsarel.android.mo.repository.file.ImageLoaderManager;
import com.zalsarel.android.mo.repository.notify.DataSetNotification;
import com.zalsarel.android.mo.repository.notify.DataSetNotification.NotificationType;
import com.zalsarel.android.mo.util.DimenUtils;
import com.zalsarel.android.mo.util.IDHelper;
import com.zalsarel.android.mo.util.ResourceReader;
import com.zalsarel.android.mo.util.TextUtil;
import com.zalsarel.android.mo.util.TimeUtil;
import com.zalsarel.android.mo.util.ToastUtil;
import com.zalsarel.android.mo.widget.SimpleEditableRowView;
import com.zalsarel.android.mo.widget.TopBar;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Calendar;
import java.util.List;

/**
 * The logged user's own profile. Edits (avatar, name, height, birthday, race) are kept in fields
 * until the right top-bar action saves them. It also hosts the physical state change
 * (DialogUserStateFragment), the account binding and "my barcode" rows, and log out.
 */
public class UserProfileActivity extends ImageSelectorActivity {

	/**
	 * Tell the two text picker results apart in onActivityResult.
	 */
	private static final int REQUEST_CODE_PICKER_FIRSTNAME = 1;
	private static final int REQUEST_CODE_PICKER_LASTNAME = 2;

	private LinearLayout mProfileContainer;
	private ImageView mAvatarView;
	/**
	 * One params object shared by every row and divider line.
	 */
	private LinearLayout.LayoutParams mRowParams = new LinearLayout.LayoutParams(
			LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

	/**
	 * Last bound profile; gender and state are read from it. The fields below start as copies of
	 * it and change with each edit.
	 */
	private DTOUserProfile mProfile;
	private String mProfilePicture, mFullName, mLastName;
	private long mBirthday;
	private double mHeight;
	private DTOUserProfile.Race mRace;

	/**
	 * Set from extras and consumed once by openRequestedStateChange.
	 */
	private boolean mOpenStateChange, mOpenPregnantChange;
	/**
	 * Kept so onNewIntent can close the dialog once the state is saved.
	 */
	private DialogUserStateFragment mStateDialog;

	@Override
	protected void onSetContentView() {
		setContentView(R.layout.act_user_profile);
	}

	@Override
	protected void onReceiveArguments(Bundle extras) {
		super.onReceiveArguments(extras);
		mOpenStateChange = extras.getBoolean("extra:change_state");
		mOpenPregnantChange = extras.getBoolean("extra:chage_pregnant");
	}

	@Override
	protected void onConfigNavigationMenu(boolean topBarEnabled, int leftdrawable, int title, int rightDrawable) {
		// The arguments are ignored; the right side shows the save text, which triggers
		// onNavigationRightClicked.
		super.onConfigNavigationMenu(true, 0, R.string.profile_title, R.string.save, TopBar.NavMode.RIGHT_TEXT);
	}

	@Override
	protected void onInitilizeView() {
		mProfileContainer = (LinearLayout) findViewById(R.id.mUserProfileContainer);
		mAvatarView = (ImageView) findViewById(R.id.mUserProfileAvatarView);
		findViewById(R.id.mUserProfileAvatarItem).setOnClickListener(this);
		findViewById(R.id.mUserProfileLogoutBtn).setOnClickListener(this);
		// Shows the cached profile at once; requires mProfileContainer and mAvatarView, found
		// above, since bindProfile uses them.
		bindProfile(MoApplication.getLoggedUserProfile());
	}

	@Override
	protected void onActivityViewCreated() {
		super.onActivityViewCreated();
		// The server fetch starts first; the state dialog, if requested, takes its gender from the
		// cached profile already bound.
		requestUserProfile();
		openRequestedStateChange();
	}

	/**
	 * The state fragments reopen this screen once the state is saved; the new state is shown and
	 * the state dialog closed.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// dismissAllowingStateLoss does not throw when the activity's state has already been
		// saved, as it may be on a new intent.
		if (mStateDialog != null && mStateDialog.isUIActive()) {
			mStateDialog.dismissAllowingStateLoss();
		}
		// bindProfile overwrites every edit field, so the edits are copied aside first.
		String picture = mProfilePicture, fullName = mFullName, lastName = mLastName;
		long birthday = mBirthday;
		double height = mHeight;
		DTOUserProfile.Race race = mRace;
		bindProfile(MoApplication.getLoggedUserProfile());
		// Unsaved edits stay on screen until saved.
		mProfilePicture = picture;
		mFullName = fullName;
		mLastName = lastName;
		mBirthday = birthday;
		mHeight = height;
		mRace = race;
		// The rebuilt rows show the saved values; these calls put the edit values back on them.
		ImageLoaderManager.displayImageWithoutStub(mProfilePicture, mAvatarView, true);
		boolean global = GlobalSettings.isGlobal();
		updateRow(global ? R.string.family_field_firstname : R.string.family_field_username, mFullName);
		if (global) {
			updateRow(R.string.profile_field_lastname, mLastName);
		}
		updateRow(R.string.family_field_height, heightText());
		updateRow(R.string.family_field_birthdate, TimeUtil.toYYMDString(mBirthday));
		// The race row exists only if the profile just bound has a race, so its presence is
		// checked to avoid a null cast in updateRow.
		if (global && mRace != null && findViewById(R.string.family_field_race) != null) {
			updateRow(R.string.family_field_race, ResourceReader.getRaceTranslation(mRace));
		}
		// The new intent may ask for another state change; its flags are read again and handled
		// once.
		Bundle extras = intent.getExtras();
		if (extras != null) {
			onReceiveArguments(extras);
			openRequestedStateChange();
		}
	}

	private void openRequestedStateChange() {
		// The pregnant flag wins when both flags are set.
		if (mOpenPregnantChange) {
			// Opens straight on the goal of the current state: the EDC picker while pregnant.
			showUserStateDialog(false);
		} else if (mOpenStateChange) {
			showUserStateDialog(true);
		}
		// Cleared so a later onNewIntent without these extras opens nothing.
		mOpenPregnantChange = mOpenStateChange = false;
	}

	/**
	 * With isCanBack the dialog starts on the state list, otherwise on the current state's goal.
	 */
	private void showUserStateDialog(boolean isCanBack) {
		mStateDialog = new DialogUserStateFragment();
		Bundle args = new Bundle();
		// Needs mProfile, so bindProfile must have run before.
		args.putSerializable(UserStateFragment.PARAMETER_MODE_GENDER, mProfile.getGender());
		args.putBoolean(StateOptionContainerFragment.PARAMETER_MODE_ISBACK, isCanBack);
		mStateDialog.setArguments(args);
		mStateDialog.show(getSupportFragmentManager(), null);
	}

	private void requestUserProfile() {
		alertLoadingProgress();
		// On success the profile is stored, made the in-memory logged profile and rebound, which
		// discards unsaved edits. An invalid session logs out locally without calling the server.
		RestApi.get().retrieveUserProfile(new RequestCallback<DTOUserProfile>() {
			@Override
			public void onSuccess(Object tag, DTOUserProfile profile) {
				dismissLoadingDialog();
				UserProfileService.saveOrUpdateLoggedUserProfile(profile);
				MoApplication.updateLoggedUserProfileFromMemory(profile);
				bindProfile(profile);
			}

			@Override
			public void onResponseError(int errorCode, String message) {
				dismissLoadingDialog();
				ToastUtil.showToast(getApplicationContext(), message);
			}

			@Override
			public void onInValidAuthSession() {
				dismissLoadingDialog();
				logout();
			}
		});
	}

	private void bindProfile(DTOUserProfile profile) {
		mProfile = profile;
		mProfilePicture = profile.getProfilePicture();
		mFullName = profile.getFullName();
		mLastName = profile.getLastName();
		mBirthday = profile.getBirthday();
		mHeight = profile.getHeight();
		mRace = profile.getRace();

		// The gender default avatar is set first, then the picture is requested over it.
		ImageLoaderManager.displayDefaultUserAvatarByGender(mAvatarView, profile.getGender());
		ImageLoaderManager.displayImageWithoutStub(mProfilePicture, mAvatarView, true);

		// Each row's id is its title string id, which onClick switches on.
		mProfileContainer.removeAllViews();
		boolean global = GlobalSettings.isGlobal();
		// Global builds get first name, last name and race rows; the others get a username row and
		// the account binding row.
		addRow(global ? R.string.family_field_firstname : R.string.family_field_username, mFullName, true);
		if (global) {
			addRow(R.string.profile_field_lastname, mLastName, true);
		}
		// Not clickable: gender is not edited here and is sent back unchanged from mProfile.
		addRow(R.string.family_field_gender, ResourceReader.getGenderTranslation(profile.getGender()), false);
		addRow(R.string.family_field_height, heightText(), true);
		addRow(R.string.family_field_birthdate, TimeUtil.toYYMDString(mBirthday), true);
		if (global && mRace != null) {
			addRow(R.string.family_field_race, ResourceReader.getRaceTranslation(mRace), true);
		}
		addRow(R.string.profile_field_state,
				ResourceReader.getPhysicalStateTranslation(profile.getState(), profile.getGender()), true);
		// The pregnancy row, showing the due date, appears only in the PREGNANT state.
		if (profile.getState() == DTOUserProfile.PhysicalState.PREGNANT) {
			addRow(R.string.family_field_pregnant, TimeUtil.toYYMDString(profile.getEdcOfPregnantState()), true);
		}
		if (!global) {
			addRow(R.string.title_bundle_account, null, true);
		}
		// addRow turns the barcode image off, so it is turned on here for this row alone.
		addRow(R.string.family_field_mybarcode, null, true).setRightImageBarcodeEnable(true);
	}

	/**
	 * Adds a row and a divider line after it; the returned row lets the caller adjust it. A
	 * non-clickable row has no arrow and no listener.
	 */
	private SimpleEditableRowView addRow(int title, String value, boolean clickable) {
		SimpleEditableRowView row = new SimpleEditableRowView(this);
		row.setId(title);
		row.setValue(getString(title), value);
		row.setIsTextView(true);
		row.setArrowVisibility(clickable);
		row.setRightImageBarcodeEnable(false);
		if (clickable) {
			row.setOnClickListener(this);
		}
		mProfileContainer.addView(row, mRowParams);
		mProfileContainer.addView(getLayoutInflater().inflate(R.layout.component_devider_line, null), mRowParams);
		return row;
	}

	/**
	 * The row must have been added by bindProfile, otherwise findViewById returns null and the
	 * cast call fails.
	 */
	private void updateRow(int title, String value) {
		((SimpleEditableRowView) findViewById(title)).setSummaryText(value);
	}

	/**
	 * Formats mHeight, kept in metres, for the row; zero or less gives null so the row shows no
	 * value.
	 */
	private String heightText() {
		if (mHeight <= 0) {
			return null;
		}
		if (GlobalSettings.isUnitImperial()) {
			// Converted from centimetres; element 0 is feet and element 1 inches, both as text.
			String[] height = UnitConverter.toDisplayedHeight(mHeight * 100);
			// Inches round half up, and 12 rolls into the next foot: "5" and "11.6" give 12
			// inches, so the text is "6ft 0in"; "5" and "11.4" give "5ft 11in".
			int inches = (int) (Double.valueOf(height[1]) + 0.5);
			if (inches >= 12) {
				return ((int) (Double.valueOf(height[0]) + 0.5) + 1) + "ft 0in";
			}
			return height[0] + "ft " + inches + "in";
		}
		return TextUtil.getDoubleFormat2(mHeight * 100) + "cm";
	}

	@Override
	public void onClick(View v) {
		// Layout ids and string ids used as row ids share this switch.
		switch (v.getId()) {
		case R.id.mUserProfileAvatarItem:
			showChangeAvatarDialog();
			break;
		case R.id.mUserProfileLogoutBtn:
			showLogoutDialog();
			break;
		// Only one of these two rows exists, chosen by GlobalSettings.isGlobal.
		case R.string.family_field_username:
		case R.string.family_field_firstname:
			launchTextPicker(mFullName, REQUEST_CODE_PICKER_FIRSTNAME);
			break;
		case R.string.profile_field_lastname:
			launchTextPicker(mLastName, REQUEST_CODE_PICKER_LASTNAME);
			break;
		case R.string.family_field_height:
			onPickerHeightClicked();
			break;
		case R.string.family_field_birthdate:
			onPickerBirthdayClicked();
			break;
		case R.string.family_field_race:
			onPickerRaceClicked();
			break;
		case R.string.profile_field_state:
			// The state row opens the dialog on the state list, the pregnancy row on the current
			// state's goal.
			showUserStateDialog(true);
			break;
		case R.string.family_field_pregnant:
			showUserStateDialog(false);
			break;
		case R.string.title_bundle_account:
			launchScreen(UserAccountBindStatusActivity.class);
			break;
		case R.string.family_field_mybarcode:
			showMyQRCode();
			break;
		}
	}

	private void launchTextPicker(String content, int requestCode) {
		Intent it = new Intent(this, TextPickerActivity.class);
		it.putExtra(TextPickerActivity.PARAM_STRING_INIT_CONTENT, content);
		// The picker is told to allow at most 16 characters.
		it.putExtra(TextPickerActivity.PARAM_CONTENT_LEN, 16);
		startActivityForResult(it, requestCode);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled picker or missing data leaves the fields as they were; a result only changes
		// the edit field, sent later by the save action.
		if (resultCode == RESULT_OK && data != null) {
			String result = data.getStringExtra(TextPickerActivity.PICER_TEXT_RESULT);
			switch (requestCode) {
			case REQUEST_CODE_PICKER_FIRSTNAME:
				mFullName = result;
				// Picks the same row id bindProfile used for the name.
				updateRow(GlobalSettings.isGlobal() ? R.string.family_field_firstname : R.string.family_field_username, result);
				break;
			case REQUEST_CODE_PICKER_LASTNAME:
				mLastName = result;
				updateRow(R.string.profile_field_lastname, result);
				break;
			}
		}
	}

	private void onPickerHeightClicked() {
		// Metric picks centimetres, imperial whole inches, both over 20 to 248 cm.
		boolean imperial = GlobalSettings.isUnitImperial();
		// With no height set, the picker starts at 170 cm shown in the current unit.
		double current = Double.valueOf(UnitConverter.toDisplayedHeightForIn(mHeight > 0 ? mHeight * 100 : 170));
		// The bounds 20 and 248 cm are converted to the shown unit and cut to whole numbers.
		NumberPickerDialog.NumberPickerOptions options = new NumberPickerDialog.NumberPickerOptions(
				Double.valueOf(UnitConverter.toDisplayedHeightForIn(20)).intValue(),
				Double.valueOf(UnitConverter.toDisplayedHeightForIn(248)).intValue(), current,
				imperial ? NumberPickerDialog.NumberPickerType.TYPE_INTEGER : NumberPickerDialog.NumberPickerType.TYPE_DOUBLE);
		NumberPickerDialog dialog = NumberPickerDialog.newInstance(options, false);
		dialog.setNumberPickerListener(new NumberPickerDialog.NumberPickerListener() {
			@Override
			public void onPickedValue(double value) {
				// Kept in metres, as the profile stores it.
				mHeight = UnitConverter.toRealHeightValue(value) / 100;
				updateRow(R.string.family_field_height, heightText());
			}
		});
		dialog.show(getSupportFragmentManager(), null);
	}

	private void onPickerBirthdayClicked() {
		DatePickerFragment fm = DatePickerFragment.newInstance();
		// No birthday after now can be picked; the picker starts on the current birthday or today.
		fm.setMaxDate(Calendar.getInstance().getTimeInMillis());
		fm.setUpInitValues(mBirthday > 0 ? mBirthday : System.currentTimeMillis());
		fm.setOnDatePickerListener(new DatePickerFragment.OnDatePickerListener() {
			@Override
			public void onDatePicked(int year, int month, int day) {
				// Stored in milliseconds, like the birthday read from the profile.
				mBirthday = TimeUtil.fromYYYYMMDDToMillionsRresh(year, month, day);
				updateRow(R.string.family_field_birthdate, TimeUtil.toYYMDString(mBirthday));
			}
		});
		fm.show(getSupportFragmentManager(), null);
	}

	private void onPickerRaceClicked() {
		String[] tranlations = ResourceReader.transStringArray(R.array.enum_user_races);
		// The current race's index preselects its entry.
		EnumItemsPickerDiaglogFragment fragment = EnumItemsPickerDiaglogFragment.newInstance(tranlations, mRace.getIndex());
		fragment.setOnEnumSelectedListener(new EnumItemsPickerDiaglogFragment.OnEnumSelectListener() {
			@Override
			public void onEnumItemSelected(int which) {
				// R.array.enum_user_races follows the declaration order of Race.
				mRace = DTOUserProfile.Race.values()[which];
				updateRow(R.string.family_field_race, ResourceReader.getRaceTranslation(mRace));
			}
		});
		fragment.show(getSupportFragmentManager(), null);
	}

	@Override
	protected void onUploadFileSuccess(Object tag, List<String> fullUrls) {
		// The upload itself is handled by ImageSelectorActivity; only the first returned url is
		// used.
		super.onUploadFileSuccess(tag, fullUrls);
		ToastUtil.showToast(getApplicationContext(), R.string.upload_successful);
		// Saved with the rest of the profile.
		mProfilePicture = fullUrls.get(0);
		ImageLoaderManager.displayImage(mProfilePicture, mAvatarView);
	}

	@Override
	protected void onNavigationRightClicked(View v) {
		super.onNavigationRightClicked(v);
		// An invalid name stops the save with a tip and no request.
		if (!TextUtil.isValidate(mFullName)) {
			ToastUtil.showToast(getApplicationContext(), R.string.register_input_nick_tip);
			return;
		}
		saveUserProfile();
	}

	private void saveUserProfile() {
		alertLoadingProgress();
		// Gender is not editable here, so mProfile's value is sent as is.
		RestApi.get().saveUserProfile(mProfilePicture, mFullName, mLastName, mProfile.getGender(), mBirthday, mHeight,
				mRace, new RequestCallback<String>() {
					@Override
					public void onSuccess(Object tag, String t) {
						dismissLoadingDialog();
						ToastUtil.showToast(getApplicationContext(), R.string.profile_msg_saved);
						// The server's copy is fetched back, and the own family-member row with it.
						requestUserProfile();
						updateFamilyMembersFromRemote();
					}

					@Override
					public void onResponseError(int errorCode, String message) {
						dismissLoadingDialog();
						ToastUtil.showToast(getApplicationContext(), message);
					}
				});
	}

	private void updateFamilyMembersFromRemote() {
		// Errors are ignored. On success the member list is stored and three notifications are
		// queued so other screens refresh their family and card data.
		RestApi.get().retrieveFamilyMemberBaseInformationList(new RequestCallback<DTOFamilyMemberInfoList>() {
			@Override
			public void onSuccess(Object tag, DTOFamilyMemberInfoList t) {
				FamilyMememberController.updateAll(t.getFamilyMemberInfoList());
				DataSetNotification.addDataSetUpdated(NotificationType.REFRESH_LOCAL_FAMILY_MEMBER_CHANGED);
				DataSetNotification.addDataSetUpdated(NotificationType.REFRESH_FAMILY_MEMBER);
				DataSetNotification.addDataSetUpdated(NotificationType.REFRESH_CARDS_HOME);
			}

			@Override
			public void onResponseError(int errorCode, String message) {
			}
		});
	}

	/**
	 * Writes the QR image of the user's family-member code and shows it full screen.
	 */
	private void showMyQRCode() {
		try {
			// Read back by QRCodeScanner through IDHelper.parserUserId.
			String text = IDHelper.FAMILY_MEMBER_QR_PREFIX + UserProfileService.getCurrentUserId();
			// The matrix width and height follow from this 240 dp size in pixels.
			int size = DimenUtils.dip2px(240);
			BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size, size);
			int width = matrix.getWidth(), height = matrix.getHeight();
			int[] pixels = new int[width * height];
			for (int y = 0; y < height; y++) {
				for (int x = 0; x < width; x++) {
					// Row-major fill: with width 480, module (x 3, y 2) lands at index 2 * 480 + 3
					// = 963; set modules are black.
					pixels[y * width + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
				}
			}
			Bitmap bitmap = Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
			// The same cache file is overwritten each time; its path goes to UserQRCodeActivity.
			File file = new File(getCacheDir(), "my_qrcode.png");
			FileOutputStream out = new FileOutputStream(file);
			try {
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			} finally {
				// The stream is closed even when compress throws; an IOException from close is
				// caught below too.
				out.close();
			}
			Bundle bd = new Bundle();
			bd.putString(UserQRCodeActivity.PARAM_IMAGE_FILE_PATH, file.getAbsolutePath());
			launchScreen(UserQRCodeActivity.class, bd);
		} catch (WriterException | IOException e) {
			// Encoding or write failures show a toast and no screen opens.
			ToastUtil.showToast(getApplicationContext(), R.string.profile_msg_qrcode_failed);
		}
	}

	private void showLogoutDialog() {
		CommonDelDialogFragment dialog = CommonDelDialogFragment.newInstance(getString(R.string.profile_msg_logout));
		dialog.show(getSupportFragmentManager(), null);
		dialog.setDeleteDialogClickListener(new CommonDelDialogFragment.DeleteDialogClickListener() {
			@Override
			public void onConfirm() {
				// Only confirm acts; cancel leaves everything as is.
				logoutFromCloud();
			}

			@Override
			public void onCancel() {
			}
		});
	}

	/**
	 * The server drops the session first; on error nothing local changes.
	 */
	private void logoutFromCloud() {
		alertLoadingProgress();
		// The push register id is sent with the logout request.
		RestApi.get().logout(UserProfileService.getJPushRegisterId(), new RequestCallback<String>() {
			@Override
			public void onSuccess(Object tag, String t) {
				dismissLoadingDialog();
				logout();
			}

			@Override
			public void onResponseError(int errorCode, String message) {
				dismissLoadingDialog();
				ToastUtil.showToast(getApplicationContext(), message);
			}
		});
	}

	/**
	 * Same local clean-up as ModuleSettingsActivity: register parameter, account, database and
	 * cached cards go, and the guide opens in a new task.
	 */
	private void logout() {
		UserProfileService.saveOrUpdateInitializedRegisterParameter(null);
		UserProfileService.clearCurrentLoggedAccount();
		DBController.closeDB();
		launchScreenInNewTask(GuideActivity.class);
		FileCache.saveSerialbe(null, DTOCardsInformation.CACHE_KEY);
		FileCache.saveSerialbe(null, DTOLatestMeasurement.CACHE_KEY);
	}
}
