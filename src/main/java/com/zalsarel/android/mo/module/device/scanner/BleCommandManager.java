/*
 * Sends one configuration command to a scale through IntentServiceCompat. For Wi-Fi or display
 * configuration, it then polls BLE advertisements to learn how the device applied the command.
 * startCommandWithIntentService installs the shared connection callback and starts the service,
 * and connection errors come back through dispatchConnectError, which retries after 500 ms until a
 * retry count or a 50 s window runs out. A completed request schedules mScanHandler, which
 * restarts a filtered scan every 6 s, and results from the target address are parsed by
 * onHandleManafactureData and analysisManafactureResult, which report progress or a final result
 * and end polling on final results. close() stops polling and makes pending retries and handler
 * ticks do nothing.
 */
package com.zalsarel.android.mo.module.device.scanner;

import android.app.Activity;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.os.ParcelUuid;
import android.text.TextUtils;
import android.util.SparseArray;

import com.zalsarel.android.mo.R;
import com.zalsarel.android.mo.util.ErrorParser;
import com.zalsarel.android.mo.util.TextUtil;
import com.zalsarel.android.mo.util.Trace;
import com.zalsarel.lib.core.ConnectRequestInfo;
import com.zalsarel.lib.core.ConnectionCallback;
import com.zalsarel.lib.core.IntentServiceCompat;
import com.zalsarel.lib.core.SimpleConnectionListener;
import com.zalsarel.lib.core.response.BaseAppResponseV2.ResponseCommandType;
import com.zalsarel.lib.core.scan.parser.FlagTranslator;
import com.zalsarel.lib.core.scan.parser.ScanUtils;
import com.zalsarel.lib.core.scan.protocal.DTOScaleManafactureV2;

import java.util.ArrayList;
import java.util.List;

import no.nordicsemi.android.support.v18.scanner.BluetoothLeScannerCompat;
import no.nordicsemi.android.support.v18.scanner.ScanCallback;
import no.nordicsemi.android.support.v18.scanner.ScanFilter;
import no.nordicsemi.android.support.v18.scanner.ScanRecord;
import no.nordicsemi.android.support.v18.scanner.ScanResult;
import no.nordicsemi.android.support.v18.scanner.ScanSettings;

public class BleCommandManager {

    /**
     * Checked after incrementing with >, so errors 1 to 5 each trigger a retry and the sixth
     * reports failure.
     */
    private static final int MAX_RETRY_TIMES = 5;

    /**
     * Milliseconds counted from mStartTime, so 50 s from the last start with reset true; it is
     * checked only when an error arrives, not by a timer.
     */
    private static final int MAX_TIME_OUT = 50000;

    private int mRetryTimes = 0;

    /**
     * Set only when a start call passes reset true, so retries keep the original deadline.
     */
    private long mStartTime;

    private Activity mActivity;

    private ConnectRequestInfo mRequestInfo;

    /**
     * Replaced on every start call; the service callbacks and the scan analysis all report to
     * whichever listener was passed last.
     */
    private ScrennCfgListener mResultListener;

    /**
     * Receives outcome codes: BLE_RESULT_UPDATEING for interim states (connecting, reconnecting,
     * non-final scan flags), and BLE_RESULT_OK or BLE_RESULT_ERROR once a result is final.
     */
    public interface ScrennCfgListener {

        int BLE_RESULT_OK = 1;

        int BLE_RESULT_ERROR = 2;

        int BLE_RESULT_UPDATEING = 3;

        void onBleCommandResult(int result, ResponseCommandType command, String message);

    }
    
