/*
 * Runs one scale request per intent on the IntentService worker thread. It connects over GATT,
 * enables indications, answers the scale's first packet with an AuthTimeResponse, then writes the
 * response for the requested command and reads the reply, repeating while the reply carries a
 * nonzero data sequence. GATT callbacks run on another thread: they update shared fields such as
 * mConnectionState, mError, mWriteComplete and mPeripheralRequest, then call wakeUp. Meanwhile the
 * worker blocks on mLock in loops that re-check those fields. Results and errors go to the static
 * ConnectionCallback, and log lines go to the static DebugLogCallback on the main thread.
 */
package com.zalsarel.lib.core;

import android.app.IntentService;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import com.zalsarel.lib.core.entity.DisplayConfig;
import com.zalsarel.lib.core.exception.BleException;
import com.zalsarel.lib.core.exception.DisconnectException;
import com.zalsarel.lib.core.response.AuthTimeResponse;
import com.zalsarel.lib.core.response.BaseAppResponseV2;
import com.zalsarel.lib.core.response.DisplayConfigResponse;
import com.zalsarel.lib.core.response.DisplayFOAResponse;
import com.zalsarel.lib.core.response.HistoryRecordResponse;
import com.zalsarel.lib.core.response.M2ScaleConfigurationResponse;
import com.zalsarel.lib.core.response.M2ScaleUpgradeBLEResponse;
import com.zalsarel.lib.core.response.M2ScaleUpgradeWifiResponse;
import com.zalsarel.lib.core.response.M2ScaleWifiConfigResponse;
import com.zalsarel.lib.core.response.PushWifiResponse;
import com.zalsarel.lib.core.response.ResponseParser;
import com.zalsarel.lib.core.response.ScaleClearResponse;
import com.zalsarel.lib.core.response.ScaleFOAResponse;
import com.zalsarel.lib.core.response.ScaleLogResponse;
import com.zalsarel.lib.core.response.ScaleResetResponse;
import com.zalsarel.lib.core.response.VersionInfoResponse;
import com.zalsarel.lib.core.response.entity.HistoryRecord;
import com.zalsarel.lib.core.response.entity.ScaleLogEntity;
import com.zalsarel.lib.core.response.entity.VersionPowerInfo;
import com.zalsarel.lib.core.scan.parser.BinaryUtil;
import com.zalsarel.lib.core.utils.CustomTimer;
import com.zalsarel.lib.core.utils.ParserUtils;
import com.zalsarel.lib.core.utils.Trace;

import java.lang.reflect.Method;
import java.util.List;
import java.util.UUID;

/**
 * @Description: ble core service, communicate with scale
 *
 */
public class IntentServiceCompat extends IntentService{


    /**
     * Error codes are negative so that 0 in mError can mean no error, and every wait loop stops as
     * soon as mError becomes nonzero.
     */
    public static final int ERROR_SERVICE_DISCOVER_FAILED      = -1;
    public static final int ERROR_SERVICE_NOT_FOUND            = -2;
    public static final int ERROR_ENABLE_NOTIFICATION_FAILED   = -5;
    public static final int ERROR_BLUETOOTH_DISABLED           = -7;
    public static final int ERROR_SERVICE_DISCOVERY_NOT_STARTED= -8;
    public static final int ERROR_CONNECT_CANNOT_REACH         = -9;
    public static final int ERROR_CONNECT_TIME_OUT         	   = -10;

    /**
     * Reported when a characteristic write fails, and also used as the final code for any
     * BleException caught in onHandleIntent.
     */
    public static final int ERROR_WRITE_FAILED                 = -6;

    /**
     * Private connection states are negative, so they never equal the 0..3 values of
     * BluetoothProfile; note that mConnectionState starts at BluetoothProfile.STATE_DISCONNECTED,
     * which is not STATE_DISCONNECTED here.
     */
    private static final int STATE_CONNECTING                  = -1;
    private static final int STATE_CONNECTED                   = -2;
    private static final int STATE_CONNECTED_AND_READY         = -3;
    private static final int STATE_DISCONNECTING               = -4;
    private static final int STATE_CLOSED                      = -5;
    private static final int STATE_DISCONNECTED                = -6;

    /******************connection logical relative*************************************/
    private BluetoothAdapter mBtAdapter = null;
    /** 可能是非正常断线，或者完成数据交互之后，正常断开连接*/
    private int mConnectionState = BluetoothProfile.STATE_DISCONNECTED;
    
