/*
 * Shows one bound scale: it fetches the device's cloud record by id, saves it on the bound device
 * in the local database, and fills the battery headers and a name row from it. If the request
 * fails, it falls back to the copy cached in the database. The shared state is mCloudDevice, which
 * stays null until one of those two paths fills it, and the click branches and
 * showDeviceInformation check it first. Clicks open the Wi-Fi setup, display setup, device info,
 * rename and unbind flows. Firmware and power-mode notifications refresh the screen, and a voltage
 * scan through the VoltageHandler singleton can trigger another fetch; onDestroy clears that
 * listener again.
 */
package com.zalsarel.android.mo;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.zalsarel.android.mo.domain.dto.DTOUserDevice;
import com.zalsarel.android.mo.domain.entity.DTODevice;
import com.zalsarel.android.mo.fragment.dialog.CommonDelDialogFragment;
import com.zalsarel.android.mo.framework.BaseActivity;
import com.zalsarel.android.mo.module.device.scanner.voltage.DTOVoltage;
import com.zalsarel.android.mo.module.device.scanner.voltage.VoltageHandler;
import com.zalsarel.android.mo.module.device.scanner.voltage.VoltageScanner;
import com.zalsarel.android.mo.net.api.RequestCallback;
import com.zalsarel.android.mo.net.api.RestApi;
import com.zalsarel.android.mo.profile.UserProfileService;
import com.zalsarel.android.mo.repository.db.controller.DTOVoltageController;
import com.zalsarel.android.mo.repository.db.controller.DeviceController;
import com.zalsarel.android.mo.repository.notify.DataSetNotification;
import com.zalsarel.android.mo.repository.notify.DataSetNotification.NotificationType;
import com.zalsarel.android.mo.util.StatisticsAnalizer;
import com.zalsarel.android.mo.util.ToastUtil;
import com.zalsarel.android.mo.widget.DetailsDeviceHeaderItem;
import com.zalsarel.android.mo.widget.SimpleRowView;
import com.zalsarel.android.mo.widget.TopBar;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DetailDeviceActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Extra key under which the caller passes the DTOUserDevice; onReceiveArguments reads it back
     * as a Serializable.
     */
    public static final String PARAM_BINDED_DEVICE = "param_binded_device";
    /**
     * Request code for the name picker started in onUpdateDeviceNameClicked and matched again in
     * onActivityResult.
     */
    private static final int REQUEST_CODE_PICKER_DEVICE_NAME = 0;

    /**
     * Device handed in by the caller. Most methods use it without a null check, so the extra must
     * be present. It is also changed in place (name, client device, firmware flag) and written to
     * the database.
     */
    private DTOUserDevice mBindedDevice;
    /**
     * Cloud record of the device. It is null until requestDeviceDetail succeeds or
     * readUserDeviceFromDatabase finds a cached copy.
     */
    private DTODevice mCloudDevice;
    
    private LinearLayout mRowContainerGroup;
    private DetailsDeviceHeaderItem scaleLayout;
    private DetailsDeviceHeaderItem screenLayout;
    private View  upgreadeIcon;

    @Override
    protected void onSetContentView() {
        setContentView(R.layout.act_detail_device);
    }

    @Override
    protected void onReceiveArguments(Bundle extras) {
        super.onReceiveArguments(extras);
        // Bundle.getSerializable gives null when the key is absent; the cast then passes, and the
        // first later use of the field fails.
        mBindedDevice = (DTOUserDevice) extras.getSerializable(PARAM_BINDED_DEVICE);
    }

    @Override
    protected void onActivityViewCreated() {
        super.onActivityViewCreated();
        // Notifications of these two types are delivered later through onNeedRefreshDataSet.
        registerNotification(NotificationType.REFRESH_FIRMWARE_UPGRADE_STATE,NotificationType.REFRESH_POWER_MODE_CHANGED);
    }

    @Override
    protected void onNeedRefreshDataSet(List<NotificationType> types) {
        // Only one type is handled per call. When both are pending, the firmware type wins and the
        // power-mode type is not marked as handled here.
        if (types.contains(NotificationType.REFRESH_FIRMWARE_UPGRADE_STATE)) {
            setNotificationUpdated(NotificationType.REFRESH_FIRMWARE_UPGRADE_STATE);
            // Flags the device list as stale so screens listening for REFRESH_DEVICE reload it,
            // then clears the local flag so the icon hides.
            DataSetNotification.addDataSetUpdated(NotificationType.REFRESH_DEVICE);
            mBindedDevice.setHasFirmwareUpgrade(false);
            updateFirmwareUpgradeState();
        } else if (types.contains(NotificationType.REFRESH_POWER_MODE_CHANGED)) {
            setNotificationUpdated(NotificationType.REFRESH_POWER_MODE_CHANGED);
            // Fetches the record again so the battery and lifetime values reflect the new power
            // mode.
            requestDeviceDetail(mBindedDevice.getDeviceId());
        }
    }

    private void updateFirmwareUpgradeState() {
        // INVISIBLE rather than GONE, so the icon keeps its space in the layout.
        upgreadeIcon.setVisibility(mBindedDevice.isHasFirmwareUpgrade() ? View.VISIBLE : View.INVISIBLE);
    }

    @Override
    protected void onInitilizeView() {
        findViewById(R.id.mDspWifi).setOnClickListener(this);
        findViewById(R.id.mDspConfig).setOnClickListener(this);
        findViewById(R.id.mScaleDeviceInfo).setOnClickListener(this);
        findViewById(R.id.mActionButton).setOnClickListener(this);
        mRowContainerGroup = (LinearLayout) findViewById(R.id.mDeviceContainer);
        scaleLayout = (DetailsDeviceHeaderItem)findViewById(R.id.scaleLayout);
        screenLayout = (DetailsDeviceHeaderItem)findViewById(R.id.screenLayout);
        upgreadeIcon = findViewById(R.id.upgreadeIcon);

        // The fetch is asynchronous. The firmware icon and the voltage check below run at once,
        // using only the data that was passed in.
        requestDeviceDetail(mBindedDevice.getDeviceId());
        updateFirmwareUpgradeState();
        checkScaleVoltage();
    }

    private void checkScaleVoltage() {
        Map<String, DTOVoltage> mVoltageCache = VoltageHandler.getInstance().getVoltageCache();
        List<String> syncedDevices =  DTOVoltageController.querySyncedDevices();
        final String btMac = mBindedDevice.getBtMac();
        // A scan starts only when this MAC has no voltage in the in-memory cache and is not among
        // the devices already synced in the database. If either check finds it, nothing happens.
        if (!mVoltageCache.containsKey(btMac)
                && !syncedDevices.contains(btMac)) {
            VoltageHandler voltageHandler = VoltageHandler.getInstance();
            VoltageScanner.VoltageScannerListener mPublicListener = new VoltageScanner.VoltageScannerListener() {
                @Override
                public void onVoltageScanned(String mac, String deviceName,
                        float voltage) {
                    // The scanned mac, name and voltage are ignored; any scan result just triggers
                    // a fresh fetch of the device record.
                    requestDeviceDetail(mBindedDevice.getDeviceId());
                }

            };
            // The listener goes on the shared handler singleton, and as an anonymous class it
            // keeps a reference to this activity until onDestroy clears it.
            voltageHandler.setPublicVoltageListener(mPublicListener);
            // The scan is limited to this one device's Bluetooth MAC.
            List<String> devices = new ArrayList<String>();
            devices.add(btMac);
            voltageHandler.checkVoltage(devices);
        }
    }

    @Override
    protected void onConfigNavigationMenu(boolean topBarVisible,
            int leftDrawable, int title, int rightDrawable) {
        // The arguments passed in are ignored. The title is always the scale string, and the right
        // text reads "home" only for users who are not signed in; otherwise 0 is passed.
        super.onConfigNavigationMenu(true, 0, R.string.device_type_scale,
                (UserProfileService.isSignedInApplication() ? 0 : R.string.home_text),
                TopBar.NavMode.RIGHT_TEXT);
    }

    @Override
    protected void onNavigationRightClicked(View v) {
        super.onNavigationRightClicked(v);
        // The right text opens HomeActivity in a new task.
        launchScreenInNewTask(HomeActivity.class);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled results, and results with no data Intent, are dropped before the request code
        // is checked.
        if (resultCode == RESULT_OK && data != null) {
            switch (requestCode) {
            case REQUEST_CODE_PICKER_DEVICE_NAME:
                // If the picker set no text, null is passed on as the new name.
                String mResult = data.getStringExtra(TextPickerActivity.PICER_TEXT_RESULT);
                onDeviceNamePicked(mResult);
                break;
            default:
                break;
            }
        }
    }

    private void requestDeviceDetail(String deviceId) {
        // Only onSuccess dismisses this progress indicator. The error path hands off to
        // updateApiErrorGUI instead.
        showProgressLoading();
        RestApi.get().retrieveDeviceById(deviceId, new RequestCallback<DTODevice>() {

            @Override
            public void onSuccess(Object tag, DTODevice t) {
                mCloudDevice = t;
                // Attaches the cloud record to the bound device and saves it, so the database
                // fallback has this copy on a later failure.
                mBindedDevice.setClientDevice(t);
                DeviceController.newOrUpdate(mBindedDevice);
                showDeviceInformation();
                DetailDeviceActivity.this.dismissProgressLoading();
            }

            @Override
            public void onResponseError(int errorCode, String message) {
                // Fall back to the device information cached in the database
                readUserDeviceFromDatabase();
                updateApiErrorGUI(message);
            }
        });
    }

    private void readUserDeviceFromDatabase() {
        // The cache is looked up by Bluetooth MAC, not by device id. If nothing is cached,
        // mCloudDevice and the views stay as they were.
        DTOUserDevice mCacheDevice = DeviceController.queryDeviceByMac(mBindedDevice.getBtMac());
        if (mCacheDevice != null) {
            mCloudDevice = mCacheDevice.getClientDevice();
            showDeviceInformation();
        }
    }

    private void showDeviceInformation() {
        if (mCloudDevice != null) {
            // The scale header is always filled. The screen header is filled only when the device
            // is not the young version.
            scaleLayout.setElectricityDaysText(mCloudDevice.getScaleLifeTime());
            scaleLayout.setbatteryImage(mCloudDevice.getScaleBatteryImage());
            scaleLayout.setElectricity(mCloudDevice.getScaleBattery());
            // For the young version, the screen header, the Wi-Fi and display rows and the upgrade
            // icon are removed, and the info row gets 20 px of padding on each side.
            if(mCloudDevice.isYoungVersion()){
                screenLayout.setVisibility(View.GONE);
                findViewById(R.id.mScaleDeviceInfo).setPadding(20, 20, 20, 20);
                findViewById(R.id.mDspWifi).setVisibility(View.GONE);
                findViewById(R.id.mDspConfig).setVisibility(View.GONE);
                findViewById(R.id.mOptDispalyView).setVisibility(View.GONE);
                findViewById(R.id.upgreadeIcon).setVisibility(View.GONE);
                
            }else{
                screenLayout.setVisibility(View.VISIBLE);
                screenLayout.setElectricityDaysText(mCloudDevice.getScreenLifeTime());
                screenLayout.setbatteryImage(mCloudDevice.getScreenBatteryImage());
                screenLayout.setElectricity(mCloudDevice.getScreenBattery());
            }


            // The container is cleared first, so repeated refreshes from notifications or scans
            // leave exactly one name row.
            mRowContainerGroup.removeAllViews();
            // R.id.mHarDwareName is a positive resource id, so addRowView makes this row clickable
            // and onClick routes it to the rename flow.
            addRowView(R.id.mHarDwareName, getString(R.string.device_name), mBindedDevice.getDisplayedName());
        }
    }

    /**
     * A positive mViewId gives the row that id and this activity as its click listener. Zero or a
     * negative value leaves it without a listener and hides its arrow.
     */
    private void addRowView(final int mViewId, String title, String summary) {
        SimpleRowView mRowView = new SimpleRowView(this);
        if (mViewId > 0) {
            mRowView.setId(mViewId);
            mRowView.setOnClickListener(this);
        } else {
            mRowView.hideArrowImage();
        }
        mRowView.setValue(null, title, null, summary);
        mRowView.setUnitTextColor(getResources().getColor(R.color.main_blue_color));
        mRowView.setBackgroundResource(R.drawable.bg_white_selector);
        LinearLayout.LayoutParams pms = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        mRowContainerGroup.addView(mRowView, pms);
    }

    private SimpleRowView findRowById(int id) {
        // The cast assumes the id belongs to a row added through addRowView. Before
        // showDeviceInformation has run, the lookup returns null.
        return (SimpleRowView) findViewById(id);
    }

    @Override
    public void onClick(View v) {
        // mHarDwareName belongs to the dynamically added row. The Wi-Fi, display and info branches
        // read mCloudDevice, so they do nothing until it is loaded.
        switch (v.getId()) {
        case R.id.mHarDwareName:
            onUpdateDeviceNameClicked();
            break;
        case R.id.mActionButton:
            showDeleteDialog();
            break;
        case R.id.mDspWifi:
            if (mCloudDevice == null) break;
            Bundle bundle = new Bundle();
            // These extras are read by the Wi-Fi setup screens under the same literal keys.
            bundle.putString("param_target_device_address", mBindedDevice.getBtMac());
            bundle.putInt("param_display_press_times", mCloudDevice.getClickTimes());
            bundle.putBoolean("param_parent_from_device_detail", true);
            // choose the Wi-Fi config screen matching the device version
            if(mCloudDevice.isNewVersion()){
                launchScreen(WifiConfigActivity.class,bundle);
            }else{
                launchScreen(WifiOldVersitionConfigActivity.class, bundle);
            }
            StatisticsAnalizer.onEvent(this, 230304);
            break;
        case R.id.mDspConfig:
            if (mCloudDevice == null) break;
            if(mCloudDevice.isNewVersion()){
                launchDisplayScreenOfNewVersion();
            }else{
                checkWifiConnectedForOldVersion();
            }
            break;
        case R.id.mScaleDeviceInfo:
            if (mCloudDevice == null) break;
            Bundle extras = new Bundle();
            // The whole cloud record is passed along with the current firmware-upgrade flag, which
            // the notification handler may have cleared.
            extras.putSerializable("param_serial_device", mCloudDevice);
            extras.putBoolean("param_hasFirmwareUpgrade", mBindedDevice.isHasFirmwareUpgrade());
            launchScreen(DeviceInfoActivity.class,extras);
            StatisticsAnalizer.onEvent(this, 230504);
            break;
        default:
            break;
        }
    }

    private void showDeleteDialog(){
        // Only onConfirm acts: it sends the unbind request and logs an event. Cancel does nothing.
        CommonDelDialogFragment mDialog = CommonDelDialogFragment.newInstance(getString(R.string.dialog_msg_del_device));
        mDialog.show(getSupportFragmentManager(),null);
        mDialog.setDeleteDialogClickListener(new CommonDelDialogFragment.DeleteDialogClickListener() {
            @Override
            public void onConfirm() {
                requestDeleteDevice();
                StatisticsAnalizer.onEvent(DetailDeviceActivity.this, 230604);
            }
            
            @Override
            public void onCancel() {}
        });
    }

    private void requestDeleteDevice() {
        // This flow uses the alertLoadingProgress and dismissLoadingDialog pair, and both
        // callbacks dismiss the dialog.
        alertLoadingProgress();
        RestApi.get().unbindDevice(mBindedDevice.getDeviceId(), new RequestCallback<String>() {
            @Override
            public void onSuccess(Object tag, String t) {
                dismissLoadingDialog();
                // The device list is flagged stale before the device manager screen opens, so it
                // reloads without this device.
                DataSetNotification.addDataSetUpdated(NotificationType.REFRESH_DEVICE);
                launchScreen(ModuleDeviceManagerActivity.class);
            }

            @Override
            public void onResponseError(int errorCode, String message) {
                dismissLoadingDialog();
                ToastUtil.showToast(getApplicationContext(), R.string.error_unbind_device_failed);
            }
        });
    }

    private void launchDisplayScreenOfNewVersion() {
        Bundle bd = new Bundle();
        // The id and MAC come from the cloud record, not from the bound device.
        bd.putSerializable("param_target_device_id", mCloudDevice.getId());
        bd.putSerializable("param_target_device_mac", mCloudDevice.getBtMac());
        launchScreen(DisplayConfigActivity.class, bd);
        onMobDspConfigClickEvent(true);
    }

    private void checkWifiConnectedForOldVersion() {
        alertLoadingProgress();
        // The returned Boolean is not looked at. Any successful response opens the old-version
        // display screen, and only the error path stops it.
        RestApi.get().isWifiActive(mBindedDevice.getBtMac(), new RequestCallback<Boolean>() {

            @Override
            public void onSuccess(Object tag, Boolean t) {
                dismissLoadingDialog();
                Bundle bd = new Bundle();
                bd.putSerializable("param_target_device_id", mCloudDevice.getId());
                bd.putSerializable("param_target_device_mac", mCloudDevice.getBtMac());
                launchScreen(DisplayConfigOldVersitionActivity.class, bd);
                onMobDspConfigClickEvent(true);
            }

            @Override
            public void onResponseError(int errorCode, String message) {
                dismissLoadingDialog();
                ToastUtil.showToast(DetailDeviceActivity.this, message);
                onMobDspConfigClickEvent(false);
            }
        });

    }
    
    /**
     * Logs whether the display setup screen was entered. Both launch paths report true; a failed
     * Wi-Fi check reports false.
     */
    private void onMobDspConfigClickEvent(boolean isEntry) {
        Map<String, String> entry = StatisticsAnalizer.obtainMapParameter("isEntry", String.valueOf(isEntry));
        StatisticsAnalizer.onEvent(DetailDeviceActivity.this, 230404, entry);
    }

    private void onUpdateDeviceNameClicked() {
        Intent it = new Intent(this, TextPickerActivity.class);
        it.putExtra(TextPickerActivity.PARAM_STRING_INIT_CONTENT, mBindedDevice.getDisplayedName());
        startActivityForResult(it, REQUEST_CODE_PICKER_DEVICE_NAME);
    }

    private void onDeviceNamePicked(final String newName) {
        alertLoadingProgress();
        // The new name goes onto the bound device and the row before the request is sent, so the
        // screen shows it at once.
        mBindedDevice.setName(newName);
        findRowById(R.id.mHarDwareName).setRightUnit(newName);
        RestApi.get().updateBindedDevice(mBindedDevice.getDeviceId(), newName, new RequestCallback<DTOUserDevice>() {
            @Override
            public void onSuccess(Object tag, DTOUserDevice t) {
                DataSetNotification.addDataSetUpdated(NotificationType.REFRESH_DEVICE);
                // The copy returned by the server is what gets saved to the database, not the
                // locally edited bound device.
                DeviceController.newOrUpdate(t);
                dismissLoadingDialog();
            }

            @Override
            public void onResponseError(int errorCode, String message) {
                dismissLoadingDialog();
                ToastUtil.showToast(getApplicationContext(), R.string.error_update_device_name_failed);
            }
        });
    }
    
    @Override
    protected void onStop() {
    	super.onStop();
    }

    @Override
    protected void onDestroy() {
        // Clears the singleton's listener, so the handler no longer holds the anonymous listener
        // and with it this activity. It clears it even if this activity never set one.
        VoltageHandler.getInstance().setPublicVoltageListener(null);
        super.onDestroy();
    }
}
