/*
 * Collects a Wi-Fi SSID and password and passes the password to FCManager.FCConnect to put a
 * device on that network, with a 60-second timeout guarding the attempt. On resume, the SSID field
 * is filled from the current connection, and any password saved under that SSID is prefilled. The
 * setup button checks that an SSID was read, then shows a dialog titled with a press count; that
 * dialog's button starts the broadcast behind a loading dialog. Success, error and the timeout
 * each dismiss the loading dialog; success also posts the SSID and device MAC to the server, picks
 * the next screen, and saves or blanks the password under the SSID. onStop cancels the timer and
 * stops FCManager.
 */
package com.zalsarel.android.mo;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.text.method.HideReturnsTransformationMethod;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;

import com.midenor.fc.FCManager;
import com.midenor.fc.util.ErrorCode;
import com.midenor.fc.util.FCCallback;
import com.zalsarel.android.mo.fragment.dialog.DeviceTipsDiaglogFragment;
import com.zalsarel.android.mo.fragment.dialog.DialogWifiConfig;
import com.zalsarel.android.mo.framework.BaseActivity;
import com.zalsarel.android.mo.net.api.RequestCallback;
import com.zalsarel.android.mo.net.api.RestApi;
import com.zalsarel.android.mo.profile.PrefAccessor;
import com.zalsarel.android.mo.profile.UserProfileService;
import com.zalsarel.android.mo.util.InputUtil;
import com.zalsarel.android.mo.util.NetWorkUtil;
import com.zalsarel.android.mo.util.TextUtil;
import com.zalsarel.android.mo.util.ToastUtil;
import com.zalsarel.android.mo.util.Trace;
import com.zalsarel.android.mo.widget.TopBar;
import com.umeng.analytics.MobclickAgent;

/**
 * 老版本的配置网络Activity
 */