    /**
     * Zero while the request is healthy; callbacks and the connect timer set it to one of the
     * ERROR_ codes, and that ends every wait on mLock.
     */
    protected int mError = 0;
    /**
     * Single monitor for every wait in the worker thread; each GATT callback and the connect timer
     * notify it through wakeUp.
     */
    private Object mLock = new Object();
    private CustomTimer mConnectTimer;
    /**
     * Kept false from the start of enableNotification until onDescriptorWrite succeeds, so that
     * frames arriving meanwhile go to mInterruptedDataBuffer.
     */
    private boolean mNotificationEnabled = true;
    /**
     * Set false before each write and true in onCharacteristicWrite; while false, incoming frames
     * are buffered instead of being added to mPeripheralRequest.
     */
    private boolean mWriteComplete       = true;
    private boolean mConnectTimeOut      = false;
    /**
     * Collects, in arrival order, the frames received while a write or the descriptor write was
     * pending; waitUntilDataReceived turns it into the next request so those frames are not lost.
     */
    private byte[]  mInterruptedDataBuffer = null;
    /**
     * Static and shared by all instances; onDestroy sets it to null, so it must be set again
     * before a later request if logs are wanted.
     */
    private static DebugLogCallback mDebugLogCallback;

    /******************characteristics relative*************************************/
    static final UUID UUID_DEVICE_SERVICE = UUID.fromString("0000a400-0000-1000-8000-00805f9b34fb");
    /**
     * Characteristic the scale sends its frames on; enableNotification turns on indications for
     * it.
     */
    static final UUID UUID_DEVICE_INDICATOR_CHARACTICS = UUID.fromString("0000a402-0000-1000-8000-00805f9b34fb");
    static final UUID UUID_DEVICE_WRITE_CHARACTICS     = UUID.fromString("0000a401-0000-1000-8000-00805f9b34fb");

