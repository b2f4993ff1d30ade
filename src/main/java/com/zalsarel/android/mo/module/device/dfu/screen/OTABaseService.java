/*
 * Runs an over-the-air firmware update on one Bluetooth LE device as a background intent job. It
 * reads the image file named in the intent, connects, and writes connection parameters. It then
 * sends the image header to the identify characteristic and streams the image in 16-byte indexed
 * blocks to the block characteristic. The worker thread blocks on mLock after every request, while
 * the GATT callbacks, the ACL-disconnect receiver and the write timer record results in shared
 * fields (mConnectionState, mError, mRequestCompleted, mWriteTimeOut) and notify it. Each outcome
 * ends in terminateConnection, which disconnects, reports through the static listener and closes
 * the GATT object.
 */
package com.zalsarel.android.mo.module.device.dfu.screen;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.util.UUID;

public class OTABaseService extends BaseIntentService {
    /**
     * Packed as two-byte values into the 8-byte connection-parameter request: the interval twice,
     * the timeout once.
     */
    private static final short OAD_CONN_INTERVAL = 15; 
    private static final short OAD_SUPERVISION_TIMEOUT = 500;
    /**
     * Pause in milliseconds between bursts of BLOCKS_PER_CONNECTION blocks; a notifyAll on mLock
     * can end it early.
     */
    private static final int SEND_INTERVAL = 105;

	/**
	 * Built from the Bluetooth base UUID with the 16-bit value 0x1800; used only to find the
	 * characteristic that takes the connection parameters.
	 */
	public static final UUID CC_SERVICE_UUID = new UUID(0x0000180000001000L, 0x800000805F9B34FBL);
    public static final UUID CHAR_CONNECTION_REQUEST = UUID.fromString("00002a01-0000-1000-8000-00805f9b34fb");
    public static final UUID OAD_SERVICE_UUID = UUID.fromString("f000ffc0-0451-4000-b000-000000000000");
    public static final UUID CHAR_OAD_Identify = UUID.fromString("f000ffc1-0451-4000-b000-000000000000");
    public static final UUID CHAR_OAD_BLOCK = UUID.fromString("f000ffc2-0451-4000-b000-000000000000");
    /**
     * Each block packet is two bytes of block index followed by OAD_BLOCK_SIZE image bytes.
     */
    private static final int OAD_BUFFER_SIZE = 2 + 16;
    private static final int HAL_FLASH_WORD_SIZE = 4;
    private static final int OAD_BLOCK_SIZE = 16;
    private static final int BLOCKS_PER_CONNECTION = 3;
    /**
     * Reused for every block packet, so each write overwrites the previous packet in place.
     */
    private byte[] mOadBuffer = new byte[OAD_BUFFER_SIZE];
    
    /**
     * Single monitor for all waits: the worker thread waits on it, and GATT callbacks, the
     * disconnect receiver and the write timer call notifyAll after changing state.
     */
    private Object mLock = new Object();
    private String mDeviceAddress;
    /**
     * Once true, a later disconnect leaves mError at 0 rather than 1, so the link dropping after
     * the image is sent counts as success.
     */
    private boolean mTransferComplete = false;
    /**
     * Cleared before each write and set by a successful onCharacteristicWrite or by any
     * notification; this is what ends the wait in writeCharacteristic.
     */
    private boolean mRequestCompleted;
    /**
     * Set only by the write timer, so writeCharacteristic can tell a timeout apart from other
     * errors.
     */
    private boolean mWriteTimeOut;
    private boolean mAborted;
    private InputStream mInputStream;
    private ProgressInfo mProgressInfo;
    /**
     * The whole image file in memory; blocks are sliced from it at mProgressInfo.iBytes.
     */
    private byte[] mFileBuffer;
    private MyTimer mWriteTimer;
    
