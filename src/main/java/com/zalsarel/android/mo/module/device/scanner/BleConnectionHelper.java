/*
 * Starts a connection request to a scale through IntentServiceCompat and reports its progress to a
 * ScrenCfgListener, retrying failed connections after 500 ms. Connection errors are posted to the
 * application's handler, where the retry count and a 50 s window from the last reset start decide
 * between onReconnecting with a new attempt and onConnectFailed. Version and power data go
 * straight to the listener, while history records are converted and uploaded for the target
 * device. Instances come only from newInstance.
 */
package com.zalsarel.android.mo.module.device.scanner;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import com.zalsarel.android.mo.framework.MoApplication;
import com.zalsarel.android.mo.util.ErrorParser;
import com.zalsarel.lib.core.ConnectRequestInfo;
import com.zalsarel.lib.core.ConnectionCallback;
import com.zalsarel.lib.core.IntentServiceCompat;
import com.zalsarel.lib.core.SimpleConnectionListener;
import com.zalsarel.lib.core.entity.ScaleDataEntity;
import com.zalsarel.lib.core.response.BaseAppResponseV2.ResponseCommandType;
import com.zalsarel.lib.core.response.entity.HistoryRecord;
import com.zalsarel.lib.core.response.entity.VersionPowerInfo;

import java.util.concurrent.TimeUnit;

public class BleConnectionHelper {

    /**
     * Compared with >= after incrementing, so errors 1 to 4 retry and the fifth reports
     * onConnectFailed, one retry fewer than BleCommandManager's > check allows.
     */
    private static final int MAX_RETRY_TIMES = 5;

    private static final int MAX_TIME_OUT = 50000;

    private int mRetryTimes = 0;

    private long mStartTime;

    private Context mContext;

    private ConnectRequestInfo mRequestInfo;

    private ScrenCfgListener mResultListener;

    public interface ScrenCfgListener {

        void onConnecting();

        void onReconnecting();

        void onConnectFailed(int errorCode, String des);

        void onSuccess(ResponseCommandType command);

        void onVersionPowerRead(VersionPowerInfo version);

    }

    /**
     * Shares the static IntentServiceCompat.mCallback slot with BleCommandManager; the last
     * started request receives all service callbacks.
     */
    private ConnectionCallback mConnectionCallback = new SimpleConnectionListener() {

        @Override
        public void onConnecting(ResponseCommandType command) {
            mResultListener.onConnecting();
        }

        @Override
        public void onConnectError(int error) {
            dispatchConnectError(error);
        }

        @Override
        public void onReadVersionData(VersionPowerInfo version) {
            mResultListener.onVersionPowerRead(version);
        }

        /**
         * A weighing the scale kept offline, in the units of its adverts (weight in hundredths of
         * a kg, impedance in tenths, power in hundredths), is stored and uploaded.
         */
        @Override
        public void onReadHistoryData(HistoryRecord record) {
            // Example: weight 6543 becomes 65.43, impedance 5120 becomes 512.0, and a timestamp in
            // seconds is multiplied by 1000 to give milliseconds.
            MoApplication.uploadHistoryDataAndInstantPower(new ScaleDataEntity(record.getWeight() / 100d,
                    record.getImpediance() / 10d, TimeUnit.SECONDS.toMillis(record.getUtcTimeStamp()),
                    record.getScalePower() / 100d), mRequestInfo.getTargetDevice());
        }
        
        @Override
        public void onRequestCompletely() {
            // Every completed command reaches onSuccess; unlike BleCommandManager, no scan
            // follows.
            ResponseCommandType commandType = mRequestInfo.getCommandType();
            mResultListener.onSuccess(commandType);
        }

    };

    private BleConnectionHelper() {

    }

    public static BleConnectionHelper newInstance(Context context) {
        BleConnectionHelper ins = new BleConnectionHelper();
        ins.mStartTime = 0;
        ins.mRetryTimes = 0;
        ins.mContext = context;
        return ins;
    }

    public void startConnectionRequest(final ConnectRequestInfo requestInfo, final ScrenCfgListener listener, boolean reset) {
        // reset false keeps the count and start time, so retries share one limit and one 50 s
        // window.
        mRetryTimes = reset ? 0 : mRetryTimes;
        mStartTime = reset ? System.currentTimeMillis() : mStartTime;
        mRequestInfo = requestInfo;
        mResultListener = listener;
        Intent intent = new Intent(mContext, IntentServiceCompat.class);
        intent.putExtra("requestInfo", requestInfo);
        IntentServiceCompat.mCallback = mConnectionCallback;
        mContext.startService(intent);
    }

    private void dispatchConnectError(final int error) {
        final String errorMessage = ErrorParser.parse(error);
        // Posted to the application's handler so counting and listener calls happen on its thread,
        // and the retry Handler created below binds to that same looper.
        MoApplication.getApplication().mHandler.post(new Runnable() {
            @Override
            public void run() {
                mRetryTimes++;
                boolean isRetryRunsOut = mRetryTimes >= MAX_RETRY_TIMES;
                boolean isConnectTimeOut = System.currentTimeMillis() - mStartTime >= MAX_TIME_OUT;
                if (isRetryRunsOut || isConnectTimeOut) {
                    mResultListener.onConnectFailed(error, errorMessage);
                } else {
                    mResultListener.onReconnecting();
                    startCommandRequest();
                }
            }
        });
    }

    private void startCommandRequest() {
        // Restarts after 500 ms with reset false; nothing here checks for closing or removes the
        // posted runnable, so a pending retry always restarts the service.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                startConnectionRequest(mRequestInfo, mResultListener, false);
            }
        }, 500);
    }

}