    /**
     * Request being assembled from incoming frames; it is reset to null before each exchange and
     * built in onCharacteristicChanged or from the interrupted buffer.
     */
    private BluetoothRequest mPeripheralRequest;
    /**
     * Static, and cleared in onDestroy; every use checks for null, so a request still runs when no
     * listener is set.
     */
    public static ConnectionCallback mCallback;
    
    
    /**
     * IntentService handles intents one at a time on a single worker thread, so only one
     * connection runs per instance at once.
     */
    public IntentServiceCompat(){
    	super("Mo_intent_service");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Trace.i("IntentServiceCompat created!");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Trace.i("onHandleIntent started!");
        //1.获取Intent 内部进入的参数

        ConnectRequestInfo info = (ConnectRequestInfo) intent.getSerializableExtra("requestInfo");
        //2.获取请求的命令
        BaseAppResponseV2.ResponseCommandType commandType = info.getCommandType();

        // mCallback is null once the screen that asked for the request has closed. mError is
        // cleared, as an earlier request may have failed on this same instance.
        if (mCallback != null) {
            mCallback.onConnecting(commandType);
        }
        mError = 0;
        BluetoothGatt gatt = null;
        //3.打开GATT 进行连接设备
        gatt = connect(info.getTargetDevice(), false);

        // connect returns null only on the adapter branch, where mError is
        // ERROR_BLUETOOTH_DISABLED, so that code is what gets reported.
        if(gatt == null){
            Trace.e("Ble adapter not opened!");
            if (mCallback != null) {
                mCallback.onConnectError(mError);
            }
            return;
        }

        // Any connect failure, whether timeout (-10), refused discovery (-8) or missing service
        // (-1), is reported as ERROR_CONNECT_CANNOT_REACH rather than its own code.
        if(mError < 0 || mConnectionState != STATE_CONNECTED_AND_READY){
            Trace.e("An error occurred while connecting to the device:"+ERROR_CONNECT_CANNOT_REACH);
            terminateConnection(gatt, ERROR_CONNECT_CANNOT_REACH);
            return;
        }

        // Reaching here means onServicesDiscovered set the ready state without an error, which in
        // turn means the service was found.
        BluetoothGattService gattService = gatt.getService(UUID_DEVICE_SERVICE);
        BluetoothGattCharacteristic notifyCharacteristic = gattService.getCharacteristic(UUID_DEVICE_INDICATOR_CHARACTICS);
        BluetoothGattCharacteristic writeCharacteristic  = gattService.getCharacteristic(UUID_DEVICE_WRITE_CHARACTICS);
        try {
            // Both are reset before indications are enabled, so that the first frames, which may
            // come while the descriptor write is pending, start a fresh buffer and request.
            mInterruptedDataBuffer = null;
            mPeripheralRequest = null;
            //4.打开notification,接着读数据
            enableNotification(gatt, true, notifyCharacteristic);

            postConnectionLogCallback("start receiving the init(first) request!");
            // Returns once the scale's first request has all its frames; by now any frames
            // buffered during enableNotification have seeded it.
            BluetoothRequest request = waitUntilDataReceived(mInterruptedDataBuffer);

            postConnectionLogCallback("received init(first) data with lenght:"+request.getContentLength());
            // The exchange only goes on when the first request has command id 10001; any other id
            // becomes a BleException and ends with ERROR_WRITE_FAILED.
            int lastCommandId = request.getCommandIdInt();
            //5.第一次请求数据必须是初始化命令(10001)
            if (lastCommandId != 10001){
                throw new BleException("The scale does not send the first package after notification enabled!");
            }
            postConnectionLogCallback("start writing the time response !mScaleRequest = " + request);
            //6. 发送了第一次请求的处理,预备重新构建结构
            mPeripheralRequest = null;
            //6.1 传递授权设备,构建请求的AppResponse(父类)的对象,实现为AuthTimeResponse (子类)
            BaseAppResponseV2 appResponse = new AuthTimeResponse();
            //6.2 只要有帧,全部写回给硬件(发送授权需要传递步骤的信息)
            while(appResponse.hasMoreFrame()){
                // Frames go out one at a time, and each write waits for onCharacteristicWrite
                // before the next starts.
                writeCharacteristicResponseData(gatt, writeCharacteristic, appResponse.getNextFrame());
            }
            postConnectionLogCallback("start writing data with expected commanad!("+ info.getCommandType().name() +")");

            // -1 is what the first command response is built with; later rounds use the data
            // sequence of the last reply, for example -1, then 3, then 0 to stop.
            byte sequenceId = -1;
            int requestSubCmdId;
            // One round per page: build the response for the sequence, write it, wait for the
            // reply, parse it, pass it on and read the next sequence.
            do{
                //7.构建请求RequestResponse,根据获取到请求命令进行构建
                appResponse = createReponseWithCommand(info, sequenceId);
                // Clearing both before writing makes any reply frames that arrive during the write
                // land in the buffer, and they are then replayed into a new request.
                mInterruptedDataBuffer = null;
                mPeripheralRequest = null;
                //8.因为构建的输出命令的对象(此时可以写多个帧),需要进行写入(遍历发出)
                while(appResponse.hasMoreFrame()){
                    writeCharacteristicResponseData(gatt, writeCharacteristic, appResponse.getNextFrame());
                }
                //9. 接着wait请求发送的命令
                request = waitUntilDataReceived(mInterruptedDataBuffer);
                //10.获取请求的SubCommandId
                requestSubCmdId = mPeripheralRequest.getSubCommandFromBodyInt();
                //11.获取请求的ContentBody
                byte[] contentBody = mPeripheralRequest.getContentBody();
                //12.将请求的SubCommandId和ContentBody请求数据,进行封装构造成返回的结果 - parsedRequestObj
                Object parsedRequestObj = ResponseParser.postDataTransferComplete(requestSubCmdId, contentBody, commandType);
                //13.进行调回
                callbackReceivedData(parsedRequestObj);
                //14.请求完成之后,得到数据sequenceId
                sequenceId = parseResultFromPeripheral(parsedRequestObj, requestSubCmdId);

                // Only HistoryRecord and ScaleLogEntity replies can give a nonzero sequence, so
                // the other commands finish after a single round.
                if(sequenceId != 0){
                    postConnectionLogCallback("Not reach the last data, continue requesting data!");
                }
            }while(sequenceId != 0);

            postConnectionLogCallback("Request has been fully completed!");
            // Final code 0 makes terminateConnection report onRequestCompletely instead of an
            // error.
            terminateConnection(gatt, 0);
        } catch (DisconnectException e) {
            e.printStackTrace();
            postConnectionLogCallback(e.getMessage());
            Trace.e("DisconnectException..error = "+ERROR_CONNECT_CANNOT_REACH+", callback: "+mCallback);
            // A disconnect during a write or read is reported with the same code as a failed
            // connect.
            terminateConnection(gatt, ERROR_CONNECT_CANNOT_REACH);
        } catch (BleException e){
            // BleException covers a missing init packet and errors raised while waiting, and both
            // are reported as ERROR_WRITE_FAILED.
            e.printStackTrace();
            //terminate and callback error
            terminateConnection(gatt, ERROR_WRITE_FAILED);
        }
    }

    /**
     * Sends only the three parsed types that carry data to the listener; null and other types are
     * dropped here and only logged by parseResultFromPeripheral.
     */
    private void callbackReceivedData(Object parsedRequestObj) {
        if(parsedRequestObj != null && mCallback != null){
            if(parsedRequestObj instanceof VersionPowerInfo){
                VersionPowerInfo data = (VersionPowerInfo) parsedRequestObj;
                mCallback.onReadVersionData(data);
            }
            else if(parsedRequestObj instanceof HistoryRecord){
                HistoryRecord log = (HistoryRecord) parsedRequestObj;
                mCallback.onReadHistoryData(log);
            }
            else if(parsedRequestObj instanceof ScaleLogEntity){
                ScaleLogEntity log = (ScaleLogEntity) parsedRequestObj;
                mCallback.onReadScaleLog(log);
            }
        }
    }

