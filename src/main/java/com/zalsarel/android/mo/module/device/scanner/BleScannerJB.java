/*
 * Singleton scanner that uses the platform's BluetoothAdapter.startLeScan to watch advertisements
 * from a list of MAC addresses and report scale states to a DeviceSupportListener. startScan
 * stores the listener and list, and it starts the scan only when not already scanning and an
 * enabled adapter is found. Each advertisement from a listed address has its manufacturer data
 * pulled out by AdParser and is then decoded on the application's mHandler by the MO or M1 decoder
 * chosen from the device name. Every matching advertisement re-arms a timer whose timeout stops
 * and restarts the scan until terminate clears the listener. The class also holds the service
 * UUIDs used by the other scanners.
 */
package com.zalsarel.android.mo.module.device.scanner;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.os.ParcelUuid;

import com.zalsarel.android.mo.domain.dto.DTOPersonalAnalyticsData.ScaleMode;
import com.zalsarel.android.mo.framework.MoApplication;
import com.zalsarel.android.mo.module.device.dfu.screen.MyTimer;
import com.zalsarel.android.mo.module.device.scanner.jb.AdParser;
import com.zalsarel.android.mo.module.device.scanner.jb.TypeManufacturerData;
import com.zalsarel.android.mo.util.Trace;
import com.zalsarel.lib.core.scan.parser.ScanUtils;
import com.zalsarel.lib.core.scan.protocal.DTOScaleManafactureV1;
import com.zalsarel.lib.core.scan.protocal.DTOScaleManafactureV2;

import java.util.List;

/**
 * 主要是用于搜索要连接的设备 系统蓝牙接口通过BLE自动广播的数据
 */
public class BleScannerJB {

    /**
     * Service UUIDs used as scan filters by BleScanner and DeviceScanner; this class's own
     * startLeScan call passes no UUID filter.
     */
    public static final ParcelUuid MO_CON_SERVICE_UUID = ParcelUuid.fromString("0000a400-0000-1000-8000-00805f9b34fb");
    public static final ParcelUuid MO_DFU_SERVICE_UUID = ParcelUuid.fromString("00001580-0000-1000-8000-00805f9b34fb");

    public static final int ERROR_INPUT_ANTENATAL = -4;
    public static final int ERROR_NORMAL_WRONG_MODE = -6;
    public static final int ERROR_WEIGHTING_OK = -5;
    public static final int ERROR_NEED_WAIT_IMP = -2;
    public static final int ERROR_NEED_OUTFEET = -1;

    /**
     * Lazily created by get and reused for the rest of the process.
     */
    private static BleScannerJB sInstance;

    private List<String> mFilterDevices;//过滤的设备
    private MyTimer mTimer;//用于重启扫描的定时器

    private BluetoothAdapter mBtAdapter;
    private DeviceSupportListener onSupportListener;

    /**
     * Guards startScan against a second start; set from startLeScan's return value and cleared by
     * stopScan.
     */
    private boolean mIsScanning = false;

    /**
     * Each call refreshes the cached adapter through isBleAdapterAvailable and ignores whether it
     * is usable; startScan checks again before scanning.
     */
    public static BleScannerJB get() {
        if (sInstance == null) {
            sInstance = new BleScannerJB();
        }
        //每次调用都判断蓝牙是否正常
        sInstance.isBleAdapterAvailable();
        return sInstance;
    }

    private BleScannerJB() {
    }

    /**
     * Called with raw advertisement bytes; results for addresses outside mFilterDevices are
     * ignored, and each listed one re-arms the restart timer after dispatch.
     */
    private BluetoothAdapter.LeScanCallback mLeScanCallback = new BluetoothAdapter.LeScanCallback() {
        @Override
        public void onLeScan(final BluetoothDevice device, final int rssi, final byte[] advertisedData) {

            final String macAddress = device.getAddress();
            Trace.d("onScanResult: " + macAddress);

            if (mFilterDevices.contains(macAddress)) {
                //根据广播数据匹配类型
                dispatchDataForVersions(advertisedData, device);
                startTickTimer();
            }
        }
    };

