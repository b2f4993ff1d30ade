/*
 * Runs an unfiltered BLE scan through the Nordic compat scanner and handles only results whose
 * address is in the MAC filter list. Devices named M1_Screen are reported to the screen listener.
 * For devices named M1, the first manufacturer-data entry is parsed for scale power, the value is
 * divided by 100 and sent to the voltage listener, and the MAC is then dropped from the filters.
 * startScan and stopScan share the isScanning flag under the object lock.
 */
package com.zalsarel.android.mo.module.device.scanner.voltage;

import android.bluetooth.BluetoothDevice;
import android.util.SparseArray;

import com.zalsarel.android.mo.util.CollectionUtil;
import com.zalsarel.lib.core.scan.parser.ScanUtils;
import com.zalsarel.lib.core.scan.protocal.DTOScaleManafactureV2;

import java.util.List;

import no.nordicsemi.android.support.v18.scanner.BluetoothLeScannerCompat;
import no.nordicsemi.android.support.v18.scanner.ScanCallback;
import no.nordicsemi.android.support.v18.scanner.ScanRecord;
import no.nordicsemi.android.support.v18.scanner.ScanResult;
import no.nordicsemi.android.support.v18.scanner.ScanSettings;

/**
 * 蓝牙扫描工具类：<br>
 * 只处理过滤器中mac地址的设备，读取M1体重秤的电量
 *
 */
public class VoltageScanner {
    //扫描过滤器，只处理其中的mac地址
	private List<String> mMacFilters = null;
	private ScreenDfuScanListener mScreenDfuScanListener;
	private VoltageScannerListener listener;
	/**
	 * Keeps a second startScan from registering mScanCallback again while a scan is running.
	 */
	private boolean isScanning = false;	
	
	public interface VoltageScannerListener {
		/**
		 * 返回设备电量
		 * @param mac
		 * @param deviceName
		 * @param voltage scalePower / 100
		 */
		void onVoltageScanned(String mac, String deviceName, float voltage);
	}
	
	public interface ScreenDfuScanListener {
		/**
		 * 返回dfu screen的mac地址和设备名
		 */
		void onDFUScreenScanned(String mac, String name);
	}
	
	/**
	 * Package-private, so only classes in this package, such as VoltageHandler, can create a
	 * scanner.
	 */
	VoltageScanner() {
	}
	
	/**
	 * The list is kept by reference, so removals made in the callback show up in the caller's
	 * list.
	 */
	public void setFilters(List<String> filters) {
		mMacFilters = filters;
	}
	
	public void setVoltageScannerListener(VoltageScannerListener listener) {
		this.listener = listener;
	}
	
	public void setScreenDfuScanListener(ScreenDfuScanListener listener) {
		mScreenDfuScanListener = listener;
	}

	
	public synchronized void startScan() {
		if (!isScanning) {
			// Low latency with zero report delay delivers each advertisement as soon as it is
			// seen, and CALLBACK_TYPE_ALL_MATCHES repeats delivery for every advertisement.
			ScanSettings settings = new ScanSettings.Builder()
                    .setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY)
                    .setReportDelay(0)
                    .setCallbackType(ScanSettings.CALLBACK_TYPE_ALL_MATCHES)
                    .setUseHardwareBatchingIfSupported(true)
                    .setUseHardwareCallbackTypesIfSupported(true)
                    .build();
			BluetoothLeScannerCompat scanner = BluetoothLeScannerCompat.getScanner();
			// Null filters pass every nearby advertiser to the callback; filtering by MAC happens
			// in onScanResult.
			scanner.startScan(null, settings, mScanCallback);
			isScanning = true;
		}
	}

	final ScanCallback mScanCallback = new ScanCallback() {

		@Override
		public void onScanResult(final int callbackType, final ScanResult result) {
			final BluetoothDevice device = result.getDevice();
			final String deviceName = device.getName();
			final String address = device.getAddress();
			// Once a MAC has been removed it is ignored from then on; when
			// CollectionUtil.isValidate rejects the list, nothing is handled at all.
			if (CollectionUtil.isValidate(mMacFilters) && mMacFilters.contains(address)) {
				// Screen MACs are never removed, so the screen listener fires on every
				// advertisement; VoltageHandler removes the duplicates.
				if (mScreenDfuScanListener != null && "M1_Screen".equalsIgnoreCase(deviceName)) {
					mScreenDfuScanListener.onDFUScreenScanned(device.getAddress(), device.getName());//返回M1_Screen设备的信息
				}
				final boolean isM1ScaleDevice = "M1".equalsIgnoreCase(deviceName);//只扫描M1体重秤
				if (isM1ScaleDevice) {
					final ScanRecord record = result.getScanRecord();
					final SparseArray<byte[]> manuArray = record == null ? null : record.getManufacturerSpecificData();
					if (manuArray == null || manuArray.size() == 0) {
						return;
					}
					// SparseArray keeps its keys in ascending order, so this takes the entry with
					// the lowest company identifier.
					final int key = manuArray.keyAt(0);
					final byte[] data = manuArray.get(key);
					if (data != null) {
						onScannedM1DeviceForVoltage(record, device, data);
						// Removed after reporting, so each M1 scale reports once for each scanner.
						mMacFilters.remove(address);//匹配后将其移除
					}
				}
			}
		}
	};
	
	private void onScannedM1DeviceForVoltage(ScanRecord record, BluetoothDevice device, byte[] data) {
		final DTOScaleManafactureV2 manufacturer = ScanUtils.parserManufacturerFromAdvertisement(data);
		final int voltage = manufacturer.getScalePower();
		// Example: a scale power of 365 becomes 3.65f.
		final float vlg = voltage / 100f;
				
		if(listener != null){
			listener.onVoltageScanned(device.getAddress(), device.getName(), vlg);
		}
	}

	/**
	 * Stop scan without checking for filters.
	 */
	public synchronized void stopScan() {
		try {
			BluetoothLeScannerCompat scanner = BluetoothLeScannerCompat.getScanner();
			if (scanner != null) {
				scanner.stopScan(mScanCallback);
			}

			// Reached only if the stop call does not throw; exceptions are printed and then
			// swallowed.
			isScanning = false;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
