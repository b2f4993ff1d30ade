/*
 * Binds a device to the account by its MAC address and then routes to the next setup screen. The
 * MAC and the new-device flag come from the launching extras, a register flag is read in
 * onInitilizeView, and onStartUsing sends the bind request. A successful bind stores the device
 * locally, queues a device refresh notification, opens the device manager, the home screen or a
 * Wi-Fi setup screen, and then finishes.
 */
package com.zalsarel.android.mo;

import android.os.Bundle;
import android.view.View;

import com.zalsarel.android.mo.domain.dto.DTOUserDevice;
import com.zalsarel.android.mo.domain.dto.rest.DTODeviceBindRestResponse;
import com.zalsarel.android.mo.framework.BaseActivity;
import com.zalsarel.android.mo.framework.MoApplication;
import com.zalsarel.android.mo.net.api.RequestCallback;
import com.zalsarel.android.mo.net.api.RestApi;
import com.zalsarel.android.mo.profile.PrefAccessor;
import com.zalsarel.android.mo.profile.UserProfileService;
import com.zalsarel.android.mo.repository.db.controller.DeviceController;
import com.zalsarel.android.mo.repository.notify.DataSetNotification;
import com.zalsarel.android.mo.util.NetWorkUtil;
import com.zalsarel.android.mo.util.StatisticsAnalizer;
import com.zalsarel.android.mo.util.TextUtil;
import com.zalsarel.android.mo.util.ToastUtil;
import com.zalsarel.android.mo.util.Trace;

public class RadarDeviceDetailActivity extends BaseActivity {
	public static final String PARAM_DEVICE_MAC_ADDRESS = "param_device_mac_address";
	public static final String PARAM_DEVICE_ISNEW_DEVICE = "param_device_isnew_device";
	private String mMacAddress;
	/**
	 * Value passed to the Wi-Fi setup screen. It is 3 until a bind succeeds, then it is replaced
	 * by the click count from the response.
	 */
	private int mDisplayClickTimes = 3;
	private boolean isNewDevice = false;
	/**
	 * Set only when the launching intent carries param_target_isregister. It makes onStartUsing
	 * and the back button record analytics events.
	 */
	private boolean isRegister;

	@Override
	protected void onSetContentView() {
		setContentView(R.layout.act_radar_device_detail);
	}

	@Override
	protected void onReceiveArguments(Bundle extras) {
		super.onReceiveArguments(extras);
		mMacAddress = extras.getString(PARAM_DEVICE_MAC_ADDRESS);
		isNewDevice = extras.getBoolean(PARAM_DEVICE_ISNEW_DEVICE);
	}

	@Override
	protected void onInitilizeView() {
		Bundle extras = getIntent().getExtras();
		if (extras != null && extras.containsKey("param_target_isregister")) {
			isRegister = extras.getBoolean("param_target_isregister");
		}
	}

	public void onStartUsing(View v) {
		bindDeviceWithMacAddress();
		// The event is recorded right after the request is sent, before its result is known.
		if (isRegister) {
			StatisticsAnalizer.onEvent(this, 210801);
		}
	}

	@Override
	protected void onNavigationLeftClicked(View v) {
		super.onNavigationLeftClicked(v);
		if (isRegister) {
			StatisticsAnalizer.onEvent(this, 210802);
		}
	}

	private void launchWifiConfigScreen(String deviceID) {
		final Bundle args = new Bundle();
		args.putString("PARAM_TARGET_DEVICE_ID", deviceID);
		args.putString("param_target_device_address", mMacAddress);
		args.putInt("param_display_press_times", mDisplayClickTimes);
		if (isNewDevice) {
			// The new-device flag picks between the two Wi-Fi setup screens.
			launchScreen(WifiConfigActivity.class, args);
		} else {
			launchScreen(WifiOldVersitionConfigActivity.class, args);
		}
	}

	private void bindDeviceWithMacAddress() {
		alertLoadingProgress();
		String conSsid = NetWorkUtil.readWifiConnectionName(getApplicationContext());
		// Every double quote is removed from the connected Wi-Fi name, so a quoted name such as
		// "Home" is sent as Home. A name that TextUtil rejects is sent as null.
		final String validSsid = TextUtil.isValidate(conSsid) ? conSsid.replaceAll("\"", "") : null;
		RestApi.get().bindDeviceWithMacAddress(mMacAddress, validSsid, new RequestCallback<DTODeviceBindRestResponse>() {
			@Override
			public void onSuccess(Object tag, DTODeviceBindRestResponse t) {
				dismissLoadingDialog();
				mDisplayClickTimes = t.getClickTimes();
				DTOUserDevice mUserDevice = t.getUserDevice();
				// The stored device is marked unread, marked inactive when new, and given the
				// bound MAC before DeviceController saves it.
				mUserDevice.setHasRead(false);
				if (isNewDevice) {
					mUserDevice.setActive(false);
				}
				DataSetNotification.addDataSetUpdated(DataSetNotification.NotificationType.REFRESH_DEVICE);
				mUserDevice.setBtMac(mMacAddress);
				DeviceController.newOrUpdate(mUserDevice);
				// Devices the response marks as young version or already Wi-Fi configured skip
				// Wi-Fi setup. A signed-in user then goes to the device manager, otherwise home
				// opens in a new task; all other devices go to Wi-Fi setup.
				if (t.isYoungVersion() || t.isWifiConfigured()) {
					if (UserProfileService.isSignedInApplication()) {
						launchScreen(ModuleDeviceManagerActivity.class);
					} else {
						launchScreenInNewTask(HomeActivity.class);
					}
				} else {
					launchWifiConfigScreen(mUserDevice.getDeviceId());
				}
				finish();
				Trace.d("Binded isNewDevice: " + isNewDevice);
				// For a new device the clear command is sent after finish, with the same MAC that
				// was bound.
				if (isNewDevice) {
					MoApplication.sendScaleClearCommand(mMacAddress);
				}
				PrefAccessor.getInstance().saveBoolean("isBindDevice", true);
			}

			@Override
			public void onResponseError(int errorCode, String message) {
				dismissLoadingDialog();
				ToastUtil.showToast(getApplicationContext(), message);
				// Only error code 3102 closes the screen; any other error leaves it open, so
				// onStartUsing can send the bind again.
				if (errorCode == 3102) {
					finish();
				}
			}
		});
	}

	@Override
	protected void onConfigNavigationMenu(boolean topBarEnabled, int leftdrawable, int title, int rightDrawable) {
		super.onConfigNavigationMenu(true, 0, R.string.device_btn_adddevice, 0);
	}
}
