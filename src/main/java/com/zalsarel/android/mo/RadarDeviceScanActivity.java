/*
 * Shows up to six nearby devices reported by a DeviceScanner as icons in a radar container, and
 * opens a detail screen when one is tapped. Scanning starts in onResume when Bluetooth settings
 * are on, stops in onPause and when Bluetooth closes, and restarts half a second after Bluetooth
 * opens. Each scan result arrives through onScanner as a one-entry map of MAC to name. It is added
 * to the devices list unless already there, and the whole list is redrawn in order onto the
 * container's first children. A stored record with a device id for that MAC decides which detail
 * screen an icon opens.
 */
package com.zalsarel.android.mo;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.zalsarel.android.mo.domain.dto.DTOUserDevice;
import com.zalsarel.android.mo.framework.BaseActivity;
import com.zalsarel.android.mo.framework.MoApplication;
import com.zalsarel.android.mo.module.device.scanner.DeviceScanner;
import com.zalsarel.android.mo.repository.db.controller.DeviceController;
import com.zalsarel.android.mo.util.StatisticsAnalizer;
import com.zalsarel.android.mo.widget.TopBar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class RadarDeviceScanActivity extends BaseActivity implements DeviceScanner.DeviceScanListener {

	public static final String PARAM_NAV_HOMESCREEN_ENABLED = "param_nav_homescreen_enabled";
	
	/**
	 * Upper bound on kept devices, so at most this many container children are ever made visible.
	 */
	private static final int MAX_DEVICE_COUNT_ON_GUI = 6;

	private DeviceScanner mDeviceScanner;
	/**
	 * Set from the "param_target_isregister" extra; it picks which statistics events fire and is
	 * passed on to the radar detail screen.
	 */
	private boolean isRegister = false;
	/**
	 * Snapshot of the Bluetooth setting taken at init; onResume starts a scan only when it is
	 * true, and onBlueToothOpened sets it to true.
	 */
	private boolean mIsBleSettingsOn = true;

	@Override
	protected void onSetContentView() {
		setContentView(R.layout.act_radar_devices_scan);
	}

	@Override
	protected void onConfigNavigationMenu(boolean topBarEnabled,
			int leftdrawable, int title, int rightDrawable) {
		// The parameters passed in are ignored; the right slot is the add-device text, which opens
		// the QR code scanner.
		super.onConfigNavigationMenu(true, 0, R.string.title_find_health,
				R.string.device_scanner_adddevice, TopBar.NavMode.RIGHT_TEXT);
	}

	@Override
	protected void onInitilizeView() {
		Bundle extras = getIntent().getExtras();
		if (extras != null && extras.containsKey("param_target_isregister")) {
			isRegister = extras.getBoolean("param_target_isregister");
		}
		hideAllButtons();
		mDeviceScanner = new DeviceScanner();
		mDeviceScanner.setDeviceSupportListener(this);
		
		mIsBleSettingsOn = MoApplication.isBleSettingsOn();
	}

	@Override
	protected void onNavigationRightClicked(View v) {
		super.onNavigationRightClicked(v);

		Bundle args = new Bundle();
		args.putString("param_scan_message", getString(R.string.device_scan_qrcode));
		launchScreen(QRCodeScanner.class, args);

		if (isRegister) {
			StatisticsAnalizer.onEvent(this, 210702);
		}
	}

	@Override
	protected void onNavigationLeftClicked(View v) {
		super.onNavigationLeftClicked(v);

		if (isRegister) {
			StatisticsAnalizer.onEvent(this, 210703);
		}
	}

	@Override
	protected void onActivityViewCreated() {
		super.onActivityViewCreated();
	}

	/**
	 * renderAllViews only shows the first n children, so hiding every child first is what removes
	 * icons for devices no longer in the list.
	 */
	private void hideAllButtons() {
		ViewGroup mRadarDeviceContainer = (ViewGroup) findViewById(R.id.mRadarDeviceContainer);
		int childCount = mRadarDeviceContainer.getChildCount();
		for (int i = 0; i < childCount; i++) {
			mRadarDeviceContainer.getChildAt(i).setVisibility(View.INVISIBLE);
		}
		findViewById(R.id.mRadarMoreDeviceBtn).setVisibility(View.INVISIBLE);
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		// With Bluetooth off, the list and icons are cleared; otherwise the kept list is redrawn,
		// and updateGui re-queries each MAC so a device bound meanwhile shows as bound.
		if(!MoApplication.isBleSettingsOn()) {
			clearAllGui();
		} else {
			renderAllViews(devices);
			if (mIsBleSettingsOn) {
				mDeviceScanner.startScan();
			}
		}
		
	}

	@Override
	protected boolean isBlueToothRequired() {
		return true;
	}

	@Override
	protected void onBlueToothOpened() {
		super.onBlueToothOpened();
		mIsBleSettingsOn = true;
		// Drops earlier finds so the restarted scan fills the list again from empty.
		devices.clear();
		// Stops any running scan before starting a new one, 500 ms after the opened callback.
		new Handler().postDelayed(new Runnable() {
			
			@Override
			public void run() {
				mDeviceScanner.stopScan();
				mDeviceScanner.startScan();
			}
		}, 500);
	}
	
	@Override
	protected void onBlueToothClosed() {
		super.onBlueToothClosed();
		clearAllGui();
		mDeviceScanner.stopScan();
	}
	
	
	/**
	 * Each entry is a one-entry map of MAC to name; HashMap equality compares contents, so the
	 * same MAC with the same name counts as a duplicate, but a different name does not.
	 */
	private ArrayList<HashMap<String, String>> devices = new ArrayList<HashMap<String, String>>();

	private void handleNewDevice(HashMap<String, String> device) {
		// Once six devices are kept, every further result is dropped, even a new device.
		if (devices.size() >= MAX_DEVICE_COUNT_ON_GUI) {// 过滤多余设备，最多只显示6个
			return;
		}

		if (!devices.contains(device)) {
			devices.add(device);
			renderAllViews(devices);
		}
	}

	private void renderAllViews(List<HashMap<String, String>> devices) {
		ViewGroup mRadarDeviceContainer = (ViewGroup) findViewById(R.id.mRadarDeviceContainer);

		int size = devices.size();
		// Child i shows devices.get(i); the container needs at least as many ImageView children as
		// the list size, which the cap of six bounds.
		for (int i = 0; i < size; ++i) {
			ImageView viewAtPostion = (ImageView) mRadarDeviceContainer
					.getChildAt(i);
			viewAtPostion.setVisibility(View.VISIBLE);
			updateGui(viewAtPostion, devices.get(i));
		}
	}

	private void updateGui(ImageView deviceView, HashMap<String, String> device) {
		Iterator<String> iterator = device.keySet().iterator();
		// Maps built in onScanner hold exactly one entry, so the first key is the MAC.
		final String macAddress = iterator.next();
		String dv = null;
		final String name = device.get(macAddress);
		final DTOUserDevice mDTODevice = DeviceController.queryDeviceByMac(macAddress);
		if (mDTODevice != null) {
			dv = mDTODevice.getDeviceId();
		}
		// Bound means a stored record exists with a non-null device id; it opens
		// DetailDeviceActivity with that record, otherwise RadarDeviceDetailActivity with the MAC
		// and name.
		if (dv != null) {// 绑定过
			deviceView.setImageResource(R.drawable.rendered_scale_binded);
			deviceView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Bundle mBundle = new Bundle();
					mBundle.putSerializable(
							"param_binded_device", mDTODevice);
					launchScreen(DetailDeviceActivity.class, mBundle);
					StatisticsAnalizer.onEvent(RadarDeviceScanActivity.this,
							isRegister ? 210701 : 230204);
				}
			});
		} else {
			deviceView.setImageResource(R.drawable.rendered_scale);
			deviceView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					launchRadarDeviceDetailScreen(macAddress, name);
				}
			});
		}
	}

	private void clearAllGui() {
		hideAllButtons();
		devices.clear();
	}

	private void launchRadarDeviceDetailScreen(String mac, String name) {
		// A name equal to "M1", ignoring case, sets the new-device flag; any other name, or null,
		// clears it.
		boolean isNewDevice = "M1".equalsIgnoreCase(name);

		Bundle bd = new Bundle();
		bd.putString("param_device_mac_address", mac);
		bd.putBoolean("param_target_isregister", isRegister);
		bd.putBoolean("param_device_isnew_device",
				isNewDevice);
		launchScreen(RadarDeviceDetailActivity.class, bd);
	}

	private void enableMoreDevicesBtn() {
	}

	@Override
	protected void onPause() {
		super.onPause();
		mDeviceScanner.stopScan();
	}

	/**
	 * 雷达扫描时设备监听
	 */
	@Override
	public void onScanner(String mac, String deviceName) {
		// Wraps the result in a one-entry map so handleNewDevice can compare it against kept
		// devices.
		HashMap<String, String> mMapDevice = new HashMap<String, String>();
		mMapDevice.put(mac, deviceName);
		handleNewDevice(mMapDevice);
	}

}