    /**
     * Static and called without a null check at every step, so it must be set before an intent is
     * handled.
     */
    public static OTAProgressListener mOTAProgressListener;
    private BluetoothAdapter mBluetoothAdapter;
    private final BroadcastReceiver mConnectionStateBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(final Context context, final Intent intent) {
			// Disconnects of other devices are ignored; for the target device the state becomes
			// DISCONNECTED whatever the GATT callback reports, which ends every wait loop that
			// checks the connection state.
			final BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
			if (device.getAddress().equals(mDeviceAddress) == false)
				return;

			final String action = intent.getAction();
			logi("Action received: " + action);
			mConnectionState = STATE_DISCONNECTED;
			synchronized (mLock) {
				mLock.notifyAll();
			}
		}
	};
	
	private final BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {

		@Override
		public void onConnectionStateChange(final BluetoothGatt gatt, final int status, final int newState) {
			if (status == BluetoothGatt.GATT_SUCCESS) {
				if (newState == BluetoothGatt.STATE_CONNECTED) {
					logi("Connected to GATT server");
					mConnectionState = STATE_CONNECTED;
					// Bonded devices get a 1600 ms pause before discovery; the wait is on the
					// callback object, which nothing in this class notifies, so it runs the full
					// time unless interrupted.
					if (gatt.getDevice().getBondState() == BluetoothDevice.BOND_BONDED) { 
						try {
							synchronized (this) {
								logd("Waiting 1600 ms for a possible Service Changed indication...");
								wait(1600); 
							}
						} catch (InterruptedException e) {
						}
					}
					// On success the return skips wakeUp, so connect() keeps waiting until
					// onServicesDiscovered sets CONNECTED_AND_READY; on failure mError is set and
					// the waiter is woken.
					final boolean result = gatt.discoverServices();
					logi("Attempting to start service discovery... " + (result ? "succeed" : "failed"));
					if (result)
						return;
					mError = ERROR_SERVICE_DISCOVERY_NOT_STARTED;
				} else if (newState == BluetoothGatt.STATE_DISCONNECTED) {
					logi("Disconnected from GATT server");
					mConnectionState = STATE_DISCONNECTED;
					// A disconnect before all blocks are sent becomes error 1; after that it
					// leaves mError at 0.
					mError = mTransferComplete ? 0 : 1;
				}
			} else {
				loge("Connection state change error: " + status + " newState: " + newState);
				// A failed status follows the same rule, whatever newState is.
				mError = mTransferComplete ? 0 : 1;
			}
			wakeUp();
		}

		@Override
		public void onServicesDiscovered(final BluetoothGatt gatt, final int status) {
			logd("onServicesDiscovered...");
			if (status == BluetoothGatt.GATT_SUCCESS) {
				logi("Services discovered");
				// The state that connect() waits for and that every write loop needs in order to
				// keep waiting.
				mConnectionState = STATE_CONNECTED_AND_READY;
			} else {
				loge("Service discovery error: " + status);
				mError = ERROR_SERVICE_DISCOVERY_FAILED;
			}
			wakeUp();
		}

		@Override
		public void onDescriptorRead(final BluetoothGatt gatt, final BluetoothGattDescriptor descriptor, final int status) {
			logd("onDescriptorRead");
			if (status != BluetoothGatt.GATT_SUCCESS)
				loge("Descriptor read error: " + status);
			wakeUp();
		}

		@Override
		public void onDescriptorWrite(final BluetoothGatt gatt, final BluetoothGattDescriptor descriptor, final int status) {
			logd("onDescriptorWrite");
			if (status != BluetoothGatt.GATT_SUCCESS)
				loge("Descriptor write error: " + status);

			wakeUp();
		}

		@Override
		public void onCharacteristicWrite(final BluetoothGatt gatt, final BluetoothGattCharacteristic characteristic, final int status) {
			byte[] Value = characteristic.getValue();
			logd("onCharacteristicWrite: " + Conversion.BytetohexString(Value, Value.length));
			if (status == BluetoothGatt.GATT_SUCCESS) {
				// Completion counts only on success; a failed status sets mError, which makes
				// writeCharacteristic throw DfuException.
				mRequestCompleted = true;
				characteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
			} else {
				mError = ERROR_WRITE_BLOCK_FAILED;
			}
			wakeUp();
		}

		@Override
		public void onCharacteristicRead(final BluetoothGatt gatt, final BluetoothGattCharacteristic characteristic, final int status) {
			logd("onCharacteristicRead");
			if (status != BluetoothGatt.GATT_SUCCESS)
				loge("Characteristic read error: " + status);
			wakeUp();
		}

		@Override
		public void onCharacteristicChanged(final BluetoothGatt gatt, final BluetoothGattCharacteristic characteristic) {
			logd("onCharacteristicChanged");
			// A notification from any characteristic also counts as completion of the pending
			// write.
			mRequestCompleted = true;
			wakeUp();
		}
	};
	
	public OTABaseService() {
		super("OTABaseService");
	}

	@Override
	public void onCreate() {
		super.onCreate();
		initialize();
		// Registered here and unregistered in onDestroy, so ACL disconnects reach the waiting
		// thread while the service lives.
		final IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_ACL_DISCONNECTED);
		registerReceiver(mConnectionStateBroadcastReceiver, filter);
	}
	
    /**
     * Returns false and leaves mBluetoothAdapter null when either the manager or the adapter is
     * unavailable.
     */
    private boolean initialize() {
        // Get a reference to BluetoothAdapter through BluetoothManager.
        final BluetoothManager bluetoothManager =
                (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
        if (bluetoothManager == null) {
        	loge("Unable to initialize BluetoothManager.");
            return false;
        }

        mBluetoothAdapter = bluetoothManager.getAdapter();
        if (mBluetoothAdapter == null) {
        	loge("Unable to obtain a BluetoothAdapter.");
            return false;
        }

        return true;
    }

	@Override
	protected void onHandleIntent(Intent intent) {
		// Expects the target address under the key mDeviceAddress and the image path under
		// filePath.
		mDeviceAddress = intent.getStringExtra("mDeviceAddress");
		String filePath = intent.getStringExtra("filePath");
		// Reset for each intent, so a disconnect during this update counts as an error until all
		// blocks are sent.
		mTransferComplete = false;
		InputStream is = null;
		try {
			File file = new File(filePath);
			is = new FileInputStream(file);
			mFileBuffer = getFileBytes(is);
			mInputStream = is;
			mOTAProgressListener.onConnecting();
			//Connecting device
			BluetoothGatt gatt = connect(mDeviceAddress);
			// connect returns null only when the adapter is disabled; any other connection failure
			// comes back as a GATT object with mError set.
			if (gatt == null) {
				loge("Bluetooth adapter disabled");
				mOTAProgressListener.onConnectError(ERROR_BLE_NOT_OPENED);
				return;
			} else
		        logi("connect succeed!");
				
			if (mError != 0) {
				loge("An error occurred while connecting to the device:" + mError);
				terminateConnection(gatt, mError);
				return;
			}
	        logi("ready to find services!");

			final BluetoothGattService CCService = gatt.getService(CC_SERVICE_UUID);
			final BluetoothGattService OAdService = gatt.getService(OAD_SERVICE_UUID);
			// A missing update service ends the job with ERROR_SERVICE_NOT_FOUND before any write.
			if (OAdService == null) {
				loge("DFU service does not exists on the device");
				sendLogBroadcast("Connected. DFU Service not found");
				mError = ERROR_SERVICE_NOT_FOUND;
				terminateConnection(gatt, ERROR_SERVICE_NOT_FOUND);
				return;
			} else
				mOTAProgressListener.onConnected();
			
			try {
				logi("services found!");
				BluetoothGattCharacteristic characteristic = CCService.getCharacteristic(CHAR_CONNECTION_REQUEST);
				// Order matters: connection parameters, then the image header on the identify
				// characteristic, then the blocks; each write blocks until it completes or fails.
				writeConnectionParameters(gatt, characteristic);
				logi("writeConnectionParameters ok!");
				
				characteristic = OAdService.getCharacteristic(CHAR_OAD_Identify);
				ImgHdr imgHdr = loadFile(filePath, mFileBuffer);
				prepareImageNotifications(gatt, characteristic, imgHdr);
	            logi("prepareImageNotifications ok!");
	            
				characteristic = OAdService.getCharacteristic(CHAR_OAD_BLOCK);
	            mProgressInfo = new ProgressInfo();
				mProgressInfo.reset(imgHdr);
				mOTAProgressListener.onDfuUploadingStarted();
				characteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
				writeNextImageBlocks(gatt, characteristic);
				// Set before waiting so that the disconnect following the final block leaves
				// mError at 0.
				mTransferComplete = true;
				mOTAProgressListener.onWaitingFileValidation();

                // Blocks until the link drops, through the GATT callback or the ACL receiver, or
                // until an error is set; terminateConnection then reports success when mError is
                // 0.
                waitUntilDisconnected();
                logi("writeNextImageBlocks ok!");
                terminateConnection(gatt, 0);
			} catch (AbortException e) {
				e.printStackTrace();
				terminateConnection(gatt, mError);
			} catch (DfuException e) {
				e.printStackTrace();
				terminateConnection(gatt, ERROR_ABORT_OR_ERROR);
			} catch (DfuDisconnectException e) {
				e.printStackTrace();
				mError = ERROR_DISCONNECTED;
				terminateConnection(gatt, ERROR_DISCONNECTED);
			} catch (WriteFailedException e) {
				e.printStackTrace();
				terminateConnection(gatt, ERROR_WRITE_FAILED);
			}

		} catch (IOException e) {
			e.printStackTrace();
			mOTAProgressListener.onConnectError(ERROR_FILE_IO_EXCEPTION);
		} finally {
			try {
				mInputStream = null;
				if (is != null)
					is.close();
			} catch (IOException e2) {
			}
		}
	}

	/**
	 * Sends bursts of up to BLOCKS_PER_CONNECTION blocks with a SEND_INTERVAL pause after each,
	 * until a burst finds every block sent. A write failure escapes as an exception and stops the
	 * loop; otherwise it returns true.
	 */
	private boolean writeNextImageBlocks(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic)
			throws WriteFailedException, AbortException, DfuException, DfuDisconnectException, IOException {

		boolean lastPacketSent = false;
		
		while (!lastPacketSent) {
			lastPacketSent = writeBlockPerConnection(gatt, characteristic);
			try {
				synchronized (mLock) {
					mLock.wait(SEND_INTERVAL);
				}
			} catch (InterruptedException e) {
				loge("Sleeping interrupted", e);
			}
		}
		
		return true;
	}

	/**
	 * Sends up to three blocks from the current position and returns true once an iteration finds
	 * iBlocks has reached nBlocks. For example, with nBlocks 5 the first call sends blocks 0-2 and
	 * returns false; the second sends 3 and 4, and its third iteration returns true.
	 */
	private boolean writeBlockPerConnection(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic)
			throws AbortException, DfuException, DfuDisconnectException, WriteFailedException, IOException {
		boolean lastPacketSent = false;
		for (int blockPacketNum = 0; blockPacketNum < BLOCKS_PER_CONNECTION; blockPacketNum ++) {
			logi("-----iBlocks: " + mProgressInfo.iBlocks + ", iBytes: " + mProgressInfo.iBytes);

			if (mProgressInfo.iBlocks < mProgressInfo.nBlocks) {
				mOadBuffer[0] = Conversion.loUint16(mProgressInfo.iBlocks);
		        mOadBuffer[1] = Conversion.hiUint16(mProgressInfo.iBlocks);
		        // With a 40-byte file and iBytes 32, only the last 8 bytes are copied.
		        if ((mFileBuffer.length - mProgressInfo.iBytes) < 16)
		        	System.arraycopy(mFileBuffer, mProgressInfo.iBytes, mOadBuffer, 2, (mFileBuffer.length - mProgressInfo.iBytes));
		        else
		        	System.arraycopy(mFileBuffer, mProgressInfo.iBytes, mOadBuffer, 2, OAD_BLOCK_SIZE);
		        writeCharacteristic(gatt, characteristic, mOadBuffer);
		        
			    // iBytes advances by a full block even after a short final copy; the loop ends on
			    // iBlocks.
			    mProgressInfo.iBlocks += 1;
			    mProgressInfo.iBytes += OAD_BLOCK_SIZE;
			}
			else {
	        	logi("Send file complete!");
	        	lastPacketSent = true;
			}

			// Reports progress on every iteration where iBlocks is a multiple of 10, including
			// idle iterations after the end.
			if (mProgressInfo.iBlocks % 10 == 0)
				displayStats();
		}
		return lastPacketSent;
	}
	 
	
    private void displayStats() {
        // For example, iBlocks 30 of nBlocks 120 gives 25.0.
        float percent = 100f * mProgressInfo.iBlocks / mProgressInfo.nBlocks;
        //update progress bar
        mOTAProgressListener.onDfuUploaingProgress(percent);
    }
	
	/**
	 * Writes one value and blocks on mLock until it completes, the link leaves
	 * CONNECTED_AND_READY, mError is set or the timer fires.
	 */
	private void writeCharacteristic(BluetoothGatt gatt, final BluetoothGattCharacteristic characteristic, final byte[] value)
			throws AbortException, DfuException, DfuDisconnectException, WriteFailedException {
		// Cleared before the write so results from an earlier request cannot end this wait.
		mRequestCompleted = false;
		mWriteTimeOut = false;
		logd("-mRequestCompleted: " + mRequestCompleted + ", Value: " + Conversion.BytetohexString(value, value.length));

		characteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
		characteristic.setValue(value);
		gatt.writeCharacteristic(characteristic);
		
		// Started after the write is issued; its callback sets both mError and mWriteTimeOut.
		startWriteTimer(characteristic, value);
		 
		try {
			synchronized (mLock) {
				while ((!mRequestCompleted && mConnectionState == STATE_CONNECTED_AND_READY && mError == 0 && !mWriteTimeOut)) {
					mLock.wait();
					logd("Un-Locked...");
				}
			}
		} catch (final InterruptedException e) {
			loge("Sleeping interrupted", e);
		}
		stopWriteTimer();

		// The checks run in this order, so a timeout, which also sets mError, surfaces as
		// WriteFailedException rather than DfuException. None of them throws once the write has
		// completed, even if mError is set.
		if (!mRequestCompleted && mWriteTimeOut)
			throw new WriteFailedException("Write time out");
		

		if (!mRequestCompleted && mError != 0)
			throw new DfuException("Error occured during DFU upgrading!");

		if (!mRequestCompleted && mConnectionState != STATE_CONNECTED_AND_READY)
			throw new DfuDisconnectException("Unable to write Op Code " + value[0], mConnectionState);
	}

	/**
	 * Each call replaces mWriteTimer, so stopWriteTimer has to run before the next start for the
	 * old timer to be stopped.
	 */
	private void startWriteTimer(final BluetoothGattCharacteristic characteristic, final byte[] value) {
		mWriteTimer = new MyTimer(5, new MyTimer.CustomTimerCallback() {
			@Override
			protected void onTimeout(String tag) {
				loge("Write timeout,  Value: " + Conversion.BytetohexString(value, value.length));
				mError = ERROR_WRITE_BLOCK_FAILED;
				mWriteTimeOut = true;
				wakeUp();
			}
		}, "timer");
	}

	private void stopWriteTimer() {
		if (mWriteTimer != null) {
			mWriteTimer.stop();
			mWriteTimer = null;
		}
	}

	/**
	 * Parses the image header: version from bytes 4-5, length from bytes 6-7 and four uid bytes
	 * from 8-11, so the buffer needs at least 12 bytes. An odd version such as 0x0003 gives image
	 * type 'B'; an even one gives 'A'.
	 */
	private ImgHdr loadFile(String filepath, byte[] filebuf) {
        ImgHdr mFileImgHdr = new ImgHdr();
        mFileImgHdr.ver = Conversion.buildUint16(filebuf[5], filebuf[4]);
        mFileImgHdr.len = Conversion.buildUint16(filebuf[7], filebuf[6]) & 0xFFFF; // Little Endian
        Log.i("OTABaseService", "mFileImgHdr.len = " + mFileImgHdr.len);
        mFileImgHdr.imgType = (mFileImgHdr.ver & 0x01) == 1 ? 'B' : 'A';
        System.arraycopy(filebuf, 8, mFileImgHdr.uid, 0, HAL_FLASH_WORD_SIZE);
		return mFileImgHdr;
	}
    
    /**
     * Reads the stream to its end in 1024-byte chunks; on an IOException it logs and returns null
     * instead of throwing.
     */
    public byte[] getFileBytes(InputStream is) {
    	byte[] imageBytes = null;
		try {
			ByteArrayOutputStream bos = new ByteArrayOutputStream(1024);
			byte[] b = new byte[1024];
			int n;
			while ((n = is.read(b)) != -1) {
				bos.write(b, 0, n);
			}
			bos.close();
			imageBytes = bos.toByteArray();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return imageBytes;
    }
    
	/**
	 * Builds the 12-byte header request: version and length as two bytes each, then the four uid
	 * bytes at 4-7, with bytes 8-11 left zero.
	 */
	private void prepareImageNotifications(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, ImgHdr imgHdr)
			throws AbortException, DfuException, DfuDisconnectException, WriteFailedException, IOException {
		final byte[] value = new byte[12];
		value[0] = Conversion.loUint16(imgHdr.ver);
		value[1] = Conversion.hiUint16(imgHdr.ver);
		// len is cast to short, so only its low 16 bits are sent.
		value[2] = Conversion.loUint16((short) imgHdr.len);
		value[3] = Conversion.hiUint16((short) imgHdr.len);
		System.arraycopy(imgHdr.uid, 0, value, 4, HAL_FLASH_WORD_SIZE);

		writeCharacteristic(gatt, characteristic, value);
	}

	/**
	 * This waits on mLock until the write completes. The returned write result is only logged.
	 */
	private void writeConnectionParameters(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) 
			throws AbortException, DfuException, DfuDisconnectException, WriteFailedException {
		// Bytes 0-1 and 2-3 both carry OAD_CONN_INTERVAL and bytes 6-7 carry
		// OAD_SUPERVISION_TIMEOUT; bytes 4-5 stay zero.
		final byte[] value = new byte[8];
		value[0] = Conversion.loUint16(OAD_CONN_INTERVAL);
		value[1] = Conversion.hiUint16(OAD_CONN_INTERVAL);
		value[2] = Conversion.loUint16(OAD_CONN_INTERVAL);
		value[3] = Conversion.hiUint16(OAD_CONN_INTERVAL);
		value[6] = Conversion.loUint16(OAD_SUPERVISION_TIMEOUT);
		value[7] = Conversion.hiUint16(OAD_SUPERVISION_TIMEOUT);
		characteristic.setValue(value);
		mRequestCompleted = false;
		boolean writeConParams = gatt.writeCharacteristic(characteristic);
		loge("writeConnectionParameters, writeConParams: " + writeConParams);
		// If the write does not start there is no wait at all, and the update carries on.
		if (writeConParams) {
			startWriteTimer(characteristic, value);
			try {
				synchronized (mLock) {
					// This loop has no timeout flag; a timeout ends it through the mError the
					// timer sets, and the next writeCharacteristic then throws DfuException at
					// once.
					while (!mRequestCompleted && mConnectionState == STATE_CONNECTED_AND_READY && mError == 0)
						mLock.wait();
				}
			} catch (final InterruptedException e) {
				loge("Sleeping interrupted", e);
			}
			stopWriteTimer();
		}
	}

	/**
	 * Opens a GATT connection with autoConnect false and waits until discovery finishes, the link
	 * drops or mError is set. Returns null only when the adapter is off, with mError set to
	 * ERROR_BLE_NOT_OPENED.
	 */
	private BluetoothGatt connect(final String address) {
		BluetoothGatt gatt = null;
		if (!mBluetoothAdapter.isEnabled()) {
			mError = ERROR_BLE_NOT_OPENED;
		} else {
			mConnectionState = STATE_CONNECTING;
			logi("Connecting to the device...");
			final BluetoothDevice device = mBluetoothAdapter.getRemoteDevice(address);
			gatt = device.connectGatt(this, false, mGattCallback);

			// Wait for the connection to finish
			try {
				synchronized (mLock) {
					// CONNECTED alone does not end the wait; the loop keeps waiting through
					// service discovery.
					while (((mConnectionState == STATE_CONNECTING) || (mConnectionState == STATE_CONNECTED)) && mError == 0) {
						mLock.wait();
						logd("condition: " + (((mConnectionState == STATE_CONNECTING) || (mConnectionState == STATE_CONNECTED)) && mError == 0));
					}
				}
			} catch (final InterruptedException e) {
				loge("Sleeping interrupted", e);
			}
		}
		return gatt;
	}
	
	/**
	 * Every callback result goes through here so that each waiting loop re-checks its condition.
	 */
	private void wakeUp() {
		synchronized (mLock) {
			mLock.notifyAll();
		}
	}
	
	/**
	 * The outcome is chosen by mError, not by error: a nonzero mError sends onConnectError(error),
	 * zero sends onDfuSucceed. The cache is then refreshed for unbonded devices and the GATT
	 * object closed.
	 */
	private void terminateConnection(BluetoothGatt gatt, final int error) {
		if (mConnectionState != STATE_DISCONNECTED) {
			disconnect(gatt);
			sendLogBroadcast("Disconnected");
		}
		if (mError != 0)
			mOTAProgressListener.onConnectError(error);
		else
			mOTAProgressListener.onDfuSucceed();

		refreshDeviceCache(gatt, false);
		close(gatt);
	}

	/**
	 * Waits for the disconnect to be confirmed; if gatt.disconnect() throws, mError becomes
	 * ERROR_DISCONNECTED and the update is reported as failed.
	 */
	private void disconnect(BluetoothGatt gatt) {
		if (mConnectionState != STATE_DISCONNECTED) {
			mConnectionState = STATE_DISCONNECTING;

			logi("Disconnecting from the device...");
			try {
				gatt.disconnect();
				waitUntilDisconnected();
			} catch (Exception e) {
				e.printStackTrace();
				mError = ERROR_DISCONNECTED;
				wakeUp();
			}
		}
	}
	
	private void waitUntilDisconnected() {
		try {
			synchronized (mLock) {
				// Also returns as soon as mError is nonzero, so an earlier error ends these waits
				// without a confirmed disconnect.
				while (mConnectionState != STATE_DISCONNECTED && mError == 0)
					mLock.wait();
			}
		} catch (final InterruptedException e) {
			loge("Sleeping interrupted", e);
		}
	}

	/**
	 * Called last in terminateConnection; the GATT object is not used after this.
	 */
	private void close(BluetoothGatt gatt) {
		logi("Cleaning up...");
		sendLogBroadcast("gatt.close()");
		gatt.close();
		mConnectionState = STATE_CLOSED;
	}

	/**
	 * Skips the refresh for bonded or bonding devices unless force is true; terminateConnection
	 * always passes false.
	 */
	private void refreshDeviceCache(final BluetoothGatt gatt, final boolean force) {
		if (!force && gatt.getDevice().getBondState() != BluetoothDevice.BOND_NONE) { 
			return;
		}

			sendLogBroadcast("gatt.refresh()");
			try {
				// BluetoothGatt.refresh() is hidden, so it is called via reflection.
				final Method refresh = gatt.getClass().getMethod("refresh");
				if (refresh != null) {
					final boolean success = (Boolean) refresh.invoke(gatt);
					logi("Refreshing result: " + success);
				}
			} catch (Exception e) {
				loge("An exception occurred while refreshing device", e);
				sendLogBroadcast("Refreshing failed");
			}
	}

	@Override
	public void onDestroy() {
		loge("onDestroy...");
		super.onDestroy();
		// Pairs with the registration in onCreate.
		unregisterReceiver(mConnectionStateBroadcastReceiver);
	}

	/**
	 * In a full run the calls come as onConnecting, onConnected, onDfuUploadingStarted, progress
	 * updates, onWaitingFileValidation, then onDfuSucceed; onConnectError can end the run at any
	 * of these steps.
	 */
	public interface OTAProgressListener {

		public void onConnecting();
		public void onConnected();
		
		public void onConnectError(final int error);

		public void onDfuUploadingStarted();

		public void onWaitingFileValidation();

		public void onDfuSucceed();

		public void onDfuUploaingProgress(float progress);
	}

	/**
	 * Header fields parsed by loadFile and sent by prepareImageNotifications.
	 */
	private class ImgHdr {
		int len;
		short ver;
		Character imgType;
		byte[] uid = new byte[HAL_FLASH_WORD_SIZE];
	}
	
	/**
	 * Upload position: iBytes is the next offset into mFileBuffer, and iBlocks is the next block
	 * index placed in the packet.
	 */
	private class ProgressInfo {
		int iBytes;
		/**
		 * Held as a short and sent as two bytes in each packet.
		 */
		short iBlocks;
		int nBlocks;

		ProgressInfo() {
			iBytes = 0;
			iBlocks = 0;
			nBlocks = 0;
		}

		void reset(ImgHdr fileHeader) {
			iBytes = 0;
			iBlocks = 0;
			// The block count is the header length divided by 4; for example, len 4096 gives 1024
			// blocks.
			nBlocks = fileHeader.len / (HAL_FLASH_WORD_SIZE);
			Log.i("OTABaseService", "mFileImgHdr.len = " + fileHeader.len + ", nBlocks = " + nBlocks);
		}
	}

}
