/*
 * Shows and edits one device's display settings, then pushes them to the cloud and to the device
 * over Bluetooth. On start it fetches the device's config through RestApi and builds rows into a
 * container; the rows differ by GlobalSettings.isGlobal(). The global set covers time zone, weight
 * and temperature units and time format, and the other set covers inside/outside toggles and a
 * city. Clicks, enum pickers, time pickers and results from other screens all write into one
 * shared deviceConfig. Saving writes deviceConfig to the local database, posts it to the cloud,
 * and only after that succeeds sends it through BleCommandManager. The BLE callback closes the
 * screen when it reports success.
 */
package com.zalsarel.android.mo;

import android.app.TimePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TimePicker;

import com.zalsarel.android.mo.domain.dto.DTOBaseZone;
import com.zalsarel.android.mo.domain.dto.DTOCityItem;
import com.zalsarel.android.mo.domain.dto.DTODeviceConfig;
import com.zalsarel.android.mo.fragment.dialog.EnumItemsPickerDiaglogFragment;
import com.zalsarel.android.mo.framework.BaseActivity;
import com.zalsarel.android.mo.framework.GlobalSettings;
import com.zalsarel.android.mo.module.device.scanner.BleCommandManager;
import com.zalsarel.android.mo.net.api.RequestCallback;
import com.zalsarel.android.mo.net.api.RestApi;
import com.zalsarel.android.mo.repository.db.builtin.TimeZoneController;
import com.zalsarel.android.mo.repository.db.controller.DeviceConfigController;
import com.zalsarel.android.mo.repository.notify.DataSetNotification;
import com.zalsarel.android.mo.util.InputUtil;
import com.zalsarel.android.mo.util.ResourceReader;
import com.zalsarel.android.mo.util.TextUtil;
import com.zalsarel.android.mo.util.ToastUtil;
import com.zalsarel.android.mo.util.Trace;
import com.zalsarel.android.mo.widget.DspCfgPowerSavingView;
import com.zalsarel.android.mo.widget.MyTimePickerDialog;
import com.zalsarel.android.mo.widget.SimpleRowView;
import com.zalsarel.android.mo.widget.ToggleRowView;
import com.zalsarel.lib.core.ConnectRequestInfo;
import com.zalsarel.lib.core.entity.DisplayConfig;
import com.zalsarel.lib.core.response.BaseAppResponseV2;

import java.util.Arrays;
import java.util.Calendar;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