    /**
     * 根据广播数据匹配类型
     */
    protected void dispatchDataForVersions(byte[] scanRecord, final BluetoothDevice device) {

        // A null from AdParser means no manufacturer data was found, and nothing is posted.
        TypeManufacturerData mf = AdParser.parseManufacturer(scanRecord);

        if (mf != null) {

            // Decoding and listener calls are posted to the application's mHandler, so they run on
            // that handler's thread rather than the scan callback's thread, and the device name is
            // read only when the Runnable runs.
            MoApplication.getApplication().mHandler.post(new Runnable() {

                @Override
                public void run() {
                    String deviceName = device.getName();
                    if ("MO".equalsIgnoreCase(deviceName)) {
                        onHandleMOManafactureData(device, mf.getBytes());
                    } else if ("M1".equalsIgnoreCase(deviceName)) {
                        onHandleM1ManafactureData(device, mf.getBytes());
                    }
                }
            });
        }
    }

    private void onHandleMOManafactureData(BluetoothDevice device, byte[] mf) {

        Trace.e("device:" + device.getAddress() + "\tonHandleMOManafactureData");

        if (onSupportListener != null) {

            DTOScaleManafactureV1 manufacturer = ScanUtils.parserMOManufacturerFromAdvertisement(mf);
            final int status = manufacturer.getStatusFlag();
            // Weight is divided by 100 and impedance by 10, kept as float: raw 6850 and 5003 give
            // 68.5 and 500.3.
            final double weight = manufacturer.getWeight() / 100d;
            final String macAddress = device.getAddress();
            final float impedance = manufacturer.getImpedance() / 10f;
            final int scaleModeFlag = manufacturer.getScaleModeFlag();
            final ScaleMode scaleMode = (scaleModeFlag == 0 ? ScaleMode.NORMAL : ScaleMode.SAFE);

            // Status values here are hex: 0x00 or 0x01 report idle, 0x10 reports scaling or
            // scale-down by weight, and 0x11 reports the locked result, whose impedance flag is
            // true exactly in NORMAL mode; other values produce no callback.
            if (status == 0x00 || status == 0x01) {
                //保持当前状态
                onSupportListener.onIdle(macAddress, scaleMode);
            } else if (status == 0x10) {
                //正在测量
                if (weight > 0) {
                    //体重检测中
                    onSupportListener.onScaling(macAddress, weight);
                } else {
                    //初始化
                    onSupportListener.onScaleDown(macAddress, scaleMode);
                }
            } else if (status == 0x11) {
                //已经锁定体重数据
                onSupportListener.onLockedWeight(macAddress, weight, impedance, scaleMode, (scaleMode == ScaleMode.NORMAL));
            }
        }
    }

    void onHandleM1ManafactureData(BluetoothDevice device, byte[] mf) {

        Trace.e("device:" + device.getAddress() + "onHandleM1ManafactureData");
        if (onSupportListener != null) {

            // Reported weight and impedance come from getRealWeight and getRealImp; the raw
            // getWeight only chooses between scaling and scale-down.
            DTOScaleManafactureV2 manufacturer = ScanUtils.parserManufacturerFromAdvertisement(mf);
            final String macAddress = device.getAddress();
            double kalmanWeight = manufacturer.getRealWeight();
            float impedance = manufacturer.getRealImp();
            final int mode = manufacturer.getScaleModeFlag();
            final ScaleMode scaleMode = (mode == 0 ? ScaleMode.NORMAL : ScaleMode.SAFE);

            double originWeight = manufacturer.getWeight();
            int scaleWeightFlag = manufacturer.getScaleWeightFlag();

            // Weight flag 1 means the scale has a reading; any other value reports idle and logs
            // the raw weight and flag.
            if (scaleWeightFlag == 1) {

                if (manufacturer.getScaleLockedFlag() == 1) {

                    final Boolean scaleImpFlag = manufacturer.getScaleImpedianceFlag() == 1;
                    // No error code is derived here; the listener receives the impedance flag and
                    // mode and decides itself.
                    onSupportListener.onLockedWeight(macAddress, kalmanWeight, impedance, scaleMode, scaleImpFlag);

                } else {
                    if (originWeight > 0) {
                        //滤波过程
                        onSupportListener.onScaling(macAddress, kalmanWeight);
                    } else {
                        //滤波过程中的体重数为0
                        onSupportListener.onScaleDown(macAddress, scaleMode);
                    }
                }
            } else {
                //怠机状态
                Trace.e("onIdle status weight: " + originWeight + ", scaleWeightFlag: " + scaleWeightFlag);
                onSupportListener.onIdle(macAddress, scaleMode);
            }
        }
    }

