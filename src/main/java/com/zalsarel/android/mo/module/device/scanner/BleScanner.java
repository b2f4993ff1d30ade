/*
 * Deprecated static scanner that watches BLE advertisements from a caller-given list of MAC
 * addresses and turns each scale's manufacturer data into state callbacks. startScan stores the
 * listener and address list in static fields and starts a Nordic compat scan filtered by a service
 * UUID. mScanCallback drops results from other addresses and hands the rest to
 * dispatchDataForVersions, which picks the MO or M1 decoder by device name; the callback then
 * re-arms a restart timer. When that timer fires and terminate has not cleared the listener, the
 * scan is stopped and started again. All state is static, so every caller shares one listener,
 * address list and timer.
 */
package com.zalsarel.android.mo.module.device.scanner;

import android.bluetooth.BluetoothDevice;
import android.os.ParcelUuid;
import android.util.SparseArray;

import com.zalsarel.android.mo.domain.dto.DTOPersonalAnalyticsData.ScaleMode;
import com.zalsarel.android.mo.module.device.dfu.screen.MyTimer;
import com.zalsarel.android.mo.util.Trace;
import com.zalsarel.lib.core.scan.parser.ScanUtils;
import com.zalsarel.lib.core.scan.protocal.DTOScaleManafactureV1;
import com.zalsarel.lib.core.scan.protocal.DTOScaleManafactureV2;

import java.util.ArrayList;
import java.util.List;

import no.nordicsemi.android.support.v18.scanner.BluetoothLeScannerCompat;
import no.nordicsemi.android.support.v18.scanner.ScanCallback;
import no.nordicsemi.android.support.v18.scanner.ScanFilter;
import no.nordicsemi.android.support.v18.scanner.ScanRecord;
import no.nordicsemi.android.support.v18.scanner.ScanResult;
import no.nordicsemi.android.support.v18.scanner.ScanSettings;

/**
 * 主要是用于搜索要连接的设备 系统蓝牙接口通过BLE自动广播的数据
 */
@Deprecated
public class BleScanner {

    /**
     * Error codes passed to onLockedWeight by the M1 decoder; 0 there means no error.
     */
    public static final int ERROR_INPUT_ANTENATAL = -4;
    public static final int ERROR_UNEXPECTED_SCALE_FUNCTION = -3;
    public static final int ERROR_NEED_WAIT_IMP = -2;
    public static final int ERROR_NEED_OUTFEET = -1;

    /**
     * Addresses whose advertisements are decoded; set by startScan before the scan starts, so the
     * callback can call contains on it from the first result.
     */
    private static List<String> mFilterDevices;//过滤的设备
    private static MyTimer mTimer;//用于重启扫描的定时器

    /**
     * Receiver of decoded scale states; null also serves as the terminated flag read by
     * isTerminate, and the decoders skip their callbacks while it is null.
     */
    private static DeviceSupportListener onSupportListener;

    /**
     * Gets each advertisement that passed the service-UUID filter; only listed addresses are
     * decoded, and each such hit re-arms the restart timer after decoding, even if no listener
     * callback was made.
     */
    static final ScanCallback mScanCallback = new ScanCallback() {

        @Override
        public void onScanResult(int callbackType, ScanResult result) {

            final BluetoothDevice device = result.getDevice();
            final String macAddress = device.getAddress();

            Trace.d("onScanResult: " + macAddress);

            if (mFilterDevices.contains(macAddress)) {
                //根据广播数据匹配类型
                dispatchDataForVersions(result.getScanRecord(), device);
                startTickTimer();
            }
        }
    };


    /**
     * 根据广播数据匹配类型
     */
    protected static void dispatchDataForVersions(ScanRecord scanRecord, BluetoothDevice device) {
        // Only the first manufacturer-specific entry is used, and its company-id key is read but
        // not checked; null or empty data returns with no callback.
        SparseArray<byte[]> manufacturerSpecificData = scanRecord.getManufacturerSpecificData();
        if (manufacturerSpecificData == null || manufacturerSpecificData.size() == 0) {
            return;
        }
        int key = manufacturerSpecificData.keyAt(0);
        byte[] mf = manufacturerSpecificData.get(key);
        if (mf != null) {
            String deviceName = device.getName();
            // The decoder is chosen by advertised name ignoring case; a null name or any other
            // name matches neither branch and nothing is reported.
            if ("MO".equalsIgnoreCase(deviceName)) {
                onHandleMOManafactureData(scanRecord,device,mf);
            } else if ("M1".equalsIgnoreCase(deviceName)) {
                onHandleM1ManafactureData(scanRecord,device,mf);
            }
        }
    }

