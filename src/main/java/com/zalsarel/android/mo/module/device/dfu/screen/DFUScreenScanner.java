/*
 * Scans over BLE for one screen peripheral by MAC address and reports either a match or a timeout
 * to a listener. getScanner checks its inputs and builds the instance. startScan starts a
 * low-latency scan filtered by a fixed advertised name and arms a CustomTimer. The scan callback
 * compares each result's address with the target; on a match it notifies the listener, stops the
 * timer and ends the scan. If the timer fires first, the listener gets the target address as a
 * timeout and scanning stops.
 */
package com.zalsarel.android.mo.module.device.dfu.screen;

import android.bluetooth.BluetoothDevice;

import com.zalsarel.android.mo.util.TextUtil;
import com.zalsarel.lib.core.utils.CustomTimer;

import java.util.ArrayList;
import java.util.List;

import no.nordicsemi.android.support.v18.scanner.BluetoothLeScannerCompat;
import no.nordicsemi.android.support.v18.scanner.ScanCallback;
import no.nordicsemi.android.support.v18.scanner.ScanFilter;
import no.nordicsemi.android.support.v18.scanner.ScanResult;
import no.nordicsemi.android.support.v18.scanner.ScanSettings;

public class DFUScreenScanner {

	private boolean isScanning = false;
	
	private DfuScanListener listener;
	
	private String target;

	private  CustomTimer mTimer;

	private DFUScreenScanner() {}

	/**
	 * Throws IllegalArgumentException when TextUtil.isValidate rejects the address or the listener
	 * is null.
	 */
	public static DFUScreenScanner getScanner(String targetScreenAddress, DfuScanListener listener) {
		if (TextUtil.isValidate(targetScreenAddress) && listener != null) {
			DFUScreenScanner dfuScreenScanner = new DFUScreenScanner();
			dfuScreenScanner.target = targetScreenAddress;
			dfuScreenScanner.listener = listener;
			return dfuScreenScanner;
		} else {
			throw new IllegalArgumentException("Target device or listener must not be null.");
		}
	}
	
	/**
	 * Does nothing while a scan is running, so a second call neither restarts the scan nor arms a
	 * second timer.
	 */
	public synchronized void startScan(int timeOut) {
		if (!isScanning) {
			final ScanSettings settings = new ScanSettings.Builder()
					.setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY)
					.setReportDelay(0)
					.setCallbackType(ScanSettings.CALLBACK_TYPE_ALL_MATCHES)
					.setUseHardwareBatchingIfSupported(true)
					.setUseHardwareCallbackTypesIfSupported(true)
					.build();

			final List<ScanFilter> filters = new ArrayList<>();
			// The name filter lets through any device advertising that name; the address check in
			// the callback narrows this to the target.
			filters.add(new ScanFilter.Builder().setDeviceName("M1_Screen").build());
			final BluetoothLeScannerCompat scanner = BluetoothLeScannerCompat.getScanner();
			scanner.startScan(filters, settings, mScanCallback);
			isScanning = true;

			startTimer(timeOut);
		}
	}
	
	/**
	 * Reached from both the match and timeout paths. Any exception is printed and swallowed; if it
	 * is thrown before the flag is cleared, isScanning stays true and later startScan calls are
	 * ignored.
	 */
	public synchronized void stopScan() {
		try {
			final BluetoothLeScannerCompat scanner = BluetoothLeScannerCompat.getScanner();
			if (scanner != null)
				scanner.stopScan(mScanCallback);
			isScanning = false;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	final ScanCallback mScanCallback = new ScanCallback() {
		@Override
		public void onScanResult(int callbackType, ScanResult result) {
			final BluetoothDevice device = result.getDevice();
			final String mac= device.getAddress();

			// Case-insensitive, so the target may be given in upper or lower case.
			if (mac.equalsIgnoreCase(target)) {
				String name = device.getName();
				listener.onScanned(name);

				stopTimer();
				stopScan();
			}
		}
	};

	public interface DfuScanListener {
		void onScanned(String deviceName);
		void onScannTimeOut(String mac);
	}

	private void startTimer(int mTimeOut){
		mTimer = new CustomTimer(mTimeOut, new CustomTimer.CustomTimerCallback(){
			@Override
			protected void onTimeout(String tag) {
				// Reports the target address, not an address seen in a scan.
				listener.onScannTimeOut(target);
				stopScan();
			}
		}, "tm");
	}

	private void stopTimer(){
		if(mTimer != null)
		{
			mTimer.stop();
			mTimer = null;
		}
	}

}
