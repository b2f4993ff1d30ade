/*
 * Scans over Bluetooth LE for one scale, matched by a prefix of its MAC address, and reports once
 * whether it is in DFU mode, can take a connection and needs an upgrade. getScanner builds an
 * instance holding the prefix and listener. startScan starts the compat scanner and a CustomTimer,
 * and mScanCallback handles each result. The first matching result stops the timer and the scan.
 * If the timer fires first, the listener gets onScannTimeOut and the scan is stopped.
 */
package com.zalsarel.android.mo.module.device.dfu.scale;

import android.bluetooth.BluetoothDevice;
import android.util.SparseArray;

import com.zalsarel.android.mo.module.device.scanner.BleScannerJB;
import com.zalsarel.android.mo.util.TextUtil;
import com.zalsarel.android.mo.util.Trace;
import com.zalsarel.lib.core.scan.parser.ScanUtils;
import com.zalsarel.lib.core.scan.protocal.DTOScaleManafactureV2;
import com.zalsarel.lib.core.utils.CustomTimer;

import java.util.ArrayList;
import java.util.List;

import no.nordicsemi.android.support.v18.scanner.BluetoothLeScannerCompat;
import no.nordicsemi.android.support.v18.scanner.ScanCallback;
import no.nordicsemi.android.support.v18.scanner.ScanFilter;
import no.nordicsemi.android.support.v18.scanner.ScanResult;
import no.nordicsemi.android.support.v18.scanner.ScanSettings;

public class DFUScaleScanner {

	public interface DfuScaleScanListener{
		void onScanned(String deviceAddress, boolean connectable, boolean isDfuMode, boolean noNeedUpgrade);
		void onScannTimeOut(String mac);
	}

	private boolean isScanning = false;
	private String mTargetDevice;
	private CustomTimer mTimer;
	private DfuScaleScanListener listener;

	private DFUScaleScanner() {
	}

	public static DFUScaleScanner getScanner(String mac , DfuScaleScanListener listener){
		if (!TextUtil.isValidate(mac) || listener == null) {
			throw new IllegalArgumentException("Target device or listener must not be null.");
		}
		DFUScaleScanner scanner = new DFUScaleScanner();
		// Drops the last four characters, so "AA:BB:CC:DD:EE:FF" becomes "AA:BB:CC:DD:E" and any
		// address containing that prefix matches whatever its last digits are; a MAC shorter than
		// four characters makes substring throw.
		scanner.mTargetDevice = mac.substring(0, mac.length() - 4);
		scanner.listener = listener;
		return scanner;
	}


	public synchronized void startScan(boolean needDfu) {
		if (!isScanning) {

			final ScanSettings settings = new ScanSettings.Builder()
					.setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY).setReportDelay(0L)
					.setCallbackType(ScanSettings.CALLBACK_TYPE_ALL_MATCHES)
					.setUseHardwareBatchingIfSupported(true)
					.setUseHardwareCallbackTypesIfSupported(true).build();
			final List<ScanFilter> filters = new ArrayList<ScanFilter>();
			// With needDfu only devices advertising the DFU service UUID are reported; otherwise
			// the empty filter lets every advertisement through and the address check in the
			// callback does the matching.
			if (needDfu) {
				filters.add(new ScanFilter.Builder().setServiceUuid(BleScannerJB.MO_DFU_SERVICE_UUID).build());
			} else {
				filters.add(new ScanFilter.Builder().build());
			}
			final BluetoothLeScannerCompat scanner = BluetoothLeScannerCompat.getScanner();

			scanner.startScan(filters, settings, mScanCallback);
			isScanning = true;

			startTimer();
		}
	}

	final ScanCallback mScanCallback = new ScanCallback() {
		@Override
		public void onScanResult(int callbackType, ScanResult result) {
			BluetoothDevice bluetoothDevice = result.getDevice();
			String deviceAddress = bluetoothDevice.getAddress();
			Trace.i("target = " + mTargetDevice);
			if (deviceAddress.contains(mTargetDevice)) {
				String name = bluetoothDevice.getName();
				boolean isDfumode = true;
				// A device named anything other than "M1" or "MO" (case ignored), including one
				// with a null name, is treated as being in DFU mode.
				if(!"M1".equalsIgnoreCase(name) && !"MO".equalsIgnoreCase(name)){
					isDfumode = true;
				} else {
					isDfumode = false;
				}
				
				boolean connectable = true;
				boolean offline = false;
				boolean noNeedUpdate = false;
				// In DFU mode no advertisement data is parsed and connectable stays true; offline
				// becomes true and is passed as the isDfuMode argument.
				if(isDfumode){
					// Dfu mode
					offline = true;
				} else {
				SparseArray<byte[]> sparseArray = result.getScanRecord().getManufacturerSpecificData();
				// Without manufacturer data the result is skipped unreported, and the scan goes on
				// until a later match or the timeout.
				if (sparseArray == null || sparseArray.size() == 0) {
					return;
				}
				// Only the first entry's key is used to fetch bytes; any further manufacturer
				// entries are ignored.
				int len = sparseArray.keyAt(0);
				byte[] data = sparseArray.get(len);
				// Parse
				DTOScaleManafactureV2 scaleV2 = ScanUtils.parserManufacturerFromAdvertisement(data);
				connectable = scaleV2.getScaleConnectFlag() == 0;
				// noNeedUpdate is true only when the display upgrade flag equals 0x11, and
				// connectable only when the connect flag is 0.
				noNeedUpdate = scaleV2.getDisplayUpgradeFlag() == 0x11;
				}
				// if DfuMode, connectable will be ignored.
				listener.onScanned(deviceAddress, connectable, offline, noNeedUpdate);

				// Stopping the timer along with the scan keeps a found device from also getting a
				// timeout report.
				stopTimer();
				stopScan();
			}
		}
	};

	public synchronized void stopScan() {
		try {
			final BluetoothLeScannerCompat scanner = BluetoothLeScannerCompat.getScanner();
			if (scanner != null) {
				scanner.stopScan(mScanCallback);
			}
			isScanning = true;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void startTimer() {
		// On timeout the listener receives the stored MAC prefix, not a full address.
		mTimer = new CustomTimer(15, new CustomTimer.CustomTimerCallback() {
			@Override
			protected void onTimeout(String tag) {
				listener.onScannTimeOut(mTargetDevice);
				stopScan();
			}
		}, "tm");
	}

	private void stopTimer() {
		if (mTimer != null) {
			mTimer.stop();
			mTimer = null;
		}
	}
}