    private static void onHandleMOManafactureData(ScanRecord scanRecord, BluetoothDevice device,byte[] mf) {

        Trace.e("device:" + device.getAddress() + "onHandleMOManafactureData");

        if (onSupportListener != null) {

            // Weight is divided by 100 and impedance by 10 with the int cast truncating: raw 6850
            // and 5003 give 68.5 and 500.
            DTOScaleManafactureV1 manufacturer = ScanUtils.parserMOManufacturerFromAdvertisement(mf);
            final int status = manufacturer.getStatusFlag();
            final double weight = manufacturer.getWeight() / 100d;
            final String macAddress = device.getAddress();
            final int impedance = (int) (manufacturer.getImpedance() / 10f);
            final int scaleModeFlag = manufacturer.getScaleModeFlag();
            // Flag 0 maps to NORMAL and every other value to SAFE.
            final ScaleMode scaleMode = (scaleModeFlag == 0 ? ScaleMode.NORMAL : ScaleMode.SAFE);

            // Status 0 or 1 reports idle, 2 reports scaling when weight is above 0 and scale-down
            // otherwise, 3 reports the locked result with a null impedance flag and error code 0;
            // any other status produces no callback.
            if (status == 0 || status == 1) {
                //此时无相关状态
                onSupportListener.onIdle(macAddress, scaleMode);
            } else if (status == 2) {
                //正在测量
                if (weight > 0) {
                    //体重检测中
                    onSupportListener.onScaling(macAddress, weight);
                } else {
                    //初始化
                    onSupportListener.onScaleDown(macAddress, scaleMode);
                }
            } else if (status == 3) {
                //已经锁定体重数据
                onSupportListener.onLockedWeight(macAddress, weight, impedance, scaleMode, null, 0);
            }
        }
    }

    static void onHandleM1ManafactureData(ScanRecord scanRecord, BluetoothDevice device, byte[] mf) {

        Trace.e("device:" + device.getAddress() + "onHandleM1ManafactureData");
        if (onSupportListener != null) {

            // Reported weight and impedance come from getRealWeight and getRealImp, while the raw
            // getWeight only chooses between scaling and scale-down.
            DTOScaleManafactureV2 manufacturer = ScanUtils.parserManufacturerFromAdvertisement(mf);
            final String macAddress = device.getAddress();
            double kalmanWeight = manufacturer.getRealWeight();
            final int kalmanImpendence = (int) manufacturer.getRealImp();
            final int mode = manufacturer.getScaleModeFlag();
            final ScaleMode scaleMode = (mode == 0 ? ScaleMode.NORMAL : ScaleMode.SAFE);

            // A weight flag other than 1 reports idle; with it set, the locked flag chooses
            // between a final result and an in-progress reading.
            if (manufacturer.getScaleWeightFlag() == 1) {

                if (manufacturer.getScaleLockedFlag() == 1) {
                    final Boolean scaleImpFlag = manufacturer.getScaleImpedianceFlag() == 1;

                    // Checks run in order and the first match wins: NORMAL without the impedance
                    // flag gives ERROR_NEED_OUTFEET, NORMAL with the flag and impedance 0 gives
                    // ERROR_NEED_WAIT_IMP, SAFE with the flag gives
                    // ERROR_UNEXPECTED_SCALE_FUNCTION, and SAFE without it keeps 0.
                    int errorCode = 0;
                    if (scaleMode == ScaleMode.NORMAL && !scaleImpFlag) {//请脱鞋

                        errorCode = ERROR_NEED_OUTFEET;

                    } else if (scaleMode == ScaleMode.NORMAL && scaleImpFlag && kalmanImpendence <= 0) {//请等待阻抗计算

                        errorCode = ERROR_NEED_WAIT_IMP;

                    } else if (scaleMode == ScaleMode.SAFE && scaleImpFlag) {//请先关闭抗扰动模式

                        errorCode = ERROR_UNEXPECTED_SCALE_FUNCTION;
                    }
                    // The locked result is reported whatever the error code, so the listener uses
                    // errorCode to decide whether the weight and impedance are usable.
                    onSupportListener.onLockedWeight(macAddress, kalmanWeight, kalmanImpendence, scaleMode, scaleImpFlag,errorCode);
                } else {

                    //滤波过程中的体重
                    double originWeight = manufacturer.getWeight();
                    // The raw weight gates the call, but the filtered weight is what is passed to
                    // onScaling.
                    if (originWeight > 0) {
                        onSupportListener.onScaling(macAddress, kalmanWeight);
                    } else {
                        //滤波过程中的体重数为0
                        onSupportListener.onScaleDown(macAddress, scaleMode);
                    }
                }
            } else {
                //怠机状态
                onSupportListener.onIdle(macAddress, scaleMode);
            }
        }
    }

