/*
 * Collects Wi-Fi credentials for a device and sends them to it as a request_config_wifi command
 * through BleCommandManager. During view setup, a connectivity receiver is registered and the
 * server is asked whether the device's Wi-Fi is active; each broadcast then refills the SSID field
 * from the phone's current network and restores any saved password. The confirm button sends
 * signed-in users straight to the command, while others first push unit and time-zone settings to
 * the cloud. Command results come back through onBleCommandResult; on success the SSID is reported
 * to the cloud and the screen navigates on. The receiver and the command manager are released in
 * onDestroy.
 */
package com.zalsarel.android.mo;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputType;
import android.text.method.HideReturnsTransformationMethod;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.zalsarel.android.mo.domain.dto.DTOBaseZone;
import com.zalsarel.android.mo.domain.dto.DTODeviceConfig;
import com.zalsarel.android.mo.fragment.dialog.DeviceTipsDiaglogFragment;
import com.zalsarel.android.mo.framework.BaseActivity;
import com.zalsarel.android.mo.framework.GlobalSettings;
import com.zalsarel.android.mo.framework.MoApplication;
import com.zalsarel.android.mo.module.device.scanner.BleCommandManager;
import com.zalsarel.android.mo.net.api.RequestCallback;
import com.zalsarel.android.mo.net.api.RestApi;
import com.zalsarel.android.mo.profile.PrefAccessor;
import com.zalsarel.android.mo.profile.UserProfileService;
import com.zalsarel.android.mo.repository.db.builtin.TimeZoneController;
import com.zalsarel.android.mo.util.InputUtil;
import com.zalsarel.android.mo.util.NetWorkUtil;
import com.zalsarel.android.mo.util.TextUtil;
import com.zalsarel.android.mo.util.ToastUtil;
import com.zalsarel.android.mo.widget.TopBar;
import com.zalsarel.lib.core.ConnectRequestInfo;
import com.zalsarel.lib.core.response.BaseAppResponseV2;
import com.umeng.analytics.MobclickAgent;

import java.util.TimeZone;