public class DisplayConfigActivity extends BaseActivity implements
		View.OnClickListener, CompoundButton.OnCheckedChangeListener,
		BleCommandManager.ScrennCfgListener {
	/**
	 * Keys for the launch extras: the device id drives the REST calls, and the MAC is used for the
	 * BLE command and stamped onto the fetched config.
	 */
	public final static String PARAM_TARGET_DEVICE_ID = "param_target_device_id";
	public final static String PARAM_TARGET_DEVICE_MAC = "param_target_device_mac";
	/**
	 * Limit that mRetryCount is compared against in the confirmation branch of
	 * retrieveConfigurations; the log text there describes it as one minute.
	 */
	private static final int MAXNIUMN_CONFIG_RETRY_COUNT = 6;

	private String mTargetDeviceId;
	private String mTargetDeviceMac;

	/**
	 * Request codes that onActivityResult uses to tell the time zone screen's result from the city
	 * picker's.
	 */
	private final static int REQUEST_CODE_TIMEZONE_CONFIG = 1;
	private final static int REQUEST_CODE_PICK_CITY = 0x100;

	/**
	 * Captured when the activity is constructed; initPowerSavingTime reads its hour and minute, so
	 * they reflect construction time, not the moment the rows are built.
	 */
	public Calendar mCalendar = Calendar.getInstance();

	private LinearLayout mDeviceContainer;
	private DspCfgPowerSavingView mDspCfgPowerSavingView;

	// dynmic views

	private ToggleRowView mDspOutHouse;
	private ToggleRowView mDspInnerHouse;
	private ToggleRowView mDspPowerSaving;

	private BleCommandManager mBleCommandUtils;
	private ImageView screenIcon;
	/**
	 * Working copy edited by every handler and serialized on save; it is empty until
	 * retrieveDisplayConfig replaces it with fetched data, and the save button only appears after
	 * that replacement.
	 */
	private DTODeviceConfig deviceConfig = new DTODeviceConfig();

	// Hold the time to compare with the time of retrieve display configuration
	// api .
	private long lastUpdateTime = 0;
	/**
	 * Set to the limit in startSendDisplayConfiguration and read by both confirmation-branch
	 * callbacks.
	 */
	private int mRetryCount;

	@Override
	protected void onSetContentView() {
		// Keeps the screen awake while this screen is shown.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.act_display_config);
	}

	@Override
	protected void onReceiveArguments(Bundle extras) {
		super.onReceiveArguments(extras);
		// A missing extra yields null here; the later TextUtil.isValidate checks then skip the
		// network and save paths.
		mTargetDeviceId = extras.getString(PARAM_TARGET_DEVICE_ID);
		mTargetDeviceMac = extras.getString(PARAM_TARGET_DEVICE_MAC);
	}

	@Override
	protected void onInitilizeView() {

		mDeviceContainer = (LinearLayout) findViewById(R.id.mDeviceContainer);
		screenIcon = (ImageView) findViewById(R.id.image);
		mBleCommandUtils = new BleCommandManager(this);
		// Dismissed by the first-load branch of the retrieveConfigurations callback when data
		// arrives or comes back null.
		showProgressLoading();
		// false selects the first-load path: render the result rather than compare timestamps.
		retrieveConfigurations(false);
	}

	/**
	 * 
	 * @param isWaitingDisplayConfirmation
	 *            : if true, compare time with last time retrieve display
	 *            configuration api
	 */
	private void retrieveConfigurations(
			final boolean isWaitingDisplayConfirmation) {
		// Without a device id no request is made at all.
		if (TextUtil.isValidate(mTargetDeviceId)) {
			RestApi.get().retrieveConfigurations(mTargetDeviceId,
					new RequestCallback<DTODeviceConfig>() {
						@Override
						public void onSuccess(Object tag, DTODeviceConfig data) {
							Trace.i("lastUpdateTime: " + lastUpdateTime);
							if (data != null) {
								// First load: record the fetch moment, build the rows and cache
								// the config in the database.
								if (!isWaitingDisplayConfirmation) {
									dismissProgressLoading();
									lastUpdateTime = System.currentTimeMillis();
									retrieveDisplayConfig(data);
									DeviceConfigController.newOrUpdate(data);
								} else {
									// Confirmation path: a server retrieve time later than the
									// baseline means the device has picked up the new config. For
									// example, a baseline of 1000 and a retrieve time of 1500
									// shows the success toast and closes the screen.
									if (data.getLastlastRetrieveTime() > lastUpdateTime) {
										dismissLoadingDialog();
										ToastUtil
												.showToast(
														DisplayConfigActivity.this,
														R.string.display_update_config_success);
										finish();
									} else {
										// Below the limit nothing happens, so the loading dialog
										// stays up.
										if (mRetryCount >= MAXNIUMN_CONFIG_RETRY_COUNT) {
											Trace.e("Time out after retrying "
													+ MAXNIUMN_CONFIG_RETRY_COUNT
													+ " times(1 minute)");
											dismissLoadingDialog();
											ToastUtil
													.showToast(
															DisplayConfigActivity.this,
															R.string.display_update_config_failed);
										}
									}
								}
							} else if (!isWaitingDisplayConfirmation) {
								dismissProgressLoading();
							}
						}

						@Override
						public void onResponseError(int errorCode, String msg) {
							if (!isWaitingDisplayConfirmation) {
								updateApiErrorGUI(msg);
							} else {
								if (mRetryCount >= MAXNIUMN_CONFIG_RETRY_COUNT) {
									Trace.e("Time out after retrying "
											+ MAXNIUMN_CONFIG_RETRY_COUNT
											+ " times(1 minute)");
									dismissLoadingDialog();
									ToastUtil
											.showToast(
													DisplayConfigActivity.this,
													R.string.display_update_config_failed);
								}
							}
						}
					});
		}
	}

	/**
	 * Stamps the MAC, renders, and shows the save button before adopting data as deviceConfig. Any
	 * time zone defaults that showDeviceInformation fills in land on this same object and persist.
	 */
	private void retrieveDisplayConfig(DTODeviceConfig data) {
		if (data != null) {
			data.setScaleMacAddress(mTargetDeviceMac);
			showDeviceInformation(data);
			enableConfigurationButton();
			deviceConfig = data;
		}

	}

	@Override
	protected void onConfigNavigationMenu(boolean isVisible,
			int backButtonIconId, int titleId, int menuIconId) {
		// Ignores the passed arguments and always shows the navigation bar with the device config
		// title.
		super.onConfigNavigationMenu(true, 0, R.string.title_device_config, 0);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled pick, or one with no intent, leaves deviceConfig unchanged.
		if (resultCode == RESULT_OK && data != null) {
			switch (requestCode) {
			// The time zone screen returns the city name, zone id and city id as extras; they are
			// stored and the time zone row relabelled.
			case REQUEST_CODE_TIMEZONE_CONFIG:// timezone setting as return
				Bundle mBundle = data.getExtras();
				String timeZoneCity = mBundle.getString("extra:timeZoneCity");
				deviceConfig.setTimeZoneId(mBundle.getString("extra:timeZoneId"));
				deviceConfig.setTimeZoneCity(timeZoneCity);
				String cityId = mBundle.getString("extra:cityId");
				deviceConfig.setCityId(cityId);
				SimpleRowView timeZone = (SimpleRowView) mDeviceContainer
						.findViewById(R.id.mHarDwareDspTimeZone);
				timeZone.setValue(getString(R.string.timezone_text),
						TextUtil.getValidString(timeZoneCity));
				break;
			case REQUEST_CODE_PICK_CITY:
				DTOCityItem city = (DTOCityItem) data
						.getSerializableExtra("result_data_cityitem");
				onCityPicked(city);
				break;
			default:
				break;
			}
		}
	}

	private void showDeviceInformation(DTODeviceConfig deviceConfig) {
		// Rebuilds every row on each call; the ids set here are what onClick, showEnumPicker and
		// onCityPicked later look up.
		mDeviceContainer.removeAllViews();

		if (deviceConfig != null) {
			if (GlobalSettings.isGlobal()) {
				// With no stored zone, the phone's current zone id is used and its city name is
				// looked up in the built-in table; if the lookup finds nothing, the city is left
				// as it was.
				if (!TextUtil.isValidate(deviceConfig.getTimeZoneId())) {
					// 默认时区为当前时区
					deviceConfig.setTimeZoneId(TimeZone.getDefault().getID());
					DTOBaseZone zone = TimeZoneController
							.queryTimezoneById(deviceConfig.getTimeZoneId());
					if (zone != null) {
						deviceConfig.setTimeZoneCity(zone.getTimeZoneCity());
					}
				}

				String timeZoneCity = deviceConfig.getTimeZoneCity();
				addRowView(R.id.mHarDwareDspTimeZone,
						getString(R.string.timezone_text), timeZoneCity, "");
				addRowView(R.id.mHarDwareDspWeightUnit,
						getString(R.string.display_cfg_weightUnit),
						deviceConfig.getTransedWeightUnit(), "");
				addRowView(R.id.mHarDwareDspTempretureUnit,
						getString(R.string.display_cfg_tempretureUnit),
						deviceConfig.getTransedTmpUnit(), "");
				screenIcon.setImageResource(R.drawable.global_screen_banner_icon);
			} else {
				// Non-global devices get the two display toggles, whose rule that at least one
				// stays on is enforced in onCheckedChanged, plus a clickable city row.
				mDspOutHouse = addToggleView(R.id.mHarDwareDspOutterHouse,
						getString(R.string.display_cfg_showOutter),
						getString(R.string.display_cfg_showOutter_subtitle),
						deviceConfig.isShowOutter(), true);
				mDspInnerHouse = addToggleView(R.id.mHarDwareDspInnerHouse,
						getString(R.string.display_cfg_showInner), "",
						deviceConfig.isShowInner(), true);
				mDspOutHouse.setOnCheckedChangeListener(this);
				mDspInnerHouse.setOnCheckedChangeListener(this);
				addRowView(R.id.mHarDwareDspCity,
						getString(R.string.display_cfg_locale_city),
						deviceConfig.getDisplayedCity(),
						getString(R.string.display_cfg_city_subtitle));
				screenIcon.setImageResource(R.drawable.screen_banner_icon);
			}
			// The time format row exists only in the global layout.
			if (GlobalSettings.isGlobal()) {
				addRowView(R.id.mHarDwareDspTimeFormat,
						getString(R.string.display_cfg_timeFormmat),
						deviceConfig.getTransedTimeFormat(),
						getString(R.string.display_cfg_timeFormmat_subtitle));
			}

			deviceConfig.getEnableBackgroundColor().booleanValue();

			// Sleep-mode rows are built only when the config says to show them.
			if (deviceConfig.isShowSleepMode()) {
				if (GlobalSettings.isGlobal()) {
					// The global variant is a toggle plus a tip text that is already in the
					// layout; the tip is revealed when sleep mode is on.
					mDspPowerSaving = addToggleView(
							R.id.mHarDwareDspPowerSaving,
							getString(R.string.auto_saving_power), "",
							deviceConfig.isEnableSleepMode(), false);
					if (deviceConfig.isEnableSleepMode()) {
						findViewById(R.id.auto_saving_power_tip_text)
								.setVisibility(View.VISIBLE);
					}
				} else {
					// The non-global variant adds the start/end time view below the toggle;
					// INVISIBLE rather than GONE keeps its space while it is hidden.
					mDspPowerSaving = addToggleView(
							R.id.mHarDwareDspPowerSaving,
							getString(R.string.display_cfg_power_saving), "",
							deviceConfig.isEnableSleepMode(), false);
					addPowerSavingView();

					if (!deviceConfig.isEnableSleepMode()) {
						mDspCfgPowerSavingView.setVisibility(View.INVISIBLE);
					}
					// Fills in the current time, which the next two calls immediately overwrite
					// with the config's stored times.
					initPowerSavingTime();
					mDspCfgPowerSavingView.setStartTime(deviceConfig
							.getDisplayedStartTime());
					mDspCfgPowerSavingView.setEndTime(deviceConfig
							.getDisplayedEndTime());
				}
				// The listener is attached after the initial setChecked in addToggleView, so
				// building the row does not fire onCheckedChanged.
				mDspPowerSaving.setOnCheckedChangeListener(this);
			}
		}

	}

	/**
	 * 初始化省电模式时间为当前时间
	 */
	private void initPowerSavingTime() {
		// Neither value is zero-padded: 09:05 becomes "9:5".
		int hour = mCalendar.get(Calendar.HOUR_OF_DAY);
		int minute = mCalendar.get(Calendar.MINUTE);
		mDspCfgPowerSavingView.setStartTime(hour + ":" + minute);
		mDspCfgPowerSavingView.setEndTime(hour + ":" + minute);
	}

	/**
	 * All four labels in the time view route to onClick, which opens the start or end time picker.
	 */
	private void addPowerSavingView() {
		mDspCfgPowerSavingView = new DspCfgPowerSavingView(this);
		mDspCfgPowerSavingView.setBackgroundResource(R.drawable.bg_white_selector);
		mDspCfgPowerSavingView.findViewById(R.id.startTimeDesText)
				.setOnClickListener(this);
		mDspCfgPowerSavingView.findViewById(R.id.startTimeText)
				.setOnClickListener(this);
		mDspCfgPowerSavingView.findViewById(R.id.endTimeDesText)
				.setOnClickListener(this);
		mDspCfgPowerSavingView.findViewById(R.id.endTimeText)
				.setOnClickListener(this);
		mDeviceContainer.addView(mDspCfgPowerSavingView, new LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	}

	private void enableConfigurationButton() {
		View configBtn = findViewById(R.id.mDspConfigBtn);
		configBtn.setVisibility(View.VISIBLE);
		configBtn.setOnClickListener(this);
	}

	/**
	 * The id is set only when positive, and onCheckedChanged switches on that id. A divider line
	 * follows the row only when asked for.
	 */
	private ToggleRowView addToggleView(int mViewId, String title,
			String subTitle, boolean isChecked, boolean needDivider) {
		ToggleRowView view2Add = new ToggleRowView(this);
		if (mViewId > 0) {
			view2Add.setId(mViewId);
		}
		view2Add.setBackgroundResource(R.drawable.bg_white_selector);
		view2Add.setTitle(title);
		view2Add.setBottomSubTitle(subTitle);
		view2Add.setChecked(isChecked);
		LayoutParams pms = new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		mDeviceContainer.addView(view2Add, pms);
		if (needDivider) {

			View divider = getLayoutInflater().inflate(
					R.layout.component_devider_line, null);
			mDeviceContainer.addView(divider, new LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		}

		return view2Add;
	}

	/**
	 * Rows with a positive id are clickable and keep their arrow; others lose the arrow and have
	 * no listener. The tag holds the shown summary so that showEnumPicker can preselect the
	 * current choice. Every row is followed by a divider.
	 */
	private void addRowView(int mViewId, String title, String summary,
			String subTitle) {
		SimpleRowView view2Add = new SimpleRowView(this);
		if (mViewId > 0) {
			view2Add.setId(mViewId);
			view2Add.setOnClickListener(this);
		} else {
			view2Add.hideArrowImage();
		}
		view2Add.setValue(null, title, null, summary);
		view2Add.setTag(summary);
		view2Add.setSubTitle(subTitle);
		view2Add.setBackgroundResource(R.drawable.bg_white_selector);
		LayoutParams pms = new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		mDeviceContainer.addView(view2Add, pms);
		View divider = getLayoutInflater().inflate(
				R.layout.component_devider_line, null);
		mDeviceContainer.addView(divider, new LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// The switch sits two levels inside the ToggleRowView, so climbing two parents reaches the
		// row whose id names the setting.
		ToggleRowView mToggleRowView = (ToggleRowView) buttonView.getParent()
				.getParent();
		int id = mToggleRowView.getId();
		switch (id) {
		// Keeps at least one of inside/outside on. If outside is already off, inside is forced
		// back on and locked. Otherwise outside is enabled only while inside is on. For example,
		// with both on, turning inside off stores showInner false and disables the outside toggle,
		// so outside stays on.
		case R.id.mHarDwareDspInnerHouse:
			if (!mDspOutHouse.isChecked()) {
				mDspInnerHouse.setChecked(true);
				mDspInnerHouse.setEnabled(false);
			} else {
				mDspInnerHouse.setChecked(isChecked);
				mDspOutHouse.setEnabled(isChecked);
				deviceConfig.setShowInner(isChecked);
			}
			break;
		case R.id.mHarDwareDspOutterHouse:
			if (!mDspInnerHouse.isChecked()) {
				mDspOutHouse.setChecked(true);
				mDspOutHouse.setEnabled(false);
			} else {
				mDspOutHouse.setChecked(isChecked);
				mDspInnerHouse.setEnabled(isChecked);
				deviceConfig.setShowOutter(isChecked);
			}
			break;
		// The global variant fades the tip text and the other variant fades the time view. Fading
		// out leaves them VISIBLE at alpha 0, while fading in first sets VISIBLE because the view
		// may start hidden.
		case R.id.mHarDwareDspPowerSaving:
			deviceConfig.setEnableSleepMode(isChecked);
			if (GlobalSettings.isGlobal()) {
				if (isChecked) {
					findViewById(R.id.auto_saving_power_tip_text)
							.setVisibility(View.VISIBLE);
					findViewById(R.id.auto_saving_power_tip_text).animate()
							.setDuration(300).alpha(1);
				} else {
					findViewById(R.id.auto_saving_power_tip_text).animate()
							.setDuration(300).alpha(0);
				}
			} else {
				if (isChecked) {
					mDspCfgPowerSavingView.setVisibility(View.VISIBLE);
					mDspCfgPowerSavingView.animate().setDuration(300)
							.alpha(1.0f);
				} else {
					mDspCfgPowerSavingView.animate().setDuration(300)
							.alpha(0.0f);
				}
			}

		default:
			break;
		}

	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		// The row id doubles as the option key that showEnumPicker and updateDeviceConfig switch
		// on.
		switch (v.getId()) {
		case R.id.mHarDwareDspCity:
			showCityPickerScreen();
			break;
		// Each picker gets the row id, the resource of translated labels, and a same-indexed array
		// of the values stored in the config.
		case R.id.mHarDwareDspTimeFormat:
			showEnumPicker(id, R.array.display_cfg_time_format,
					DTODeviceConfig.CONFIG_OPTION_TIME_FORMAT);
			break;
		case R.id.mHarDwareDspWeightUnit:
			showEnumPicker(id, R.array.display_cfg_weight_unit,
					DTODeviceConfig.CONFIG_OPTION_WEIGHT_UNIT);
			break;
		case R.id.mHarDwareDspTempretureUnit:
			showEnumPicker(id, R.array.display_cfg_temp_unit,
					DTODeviceConfig.CONFIG_OPTION_TEMPRETURE_UNIT);
			break;
		case R.id.mHarDwareDspBackground:
			showEnumPicker(id, R.array.display_cfg_background,
					DTODeviceConfig.CONFIG_OPTION_BACKGROUND_THEME);
			break;
		// Passes the current city to the time zone screen; its answer returns through
		// REQUEST_CODE_TIMEZONE_CONFIG.
		case R.id.mHarDwareDspTimeZone:
			Bundle mBundle = new Bundle();
			mBundle.putString("extra:timeZoneCity",
					deviceConfig.getTimeZoneCity());
			launchScreenForResult(TimezoneSettingsActivity.class,
					REQUEST_CODE_TIMEZONE_CONFIG, mBundle);

			break;
		case R.id.mDspConfigBtn:
			configDisplayConfiguration();
			break;
		case R.id.startTimeDesText:
		case R.id.startTimeText:
			// 1: start time
			showTimePickerDialog(1, deviceConfig.getSavePowerStart());
			break;
		case R.id.endTimeDesText:
		case R.id.endTimeText:
			// 2: end time
			showTimePickerDialog(2, deviceConfig.getSavePowerEnd());
			break;
		default:
			break;
		}
	}

	/**
	 * 时间选择器
	 * 
	 * @param timeType
	 */
	private void showTimePickerDialog(final int timeType,
			int initedTimeInMinutes) {
		// Splits minutes since midnight into hour and minute: 545 becomes hour 9, minute 5.
		int minute, hour;
		minute = initedTimeInMinutes;
		hour = (int) TimeUnit.MINUTES.toHours(minute);
		minute -= TimeUnit.HOURS.toMinutes(hour);

		MyTimePickerDialog dialog = new MyTimePickerDialog(
				DisplayConfigActivity.this,

				new TimePickerDialog.OnTimeSetListener() {
					@Override
					public void onTimeSet(TimePicker view, int hourOfDay,
							int minute) {
						// Joins the picked time back into minutes since midnight: 22:30 gives
						// 1350.
						int timeInMinutes = (int) (TimeUnit.HOURS
								.toMinutes(hourOfDay) + minute);
						int sleepStartTime = deviceConfig
								.getSavePowerStart();
						int sleepEndTime = deviceConfig.getSavePowerEnd();
						switch (timeType) {
						case 1:
							// A start after the stored end is rejected with a toast. For example,
							// with an end of 1320, picking a start of 1350 changes nothing. Equal
							// times are accepted, and a window cannot cross midnight through this
							// dialog.
							if (sleepEndTime < timeInMinutes) {
								ToastUtil
										.showToast(
												DisplayConfigActivity.this,
												R.string.display_cfg_start_end_time);
							} else {
								deviceConfig.setSavePowerStart(timeInMinutes);
								mDspCfgPowerSavingView
										.setStartTime(deviceConfig
												.getDisplayedStartTime());
							}
							break;

						case 2:
							// Likewise an end earlier than the stored start is rejected, and the
							// config keeps its old end.
							if (timeInMinutes < sleepStartTime) {
								ToastUtil
										.showToast(
												DisplayConfigActivity.this,
												R.string.display_cfg_end_start_time);
							} else {
								deviceConfig.setSavePowerEnd(timeInMinutes);
								mDspCfgPowerSavingView.setEndTime(deviceConfig
										.getDisplayedEndTime());
							}
							break;
						default:
							break;
						}
					}
				}, hour, minute, true);

		dialog.show();
	}

	/**
	 * Turns a picked index into a config value and a shown label. realValues and enumTranslations
	 * are read at the same index, so they must line up one-to-one.
	 */
	class EnumChangeListenerImpl implements
			EnumItemsPickerDiaglogFragment.OnEnumSelectListener {

		private String[] realValues;
		private String[] enumTranslations;
		private SimpleRowView simpleRowView;
		private int whichOption;

		public EnumChangeListenerImpl(int whichOption, String[] realValues,
				String[] enumTranslations, SimpleRowView simpleRowView) {
			this.whichOption = whichOption;
			this.realValues = realValues;
			this.enumTranslations = enumTranslations;
			this.simpleRowView = simpleRowView;
		}

		@Override
		public void onEnumItemSelected(int which) {
			// The label goes into the row's tag as well as its text, so the next picker opened for
			// this row preselects it.
			String realValue = realValues[which];
			String displayedValue = enumTranslations[which];
			updateDeviceConfig(whichOption, realValue);
			simpleRowView.setTag(displayedValue);
			simpleRowView.setRightUnit(displayedValue);

		}

	}

	private void showEnumPicker(int whichOption, int stringArrays,
			String[] realValues) {

		// The selection stays -1, meaning no preselection, when the row tag is empty or matches
		// none of the labels.
		String[] enumTranslations = ResourceReader
				.transStringArray(stringArrays);
		SimpleRowView simpleRowView = (SimpleRowView) findViewById(whichOption);
		String unitValue = (String) simpleRowView.getTag();
		int selection = -1;
		if (TextUtil.isValidate(unitValue)) {
			selection = Arrays.asList(enumTranslations).indexOf(unitValue);
		}
		EnumItemsPickerDiaglogFragment pk = EnumItemsPickerDiaglogFragment
				.newInstance(enumTranslations, selection);
		pk.setOnEnumSelectedListener(new EnumChangeListenerImpl(whichOption,
				realValues, enumTranslations, simpleRowView));
		pk.show(getSupportFragmentManager(), null);
	}

	/**
	 * Unknown option ids are ignored, so a picker with an unlisted row id changes only the row
	 * text.
	 */
	private void updateDeviceConfig(int whichOption, String realValue) {
		switch (whichOption) {
		case R.id.mHarDwareDspTimeFormat:
			deviceConfig.setTimeFormat(realValue);
			break;
		case R.id.mHarDwareDspWeightUnit:
			deviceConfig.setWeightUnit(realValue);
			break;
		case R.id.mHarDwareDspTempretureUnit:
			deviceConfig.setTempUnit(realValue);
			break;
		case R.id.mHarDwareDspBackground:
			deviceConfig.setBackgroundColor(realValue);
			break;
		default:
			break;
		}
	}

	private void showCityPickerScreen() {
		Bundle mBundle = new Bundle();
		// Sends the currently shown city name under the key "city".
		mBundle.putString("city", deviceConfig.getDisplayedCity());
		launchScreenForResult(CityListPickerActivity.class,
				REQUEST_CODE_PICK_CITY, mBundle);
	}

	private void onCityPicked(DTOCityItem city) {
		SimpleRowView mHarDwareDspCity = (SimpleRowView) findViewById(R.id.mHarDwareDspCity);
		// The row shows the city name, while the config keeps both the city id and the whole item
		// for later conversion.
		mHarDwareDspCity.setRightUnit(city.getName());
		deviceConfig.setCityId(city.getCityId());
		deviceConfig.setCityItem(city);

	}

	private void configDisplayConfiguration() {
		// Both the id and the MAC must pass before anything is saved. The BLE step runs only from
		// the cloud success callback.
		if (TextUtil.isValidate(mTargetDeviceId, mTargetDeviceMac)) {
			if (checkModification()) {
				alertLoadingProgress("正在保存\n配置...");
				saveCurrentConfiguration();
				sendConfigurationToCloud();

			}
		}
	}

	private boolean checkModification() {
		return true;
	}

	private void saveCurrentConfiguration() {
		// save to database
		DeviceConfigController.newOrUpdate(deviceConfig);

	}

	private void sendConfigurationToCloud() {
		// On success, the returned server time, or the local clock if the server returns none,
		// becomes the baseline that retrieveConfigurations compares against. On error the dialog
		// closes and the server message is shown, though the local database was already written.
		RestApi.get().updateConfigurations(deviceConfig,
				new RequestCallback<Long>() {
					@Override
					public void onSuccess(Object tag, Long data) {
						// if the api has returned current Time, use api
						// information at first.Otherwise, get current Time by
						// yourself.
						lastUpdateTime = data != null ? data
								: System.currentTimeMillis();
						startSendDisplayConfiguration();
					}

					@Override
					public void onResponseError(int errorCode, String msg) {
						dismissLoadingDialog();
						ToastUtil.showToast(DisplayConfigActivity.this, msg);
					}
				});
	}

	private void startSendDisplayConfiguration() {
		mRetryCount = MAXNIUMN_CONFIG_RETRY_COUNT;
		ConnectRequestInfo mConnectRequestInfo = new ConnectRequestInfo(
				mTargetDeviceMac,
				BaseAppResponseV2.ResponseCommandType.request_config_display);
		// The device receives a DisplayConfig; any city id that InputUtil does not accept as
		// numeric is sent as "0".
		DisplayConfig config = deviceConfig.copyToDisplayConfig();
		String cityId = config.getCityId();
		if (!InputUtil.isNumeric(cityId)) {
			config.cityId = "0";
		}
		if (GlobalSettings.isGlobal() && deviceConfig != null) {
			// TimeZone.getTimeZone answers an unknown id with GMT, so a GMT result for a non-GMT
			// id falls back to the phone's zone. The offset is sent in minutes at the current
			// instant, including daylight saving; for example, 28800000 ms becomes "480".
			TimeZone zone = TimeZone.getTimeZone(deviceConfig.getTimeZoneId());
			if (zone == null || ("GMT".equals(zone.getID())
					&& !"GMT".equals(deviceConfig.getTimeZoneId()))) {
				zone = TimeZone.getDefault();
			}
			config.timeZone = String.valueOf(zone.getOffset(Calendar
					.getInstance().getTimeInMillis()) / (1000 * 60));
		}
		mConnectRequestInfo.setDisplayConfigParameter(config);
		// This activity is the listener, so results come back through onBleCommandResult.
		mBleCommandUtils.startCommandWithIntentService(mConnectRequestInfo,
				this, true);
	}

	@Override
	public void onBleCommandResult(int resultCode,
			BaseAppResponseV2.ResponseCommandType commandType, String msg) {
		switch (resultCode) {
		case 1:
			// 配置成功
			DataSetNotification
					.addDataSetUpdated(DataSetNotification.NotificationType.REFRESH_POWER_MODE_CHANGED);
			dismissLoadingDialog();
			ToastUtil.showToast(DisplayConfigActivity.this, msg);
			finish();
			break;

		case 2:
			// 配置失败
			dismissLoadingDialog();
			ToastUtil.showToast(DisplayConfigActivity.this, msg);
			break;
		case 3:
			// 配置进度
			updateLoadingProgressMessage(msg);
			break;
		default:
			break;
		}
	}

	@Override
	protected boolean isBlueToothRequired() {
		return true;
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Releases the BLE manager created in onInitilizeView.
		mBleCommandUtils.close();
	}

	Runnable mTimeOutRunnable = new Runnable() {

		@Override
		public void run() {
			dismissLoadingDialog();
		}
	};
}