    /**
     * 停止扫描
     */
    public void stopScan() {
        // Stop scanning.
        try {
            // Clears mIsScanning and the timer along with the scan; exceptions are caught and
            // printed instead of propagating.
            mBtAdapter.stopLeScan(mLeScanCallback);
            mIsScanning = false;
            stopTimer();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 未终止时定时重启扫描
     */
    private void startTickTimer() {
        stopTimer();
        // Created with the value 2; on timeout, unless terminated, the scan is restarted with the
        // stored listener and addresses.
        mTimer = new MyTimer(2,
                new MyTimer.CustomTimerCallback() {
                    @Override
                    protected void onTimeout(String timer) {

                        if (!isTerminate()) {
                            Trace.d("Restart BLE scanning at fixed duration..");
                            // stopScan must run first because it clears mIsScanning, without which
                            // startScan would return without starting.
                            stopScan();

                            startScan(false,onSupportListener,mFilterDevices);
                        }
                    }
                }, "");
    }

    private void stopTimer() {
        if (mTimer != null) {
            mTimer.stop();
            mTimer = null;
        }
    }

    /**
     * 停止扫描并让其死亡
     */
    public void terminate() {
        // Clearing the listener last makes isTerminate true, and decoders already posted to
        // mHandler then skip their callbacks.
        stopTimer();
        stopScan();
        onSupportListener = null;
    }

    private boolean isTerminate() {
        return onSupportListener == null;
    }

    /**
     * 开始扫描
     *
     * @param listener 设备支持监听
     */
    public void startScan(boolean isDfuMode, DeviceSupportListener listener, List<String> filterDevices) {

        // Does nothing while already scanning, with a null listener, or with no enabled adapter;
        // isDfuMode is not used by this scan.
        if (!mIsScanning && listener != null && isBleAdapterAvailable()) {
            onSupportListener = listener;
            mFilterDevices = filterDevices;
            // If startLeScan returns false, mIsScanning stays false so a later call can try again.
            mIsScanning = mBtAdapter.startLeScan(mLeScanCallback);
        }
    }

    private boolean isBleAdapterAvailable() {
        boolean availabe = true;
        // An enabled cached adapter is reused; otherwise the adapter is fetched again from
        // BluetoothManager, and the result is false if it is still missing or disabled.
        if (mBtAdapter == null || !mBtAdapter.isEnabled()) {
            BluetoothManager manager = (BluetoothManager) MoApplication.getApplication().getSystemService(MoApplication.BLUETOOTH_SERVICE);
            mBtAdapter = manager.getAdapter();
            if (mBtAdapter == null || !mBtAdapter.isEnabled()) {
                availabe = false;
            }
        }
        return availabe;
    }

    /**
     * Callback for scanning device support
     */
    public interface DeviceSupportListener {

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
        void onLockedWeight(String macAddress, double weight, float impedence, ScaleMode currentScaleMode, Boolean scaleImpFlag);
    }
}
