/*
 * Runs one battery scan over a list of MACs, keeps and uploads the first reading for each MAC, and
 * passes readings on to an optional public listener. checkVoltage stops any earlier scanner and
 * timer, wires a new VoltageScanner to the two private listeners, and starts a CustomTimer whose
 * timeout calls cancel. cancel stops the timer and the scan, then clears the singleton and both
 * public listeners, so a caller must set its listeners again after the next getInstance.
 */
package com.zalsarel.android.mo.module.device.scanner.voltage;

import com.zalsarel.android.mo.domain.dto.BaseObject;
import com.zalsarel.android.mo.framework.MoApplication;
import com.zalsarel.android.mo.net.api.RequestCallback;
import com.zalsarel.android.mo.net.api.RestApi;
import com.zalsarel.android.mo.repository.db.controller.DTOVoltageController;
import com.zalsarel.android.mo.util.CollectionUtil;
import com.zalsarel.android.mo.util.TimeUtil;
import com.zalsarel.lib.core.utils.CustomTimer;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class VoltageHandler {
	/**
	 * Set back to null by releaseSingleInstance, so the next getInstance starts with empty caches.
	 */
	private static VoltageHandler sInstance;
	private CustomTimer mTimer;
	private VoltageScanner.VoltageScannerListener mPublicListener;
	private VoltageScanner.ScreenDfuScanListener mPublicScreenDfuScanListener;
	private VoltageScanner scanner;
	private Map<String, DTOVoltage> mVoltageCache = new HashMap<String, DTOVoltage>();
	/**
	 * Makes sure the public screen listener hears each MAC only once for the life of this
	 * instance.
	 */
	private Map<String, String> mDFUScreenCache = new HashMap<String, String>();

	private VoltageHandler() {
	}

	/**
	 * After a cancel, this returns a new instance with no public listeners set.
	 */
	public static VoltageHandler getInstance() {
		if (sInstance == null) {
			sInstance = new VoltageHandler();
		}
		return sInstance;
	}

	public void setPublicVoltageListener(VoltageScanner.VoltageScannerListener listener) {
		mPublicListener = listener;
	}
	
	public void setPublicScreenDfuScanListener(VoltageScanner.ScreenDfuScanListener listener) {
		mPublicScreenDfuScanListener = listener;
	}

	/**
	 * 检查体重秤电量，仅在蓝牙可用并打开且设备列表有效时生效
	 * @param devices 需要检查的设备mac地址
	 */
	public void checkVoltage(List<String> devices) {
		// Returns without scanning when LE is unusable, when Bluetooth is switched off, or when
		// CollectionUtil rejects the list.
		if (!MoApplication.checkLeUsable() || !MoApplication.isBleSettingsOn() || !CollectionUtil.isValidate(devices)) {
			return;
		}
		if (scanner != null) {
			scanner.stopScan();
		}
		// Calling stop directly, rather than cancel, keeps this singleton and its public listeners
		// in place.
		if (mTimer != null) {
			mTimer.stop();
		}
		scanner = new VoltageScanner();
		// The list is handed over as is, and the scanner removes each matched M1 MAC from it, so
		// the caller's list shrinks.
		scanner.setFilters(devices);
		scanner.setVoltageScannerListener(mListener);
		scanner.setScreenDfuScanListener(mScreenDfuScanListener);
		scanner.startScan();
		startTimer();
	}
	
	private VoltageScanner.ScreenDfuScanListener mScreenDfuScanListener = new VoltageScanner.ScreenDfuScanListener() {
		@Override
		public void onDFUScreenScanned(String mac, String name) {
			// Without a public listener the MAC is not cached, so a later report can still reach a
			// listener that is set afterwards.
			if (mPublicScreenDfuScanListener != null && !mDFUScreenCache.containsKey(mac)) {
				mDFUScreenCache.put(mac, name);
				mPublicScreenDfuScanListener.onDFUScreenScanned(mac, name);
			}
		}
	};

	private VoltageScanner.VoltageScannerListener mListener = new VoltageScanner.VoltageScannerListener() {
		@Override
		public void onVoltageScanned(final String mac, final String deviceName, final float voltage) {
			// Only the first reading per MAC in this instance is stored, saved and uploaded; the
			// public listener still hears every reading, the first once the server has it.
			if (!mVoltageCache.containsKey(mac)) {
				final DTOVoltage vtg = new DTOVoltage();
				long updateDays = TimeUtil.toDays(System.currentTimeMillis());
				vtg.setMacAddress(mac);
				vtg.setVoltage(voltage);
				vtg.setUpdateUanoDays(updateDays);
				vtg.setDeviceName(deviceName);
				vtg.setSynced(false);
				// Saved unsynced before the request, so the reading survives in the database if
				// the upload fails.
				DTOVoltageController.updateVoltage(vtg);
				mVoltageCache.put(mac, vtg);
				RestApi.get().updateScaleBattery(mac, voltage, new RequestCallback<BaseObject>() {
					@Override
					public void onSuccess(Object url, BaseObject result) {
						vtg.setSynced(true);
						DTOVoltageController.updateVoltage(vtg);
						notifyPublicListener(mac, deviceName, voltage);
					}

					@Override
					public void onResponseError(int errorCode, String errorMsg) {
						// Day 0 makes the next check upload this reading again.
						vtg.setUpdateUanoDays(0L);
						DTOVoltageController.updateVoltage(vtg);
						notifyPublicListener(mac, deviceName, voltage);
					}
				});
			} else {
				notifyPublicListener(mac, deviceName, voltage);
			}
		}
	};

	private void notifyPublicListener(String mac, String deviceName, float voltage) {
		if (mPublicListener != null) {
			mPublicListener.onVoltageScanned(mac, deviceName, voltage);
		}
	}
	
	private void startTimer() {
		// On timeout this calls cancel, which also releases the singleton; the empty string is the
		// timer id.
		mTimer = new CustomTimer(10, new CustomTimer.CustomTimerCallback() {
			@Override
			protected void onTimeout(String id) {
				cancel();
			}
		}, "");
	}

	/**
	 * Returns the live map, not a copy.
	 */
	public Map<String, DTOVoltage> getVoltageCache() {
		return mVoltageCache;
	}

	public void cancel() {
		stopTimer();
		if (scanner != null) {
			scanner.stopScan();
			scanner = null;
		}
	}

	private void stopTimer() {
		if (null != mTimer) {
			mTimer.stop();
			mTimer = null;
		}
		releaseSingleInstance();
	}
	
	private void releaseSingleInstance() {
		// An upload that finishes after this point still saves its row, but it notifies no one
		// because mPublicListener is now null.
		sInstance = null;
		mPublicListener = null;
		mPublicScreenDfuScanListener = null;
		System.gc();
	}
}
