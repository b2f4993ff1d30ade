/*
 * Instance scanner that finds devices advertising MO_CON_SERVICE_UUID under the name MO or M1 and
 * reports each sighting's address and name to a DeviceScanListener. startScan and stopScan are
 * synchronized and toggle isScanning, so a second start before a stop returns early. mScanCallback
 * reads the listener at call time, so it may be set or replaced while scanning.
 */
package com.zalsarel.android.mo.module.device.scanner;

import android.bluetooth.BluetoothDevice;
import android.os.ParcelUuid;

import com.zalsarel.android.mo.util.Trace;

import java.util.ArrayList;
import java.util.List;

import no.nordicsemi.android.support.v18.scanner.BluetoothLeScannerCompat;
import no.nordicsemi.android.support.v18.scanner.ScanCallback;
import no.nordicsemi.android.support.v18.scanner.ScanFilter;
import no.nordicsemi.android.support.v18.scanner.ScanResult;
import no.nordicsemi.android.support.v18.scanner.ScanSettings;

/***
 * 用于扫描设备
 */
public class DeviceScanner {

    private boolean isScanning = false;
    /**
     * May be null, and results are then dropped.
     */
    private DeviceScanListener listener;

    public void setDeviceSupportListener(DeviceScanListener listener) {
        this.listener = listener;
    }

    final ScanCallback mScanCallback = new ScanCallback() {

        @Override
        public void onScanResult(int callbackType, ScanResult result) {

            final BluetoothDevice device = result.getDevice();

            final String deviceName = device.getName();
            final String macAddress = device.getAddress();

            // Names are compared ignoring case; a null name or any other name is skipped, and the
            // same device is reported again on every matching advertisement.
            if (("MO".equalsIgnoreCase(deviceName) || "M1".equalsIgnoreCase(deviceName))
                    && DeviceScanner.this.listener != null) {

                DeviceScanner.this.listener.onScanner(macAddress, deviceName);
            }
        }
    };

    /**
     * 开始扫描
     */
    public synchronized void startScan() {

        Trace.e("scanning: " + isScanning);

        // isScanning is set before starting so a repeated call returns early; the settings report
        // every matching advertisement with no batching delay.
        if (!isScanning) {

            isScanning = true;

            // BLE uses a filter.
            final ScanSettings settings = new ScanSettings.Builder()
                    .setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY)
                    .setReportDelay(0)
                    .setCallbackType(ScanSettings.CALLBACK_TYPE_ALL_MATCHES)
                    .setUseHardwareBatchingIfSupported(true)//是否使用硬件的批处理能力
                    .setUseHardwareCallbackTypesIfSupported(true)
                    .build();

            final List<ScanFilter> filters = new ArrayList<>();
            ParcelUuid uuid = BleScannerJB.MO_CON_SERVICE_UUID;
            filters.add(new ScanFilter.Builder().setServiceUuid(uuid).build());
            final BluetoothLeScannerCompat scanner = BluetoothLeScannerCompat.getScanner();
            scanner.startScan(filters, settings, mScanCallback);
        }
    }

    /**
     * 停止扫描
     */
    public synchronized void stopScan() {
        // Stop scanning.
        try {
            BluetoothLeScannerCompat scanner = BluetoothLeScannerCompat.getScanner();
            if (scanner != null){
                scanner.stopScan(mScanCallback);
            }
            // isScanning is reset only when stopping returns without an exception.
            isScanning = false;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Callback for scanning device support
     */
    public interface DeviceScanListener {
        void onScanner(String macAddress, String deviceName);
    }
}
