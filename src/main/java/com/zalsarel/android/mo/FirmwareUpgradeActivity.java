/*
 * Checks the scale's firmware by MAC address and runs the upgrade in tabs: one for the scale and,
 * unless the device is a youth model, one for the screen. onReceiveArguments reads the MAC and
 * youth flag, onInitilizeView sets up the tabs and starts the check, and updateGui turns the
 * response into update badges and a tab choice. The tab choice goes through onClick to
 * replaceView, which creates each tab's upgrade fragment once and then shows or hides it. While
 * either fragment reports upgrade state 5, the back key, the navigation button and tab switching
 * are all blocked. Fragment callbacks are moved to the UI thread, and a refresh notification goes
 * out once both firmwares are up to date.
 */
package com.zalsarel.android.mo;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.zalsarel.android.mo.domain.dto.DTOFirmwareResponse;
import com.zalsarel.android.mo.fragment.FirmwareUpgradeFragment;
import com.zalsarel.android.mo.fragment.dialog.CommonDialog2;
import com.zalsarel.android.mo.framework.BaseActivity;
import com.zalsarel.android.mo.module.device.dfu.scale.DfuScaleFragment;
import com.zalsarel.android.mo.module.device.dfu.screen.DfuScreenFragment;
import com.zalsarel.android.mo.net.api.RequestCallback;
import com.zalsarel.android.mo.net.api.RestApi;
import com.android.volley.Request;
import com.zalsarel.android.mo.repository.notify.DataSetNotification;
import com.zalsarel.android.mo.util.ToastUtil;
import com.zalsarel.android.mo.util.Trace;
import com.zalsarel.lib.core.response.BaseAppResponseV2;

