/*
 * Shows a read-only list of details for one scale that the caller passes in, and lets the user
 * copy the service account ID or check for new firmware. onReceiveArguments must run before
 * onInitilizeView, which draws the rows from mDevice. showDeviceInformation clears the list and
 * rebuilds it each time it runs, and addRowView gives each row its title resource as its id so
 * that the one onClick can route taps. The upgrade flag comes from the launch extras and is
 * cleared when a REFRESH_FIRMWARE_UPGRADE_STATE notification arrives.
 */
package com.zalsarel.android.mo;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.zalsarel.android.mo.domain.dto.DTOFirmwareResponse;
import com.zalsarel.android.mo.domain.entity.DTODevice;
import com.zalsarel.android.mo.framework.BaseActivity;
import com.zalsarel.android.mo.framework.GlobalSettings;
import com.zalsarel.android.mo.net.api.RequestCallback;
import com.zalsarel.android.mo.net.api.RestApi;
import com.android.volley.Request;
import com.zalsarel.android.mo.repository.notify.DataSetNotification;
import com.zalsarel.android.mo.util.ToastUtil;
import com.zalsarel.android.mo.util.Utils;
import com.zalsarel.android.mo.widget.SimpleRowView;

import java.util.List;

public class DeviceInfoActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Shown in the service account row and copied to the clipboard when that row is tapped; the
     * row exists only when GlobalSettings.isGlobal() is false.
     */
    private static final String CONSTANT_MO_WECHAT_ID = "example_service_account";
    public static final String PARAM_SERIAL_DEVICE = "param_serial_device";
    public static final String PARAM_HASFIRMWARE_UPGRADE = "param_hasFirmwareUpgrade";
    private DTODevice mDevice;
    private LinearLayout mDeviceContainer;
    /**
     * Decides the update row's text and icon, and whether tapping that row opens the upgrade
     * screen or asks the server first.
     */
    private boolean hasFirmwareUpgrade;

    @Override
    protected void onSetContentView() {
        setContentView(R.layout.act_display_detail);
    }

    @Override
    protected void onActivityViewCreated() {
        super.onActivityViewCreated();
        registerNotification(DataSetNotification.NotificationType.REFRESH_FIRMWARE_UPGRADE_STATE);
    }

    @Override
    protected void onNeedRefreshDataSet(List<DataSetNotification.NotificationType> types) {
        if (types.contains(DataSetNotification.NotificationType.REFRESH_FIRMWARE_UPGRADE_STATE) && mDevice != null) {
            // The notification means the device is now current, so the flag is cleared before the
            // rebuild and the update row switches back to the latest-version text without the
            // icon.
            hasFirmwareUpgrade = false;
            // upgrade to the latest version;
            showDeviceInformation(mDevice);
        }
    }

    @Override
    protected void onReceiveArguments(Bundle extras) {
        super.onReceiveArguments(extras);
        // A missing device leaves mDevice null, so no rows are drawn and refresh notifications are
        // ignored; a missing flag reads as false.
        mDevice = (DTODevice) extras.getSerializable(PARAM_SERIAL_DEVICE);
        hasFirmwareUpgrade = extras.getBoolean(PARAM_HASFIRMWARE_UPGRADE);
    }

    @Override
    protected void onInitilizeView() {
        mDeviceContainer = (LinearLayout) findViewById(R.id.mDeviceContainer);
        if (mDevice != null) {
            showDeviceInformation(mDevice);
        }
    }

    @Override
    protected void onConfigNavigationMenu(boolean topBarEnabled, int leftdrawable, int title,
            int rightDrawable) {
        super.onConfigNavigationMenu(true, 0, R.string.device_device_info_title, 0);
    }

    private void showDeviceInformation(DTODevice device) {
        // Clearing first lets a refresh rebuild the list without duplicating rows.
        mDeviceContainer.removeAllViews();
        addRowView(R.string.device_detail_device, getString(R.string.device_type_scale));
        addRowView(R.string.device_detail_model, device.getModel());
        addRowView(R.string.device_scale_mac_address, device.getBtMac());
        // Only devices that report isNewVersion get the update row, and it is the only row built
        // with the upgrade icon argument.
        if (mDevice.isNewVersion()) {
            addRowView(0, R.string.check_update, hasFirmwareUpgrade ? getString(R.string.exist_upgrade_version) : getString(R.string.latest_version),
                    hasFirmwareUpgrade);
        }
        addRowView(R.string.device_detail_manufacturer, device.getDisplayedManufacturer());
        addRowView(R.string.common_company_number, GlobalSettings.isGlobal() ? getString(R.string.customer_service_global_phone) : getString(R.string.customer_service_normal_phone));
        if (!GlobalSettings.isGlobal())
            addRowView(R.string.device_service_wechat, CONSTANT_MO_WECHAT_ID);
    }

    private SimpleRowView addRowView(int title, String summary) {
        return addRowView(0, title, summary);
    }

    private SimpleRowView addRowView(int mViewId, int title, String summary) {
        return addRowView(mViewId, title, summary, false);
    }

    /**
     * Every call in this class passes 0 for mViewId, so each row hides its arrow image; each row
     * is followed by a divider inflated from component_devider_line.
     */
    private SimpleRowView addRowView(int mViewId, int title, String summary, boolean hasFirmwareUpgreade) {
        SimpleRowView rowView = new SimpleRowView(this);
        if (mViewId > 0)
            rowView.setId(mViewId);
        else
            rowView.hideArrowImage();
        
        rowView.displayUpgradeIcon(hasFirmwareUpgreade);
        
        rowView.setValue(null, getString(title), null, summary);
        rowView.setBackgroundResource(R.drawable.bg_white_selector);
        LinearLayout.LayoutParams pms = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        mDeviceContainer.addView(rowView, pms);

        View divider = getLayoutInflater().inflate(R.layout.component_devider_line, null);
        mDeviceContainer.addView(divider, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));

        // the title resource doubles as the row id so onClick can tell rows apart
        rowView.setId(title);
        rowView.setOnClickListener(this);
        return rowView;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.string.device_service_wechat:
                Utils.copyToClipBoard(this, CONSTANT_MO_WECHAT_ID);
                ToastUtil.showToast(getApplicationContext(), R.string.device_wechat_id_copied);
                break;
            case R.string.check_update:
                // With no known upgrade the server is asked first; with one already flagged, the
                // upgrade screen opens without a network call.
                boolean isLatestVersion = !this.hasFirmwareUpgrade;
                if (isLatestVersion) {
                    checkFirmwareVersion(mDevice.getBtMac());
                } else {
                    launchFirmwareUpgradeScreen();
                }
                break;
        }
    }

    private void launchFirmwareUpgradeScreen() {
        Bundle extras = new Bundle();
        // The upgrade screen receives the Bluetooth MAC and the youth-model flag under these
        // literal keys.
        extras.putString("extra:mac_address", mDevice.getBtMac());
        extras.putBoolean("is_youth_device", mDevice.isYoungVersion());
        launchScreen(FirmwareUpgradeActivity.class, extras);
    }

    private Request<?> checkFirmwareVersion(String scaleMacAddress) {

        // Both callbacks close the loading dialog, so it is hidden whether the request succeeds or
        // fails.
        alertLoadingProgress(true);

        return RestApi.get().checkFirmware(scaleMacAddress, new RequestCallback<DTOFirmwareResponse>() {

            @Override
            public void onSuccess(Object tag, DTOFirmwareResponse t) {
                dismissLoadingDialog();
                // A null body counts the same as no firmware: the user is told the version is
                // current and stays on this screen.
                if (t == null || !t.hasFirmware()) {
                    ToastUtil.showToast(getApplicationContext(), R.string.msg_version_check_latest_version);
                } else {
                    launchFirmwareUpgradeScreen();
                }

            }

            @Override
            public void onResponseError(int errorCode, String message) {
                dismissLoadingDialog();
                ToastUtil.showToast(getApplicationContext(), message);
            }
        });
    }
}
