/*
 * Edits the display settings of an older device: it loads the current config from the server, lets
 * the user change the shown fields, then uploads the config and waits for the device to confirm
 * it. onInitilizeView fetches with isWaitingDisplayConfirmation false, which builds the rows and
 * makes deviceConfig the object that the toggles, pickers and city result write into. The config
 * button saves deviceConfig locally and uploads it. On success the returned timestamp goes into
 * lastUpdateTime and a dialog is shown. Tapping the dialog starts mHandler, which polls the config
 * every ten seconds until the device reports a newer retrieve time or the retry limit is reached.
 */
package com.zalsarel.android.mo;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import com.zalsarel.android.mo.domain.dto.DTOCityItem;
import com.zalsarel.android.mo.domain.dto.DTODeviceConfig;
import com.zalsarel.android.mo.fragment.dialog.DialogWifiConfig;
import com.zalsarel.android.mo.fragment.dialog.EnumItemsPickerDiaglogFragment;
import com.zalsarel.android.mo.framework.BaseActivity;
import com.zalsarel.android.mo.net.api.RequestCallback;
import com.zalsarel.android.mo.net.api.RestApi;
import com.zalsarel.android.mo.repository.db.controller.DeviceConfigController;
import com.zalsarel.android.mo.util.ResourceReader;
import com.zalsarel.android.mo.util.TextUtil;
import com.zalsarel.android.mo.util.ToastUtil;
import com.zalsarel.android.mo.util.Trace;
import com.zalsarel.android.mo.widget.SimpleRowView;
import com.zalsarel.android.mo.widget.ToggleRowView;

import java.util.Arrays;