public class FirmwareUpgradeActivity extends BaseActivity implements View.OnClickListener,
        FirmwareUpgradeFragment.FirmwareUpgradeListener {

    /**
     * Intent extra key read in onReceiveArguments; when true, the screen tab is hidden and only
     * scale firmware is offered.
     */
    public static final String PARAM_IS_YONUNG_DEVICE = "is_youth_device";

    /**
     * Tab ids passed to replaceView to pick which fragment to show.
     */
    private static final int SCALE_TAB = 0x01;
    private static final int SCREEN_TAB = 0x02;

    private boolean mIsYoungVersion = false;
    private DTOFirmwareResponse mDTOFirmwareResponse;

    /**
     * The last check request; it is not cleared when it completes, so onStop still cancels it and
     * resets it to null, and onStart reissues a check only while mDTOFirmwareResponse is still
     * null.
     */
    private Request<?> mCheckVersionRequest = null;
    private String scaleMacAddress;

    private FirmwareUpgradeFragment scaleFragment;
    private FirmwareUpgradeFragment screenFragment;
    /**
     * The fragment now shown; null until the first tab selection; it is hidden before a switch and
     * is told when Bluetooth is reopened.
     */
    private FirmwareUpgradeFragment mFragment;

    private TextView scaleTabText;
    private TextView screenTabText;

    /**
     * Both start true and are reset from the response in updateGui; the refresh notification in
     * postSuccessResult needs both to be true.
     */
    private boolean isScaleFirmwareUpgraded = true;
    private boolean isScreenFirmwareUpgraded = true;

    /*
     * (non-Javadoc)
     * @see com.zalsarel.android.mo.framework.BaseActivity#onReceiveArguments(android.os.Bundle)
     */
    @Override
    protected void onReceiveArguments(Bundle bundle) {
        super.onReceiveArguments(bundle);
        // The MAC address is required; without it the activity finishes, and the youth flag
        // defaults to false when absent.
        if (bundle != null && bundle.containsKey("extra:mac_address")) {
            scaleMacAddress = bundle.getString("extra:mac_address");
            mIsYoungVersion = bundle.getBoolean(FirmwareUpgradeActivity.PARAM_IS_YONUNG_DEVICE, false);
        } else {
            finish();
        }
    }

    /*
     * (non-Javadoc)
     * @see com.zalsarel.android.mo.framework.BaseActivity#onSetContentView()
     */
    @Override
    protected void onSetContentView() {
        // Keeps the display awake while this window is visible.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.act_firmware_upgrade);
    }

    /*
     * (non-Javadoc)
     * @see com.zalsarel.android.mo.framework.BaseActivity#onConfigNavigationMenu(boolean, int, int, int)
     */
    @Override
    protected void onConfigNavigationMenu(boolean display, int leftDrawableRes, int titleRes, int rightDrawableRes) {
        // Ignores the passed values and always shows the bar with the firmware upgrade title and
        // no side icons.
        super.onConfigNavigationMenu(true, 0, R.string.firmware_upgrade, 0);
    }

    @Override
    protected void onNavigationLeftClicked(View v) {
        // Left navigation does nothing while an upgrade is in progress.
        if (isCanBack()) {
            super.onNavigationLeftClicked(v);
        }
    }

    /*
     * (non-Javadoc)
     * @see com.zalsarel.android.mo.framework.BaseActivity#onInitilizeView()
     */
    @Override
    protected void onInitilizeView() {
        scaleTabText = (TextView) findViewById(R.id.scaleTabText);
        screenTabText = (TextView) findViewById(R.id.screenTabText);

        findViewById(R.id.scaleTabLayout).setOnClickListener(this);

        // A youth device shows only the scale tab and makes it non-clickable; callOnClick in
        // updateGui still calls its listener, so it can still be selected from code.
        if (mIsYoungVersion) {
            findViewById(R.id.tabLayout).setBackground(null);
            findViewById(R.id.scaleTabLayout).setBackgroundResource(R.drawable.selector_btn_blue);
            findViewById(R.id.scaleTabLayout).setClickable(false);
            findViewById(R.id.screenTabLayout).setVisibility(View.GONE);
        } else {
            findViewById(R.id.screenTabLayout).setVisibility(View.VISIBLE);
            findViewById(R.id.screenTabLayout).setOnClickListener(this);
        }

        // Stored so that onStart does not start a second check while this one is pending.
        mCheckVersionRequest = checkFirmwareVersion();
    }

    /**
     * Shows the loading animation and returns the Volley request so onStop can cancel it.
     */
    private Request<?> checkFirmwareVersion() {
        showProgressLoading(); // 加载固件信息动画
        return RestApi.get().checkFirmware(scaleMacAddress, new RequestCallback<DTOFirmwareResponse>() {

            @Override
            public void onSuccess(Object tag, DTOFirmwareResponse data) {
                // Skips all UI work once the activity is finishing, because the response can
                // arrive after the screen closes.
                if (!isFinishing()) {
                    dismissProgressLoading();
                    mDTOFirmwareResponse = data;

                    updateGui();
                }
            }

            @Override
            public void onResponseError(int errorCode, String errorMessage) {
                if (!isFinishing()) {
                    dismissProgressLoading();
                    ToastUtil.showToast(FirmwareUpgradeActivity.this, errorMessage);
                }

            }
        });
    }

    private void updateGui() {
        // A null firmware entry means that part is already up to date, so its flag starts as
        // upgraded and its badge is hidden.
        boolean showScaleUpgrade = mDTOFirmwareResponse.getScaleFirmware() != null;// 秤固件升级信息
        boolean showScreenUpgrade = mDTOFirmwareResponse.getScreenFirmware() != null;// 显示屏固件升级信息
        isScaleFirmwareUpgraded = !showScaleUpgrade; // 没有固件升级信息表明已经是最新固件
        isScreenFirmwareUpgraded = !showScreenUpgrade; // 没有固件升级信息表明已经是最新固件

        findViewById(R.id.scaleUpdateView).setVisibility(showScaleUpgrade ? View.VISIBLE : View.GONE);
        findViewById(R.id.screenUpdateView).setVisibility(showScreenUpgrade ? View.VISIBLE : View.GONE);

        // Picks the first tab: scale only goes to scale, screen only on a non-youth device goes to
        // screen, and every other case (both, neither, or youth) goes to scale. For example, scale
        // null and screen present on a youth device still selects the scale tab.
        if (showScaleUpgrade && !showScreenUpgrade) {
            // callOnClick goes through onClick, so the same isCanBack guard applies before
            // replaceView.
            findViewById(R.id.scaleTabLayout).callOnClick();
        } else if (!mIsYoungVersion && !showScaleUpgrade && showScreenUpgrade) {
            findViewById(R.id.screenTabLayout).callOnClick();
        } else {
            findViewById(R.id.scaleTabLayout).callOnClick();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.scaleTabLayout:
                // Tab switching is refused while either upgrade is in state 5.
                if (isCanBack()) {
                    replaceView(SCALE_TAB);
                }
                break;
            case R.id.screenTabLayout:
                if (isCanBack()) {
                    replaceView(SCREEN_TAB);
                }
                break;
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Reissues the check only when there is no response and no request pending and a MAC is
        // known, such as after onStop cancelled a check that was still running.
        if (mDTOFirmwareResponse == null && mCheckVersionRequest == null && scaleMacAddress != null) {
            mCheckVersionRequest = checkFirmwareVersion();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Cancelling stops the callback from touching a stopped activity; setting the field to
        // null lets onStart retry.
        if (mCheckVersionRequest != null) {
            mCheckVersionRequest.cancel();
            mCheckVersionRequest = null;
            dismissProgressLoading();
        }
    }

    /**
     * Does nothing until the firmware response exists, since each fragment is built from its
     * firmware entry. The old fragment is hidden rather than removed, so each fragment keeps its
     * upgrade state across tab switches.
     */
    private void replaceView(int selectedTab) {
        if (mDTOFirmwareResponse == null) {
            return;
        }
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        if (mFragment != null) {
            ft.hide(mFragment);
        }
        switch (selectedTab) {
            case SCALE_TAB:
                findViewById(R.id.scaleTabLayout).setSelected(true);
                findViewById(R.id.screenTabLayout).setSelected(false);
                scaleTabText.setTextColor(getResources().getColor(R.color.white));
                screenTabText.setTextColor(getResources().getColor(R.color.main_blue_color));
                // Created and added only on the first selection; later selections reuse the same
                // instance.
                if (scaleFragment == null) {
                    scaleFragment = DfuScaleFragment.getInstance(BaseAppResponseV2.ResponseCommandType.request_scale_FOA,
                            scaleMacAddress, mDTOFirmwareResponse.getScaleFirmware());
                    scaleFragment.setFirmwareUpgradeListener(this);
                    ft.add(R.id.frameLayout, scaleFragment);
                }
                mFragment = scaleFragment;
                break;
            case SCREEN_TAB:
                findViewById(R.id.scaleTabLayout).setSelected(false);
                findViewById(R.id.screenTabLayout).setSelected(true);
                scaleTabText.setTextColor(getResources().getColor(R.color.main_blue_color));
                screenTabText.setTextColor(getResources().getColor(R.color.white));
                if (screenFragment == null) {
                    screenFragment =
                            DfuScreenFragment.getInstance(BaseAppResponseV2.ResponseCommandType.request_display_FOA,
                                    scaleMacAddress, mDTOFirmwareResponse.getScreenFirmware());
                    screenFragment.setFirmwareUpgradeListener(this);
                    ft.add(R.id.frameLayout, screenFragment);
                }
                mFragment = screenFragment;
                break;
        }
        ft.show(mFragment);
        // Allows the commit even if the activity's state was already saved, for example when the
        // selection comes from a late network response.
        ft.commitAllowingStateLoss();
    }

    // 任一固件处于升级状态 5 时不允许返回
    private boolean isCanBack() {
        // A fragment that has not been created yet can never block going back.
        return !(scaleFragment != null && scaleFragment.getUpgreadeState() == 5)
                && !(screenFragment != null && screenFragment.getUpgreadeState() == 5);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Consumes the back key while an upgrade is running, so the activity stays open.
        if (keyCode == KeyEvent.KEYCODE_BACK && !isCanBack()) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onUpgradeSuccess(final int type) {
        // The callback is posted to the UI thread because postSuccessResult changes views.
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                postSuccessResult(type);
            }
        });

    }

    /**
     * The notification fires only when both flags are true. For example, with both updates
     * offered, scale success leaves screen false, and a later screen success then triggers it.
     */
    private void postSuccessResult(int upgradeType) {
        switch (upgradeType) {
            case 1: // 秤固件
                isScaleFirmwareUpgraded = true;
                findViewById(R.id.scaleUpdateView).setVisibility(View.GONE);
                break;
            case 2: // 显示屏固件
                isScreenFirmwareUpgraded = true;
                findViewById(R.id.screenUpdateView).setVisibility(View.GONE);
                break;
        }
        if (isScaleFirmwareUpgraded && isScreenFirmwareUpgraded) {
            DataSetNotification.addDataSetUpdated(DataSetNotification.NotificationType.REFRESH_FIRMWARE_UPGRADE_STATE);
        }
    }

    @Override
    public void onUpgradeFile(int upgradeStep, String errorMessage) {
        // The step and message are not shown; any failure gives the same interrupt dialog on the
        // UI thread.
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                showFailedDialog();
            }
        });

    }

    private void showFailedDialog() {
        Trace.e("onUpgradeFile...");
        // The dialog's text is set after show() is called, and no reference to the dialog is kept.
        CommonDialog2 dialog = new CommonDialog2(this);
        dialog.show();
        dialog.setTitle(getString(R.string.upgrade_interrupt));
        dialog.setContent(getString(R.string.frimware_upgrading_error_reason));
        dialog.setBottomContent(getString(R.string.formware_upgrading_tip));
        dialog.setContentGravity(Gravity.LEFT);
    }

    /*
     * (non-Javadoc)
     * @see com.zalsarel.android.mo.framework.BaseActivity#isBlueToothRequired()
     */
    @Override
    protected boolean isBlueToothRequired() {
        // Declares to BaseActivity that this screen needs Bluetooth, which enables the Bluetooth
        // closed and opened hooks below.
        return true;
    }

    /*
     * (non-Javadoc)
     * @see com.zalsarel.android.mo.framework.BaseActivity#onBlueToothClosed()
     */
    @Override
    protected void onBlueToothClosed() {
        super.onBlueToothClosed();
    }

    /*
     * (non-Javadoc)
     * @see com.zalsarel.android.mo.framework.BaseActivity#onBlueToothOpened()
     */
    @Override
    protected void onBlueToothOpened() {
        super.onBlueToothOpened();
        // Only the visible fragment is told, so it can resume its connection; a hidden fragment
        // gets no notice.
        if (mFragment != null) {
            mFragment.onBLEReopened();
        }
    }
}