public class WifiOldVersitionConfigActivity extends BaseActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    /**
     * 目标设备的ID.
     */
    public static final String PARAM_TARGET_DEVICE_ID = "PARAM_TARGET_DEVICE_ID";

    /**
     * 目标设备的mac
     */
    public static final String PARAM_TARGET_DEVICE_MAC = "param_target_device_address";

    /**
     * 弹框的按键次数
     */
    public static final String PARAM_DISPLAY_PRESS_TIMES = "param_display_press_times";

    /**
     * SSID的组件
     */
    private EditText mWifiName;

    /**
     * 密码表单
     */
    private EditText mWifiPwd;

    /**
     * Connection name as read in updateWifiInformation, before quotes are stripped;
     * validateInputFields checks this value, not the text field, so typed text alone never passes.
     */
    private String mWifiInfo;

    private CheckBox rememberPwdCheckBox;
    private CheckBox showPwdCheckBox;

    /**
     * Decides whether saveWifiPwd stores the typed password or an empty string; it starts true and
     * each change of the remember box flips it.
     */
    private boolean isRemeverPwd = true;
    /**
     * Tracks whether the password is shown as plain text; showPwd flips it and keeps the show box
     * checked to match.
     */
    private boolean isShowPwd = false;

    private boolean mFromDeviceDetailPage;// 是否从某个设备进入配网页面

    /**
     * Press count shown in the setup dialog title and passed to it; it stays 1 unless the
     * arguments carry PARAM_DISPLAY_PRESS_TIMES.
     */
    private int mDisplayPressedTimes = 1;

    @Override
    protected void onSetContentView() {
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON); // 保持长亮
        setContentView(R.layout.act_wifi_config);
    }

    @Override
    protected void onReceiveArguments(Bundle savedInstanceState) {
        super.onReceiveArguments(savedInstanceState);
        // Both values fall back to defaults when absent: 1 press, and false as Bundle.getBoolean
        // returns for a missing key.
        mDisplayPressedTimes = savedInstanceState.getInt(PARAM_DISPLAY_PRESS_TIMES, 1);
        mFromDeviceDetailPage = savedInstanceState.getBoolean("param_parent_from_device_detail");
    }

    @Override
    protected void onConfigNavigationMenu(boolean backEnabled, int leftdrawable, int title, int rightDrawable) {
        // Ignores the passed values: the bar always has back enabled and this title, and the
        // right-hand skip text is replaced by 0 once the user is signed in.
        super.onConfigNavigationMenu(true, 0, R.string.title_device_config_wifi, UserProfileService.isSignedInApplication() ? 0 : R.string.sign_ignore, TopBar.NavMode.RIGHT_TEXT);
    }

    @Override
    protected void onInitilizeView() {
        mWifiName = (EditText) findViewById(R.id.mWifiName);
        mWifiPwd = (EditText) findViewById(R.id.mWifiPwd);
        findViewById(R.id.mWifiSettingBtn).setOnClickListener(this);
        rememberPwdCheckBox = (CheckBox) findViewById(R.id.rememberPwdCheckBox);
        showPwdCheckBox = (CheckBox) findViewById(R.id.showPwdCheckBox);
        rememberPwdCheckBox.setOnCheckedChangeListener(this);
        showPwdCheckBox.setOnCheckedChangeListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        updateWifiInformation();
    }

    @Override
    protected void onNavigationRightClicked(View v) {
        // Confirming the tips dialog flags that device guidance is needed and opens HomeActivity
        // in a new task; cancelling does nothing.
        DeviceTipsDiaglogFragment.show(WifiOldVersitionConfigActivity.this, new DeviceTipsDiaglogFragment.OnConfirmActionCallback() {
            @Override
            public void onConfirmClicked() {
                UserProfileService.setNeedToGuideDevice(true);
                launchScreenInNewTask(HomeActivity.class);
            }

            @Override
            public void onCancelClicked() {
            }
        });
    }

    @Override
    public void onClick(View v) {
        InputUtil.hideSoftInputFromWindow(WifiOldVersitionConfigActivity.this);
        switch (v.getId()) {
            case R.id.mWifiSettingBtn:
                // Only a connection name is required here; an empty password still passes.
                if (validateInputFields()) {
                    showWifiConfigDialog(mDisplayPressedTimes);
                }
                break;
            default:
                break;
        }
    }

    private void showWifiConfigDialog(int pressTimes) {
        final DialogWifiConfig mDialog = new DialogWifiConfig(this);
        mDialog.setRepeatCount(pressTimes, 2);
        mDialog.show();
        // The title is set after show() and carries the same press count given to setRepeatCount,
        // e.g. 1 by default.
        mDialog.setTitle(getString(R.string.message_titile_pressed_times, String.valueOf(pressTimes)));
        mDialog.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The loading dialog goes up before the broadcast starts; FCConnect's callbacks
                // and the timeout handler are what dismiss it.
                alertLoadingProgress(getString(R.string.wifi_config_loading_message));
                openSmarkLinkBroadcast(readPassword());
                mDialog.dismiss();
            }
        });
    }

    /**
     * 更新Wifi信息
     */
    private void updateWifiInformation() {
        mWifiInfo = NetWorkUtil.readWifiConnectionName(this);
        if (TextUtil.isValidate(mWifiInfo)) {
            // Strips every double quote, so a name read with surrounding quotes shows without
            // them; the field is then locked because the name comes from the connection.
            mWifiName.setText(mWifiInfo.replaceAll("\"", ""));
            mWifiName.setFocusable(false);
            mWifiName.setFocusableInTouchMode(false);
        } else {
            // With no valid connection name, the field is cleared, made editable and given focus.
            mWifiName.setText(null);
            mWifiName.setFocusable(true);
            mWifiName.setFocusableInTouchMode(true);
            mWifiName.requestFocus();
        }

        // Saved passwords are keyed by the stripped SSID in preferences; when none valid is
        // stored, the password field keeps whatever text it already had.
        String ssid = mWifiName.getText().toString();
        String wifiPwd = PrefAccessor.getInstance().getString(ssid, "");
        if (TextUtil.isValidate(wifiPwd)) {
            mWifiPwd.setText(wifiPwd);
        }
    }

    /**
     * 读取密码
     */
    private String readPassword() {
        return mWifiPwd.getText().toString();
    }

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            dismissLoadingDialog();
            ToastUtil.showToast(getApplicationContext(), R.string.message_hardware_wifi_connect_failed);
            FCManager.get(WifiOldVersitionConfigActivity.this).FCStop();
        };
    };

    /**
     * 校验
     */
    private boolean validateInputFields() {
        boolean result = false;
        if (!TextUtil.isValidate(mWifiInfo)) {
            ToastUtil.showToast(this, R.string.hint_wifi_connection);
        } else {
            result = true;
        }

        return result;
    }

    /**
     * Arms the 60-second timeout, then starts FCConnect with the password; an error at the start
     * cancels it.
     */
    private void openSmarkLinkBroadcast(String pwd) {
        sceduleStopTimer();
        FCManager fcManager = FCManager.get(WifiOldVersitionConfigActivity.this);
        fcManager.FCConnect(pwd, new FCCallback() {
            @Override
            public void onStopConnect() {
                dismissLoadingDialog();
            }

            @Override
            public void onConnectSucceed() {
                // After the toast, routing depends on state: users who are not signed in go home,
                // a page opened from a device's detail screen just closes, and everyone else goes
                // to the device manager.
                ToastUtil.showToast(getApplicationContext(), R.string.message_hardware_wifi_connect_success);
                dismissLoadingDialog();
                updateConnectedSSIDFromCloud();
                if (!UserProfileService.isSignedInApplication()) {
                    launchScreenInNewTask(HomeActivity.class);
                } else if (mFromDeviceDetailPage) {
                    finish();
                } else {
                    launchScreen(ModuleDeviceManagerActivity.class);
                }

                // Runs after navigation starts, still reading this activity's SSID and password
                // fields.
                saveWifiPwd();
            }

            @Override
            public void onConnectError(ErrorCode errorCode) {
                // An error removes the pending timeout message, so the handler's failure toast
                // does not follow this one.
                cancelSceduleTimer();
                ToastUtil.showToast(getApplicationContext(), R.string.message_hardware_wifi_connect_failed);
                dismissLoadingDialog();
            }
        });
    }

    private void saveWifiPwd() {
        String ssid = mWifiName.getText().toString();
        String wifiPwd = readPassword();
        if (isRemeverPwd) {
            PrefAccessor.getInstance().saveString(ssid, wifiPwd);
        } else {
            PrefAccessor.getInstance().saveString(ssid, "");
        }
    }

    /**
     * 更新该设备对应Wifi连接的Wifi名称到服务器
     */
    private void updateConnectedSSIDFromCloud() {
        // 获取目标设备的mac地址
        final String macAddress = getIntent().getStringExtra(WifiOldVersitionConfigActivity.PARAM_TARGET_DEVICE_MAC);
        final String ssid = mWifiName.getText().toString();

        // The result only affects logging: success is traced, and an error goes to the analytics
        // error report with the MAC, SSID and message.
        RestApi.get().updateWifiSSID(macAddress, ssid, new RequestCallback<Object>() {
            @Override
            public void onSuccess(Object tag, Object t) {
                Trace.d("ssid has been updated: " + t);
            }

            @Override
            public void onResponseError(int errorCode, String message) {
                MobclickAgent.reportError(getApplicationContext(), "Update the connected ssid for mac [" + macAddress + "] with ssid " + ssid + " failed because: " + message);
            }
        });
    }

    /**
     * 60秒超时则配网失败
     */
    private static final int PERIOD_TIME_OUT = 60;

    /**
     * Removes any pending timeout before posting a new one, so repeated attempts keep at most one;
     * 60 × 1000 gives a delay of 60000 ms.
     */
    private void sceduleStopTimer() {
        cancelSceduleTimer();
        handler.sendEmptyMessageDelayed(0, PERIOD_TIME_OUT * 1000);
    }

    private void cancelSceduleTimer() {
        // Message code 0 is the only one this handler is sent.
        handler.removeMessages(0);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Leaving the screen removes the timeout and stops FCManager, so the attempt ends with the
        // visible page.
        cancelSceduleTimer();
        FCManager.get(WifiOldVersitionConfigActivity.this).FCStop();
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        switch (buttonView.getId()) {
            case R.id.rememberPwdCheckBox:
                // Flips the flag rather than reading isChecked, so every change event toggles
                // remembering once.
                isRemeverPwd = !isRemeverPwd;
                break;
            case R.id.showPwdCheckBox:
                showPwd();
                break;
            default:
                break;
        }
    }

    /**
     * 显示密码
     */
    private void showPwd() {
        // setChecked here sets the value the box already has, so no second change event fires;
        // hiding restores the password input type, while showing swaps the transformation method
        // so the text appears plainly.
        if (isShowPwd) {
            isShowPwd = false;
            showPwdCheckBox.setChecked(false);
            mWifiPwd.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        } else {
            isShowPwd = true;
            showPwdCheckBox.setChecked(true);
            mWifiPwd.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
        }
    }
}