public class DisplayConfigOldVersitionActivity extends BaseActivity implements View.OnClickListener,
        CompoundButton.OnCheckedChangeListener {
    /**
     * Request code that onActivityResult matches to the city picker result.
     */
    private static final int REQUEST_CODE_PICK_CITY = 0x00000100;
    /**
     * Number of polls allowed before confirmation gives up; with the ten-second period this comes
     * to about one minute.
     */
    private static final int MAXNIUMN_CONFIG_RETRY_COUNT = 6;
    private static final int THREAD_CONFIG_CHECK_PERIOD = 10;
    public static final String PARAM_TARGET_DEVICE_ID = "param_target_device_id";
    public static final String PARAM_TARGET_DEVICE_MAC = "param_target_device_mac";
    private LinearLayout mDeviceContainer;
    private String mTargetDeviceId, mTargetDeviceMac;
    /**
     * Starts as an empty config so it is never null; retrieveDisplayConfig replaces it with the
     * server's copy, and that object is what gets saved and uploaded.
     */
    private DTODeviceConfig deviceConfig = new DTODeviceConfig();
    private ToggleRowView mDspOutHouse;
    private ToggleRowView mDspInnerHouse;
    /**
     * Counts confirmation polls. It is reset to 0 when the dialog is tapped and raised by the
     * handler before each poll, so the sixth poll sees 6 and, if unconfirmed, ends polling.
     */
    private int mRetryCount;
    /**
     * Reference time for confirmation: set to the local clock on the first load, then to the time
     * the server returns for the upload, or the local clock if it returns none.
     */
    private long lastUpdateTime = 0;
    /**
     * Each message starts one poll and queues the next one ten seconds later. Polling therefore
     * continues until stopNewConfigCheck removes the queued message; since the poll is
     * asynchronous, its result arrives while the next message is already pending.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            mRetryCount++;
            retrieveConfigurations(true);
            sendEmptyMessageDelayed(0, THREAD_CONFIG_CHECK_PERIOD * 1000L);
        };
    };

    @Override
    protected void onSetContentView() {
        // Keeps the screen awake while this activity is shown, which covers the polling period.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.act_display_config);
    }

    @Override
    protected void onReceiveArguments(Bundle extras) {
        super.onReceiveArguments(extras);
        mTargetDeviceId = extras.getString(PARAM_TARGET_DEVICE_ID);
        mTargetDeviceMac = extras.getString(PARAM_TARGET_DEVICE_MAC);
    }

    @Override
    protected void onInitilizeView() {
        mDeviceContainer = (LinearLayout) findViewById(R.id.mDeviceContainer);
        // The spinner is dismissed in both success branches of the first-load callback.
        showProgressLoading();
        retrieveConfigurations(false);
    }

    /**
     * Ends the confirmation polling as failed once the retry limit is reached. Below the limit
     * nothing happens, because the next poll is already queued by the handler.
     */
    private void failConfigCheckAtRetryLimit() {
        if (mRetryCount >= MAXNIUMN_CONFIG_RETRY_COUNT) {
            Trace.e("Time out after retrying "
                    + MAXNIUMN_CONFIG_RETRY_COUNT + " times(1 minute)");
            stopNewConfigCheck();
            dismissLoadingDialog();
            ToastUtil.showToast(this, R.string.display_update_config_failed);
        }
    }

    private void retrieveConfigurations(final boolean isWaitingDisplayConfirmation) {
        // Without a valid device id no request is made at all, for the first load and for polls
        // alike.
        if (TextUtil.isValidate(mTargetDeviceId)) {
            RestApi.get().retrieveConfigurations(mTargetDeviceId,
                    new RequestCallback<DTODeviceConfig>() {
                        @Override
                        public void onSuccess(Object tag, DTODeviceConfig t) {
                            Trace.i("lastUpdateTime: " + lastUpdateTime);
                            // A null config ends the first load without rows. During polling it
                            // counts as one more unconfirmed retry.
                            if (t != null) {
                                // First load: record the time, build the rows from t, and cache t
                                // in the local database.
                                if (!isWaitingDisplayConfirmation) {
                                    dismissProgressLoading();
                                    lastUpdateTime = System.currentTimeMillis();
                                    retrieveDisplayConfig(t);
                                    DeviceConfigController.newOrUpdate(t);
                                } else {
                                    // Example: the upload returned 1000. A poll that reports 1200
                                    // means the device has fetched the new config, so polling
                                    // stops and the screen closes; a value of 1000 or lower counts
                                    // as not yet confirmed.
                                    if (t.getLastlastRetrieveTime() > lastUpdateTime) {
                                        stopNewConfigCheck();
                                        dismissLoadingDialog();
                                        ToastUtil.showToast(
                                                DisplayConfigOldVersitionActivity.this,
                                                R.string.display_update_config_success);
                                        finish();
                                    } else {
                                        failConfigCheckAtRetryLimit();
                                    }
                                }
                            } else if (!isWaitingDisplayConfirmation) {
                                dismissProgressLoading();
                            } else {
                                failConfigCheckAtRetryLimit();
                            }
                        }

                        @Override
                        public void onResponseError(int errorCode, String message) {
                            if (!isWaitingDisplayConfirmation) {
                                // A failure on the first load is shown on screen; a failed poll
                                // only counts toward the retry limit.
                                updateApiErrorGUI(message);
                            } else {
                                failConfigCheckAtRetryLimit();
                            }
                        }
                    });
        }
    }

    private void retrieveDisplayConfig(DTODeviceConfig config) {
        if (config != null) {
            // The MAC from the launch extras is written into the config, so the copy that is later
            // saved and uploaded carries it.
            config.setScaleMacAddress(mTargetDeviceMac);
            showDeviceInformation(config);
            enableConfigurationButton();
            // From here on the toggles, pickers and city result all change this same object.
            deviceConfig = config;
        }
    }

    @Override
    protected void onConfigNavigationMenu(boolean topBarEnabled, int leftdrawable, int title,
            int rightDrawable) {
        super.onConfigNavigationMenu(true, 0, R.string.title_device_config, 0);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled pickers and results with no data are ignored.
        if (resultCode == RESULT_OK && data != null) {
            switch (requestCode) {
                case REQUEST_CODE_PICK_CITY:
                    DTOCityItem city = (DTOCityItem) data
                            .getSerializableExtra("result_data_cityitem");
                    onCityPicked(city);
                    break;
            }
        }
    }

    private void showDeviceInformation(DTODeviceConfig t) {
        mDeviceContainer.removeAllViews();
        if (t != null) {
            // The two toggles are kept in fields because onCheckedChanged reads each one's state
            // when the other changes.
            mDspOutHouse = addToggleView(R.id.mHarDwareDspOutterHouse,
                    getString(R.string.display_cfg_showOutter),
                    getString(R.string.display_cfg_showOutter_subtitle), t.isShowOutter());
            mDspInnerHouse = addToggleView(R.id.mHarDwareDspInnerHouse,
                    getString(R.string.display_cfg_showInner), "", t.isShowInner());
            mDspOutHouse.setOnCheckedChangeListener(this);
            mDspInnerHouse.setOnCheckedChangeListener(this);

            addRowView(R.id.mHarDwareDspCity, getString(R.string.display_cfg_locale_city),
                    t.getDisplayedCity(), getString(R.string.display_cfg_city_subtitle));

            t.getEnableBackgroundColor().booleanValue();
        }
    }

    private void enableConfigurationButton() {
        View cfgBtn = findViewById(R.id.mDspConfigBtn);
        // The button is shown and wired only once a config has been loaded.
        cfgBtn.setVisibility(View.VISIBLE);
        cfgBtn.setOnClickListener(this);
    }

    private ToggleRowView addToggleView(int mViewId, String title, String subTitle, boolean checked) {
        ToggleRowView rowView = new ToggleRowView(this);
        if (mViewId > 0)
            rowView.setId(mViewId);

        rowView.setBackgroundResource(R.drawable.bg_white_selector);
        rowView.setTitle(title);
        rowView.setBottomSubTitle(subTitle);
        rowView.setChecked(checked);
        LinearLayout.LayoutParams pms = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        mDeviceContainer.addView(rowView, pms);

        View divider = getLayoutInflater().inflate(R.layout.component_devider_line, null);
        mDeviceContainer.addView(divider, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        return rowView;
    }

    /**
     * The summary is also stored as the row's tag, which showEnumPicker reads to preselect the
     * current choice.
     */
    private void addRowView(int mViewId, String title, String summary, String subTitle) {
        SimpleRowView rowView = new SimpleRowView(this);
        if (mViewId > 0) {
            rowView.setId(mViewId);
            rowView.setOnClickListener(this);
        } else
            rowView.hideArrowImage();
        rowView.setValue(null, title, null, summary);
        rowView.setTag(summary);
        rowView.setSubTitle(subTitle);
        rowView.setBackgroundResource(R.drawable.bg_white_selector);
        LinearLayout.LayoutParams pms = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        mDeviceContainer.addView(rowView, pms);

        View divider = getLayoutInflater().inflate(R.layout.component_devider_line, null);
        mDeviceContainer.addView(divider, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

        // The switch sits two levels inside its ToggleRowView, so the grandparent's id tells which
        // toggle changed.
        ToggleRowView toggleRowView = (ToggleRowView) buttonView.getParent().getParent();
        // At least one of the two displays stays on. Example: with both on, the user turns inner
        // off; showInner is stored as false and the outer toggle is disabled so it cannot be
        // turned off too. If the other toggle is already off, this one is forced back on and
        // disabled, and deviceConfig is left unchanged.
        switch (toggleRowView.getId()) {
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
        }
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        switch (v.getId()) {
            case R.id.mHarDwareDspCity:
                showCityPickerScreen();
                break;

            case R.id.mHarDwareDspTimeFormat:
                showEnumPicker(viewId, R.array.display_cfg_time_format,
                        DTODeviceConfig.CONFIG_OPTION_TIME_FORMAT);
                break;
            case R.id.mHarDwareDspWeightUnit:
                showEnumPicker(viewId, R.array.display_cfg_weight_unit,
                        DTODeviceConfig.CONFIG_OPTION_WEIGHT_UNIT);
                break;
            case R.id.mHarDwareDspTempretureUnit:
                showEnumPicker(viewId, R.array.display_cfg_temp_unit,
                        DTODeviceConfig.CONFIG_OPTION_TEMPRETURE_UNIT);
                break;
            case R.id.mHarDwareDspBackground:
                showEnumPicker(viewId, R.array.display_cfg_background,
                        DTODeviceConfig.CONFIG_OPTION_BACKGROUND_THEME);
                break;

            case R.id.mDspConfigBtn:
                configDisplayConfiguration();
                break;
        }
    }

    private void showEnumPicker(final int whichOption, final int stringArrays,
            final String[] realValues) {
        // Labels and realValues are linked by index, so the string array and the option constant
        // must list their values in the same order.
        final String[] enumTranslations = ResourceReader.transStringArray(stringArrays);
        final SimpleRowView simpleRowView = (SimpleRowView) findViewById(whichOption);
        String unitValue = (String) simpleRowView.getTag();
        // A value of -1 means no preselection; it is used when the tag is empty or its text is not
        // among the labels.
        int selection = -1;
        if (TextUtil.isValidate(unitValue)) {
            selection = Arrays.asList(enumTranslations).indexOf(unitValue);
        }
        EnumItemsPickerDiaglogFragment pk = EnumItemsPickerDiaglogFragment.newInstance(
                enumTranslations, selection);
        pk.setOnEnumSelectedListener(new EnumItemsPickerDiaglogFragment.OnEnumSelectListener() {
            @Override
            public void onEnumItemSelected(int which) {
                // Example: picking index 1 stores realValues[1] in deviceConfig and shows
                // enumTranslations[1]; the tag is updated so that reopening the picker preselects
                // it.
                String realValue = realValues[which];
                String displayedValue = enumTranslations[which];
                updateDeviceConfig(whichOption, realValue);
                simpleRowView.setTag(displayedValue);
                simpleRowView.setRightUnit(displayedValue);
            }
        });
        pk.show(getSupportFragmentManager(), null);
    }

    private void updateDeviceConfig(int whichOption, String realValue) {
        // Ids not listed here leave deviceConfig unchanged.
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
        }
    }

	private void showCityPickerScreen() {
		final Bundle mBundle = new Bundle();
		// The current city name is passed to the picker; the chosen item comes back in
		// onActivityResult under result_data_cityitem.
		mBundle.putString("city", deviceConfig.getDisplayedCity());
		launchScreenForResult(CityListPickerActivity.class, REQUEST_CODE_PICK_CITY, mBundle);
	}

    private void onCityPicked(DTOCityItem city) {
        SimpleRowView simpleRowView = (SimpleRowView) findViewById(R.id.mHarDwareDspCity);
        simpleRowView.setRightUnit(city.getName());
        // Both the id and the full item are stored, while the row shows only the name.
        deviceConfig.setCityId(city.getCityId());
        deviceConfig.setCityItem(city);
    }

    private void configDisplayConfiguration() {
        // checkModification returns true, so the upload goes ahead whenever the id and MAC are
        // valid. The local save runs before the upload, so the database holds the new config even
        // if the upload fails.
        if (TextUtil.isValidate(mTargetDeviceId, mTargetDeviceMac) && checkModification()) {
            alertLoadingProgress();
            saveCurrentConfiguration();
            sendConfigurationToCloud();
        }
    }

    private boolean checkModification() {
        return true;
    }

    private void saveCurrentConfiguration() {
        DeviceConfigController.newOrUpdate(deviceConfig);
    }

    private void sendConfigurationToCloud() {
        RestApi.get().updateConfigurations(deviceConfig, new RequestCallback<Long>() {

            @Override
            public void onSuccess(Object tag, Long t) {
                // A null reply falls back to the local clock as the reference for the device's
                // confirmation time.
                lastUpdateTime = t != null ? t : System.currentTimeMillis();
                dismissLoadingDialog();
                // The value 2 goes into the dialog's repeat count and its title text.
                showWifiConfigDialog(2);
            }

            @Override
            public void onResponseError(int errorCode, String message) {
                dismissLoadingDialog();
                ToastUtil.showToast(DisplayConfigOldVersitionActivity.this, message);
            }
        });
    }

    private void showWifiConfigDialog(final int pressTimes) {
        final DialogWifiConfig mDialog = new DialogWifiConfig(this);
        mDialog.setRepeatCount(pressTimes, 1);
        mDialog.show();
        mDialog.setTitle(getString(R.string.message_titile_pressed_times, String
                .valueOf(pressTimes)));
        mDialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DisplayConfigOldVersitionActivity.this.alertLoadingProgress();
                // Resetting the counter gives each confirmation round the full six polls.
                mRetryCount = 0;
                startNewConfigCheck();
                mDialog.dismiss();
            }
        });
    }

    private void startNewConfigCheck() {
        // The first poll comes after ten seconds; each later one is queued by the handler itself.
        mHandler.sendEmptyMessageDelayed(0, 10 * 1000);
    }

    private void stopNewConfigCheck() {
        // Only the pending message is removed; a request already in flight still calls back.
        mHandler.removeMessages(0);
    }

    @Override
    protected void onDestroy() {
        // Stops polling so that no further requests start after the activity is gone.
        stopNewConfigCheck();
        super.onDestroy();
    }
}