    /**
     * Installed into the static IntentServiceCompat.mCallback on each start, so the service
     * reports to whichever object started it last; close() nulls this field, and the retry and
     * scan guards test for that null.
     */
    private ConnectionCallback mConnectionCallback = new SimpleConnectionListener() {
        
        @Override
        public void onConnecting(ResponseCommandType command) {
            // Called directly on the thread the service calls back on, not posted to the UI thread
            // like the other two callbacks; mActivity must still be alive for getString.
            mResultListener.onBleCommandResult(ScrennCfgListener.BLE_RESULT_UPDATEING,
                    mRequestInfo.getCommandType(), mActivity.getString(R.string.ble_connecting));
            Trace.e("\n->***onConnecting with command: " + command.name());
        }
        
        @Override
        public void onConnectError(int error) {
            Trace.e("\n->***onConnectError, error: " + error);
            dispatchConnectError(error);
        }
        
        @Override
        public void onRequestCompletely() {
            Trace.e("\n->***命令成功完成 for command: " + mRequestInfo.getCommandType().name());
            // Posted to the UI thread, where dispatchConnectError's retry logic also runs, so
            // result handling shares the Activity's thread.
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    dispatchSucceedResult();
                }
            });
        }
        
    };

    public BleCommandManager(Activity activity) {
        this.mActivity = activity;
    }

    public void startCommandWithIntentService(final ConnectRequestInfo requestInfo,
            final ScrennCfgListener resultListener, boolean reset) {
        // With reset false (as retries pass) the count and start time carry over, so both limits
        // span the whole series of attempts.
        mRetryTimes = reset ? 0 : mRetryTimes;
        mStartTime = reset ? System.currentTimeMillis() : mStartTime;
        mRequestInfo = requestInfo;
        mResultListener = resultListener;
        Intent intent = new Intent(mActivity, IntentServiceCompat.class);
        intent.putExtra("requestInfo", requestInfo);
        // Must be set before startService so the service finds this manager's callback; it
        // overwrites any other caller's callback.
        IntentServiceCompat.mCallback = mConnectionCallback;
        mActivity.startService(intent);
    }
    
    protected void dispatchSucceedResult() {
        // Only Wi-Fi and display configuration expect a follow-up result in advertisements; for
        // other commands success ends here with no listener call.
        switch (mRequestInfo.getCommandType()) {
            case request_config_wifi:
            case request_config_display:
                Trace.e("Continue starting ble scanning to detect desired result...");
                // The first scan starts 6 s after completion, giving the device time to advertise
                // its new state.
                mScanHandler.sendEmptyMessageDelayed(0, 6000);
                break;

            default:
                break;
        }
    }
    
    /**
     * Each tick stops the previous scan, then, unless close() nulled the callback, starts a new
     * one and reposts itself after 6 s. The loop ends only through stopScan(true), which removes
     * the pending tick and is called on a final flag or by close().
     */
    private Handler mScanHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            stopScan(false);
            if (mConnectionCallback == null) {
                return;
            }
            startScan();
            sendEmptyMessageDelayed(0, 6000);
        };
    };
    
    private void startScan() {
        // Open scanning to fetch the ACK after the command was sent.
        ScanSettings settings = new ScanSettings.Builder()
                .setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY).setReportDelay(0)
                .setCallbackType(ScanSettings.CALLBACK_TYPE_ALL_MATCHES)
                .setUseHardwareBatchingIfSupported(true)
                .setUseHardwareCallbackTypesIfSupported(true).build();
        List<ScanFilter> filters = new ArrayList<ScanFilter>();
        // Scans only devices advertising this service UUID; each result must still match the
        // target address in onHandleManafactureData.
        ParcelUuid mUuid = ParcelUuid.fromString("0000a400-0000-1000-8000-00805f9b34fb");
        ScanFilter filter = new ScanFilter.Builder().setServiceUuid(mUuid).build();
        filters.add(filter);
        BluetoothLeScannerCompat scanner = BluetoothLeScannerCompat.getScanner();
        scanner.startScan(filters, settings, scanCallback);
    }
    
    private void stopScan(boolean terminate) {
        BluetoothLeScannerCompat scanner = BluetoothLeScannerCompat.getScanner();
        if (scanner != null) {
            scanner.stopScan(scanCallback);
        }
        // The handler tick passes false because it reposts itself afterwards; true also removes
        // the pending tick and so ends polling.
        if (terminate) {
            mScanHandler.removeMessages(0);
        }
    }
    
    private void startCommandRequest() {
        // Retries after 500 ms, skipped if close() ran in the meantime. Handler() binds to the
        // calling thread's looper, which is the UI thread here because dispatchConnectError calls
        // this from runOnUiThread.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mConnectionCallback == null) {
                    return;
                }
                startCommandWithIntentService(mRequestInfo, mResultListener, false);
            }
        }, 500);
    }
    
    private void dispatchConnectError(final int error) {
        final String errorMessage = ErrorParser.parse(error);
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Example: errors 1 to 5 make mRetryTimes 1 to 5 and each retries; the sixth makes
                // 6 > 5 and reports BLE_RESULT_ERROR, unless 50 s passed earlier.
                mRetryTimes++;
                boolean isRetryRunsOut = mRetryTimes > MAX_RETRY_TIMES;
                boolean isConnectTimeOut = System.currentTimeMillis() - mStartTime >= MAX_TIME_OUT;
                if (isRetryRunsOut || isConnectTimeOut) {
                    mResultListener.onBleCommandResult(ScrennCfgListener.BLE_RESULT_ERROR, 
                            mRequestInfo.getCommandType(), mActivity.getString(R.string.ble_connect_error));
                    Trace.e("连接改设备出错，请尝试将蓝牙重启后再试. 错误类型： " + errorMessage);
                } else {
                    Trace.e("连接出错： " + errorMessage + "Retry (monitor user taps start button)..." + mRetryTimes);
                    mResultListener.onBleCommandResult(ScrennCfgListener.BLE_RESULT_UPDATEING, 
                            mRequestInfo.getCommandType(), mActivity.getString(R.string.ble_reconnect));
                    startCommandRequest();
                }
            }
        });
    }
    
    /**
     * Ignores results unless the request has a target address that TextUtil.isValidate accepts and
     * that matches the device address regardless of case.
     */
    protected void onHandleManafactureData(ScanRecord neoScanRecord, BluetoothDevice device) {
        // 过滤设备，找到指定的设备后开始分析数据
        String filterDevice = mRequestInfo.getTargetDevice();
        if (TextUtil.isValidate(filterDevice) && filterDevice.equalsIgnoreCase(device.getAddress())) {
            SparseArray<byte[]> mSprs = neoScanRecord.getManufacturerSpecificData();
            if (mSprs == null || mSprs.size() == 0) {
                return;
            }
            // Only the first manufacturer-data entry is parsed; entries under further keys in the
            // same advertisement are ignored.
            int mkey = mSprs.keyAt(0);
            byte[] manafactureData = mSprs.get(mkey);
            if (manafactureData != null) {
                DTOScaleManafactureV2 manafactureResult = ScanUtils
                		.parserManufacturerFromAdvertisement(manafactureData);
                analysisManafactureResult(mRequestInfo.getCommandType(), manafactureResult);
            }
        }
    }

    private ScanCallback scanCallback = new ScanCallback() {
        public void onScanResult(int callbackType, ScanResult result) {
            final ScanResult neoResult = result;
            onHandleManafactureData(neoResult.getScanRecord(), neoResult.getDevice());
        }
    };

    /**
     * Last translated flag text, shared by both command types and kept between scan results, so
     * each change is logged once and the latest text goes to the listener.
     */
    private String transMessage;

    private void analysisManafactureResult(ResponseCommandType type, DTOScaleManafactureV2 result) {
        switch (type) {
            case request_config_wifi: {

                int wifiFlag = result.getDisplayWifiFlag();
                String tempTransMessage = FlagTranslator.transWifiFlag(mActivity.getApplicationContext(), wifiFlag);
                if (!TextUtils.equals(transMessage, tempTransMessage)) {
                    transMessage = tempTransMessage;
                    Trace.e(transMessage);
                }
                // Flag values 0x01 and 0x010 count as no result yet, so scanning continues.
                boolean noResult = (wifiFlag == 0x01 || wifiFlag == 0x010);

                // Decision order: 0x00 ends with the time-out string, 0x111 ends with OK, any
                // value outside the two pending values ends with an error carrying the translated
                // text, and a pending value reports progress and leaves polling running.
                if (wifiFlag == 0x00) {
                    stopScan(true);
                    mResultListener.onBleCommandResult(ScrennCfgListener.BLE_RESULT_ERROR,
                            ResponseCommandType.request_config_wifi, mActivity.getString(R.string.wifi_config_connectouttime));
                    Trace.e("Done！0x000");
                } else if (wifiFlag == 0x111) {
                    stopScan(true);
                    mResultListener.onBleCommandResult(ScrennCfgListener.BLE_RESULT_OK, ResponseCommandType.request_config_wifi, transMessage);
                    Trace.e("Done！0x111");
                } else if (!noResult) {
                    stopScan(true);
                    mResultListener.onBleCommandResult(ScrennCfgListener.BLE_RESULT_ERROR,
                            ResponseCommandType.request_config_wifi, transMessage);
                    Trace.e("Done！!noResult");
                } else {
                    mResultListener.onBleCommandResult(ScrennCfgListener.BLE_RESULT_UPDATEING,
                            ResponseCommandType.request_config_wifi, transMessage);
                    Trace.e("Done！BLE_RESULT_UPDATEING");
                }
                break;
            }
            case request_config_display: {
                int swingFlage = result.getDisplayFreshFlag();
                String tempTransMessage = FlagTranslator.transFreshFlag(mActivity.getApplicationContext(), swingFlage);
                if (!TextUtils.equals(transMessage, tempTransMessage)) {
                    transMessage = tempTransMessage;
                    Trace.e(transMessage);
                }

                // 0 ends with the time-out string, 0x11 ends with an error, 0x111 ends with OK,
                // and every other value reports progress while the 6 s scan loop continues.
                if (swingFlage == 0) {
                    stopScan(true);
                    Trace.e("Done！");
                    mResultListener.onBleCommandResult(ScrennCfgListener.BLE_RESULT_ERROR,
                            ResponseCommandType.request_config_display, mActivity.getString(R.string.display_config_connectouttime));

                } else if (swingFlage == 0x11) {
                    stopScan(true);
                    Trace.e("Done！");
                    mResultListener.onBleCommandResult(ScrennCfgListener.BLE_RESULT_ERROR,
                            ResponseCommandType.request_config_display, transMessage);

                } else if (swingFlage == 0x111) {
                    stopScan(true);
                    Trace.e("Done！");
                    mResultListener.onBleCommandResult(ScrennCfgListener.BLE_RESULT_OK,
                            ResponseCommandType.request_config_display, transMessage);

                } else {
                    mResultListener.onBleCommandResult(ScrennCfgListener.BLE_RESULT_UPDATEING,
                            ResponseCommandType.request_config_display, transMessage);
                }
                break;
            }
            default:
                break;
        }
    }

    /**
     * Ends scan polling, clears the service callback if it is this manager's, and drops the field,
     * so later start calls install null as the service callback and pending retries do nothing.
     */
    public void close() {
        stopScan(true);
        if (IntentServiceCompat.mCallback == mConnectionCallback) {
            IntentServiceCompat.mCallback = null;
        }
        this.mConnectionCallback = null;
    }

}