    /**
     * Returns the data sequence of a history or scale log page and 0 for anything else, including
     * null, and 0 tells onHandleIntent to stop asking for more pages.
     */
    private byte parseResultFromPeripheral(Object parsedRequestObj, int requestSubCmdId) {
        if(parsedRequestObj == null){
            postConnectionLogCallback("数据传输完成");
        }
        else if(parsedRequestObj instanceof VersionPowerInfo){
            VersionPowerInfo info = (VersionPowerInfo) parsedRequestObj;
            postConnectionLogCallback("Pull VersionInfo Complete:"+ info);
        }
        else if(parsedRequestObj instanceof HistoryRecord){
            HistoryRecord info = (HistoryRecord) parsedRequestObj;
            return info.getDataSequence();
        }
        else if(parsedRequestObj instanceof ScaleLogEntity){
            ScaleLogEntity info = (ScaleLogEntity) parsedRequestObj;
            return info.getDataSequence();
        }

        return 0;
    }

    /**
     * Writes one frame and blocks until the write is acknowledged, the link leaves the ready state
     * or an error is set.
     */
    private void writeCharacteristicResponseData(BluetoothGatt gatt,
                                                 BluetoothGattCharacteristic writeCharacteristic,
                                                 byte[] data) throws BleException, DisconnectException {

        // Cleared before the write starts so that onCharacteristicChanged buffers any frame that
        // arrives until the acknowledgement comes.
        mWriteComplete = false;

        try {
            synchronized (mLock) {
                // Pause of up to 20 ms before each write, taken on mLock so that a wakeUp from a
                // callback can end it early.
                mLock.wait(20);
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        postConnectionLogCallback("发送数据: "+ BinaryUtil.byteArrayToString(data));
        writeCharacteristic.setValue(data);
        gatt.writeCharacteristic(writeCharacteristic);

        try {
            synchronized (mLock) {
                // The loop re-checks its condition after each notifyAll, because callbacks wake
                // the worker for events unrelated to this write.
                while ((!mWriteComplete)
                        && mConnectionState == STATE_CONNECTED_AND_READY
                        && mError == 0) {
                    mLock.wait();
                }
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        // A set error takes priority and raises BleException with that code; a dropped link with
        // no error raises DisconnectException.
        if (!mWriteComplete && mError != 0) {
            throw new BleException(mError);
        } else if (!mWriteComplete
                && mConnectionState != STATE_CONNECTED_AND_READY) {
            // Disconnect
            throw new DisconnectException(
                    "Connection error on writing characteristic!");
        }
    }

    /**
     * A non-empty buffer becomes the first frames of the request. Otherwise any request already
     * assembled since the caller cleared it is kept, and onCharacteristicChanged creates or
     * extends it from the next frame.
     */
    private BluetoothRequest waitUntilDataReceived(byte[] interuptBuffer) throws BleException, DisconnectException {

        // 处理第一次插入的scale请求,避免丢失此次发来的请求.
        if(interuptBuffer != null && interuptBuffer.length > 0){
            // Frames that came while a write was pending replace any request object built so far,
            // so the reply starts from the first buffered frame.
            mPeripheralRequest = new BluetoothRequest(interuptBuffer);
        }
        //继续循环等待请求的变化
        synchronized (mLock) {
            try {
                // Waits until a request exists and reports no more frames, which
                // onCharacteristicChanged brings about by creating or extending mPeripheralRequest
                // and waking mLock.
                while (((mPeripheralRequest == null) || mPeripheralRequest.hasMoreFrame())
                        && mConnectionState == STATE_CONNECTED_AND_READY
                        && mError == 0) {
                    mLock.wait();
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        // Same order as after a write: an error gives BleException first, and otherwise a lost
        // ready state gives DisconnectException; a complete request is returned even if the link
        // dropped afterwards.
        if (((mPeripheralRequest == null) || mPeripheralRequest
                .hasMoreFrame()) && mError != 0) {
            throw new BleException(mError);
        } else if (((mPeripheralRequest == null) || mPeripheralRequest
                .hasMoreFrame())
                && mConnectionState != STATE_CONNECTED_AND_READY) {
            // Disconnect
            throw new DisconnectException(
                    "Connection error on receiving init data!");
        }

        return mPeripheralRequest;
    }

    /**
     * @Title: isBleAdapterAvailable
     * @Description: Make sure the bluetooth adapter is enable
     * @return: boolean
     */
    private boolean isBleAdapterAvailable(){
        // Looks up the adapter again when it is missing or was disabled, so a Bluetooth toggle
        // between requests is picked up.
        if (mBtAdapter == null || !mBtAdapter.isEnabled()) {
            final BluetoothManager bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
            mBtAdapter = bluetoothManager.getAdapter();

            // Is Bluetooth supported on this device?
            if (mBtAdapter == null || !mBtAdapter.isEnabled()) {
                return false;
            }
        }

        return true;
    }

    /**
     * Starts a GATT connection and blocks until services are discovered, an error is set or the
     * connect timer fires; callers check mError and mConnectionState to tell which.
     */
    protected BluetoothGatt connect(final String address, boolean autoconnect) {
        BluetoothGatt gatt = null;
        if(!isBleAdapterAvailable()){
            //1. 蓝牙设备不可以用
            mError = ERROR_BLUETOOTH_DISABLED;
        }
        else{
            // Set before connectGatt so that the wait below cannot see a stale ready or
            // disconnected state from an earlier request on this instance.
            mConnectionState = STATE_CONNECTING;
            //2.设置错误初始状态
            mConnectTimeOut  = false;
            //3.设置连接的超时机制
            startConnectOutTimer();

            postConnectionLogCallback("*****Connecting to device "+address+"*****");

            //4.通过连接设置的序列号 - address获取到device,并且调用connectGatt连接
            //连接设备得到gatt
            final BluetoothDevice device = mBtAdapter.getRemoteDevice(address);
            // The callbacks move the state to STATE_CONNECTED and then STATE_CONNECTED_AND_READY,
            // and the wait below sleeps through both connecting states until ready.
            gatt = device.connectGatt(this, autoconnect, mGattCallback);
            try {
                synchronized (mLock) {
                    //5.继续wait连接的变化,STATE_CONNECTING,STATE_CONNECTED,mConnectTimeOut状态变化影响等待
                    while ((mConnectionState == STATE_CONNECTING || mConnectionState == STATE_CONNECTED || mConnectTimeOut) && mError == 0) {mLock.wait();}
                }
            } catch (final InterruptedException e) {
                postConnectionLogCallback("Sleeping interrupted"+e.getMessage());
            }

            // The timer is stopped on every exit from the wait, so it cannot fire during the later
            // exchange.
            stopConnectTimer();
        }

        return gatt;
    }

    //启动连接超时的计时器
    private void startConnectOutTimer() {

        // When it fires, the timer sets ERROR_CONNECT_TIME_OUT, and that nonzero mError ends the
        // connect wait even while the state is still connecting.
        mConnectTimer = new CustomTimer(10, new CustomTimer.CustomTimerCallback(){
            @Override
            protected void onTimeout(String tag) {
                //超时后,设置错误状态和连接超时状态,唤醒等待线程
                mError = ERROR_CONNECT_TIME_OUT;
                mConnectTimeOut = true;
                wakeUp();
            }
        }, "connect");

    }

    private void stopConnectTimer() {
        if(mConnectTimer != null){
            mConnectTimer.stop();
            mConnectTimer = null;
        }
    }



    /**
     * Picks the response class for the command type; only the history and scale log responses use
     * nextIndex, and the Wi-Fi responses read index 0 and 1 of the Wi-Fi parameters.
     */
    private BaseAppResponseV2 createReponseWithCommand(ConnectRequestInfo info, byte nextIndex) {
        BaseAppResponseV2.ResponseCommandType commandType = info.getCommandType();
        BaseAppResponseV2 reponse = null;
        if(commandType == BaseAppResponseV2.ResponseCommandType.request_config_wifi){
            String ssid = info.getWifiParameter()[0];
            String password = info.getWifiParameter()[1];
            postConnectionLogCallback("ssid:"+ssid);
            reponse = new PushWifiResponse(ssid, password);
        }
        else if(commandType == BaseAppResponseV2.ResponseCommandType.request_config_display){
            DisplayConfig deviceConfig = info.getDisplayConfigParameter();
            reponse = new DisplayConfigResponse(deviceConfig);
        }
        else if(commandType == BaseAppResponseV2.ResponseCommandType.request_scale_FOA){
            reponse = new ScaleFOAResponse();
        }else if(commandType == BaseAppResponseV2.ResponseCommandType.request_pull_version_power){
            reponse = new VersionInfoResponse();
        }else if(commandType == BaseAppResponseV2.ResponseCommandType.request_history_data){
            reponse = new HistoryRecordResponse(nextIndex);
        }else if(commandType == BaseAppResponseV2.ResponseCommandType.request_scale_reset){
            reponse = new ScaleResetResponse();
        }else if(commandType == BaseAppResponseV2.ResponseCommandType.request_display_FOA){
            int hwVersion = info.getHwVersion();
            byte[] swVersion = info.getSwVersion();
            reponse = new DisplayFOAResponse(hwVersion, swVersion);
        }else if(commandType == BaseAppResponseV2.ResponseCommandType.request_scale_log){
            reponse = new ScaleLogResponse(nextIndex);
        }else if(commandType == BaseAppResponseV2.ResponseCommandType.request_scale_clear){
            reponse = new ScaleClearResponse(info.isAutoZero());
        }else if(commandType == BaseAppResponseV2.ResponseCommandType.request_M2_scale_wifi){
            String ssid = info.getWifiParameter()[0];
            String password = info.getWifiParameter()[1];
            postConnectionLogCallback("ssid:"+ssid);
            reponse = new M2ScaleWifiConfigResponse(ssid, password);
        }else if(commandType == BaseAppResponseV2.ResponseCommandType.request_M2_scale_config){
            reponse = new M2ScaleConfigurationResponse(info.getM2ScaleConfiguration());
        }else if(commandType == BaseAppResponseV2.ResponseCommandType.request_M2_scale_upgradeWifi){
            reponse = new M2ScaleUpgradeWifiResponse();
        }else if(commandType == BaseAppResponseV2.ResponseCommandType.request_M2_scale_upgradeBLE){
            reponse = new M2ScaleUpgradeBLEResponse();
        }

        return reponse;
    }

    /**
     * notifyAll rather than notify, since each waiter re-checks its own condition and only the
     * worker thread waits on mLock.
     */
    private void wakeUp() {
        synchronized (mLock) {
            mLock.notifyAll();
        }
    }

    /**
     * Ends every exchange: it disconnects when still connected, reports 0 as completion and any
     * other code as an error, refreshes the cache for unbonded devices and closes the client.
     */
    protected final void terminateConnection(BluetoothGatt gatt, int finalError) {
        // After a remote disconnect the state is already STATE_DISCONNECTED, so the disconnect and
        // its wait are skipped.
        if (mConnectionState != STATE_DISCONNECTED) {
            disconnect(gatt);
            postConnectionLogCallback("Disconnected");
        }

        if(mCallback != null){
            if(finalError == 0){
                mCallback.onRequestCompletely();
            }else{
                mCallback.onConnectError(finalError);
            }
        }

        // With force false, the cache is refreshed only when the device is not bonded.
        refreshDeviceCache(gatt, false);
        close(gatt);
        // IntentService stops itself once no intents are pending
    }

    /**
     * @param gatt
     * @return: void
     * @Title: close
     * @Description: Clean the Gatt connection...
     */
    private void close(BluetoothGatt gatt) {
        postConnectionLogCallback("Cleaning up...gatt.close()");
        // After close the client cannot be reused, and the state is left as STATE_CLOSED rather
        // than disconnected.
        gatt.close();
        mConnectionState = STATE_CLOSED;
    }

    private void refreshDeviceCache(final BluetoothGatt gatt, final boolean force) {
        /*
         * There is a refresh() method in BluetoothGatt class but it's
         * hidden. We call it using reflection.
         */
        if (force || gatt.getDevice().getBondState() == BluetoothDevice.BOND_NONE) {
            postConnectionLogCallback("gatt.refresh()");
            try {
                // Looked up by name at run time, and any failure is logged and ignored, so a
                // platform without refresh() still closes normally.
                final Method refresh = gatt.getClass().getMethod("refresh");
                if (refresh != null) {
                    final boolean success = (Boolean) refresh.invoke(gatt);
                    Trace.e("Refreshing result: " + success);
                }
            } catch (final Exception e) {
                Trace.e("An exception occurred while refreshing device.");
                postConnectionLogCallback("Refreshing failed");
            }
        }
    }

    /**
     * @Title: disconnect
     * @Description:Disconnect Gatt Server
     * @param gatt
     * @return: void
     */
    private void disconnect(final BluetoothGatt gatt) {
        // Returns without calling gatt.disconnect when the callback has already reported the link
        // as down.
        if (mConnectionState == STATE_DISCONNECTED) return;
        mConnectionState = STATE_DISCONNECTING;
        postConnectionLogCallback("Disconnecting from the device...");
        gatt.disconnect();

        // Wait until disconnected or an error occurs
        waitUntilDisconnected();
    }


    private void waitUntilDisconnected() {
        try {
            synchronized (mLock) {
                // Only onConnectionStateChange sets STATE_DISCONNECTED; a nonzero mError, even one
                // left from an earlier failure, ends the wait at once.
                while (mConnectionState != STATE_DISCONNECTED && mError == 0) {
                    mLock.wait();
                }
            }
        } catch (final InterruptedException e) {
            postConnectionLogCallback("Sleeping interrupted"+e.getMessage());
        }
    }
    


    @Override
    public void onDestroy() {
        super.onDestroy();
        Trace.d("Ble Core Service destroyed!");
        // Clearing the static listeners here means log messages still queued on the main thread
        // are dropped, since run() reads the field at the time it runs.
        mCallback = null;
        mDebugLogCallback = null;
    }

    /**
     * @param gatt
     * @param enable
     * @param characteristic
     * @return: boolean
     * @Title: enableNotification
     * @Description: Enable or Disable the notification on the specified charateristic.
     */
    private boolean enableNotification(final BluetoothGatt gatt, final boolean enable, BluetoothGattCharacteristic characteristic)
            throws DisconnectException, BleException{
        // Returns false when notifications can't be set locally or there are no descriptors, and
        // in that case no wait happens.
        boolean success = false;
        // Cleared before the descriptor write so that onCharacteristicChanged buffers frames until
        // onDescriptorWrite confirms.
        mNotificationEnabled = false;
        if (gatt != null && gatt.setCharacteristicNotification(characteristic, enable)) {
            BluetoothGattDescriptor clientConfig = null;
            final List<BluetoothGattDescriptor> descriptors = characteristic.getDescriptors();
            if (descriptors.size() > 0) {
                // The first descriptor of the characteristic is used as the client configuration
                // descriptor; its UUID is not checked.
                clientConfig = descriptors.get(0);
            }

            if (clientConfig != null) {
                if(enable){
                    postConnectionLogCallback("enable notification");
                    // Enabling writes the indication value, not the notification value, so the
                    // scale's frames come as indications.
                    clientConfig.setValue(BluetoothGattDescriptor.ENABLE_INDICATION_VALUE);
                }else{
                    postConnectionLogCallback("disable notification");
                    clientConfig.setValue(BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
                }

                // Blocks until onDescriptorWrite confirms, the link drops or an error is set, then
                // turns the last two cases into exceptions.
                success = gatt.writeDescriptor(clientConfig);
                try {
                    synchronized (mLock) {
                        while ((!mNotificationEnabled)
                                && mConnectionState == STATE_CONNECTED_AND_READY
                                && mError == 0) {
                            mLock.wait();
                        }
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                // Unlike the other waits, here a lost ready state is checked before mError, so
                // DisconnectException is raised even when an error is also set.
                if (!mNotificationEnabled && mConnectionState != STATE_CONNECTED_AND_READY) {
                    throw new DisconnectException("");
                }

                if (!mNotificationEnabled && mError != 0) {
                    throw new BleException(mError);
                }
            }
        }
        return success;
    }

    /**
     * @param message
     * @Title: postConnectionLogCallback
     * @Description: Log the message and pass it to the debug log callback on the main thread.
     * @return: void
     */
    protected final void postConnectionLogCallback(final String message) {
        // Messages containing "Error" go to the error log and all others to the info log; each
        // message is also posted to the main thread.
        if(message != null && message.contains("Error"))
            Trace.e(message);
        else
            Trace.i(message);

        // A new Handler on the main looper is made per message, so the listener always gets
        // messages on the main thread, in the order they were posted.
        new Handler(getMainLooper()).post(new Runnable(){
            public void run() {
                if(mDebugLogCallback != null){
                    mDebugLogCallback.onConenctionMessage(message);
                }
            }
        });
    }

    /**
     * Static setter: the listener serves every instance until onDestroy clears it.
     */
    public static void setDebugLogCallback(DebugLogCallback callback) {
        mDebugLogCallback = callback;
    }


    /*************************************************************************************/
    /**************************** BLE GattCallBack ********************************/

    private final BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {

        /**
         * Callback indicating when GATT client has connected/disconnected to/from
         * a remote GATT server.
         *
         * @param gatt the GATT client
         * @param status Status of the connect or disconnect operation.
         *               {@link BluetoothGatt#GATT_SUCCESS} if the operation succeeds.
         * @param newState Returns the new connection state. Can be one of
         *               {@link BluetoothProfile#STATE_DISCONNECTED} or
         *               {@link BluetoothProfile#STATE_CONNECTED}
         */
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status,
                                            int newState) {
            // A non-success status ends the connect wait with ERROR_CONNECT_CANNOT_REACH, whatever
            // newState says.
            if (status == BluetoothGatt.GATT_SUCCESS) {
                if (newState == BluetoothProfile.STATE_CONNECTED) {
                    mConnectionState = STATE_CONNECTED;
                    postConnectionLogCallback("connection succeed: "+gatt.getDevice().getAddress());

                    // 链接建立成功之后，停止1400ms
                    try {
                        // Pause of up to 1400 ms on this callback object before service discovery
                        // is started; it does not hold mLock, so the worker stays waiting.
                        synchronized (this) {
                            wait(1400);
                        }
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                    // When discovery starts, no wakeUp is sent: the worker keeps waiting in
                    // STATE_CONNECTED until onServicesDiscovered.
                    boolean result = gatt.discoverServices();
                    if (result) {
                        return;
                    }
                    // Discovery could not start, so the nonzero error wakes connect and
                    // onHandleIntent reports ERROR_CONNECT_CANNOT_REACH.
                    mError = ERROR_SERVICE_DISCOVERY_NOT_STARTED;
                } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                    postConnectionLogCallback("onConnectionStateChange..Connection has been shut down!");
                    // This state ends waitUntilDisconnected and makes the write, read and
                    // descriptor waits raise DisconnectException.
                    mConnectionState = STATE_DISCONNECTED;
                }
            } else {
                postConnectionLogCallback("Connection state change error: "+status+" newState: "+newState);
                mError = ERROR_CONNECT_CANNOT_REACH;
            }
            wakeUp();
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            if (status == BluetoothGatt.GATT_SUCCESS) {
                // The ready state is set before the service check, so a missing service shows up
                // only through mError, which onHandleIntent checks first.
                mConnectionState = STATE_CONNECTED_AND_READY;
                postConnectionLogCallback("onServicesDiscovered... status = "+status);

                BluetoothGattService service = gatt.getService(UUID_DEVICE_SERVICE);
                //获取不到可用的Service
                if(service == null){
                    postConnectionLogCallback("Error: 当前设备不可用(未发现可用服务(a400).)");
                    mError = ERROR_SERVICE_DISCOVER_FAILED;
                }

            } else {
                mError = ERROR_SERVICE_NOT_FOUND;
                postConnectionLogCallback("Error: onServicesDiscovered received status: " + status);
            }
            wakeUp();
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            if(status == BluetoothGatt.GATT_SUCCESS){
                postConnectionLogCallback("onDescriptorWrite written to descr. "+descriptor.getUuid()+", value: "+ ParserUtils.parse(descriptor));
                // This confirmation ends the wait in enableNotification and lets later frames go
                // straight into mPeripheralRequest.
                mNotificationEnabled = true;
            }
            else{
                postConnectionLogCallback("Error: onDescriptorWrite error "+status);
                mError = ERROR_ENABLE_NOTIFICATION_FAILED;
            }
            wakeUp();
        }

        /*
         * (non-Javadoc)
         * 
         * @see
         * android.bluetooth.BluetoothGattCallback#onCharacteristicChanged(android
         * .bluetooth.BluetoothGatt,
         * android.bluetooth.BluetoothGattCharacteristic)
         */
        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt,
                                            BluetoothGattCharacteristic characteristic) {

            byte[] data = characteristic.getValue();

            // Frames that arrive during a pending write or before indications are confirmed are
            // appended to the interrupted buffer, with no wakeUp, so no waiter sees a half-formed
            // request.
            if(!mWriteComplete || !mNotificationEnabled){

                if(mInterruptedDataBuffer == null){
                    // Starting from an empty array lets combineArrays append the first frame the
                    // same way as later ones.
                    mInterruptedDataBuffer = new byte[]{};
                }
                mInterruptedDataBuffer = BinaryUtil.combineArrays(mInterruptedDataBuffer, data);

                Trace.e("===Caution, came un-welcomed data from scale: "+BinaryUtil.byteArrayToHexString(mInterruptedDataBuffer));
                return;
            }



            postConnectionLogCallback("接收数据: "+BinaryUtil.byteArrayToString(data)
                    +", mInterruptedDataBuffer:"+ mInterruptedDataBuffer
                    +", mPeripheralRequest: "+mPeripheralRequest
                    +", mConnectionState: "+mConnectionState
                    +", mError: "+mError);

            // The first frame after a reset starts a new request; later frames are appended until
            // the request reports no more frames.
            if (mPeripheralRequest == null) {
                mPeripheralRequest = new BluetoothRequest(data);
            }
            else {
                mPeripheralRequest.appendFrame(data);
            }

            wakeUp();
        }

        /*
         * (non-Javadoc)
         * 
         * @see
         * android.bluetooth.BluetoothGattCallback#onCharacteristicWrite(android
         * .bluetooth.BluetoothGatt,
         * android.bluetooth.BluetoothGattCharacteristic, int)
         */
        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt,
                                          BluetoothGattCharacteristic characteristic, int status){
            super.onCharacteristicWrite(gatt, characteristic, status);
            if(status == BluetoothGatt.GATT_SUCCESS){
                postConnectionLogCallback("数据发送成功..");
                // This ends the wait in writeCharacteristicResponseData and switches incoming
                // frames back from the buffer to mPeripheralRequest.
                mWriteComplete = true;
            }
            else{
                postConnectionLogCallback("Error: onCharacteristicWrite failed!");
                // A failed write leaves mWriteComplete false, so the writer raises BleException
                // with this code.
                mError = ERROR_WRITE_FAILED;
            }
            wakeUp();
        }
    };



}
