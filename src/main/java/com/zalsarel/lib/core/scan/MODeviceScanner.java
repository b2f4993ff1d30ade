/*
 * Runs a Bluetooth LE scan and reports each advertisement that passes an optional address and name
 * filter to one listener. Manufacturer data is decoded according to the device name. A scan starts
 * only when a listener is present, so set the listener before calling startScan. stopScan clears
 * the listener, so it must be set again before the next start. The adapter field is filled lazily
 * by the availability check and is shared by start and stop.
 */
package com.zalsarel.lib.core.scan;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;

import com.zalsarel.lib.core.scan.parser.ScanUtils;
import com.zalsarel.lib.core.scan.protocal.DTOManafactureBase;
import com.zalsarel.lib.core.scan.protocal.DTOScaleManafactureV1;
import com.zalsarel.lib.core.scan.protocal.DTOScaleManafactureV2;
import com.zalsarel.lib.core.scan.protocal.DTOScaleManafactureV3;
import com.zalsarel.lib.core.utils.Trace;

import java.util.List;

public class MODeviceScanner {

	private BluetoothAdapter mBtAdapter;
	private Context context;
	private DeviceScanListener deviceScanListener;
	private ScanFilter scanFilter;
	
	private boolean isScanning = false;
	
	public MODeviceScanner(Context context) {
		this.context = context;
	}

	/**
	 * Re-fetches the adapter from the system service whenever the cached one is missing or
	 * disabled. Returns false if Bluetooth is still unavailable after that.
	 */
	private boolean isBleAdapterAvailable() {
		boolean bleAvailable = true;
		if (mBtAdapter == null || !mBtAdapter.isEnabled()) {
			final BluetoothManager bluetoothManager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
			mBtAdapter = bluetoothManager.getAdapter();
			if (mBtAdapter == null || !mBtAdapter.isEnabled()) {
				bleAvailable = false;
			}
		}
		return bleAvailable;
	}

	public synchronized void startScan() {
		Trace.e("scanning: " + isScanning);
		if (!isScanning && deviceScanListener != null && isBleAdapterAvailable()) {
			// The flag takes startLeScan's result, so a refused start leaves isScanning false and
			// a later startScan can try again.
			isScanning = mBtAdapter.startLeScan(mLeScanCallback);
		}
	}
	
	private BluetoothAdapter.LeScanCallback mLeScanCallback = new BluetoothAdapter.LeScanCallback() {
		@Override
		public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
			String address = device.getAddress();
			Trace.d("onScanResult: " + address);
			
			if (scanFilter == null) {
				dispatchDataForVersions(scanRecord, device);
			} else {
				List<String> targetDevices = scanFilter.getTargetDevices();
				List<String> targetNames = scanFilter.getTargetName();
				// A null list in the filter means no restriction on that criterion. Both criteria
				// must pass.
				if ((targetDevices == null || targetDevices.contains(address)) && (targetNames == null || targetNames.contains(device.getName()))) {
					dispatchDataForVersions(scanRecord, device);
				}
			}
		}
	};

	private void dispatchDataForVersions(byte[] scanRecord, BluetoothDevice device) {
		// The field is read once, so the null check and the callback use the same reference even
		// if stopScan clears the field in between.
		final DeviceScanListener deviceScanListener = this.deviceScanListener;
		if (deviceScanListener == null) {
			return;
		}
		TypeManufacturerData mDData = AdParser.parseManufacturer(scanRecord);
		if (mDData != null) {
			// 0xFF Manafacture Custom Data here
			String deviceName = device.getName();
			String macAddress = device.getAddress();
			// A device with no advertised name fails all three comparisons and is reported with
			// null data.
			if ("MO".equalsIgnoreCase(deviceName)) {
				DTOScaleManafactureV1 data = ScanUtils.parserMOManufacturerFromAdvertisement(scanRecord);
				deviceScanListener.onDeviceScanned(macAddress, deviceName, data);
			} else if ("M1".equalsIgnoreCase(deviceName)) {
				DTOScaleManafactureV2 data = ScanUtils.parserManufacturerFromAdvertisement(scanRecord);
				deviceScanListener.onDeviceScanned(macAddress, deviceName, data);
			} else if ("M2".equalsIgnoreCase(deviceName)) {
				DTOScaleManafactureV3 data = ScanUtils.parserM2ManufacturerFromAdvertisement(scanRecord);
				deviceScanListener.onDeviceScanned(macAddress, deviceName, data);
			} else {
				deviceScanListener.onDeviceScanned(macAddress, deviceName, null);
			}
		}
	}

	public void setDeviceScanListener(DeviceScanListener deviceScanListener) {
		this.deviceScanListener = deviceScanListener;
	}
	
	public void setScanFilter(ScanFilter scanFilter) {
		this.scanFilter = scanFilter;
	}

	public synchronized void stopScan(){
		try {
			// If no start was ever attempted, the adapter is still null. The call then throws, the
			// catch logs the exception, and the listener and the flag keep their values.
			mBtAdapter.stopLeScan(mLeScanCallback);
			deviceScanListener = null;
			isScanning = false;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public interface DeviceScanListener {
		public abstract void onDeviceScanned(String address, String name, DTOManafactureBase data);
	}
}
