/*
 * Starts a Bluetooth LE scan with a low-latency scan mode, results batched every 1000 milliseconds
 * (hardware batching if the device supports it), and a single service UUID filter.
 */
package no.nordicsemi.android.support.v18.scanner.test;

import android.os.ParcelUuid;

import java.util.ArrayList;
import java.util.List;

import no.nordicsemi.android.support.v18.scanner.BluetoothLeScannerCompat;
import no.nordicsemi.android.support.v18.scanner.ScanCallback;
import no.nordicsemi.android.support.v18.scanner.ScanFilter;
import no.nordicsemi.android.support.v18.scanner.ScanSettings;

public class Main {

    public void tt() throws Exception{
        BluetoothLeScannerCompat scanner= BluetoothLeScannerCompat.getScanner();

        /**
         *高功耗，延迟最短。
         */
        ScanSettings scanSettings = new  ScanSettings.Builder().
                setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY).
                setReportDelay(1000 /* 毫秒 */).
                setUseHardwareBatchingIfSupported(true).
                build();


        // Only advertisements matching one of these filters are reported.
        List<ScanFilter> filters = new ArrayList<>();
        ParcelUuid parcelUuid = ParcelUuid.fromString("adf");
        // Matches devices whose advertisement lists this service UUID.
        ScanFilter filter = new ScanFilter.Builder().setServiceUuid(parcelUuid).build();
        filters.add(filter);
        // Overrides nothing, so delivered results go to ScanCallback's default methods.
        ScanCallback scanCallback = new ScanCallback() {
        };

        // The scan keeps running after tt returns, until stopScan is called with this same
        // callback.
        scanner.startScan(filters,scanSettings,scanCallback);
    }
}