    /**
     * 停止扫描
     */
    public static void stopScan() {
        // Stop scanning.
        try {
            // Exceptions from getting or stopping the scanner are caught and printed instead of
            // propagating to the caller.
            BluetoothLeScannerCompat scanner = BluetoothLeScannerCompat.getScanner();
            if (scanner != null)
                scanner.stopScan(mScanCallback);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 未终止时定时重启扫描
     */
    private static void startTickTimer() {
        // Stopping the old timer first keeps mTimer to a single instance, so each new matching
        // result replaces the pending one.
        stopTimer();
        // Created with the value 3; on timeout it restarts the scan unless terminate has run, and
        // the restart always passes isDfuMode false, so it filters on MO_CON_SERVICE_UUID.
        mTimer = new MyTimer(3,
                new MyTimer.CustomTimerCallback() {
                    @Override
                    protected void onTimeout(String timer) {

                        if (!isTerminate()) {
                            Trace.d("Restart BLE scanning at fixed duration..");
                            // The running scan is stopped before startScan registers mScanCallback
                            // again with the stored listener and addresses.
                            stopScan();

                            startScan(false, onSupportListener, mFilterDevices);
                        }
                    }
                }, "");
    }

    private static void stopTimer() {
        if (mTimer != null) {
            mTimer.stop();
            mTimer = null;
        }
    }

    /**
     * 停止扫描并让其死亡
     */
    public static void terminate() {
        // The timer is stopped first so a pending timeout cannot restart the scan; clearing the
        // listener then makes isTerminate true and later decoders skip their callbacks.
        stopTimer();
        stopScan();

        onSupportListener = null;
    }

    private static boolean isTerminate() {
        // Also true before the first startScan.
        return onSupportListener == null;
    }

    /**
     * 开始扫描
     *
     * @param listener 设备支持监听
     */
    public static void startScan(final boolean isDfuMode, final DeviceSupportListener listener, final List<String> filterDevices) {

        // A null listener makes the call do nothing; otherwise the listener and address list are
        // replaced before the scan starts, so the callback sees them from the first result.
        if (listener != null) {
            onSupportListener = listener;
            mFilterDevices = filterDevices;
            // BLE uses a filter.
            final ScanSettings settings = new ScanSettings.Builder()
                    .setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY)
                    .setReportDelay(0)
                    .setUseHardwareBatchingIfSupported(true)//是否使用硬件的批处理能力
                    .setUseHardwareCallbackTypesIfSupported(true)
                    .build();

            final List<ScanFilter> filters = new ArrayList<>();
            // DFU mode filters on MO_DFU_SERVICE_UUID and otherwise on MO_CON_SERVICE_UUID; only
            // advertisements carrying that service UUID reach the callback.
            ParcelUuid uuid = isDfuMode ? BleScannerJB.MO_DFU_SERVICE_UUID : BleScannerJB.MO_CON_SERVICE_UUID;
            filters.add(new ScanFilter.Builder().setServiceUuid(uuid).build());

            final BluetoothLeScannerCompat scanner = BluetoothLeScannerCompat.getScanner();
            scanner.startScan(filters, settings, mScanCallback);
        }
    }

    /**
     * Callback for scanning device support
     */
    @Deprecated
    public interface DeviceSupportListener {

        //处于怠机状态
        void onIdle(String macAddress, ScaleMode scaleMode);

        /**
         * 处于测量状态,但是体重为0
         */
        void onScaleDown(String macAddress, ScaleMode scaleMode);

        /**
         * 处于测量状态,但是处于测量中
         */
        void onScaling(String macAddress, double weight);

        /**
         * 处于测量状态,但是已经有结果
         */
        void onLockedWeight(String macAddress, double weight, int impedence, ScaleMode scaleMode, Boolean scaleImpFlag, int errorCode);
    }
}