public class WifiConfigActivity extends BaseActivity implements View.OnClickListener,
    CompoundButton.OnCheckedChangeListener, BleCommandManager.ScrennCfgListener {

    public static final String PARAM_TARGET_DEVICE_ID = "PARAM_TARGET_DEVICE_ID";
    public static final String PARAM_DISPLAY_PRESS_TIMES = "param_display_press_times";
    /**
     * The launching extras under this key supply both mTargetDevice and the MAC read again from
     * getIntent() in the cloud calls.
     */
    public static final String PARAM_TARGET_DEVICE_MAC = "param_target_device_address";
    public static final String PARAM_PARENT_FROM_DEVICE_DETAIL = "param_parent_from_device_detail";

    private EditText mWifiName, mWifiPwd;
    private Button mWifiSettingBtn;

    private CheckBox rememberPwdCheckBox, showPwdCheckBox;

    private TextView wifiConfigDesText;

    /**
     * Device Identifier
     */
    private String mTargetDevice;

    /**
     * Raw SSID of the phone's current network; validateInputFields checks this value, not the text
     * in mWifiName.
     */
    private String mWifiInfo;

    /**
     * is Remeber password
     */
    private boolean isRemeverPwd = true;

    /**
     * is show password
     */
    private boolean isShowPwd = false;
    /**
     * Set from the server's isWifiActive answer; it picks the description text and the confirm
     * button's label.
     */
    private boolean screenWifiConnected = false;
    /**
     * When true, the ignore action is not given a label and a successful setup just finishes this
     * screen instead of opening the device manager.
     */
    private boolean mFromDeviceDetailPage;
    private BleCommandManager mBleCommandManager;

    @Override
    protected void onSetContentView() {

        // Keeps the display awake while this window is visible.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.act_wifi_config);
    }

    @Override
    protected void onReceiveArguments(Bundle args) {
        super.onReceiveArguments(args);
        mTargetDevice = args.getString(PARAM_TARGET_DEVICE_MAC);
        mFromDeviceDetailPage = args.getBoolean(PARAM_PARENT_FROM_DEVICE_DETAIL);
    }

    @Override
    protected void onConfigNavigationMenu(boolean isBackMode, int leftDrawableResourceId, int titleResId,
        int rightResId) {
        // The incoming arguments are ignored; the ignore label is passed only when the screen was
        // not opened from the device detail page.
        super.onConfigNavigationMenu(true, 0, R.string.title_device_config_wifi,
            mFromDeviceDetailPage ? 0 : R.string.sign_ignore, TopBar.NavMode.RIGHT_TEXT);
    }

    @Override
    protected void onInitilizeView() {
        mWifiName = (EditText)this.findViewById(R.id.mWifiName);
        mWifiPwd = (EditText)this.findViewById(R.id.mWifiPwd);
        this.findViewById(R.id.mWifiSettingBtn).setOnClickListener(this);
        rememberPwdCheckBox = (CheckBox)this.findViewById(R.id.rememberPwdCheckBox);
        showPwdCheckBox = (CheckBox)this.findViewById(R.id.showPwdCheckBox);
        wifiConfigDesText = (TextView)this.findViewById(R.id.wifiConfigDesText);
        mWifiSettingBtn = (Button)this.findViewById(R.id.mWifiSettingBtn);
        rememberPwdCheckBox.setOnCheckedChangeListener(this);
        showPwdCheckBox.setOnCheckedChangeListener(this);

        // register receiver for wifi connect
        mBleCommandManager = new BleCommandManager(this);
        // Each connectivity broadcast calls updateWifiInformation; the receiver is unregistered in
        // onDestroy.
        registerConnectionReceiver();
        checkWifiConnected();
    }

    private void registerConnectionReceiver() {
        IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        this.registerReceiver(receiver, filter);
    }

    private void checkWifiConnected() {
        alertLoadingProgress();
        // On error only the dialog is dismissed, so screenWifiConnected stays false and the
        // description is not changed here.
        RestApi.get().isWifiActive(mTargetDevice, new RequestCallback<Boolean>() {

            @Override
            public void onSuccess(Object tag, Boolean result) {
                dismissLoadingDialog();
                screenWifiConnected = result;
                updateWifiConnectState(TextUtil.isValidate(NetWorkUtil.readWifiConnectionName(WifiConfigActivity.this)));
            }

            @Override
            public void onResponseError(int errorCode, String message) {
                dismissLoadingDialog();
            }
        });
    }

    /**
     * Example: phone on Wi-Fi and device active gives the red, centred connected text with the
     * reconfig label; phone off Wi-Fi gives the not-connected tip, yet the label still follows
     * screenWifiConnected.
     */
    private void updateWifiConnectState(boolean isCurWifiOk) {

        // Resetting to left first matters because only the connected case centres the text;
        // without it the centring would persist after the state changes.
        wifiConfigDesText.setGravity(Gravity.LEFT);
        if (isCurWifiOk) {
            if (screenWifiConnected) {
                wifiConfigDesText.setText(R.string.wifi_connected_text);
                wifiConfigDesText.setTextColor(getResources().getColor(R.color.red_color));
                wifiConfigDesText.setGravity(Gravity.CENTER);
            } else {
                wifiConfigDesText.setText(R.string.wifi_config_des);
                wifiConfigDesText.setTextColor(getResources().getColor(R.color.deep_grey_color));
            }
        } else {
            wifiConfigDesText.setText(R.string.wifi_not_connect_tips);
            wifiConfigDesText.setTextColor(getResources().getColor(R.color.deep_grey_color));
        }

        mWifiSettingBtn.setText(screenWifiConnected ? R.string.wifi_reconfig : R.string.confirm);
    }

    @Override
    protected void onActivityViewCreated() {
        super.onActivityViewCreated();
    }

    @Override
    protected void onResume() {
        super.onResume();
        setUpKeyBoardStatus();
    }

    private void setUpKeyBoardStatus() {
        if (MoApplication.checkLeUsable() && !MoApplication.isBleSettingsOn()) {
            this.findViewById(R.id.mWifiInfoGroup).setFocusable(true);
            this.findViewById(R.id.mWifiInfoGroup).setFocusableInTouchMode(true);
        }

        // The hide is posted with a 30 ms delay on a Handler tied to the main looper, so it runs
        // after onResume has returned.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                InputUtil.hideSoftInputFromWindow(WifiConfigActivity.this);
            }
        }, 30);
    }


    @Override
    protected void onNavigationRightClicked(View rightView) {

        // tips for skip.
        DeviceTipsDiaglogFragment.show(WifiConfigActivity.this, new DeviceTipsDiaglogFragment.OnConfirmActionCallback() {

            @Override
            public void onConfirmClicked() {

                if (UserProfileService.isSignedInApplication()) {
                    launchScreen(ModuleDeviceManagerActivity.class);
                } else {
                    UserProfileService.setNeedToGuideDevice(true);
                    launchScreenInNewTask(HomeActivity.class);
                }
            }

            @Override
            public void onCancelClicked() {
            }
        });

    }

    @Override
    public void onClick(View v) {
        // The keyboard is hidden before any click handling.
        InputUtil.hideSoftInputFromWindow(this);
        switch (v.getId()) {
        case R.id.mWifiSettingBtn: {
            if (validateInputFields()) {
                boolean isSigned = UserProfileService.isSignedInApplication();
                // Only the signed-in path shows the loading dialog here; sendConfigurationToCloud
                // shows its own before calling the cloud.
                if (isSigned) {
                    alertLoadingProgress(getString(R.string.wifi_config_loading_message));
                    startWifiConfigRequest();
                } else {
                    sendConfigurationToCloud();
                }
            }
            break;
        }
        default:
            break;
        }
    }

    private void startWifiConfigRequest() {
        // The password is saved, or cleared, under the SSID before the command is sent, whatever
        // the command's outcome.
        saveWifiPwd();
        String wifiName = mWifiName.getText().toString();
        String wifiPwd = readPassword();
        ConnectRequestInfo requestInfo =
            new ConnectRequestInfo(mTargetDevice, BaseAppResponseV2.ResponseCommandType.request_config_wifi);
        requestInfo.setWifiParameter(wifiName, wifiPwd);
        // Passing this as the listener routes the results into onBleCommandResult.
        mBleCommandManager.startCommandWithIntentService(requestInfo, this, true);
    }

    @Override
    public void onBleCommandResult(final int funaction, BaseAppResponseV2.ResponseCommandType commandType,
        final String msg) {

        // The result is handled inside runOnUiThread because it dismisses dialogs and shows
        // toasts.
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                // Code 1 is success, 2 failure and 3 a progress message; success and failure close
                // the dialog, progress only updates its text, and any other code is ignored.
                switch (funaction) {
                case 1:// success
                    dismissLoadingDialog();
                    ToastUtil.showToast(WifiConfigActivity.this, msg);
                    wifiConnectSuccessfull();
                    break;
                case 2:// fail
                    dismissLoadingDialog();
                    ToastUtil.showToast(WifiConfigActivity.this, msg);
                    break;
                case 3:// progress
                    updateLoadingProgressMessage(msg);
                    break;
                default:
                    break;
                }
            }
        });
    }

    private void wifiConnectSuccessfull() {
        // The SSID report runs in the background; navigation below does not wait for it.
        updateConnectedSSIDFromCloud();
        // check is login user
        if (!UserProfileService.isSignedInApplication()) {
            launchScreenInNewTask(HomeActivity.class);
        } else {
            // if inner request, here launch inner page
            if (mFromDeviceDetailPage) {
                WifiConfigActivity.this.finish();
            } else {
                launchScreen(ModuleDeviceManagerActivity.class);
            }
        }
    }

    private void updateWifiInformation() {
        mWifiInfo = NetWorkUtil.readWifiConnectionName(this);
        if (TextUtil.isValidate(mWifiInfo)) {
            // Double quotes are removed, so a reported "HomeNet" is shown as HomeNet, and that
            // text is also the key for the saved password.
            mWifiName.setText(mWifiInfo.replaceAll("\"", ""));
            // A known SSID is locked against editing; with none, the field is cleared, made
            // editable and focused.
            mWifiName.setFocusable(false);
            mWifiName.setFocusableInTouchMode(false);
        } else {
            mWifiName.setText(null);
            mWifiName.setFocusable(true);
            mWifiName.setFocusableInTouchMode(true);
            mWifiName.requestFocus();
        }
        // The description is refreshed on every connectivity broadcast, using the flag from the
        // last server answer.
        updateWifiConnectState(TextUtil.isValidate(mWifiInfo));

        String name = mWifiName.getText().toString();
        // Passwords are stored in preferences keyed by SSID text; an empty or missing value leaves
        // whatever is already in the field.
        String wifiPwd = PrefAccessor.getInstance().getString(name, "");
        if (TextUtil.isValidate(wifiPwd)) {
            mWifiPwd.setText(wifiPwd);
        }
    }

    private String readPassword() {
        return mWifiPwd.getText().toString();
    }

    private boolean validateInputFields() {
        boolean isInputOK = false;
        // A name typed while the phone has no Wi-Fi still fails here, because only mWifiInfo is
        // checked.
        if (!TextUtil.isValidate(mWifiInfo)) {
            ToastUtil.showToast(this, R.string.hint_wifi_connection);
        } else {
            isInputOK = true;
        }

        return isInputOK;
    }

    private void saveWifiPwd() {
        String name = mWifiName.getText().toString();
        String wifiPwd = readPassword();
        // When remembering is off, the entry is overwritten with an empty string, so a later
        // refresh will not fill the password.
        if (isRemeverPwd) {
            PrefAccessor.getInstance().saveString(name, wifiPwd);
        } else {
            PrefAccessor.getInstance().saveString(name, "");
        }
    }

    private void updateConnectedSSIDFromCloud() {

        // The MAC comes from the launching Intent, not from the arguments Bundle.
        final String macAddress = getIntent().getStringExtra(PARAM_TARGET_DEVICE_MAC);
        final String name = mWifiName.getText().toString();

        RestApi.get().updateWifiSSID(macAddress, name, new RequestCallback<Object>() {

            @Override
            public void onSuccess(Object tag, Object result) {
            }

            @Override
            public void onResponseError(int errorCode, String message) {
                // A failure is only sent to the analytics error report; the user is not told.
                MobclickAgent.reportError(getApplicationContext(), "Update the connected ssid for mac [" + macAddress
                    + "] with ssid " + name + " failed because: " + message);
            }
        });
    }

    /**
     * Builds the device's unit settings from the global temperature and weight units, its MAC and
     * the phone's default time-zone ID; the city is added only when the local table has that ID.
     */
    private void sendConfigurationToCloud() {
        alertLoadingProgress(getString(R.string.wifi_config_loading_message));
        DTODeviceConfig config = new DTODeviceConfig();
        DTODeviceConfig.DTODeviceUnitCofigBase deviceConfig = config.new DTODeviceUnitCofigBase();
        deviceConfig.setTempUnit(GlobalSettings.getTemperatureUnit());
        deviceConfig.setWeightUnit(GlobalSettings.getWeightUnit());
        deviceConfig.setMacAddress(getIntent().getStringExtra(PARAM_TARGET_DEVICE_MAC));
        deviceConfig.setTimeZoneId(TimeZone.getDefault().getID());
        DTOBaseZone timezone = TimeZoneController.queryTimezoneById(deviceConfig.getTimeZoneId());
        if (timezone != null) {
            deviceConfig.setTimeZoneCity(timezone.getTimeZoneCity());
        }

        // Both outcomes start the Wi-Fi command, so a failed cloud update never blocks
        // configuration.
        RestApi.get().updateConfigurations(deviceConfig, new RequestCallback<Long>() {

            @Override
            public void onSuccess(Object tag, Long result) {
                startWifiConfigRequest();
            }

            @Override
            public void onResponseError(int errorCode, String message) {
                startWifiConfigRequest();
            }
        });
    }

    @Override
    protected boolean isBlueToothRequired() {
        // Tells BaseActivity that this screen needs Bluetooth.
        return true;
    }

    @Override
    protected void onBlueToothClosed() {
        super.onBlueToothClosed();
        InputUtil.hideSoftInputFromWindow(this);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

        switch (buttonView.getId()) {
        case R.id.rememberPwdCheckBox:
            // The flag is toggled rather than set from isChecked, so it stays in step with the box
            // only while both begin in the same state.
            isRemeverPwd = !isRemeverPwd;
            break;

        case R.id.showPwdCheckBox:
            showPwd();
            break;

        }

    }

    /**
     * Calling setChecked with the box's current state does not fire the listener again, so this
     * does not recurse; hiding resets the input type, while showing swaps the transformation
     * method.
     */
    private void showPwd() {
        if (isShowPwd) {
            // hide
            isShowPwd = false;
            showPwdCheckBox.setChecked(false);
            mWifiPwd.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        } else {
            isShowPwd = true;
            showPwdCheckBox.setChecked(true);
            mWifiPwd.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
        }

    }

    /**
     * Wifi connect state
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            updateWifiInformation();
        }
    };

    Runnable mTimeOutRunnable = new Runnable() {

        @Override
        public void run() {
            dismissLoadingDialog();
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the command manager and the receiver registered in onInitilizeView.
        mBleCommandManager.close();
        unregisterReceiver(receiver);
    }

}
