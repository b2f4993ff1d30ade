/*
 * Streams a firmware image from a file to a Bluetooth LE device. onHandleIntent reads the file
 * into memory, connects by address, and writes connection parameters and a 12-byte image header.
 * It then sends the image as 18-byte packets, each a 2-byte block index plus 16 data bytes, four
 * per round with a 20 ms pause. The worker thread blocks on mLock after each step, while GATT
 * callbacks, the ACL-disconnect receiver and the write timer update the shared state fields and
 * call notifyAll. Results go to the static mOTAProgressListener, which must be set before an
 * intent is handled.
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
import android.os.SystemClock;
import android.util.Log;

import com.zalsarel.android.mo.util.Trace;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.util.List;
import java.util.UUID;

@Deprecated
public class OTABaseServiceOld extends BaseIntentService {

	/*****************************************************************************************************************
	 * 宏定义
	 ****************************************************************************************************************/
	private static final int OAD_BLOCK_SIZE = 16;
	/**
	 * Divisor that turns the header length into a block count: with len 4096, nBlocks is 4096 / 4
	 * = 1024, and 1024 blocks of 16 bytes need 16384 file bytes.
	 */
	private static final int HAL_FLASH_WORD_SIZE = 4;
	/**
	 * Each packet is the block index in two bytes followed by OAD_BLOCK_SIZE image bytes, 18 bytes
	 * in all.
	 */
	private static final int OAD_BUFFER_SIZE = 2 + OAD_BLOCK_SIZE;
	/**
	 * The same value is written as both the minimum and the maximum interval in
	 * writeConnectionParameters; the supervision timeout below fills bytes 6 and 7 of that packet.
	 */
	private static final short OAD_CONN_INTERVAL = 10;
	private static final short OAD_SUPERVISION_TIMEOUT = 500;
	/**
	 * Number of blocks writeBlockPerConnection attempts before writeNextImageBlocks pauses for
	 * SEND_INTERVAL.
	 */
	private static final int BLOCKS_PER_CONNECTION = 4;
	/**
	 * 发送块间隔 20ms, 单位: 毫秒
	 */
	private static final int SEND_INTERVAL = 20;

	/**
	 * STATUSES
	 */
	private final static int STATUS_NONE = 0;
	/**
	 * mConnectionState moves from CONNECTING (set in connect) to CONNECTION (link up) to
	 * SERVICE_DISCOVERY (services found). Writes wait only while the state is SERVICE_DISCOVERY;
	 * disconnect sets DISCONNECTING, a disconnect sets NONE, and close sets TERMINATING.
	 */
	private final static int STATUS_SERVICE_DISCOVERY = -3;
	private final static int STATUS_CONNECTION = -2;
	private final static int STATUS_CONNECTING = -1;
	private final static int STATUS_DISCONNECTING = -4;
	private final static int STATUS_TERMINATING = -5;

	/**
	 * Looked up on the discovered GATT: the first service supplies the connection-request
	 * characteristic, the second supplies the identify and block characteristics.
	 */
	public static final UUID CC_SERVICE_UUID = UUID.fromString("00001800-0000-1000-8000-00805f9b34fb");
	public static final UUID CHAR_CONNECTION_REQUEST = UUID.fromString("00002a01-0000-1000-8000-00805f9b34fb");
	public static final UUID OAD_SERVICE_UUID = UUID.fromString("f000ffc0-0451-4000-b000-000000000000");
	public static final UUID CHAR_OAD_Identify = UUID.fromString("f000ffc1-0451-4000-b000-000000000000");
	public static final UUID CHAR_OAD_BLOCK = UUID.fromString("f000ffc2-0451-4000-b000-000000000000");

	/*****************************************************************************************************************
	 * 成员变量
	 ****************************************************************************************************************/
	private String mDeviceAddress;

	/* Bluetooth adapter reference */
	private BluetoothAdapter mBluetoothAdapter;

	/**
	 * Reused for every block; writeBlockPerConnection overwrites all 18 bytes before each write.
	 */
	private final byte mOadBuffer[] = new byte[OAD_BUFFER_SIZE];
	/**
	 * Holds the whole image; block offsets index straight into it, so it must hold at least
	 * nBlocks * 16 bytes or arraycopy throws IndexOutOfBoundsException.
	 */
	private byte[] mFileBuffer;
	private InputStream mInputStream;

	/**
	 * Cleared before each write; onCharacteristicWrite sets it on success, and
	 * onCharacteristicChanged sets it on any notification.
	 */
	private boolean mRequestCompleted;

	/**
	 * Monitor for every wait in the worker thread; callbacks, the receiver and the timer wake it
	 * through notifyAll.
	 */
	private final Object mLock = new Object();

	private ProgressInfo mProgressInfo;
	private MyTimer mWriteTimer;
	private boolean mWriteTimeOut;
	/**
	 * Once true, a disconnect is no longer treated as an error: the GATT callback sets mError to 0
	 * instead of 1.
	 */
	private boolean mTransferComplete = false;

	public static interface OTAProgressListener {
		public void onConnecting();

		public void onConnected();

		public void onConnectError(int connectError);

		public void onDfuUploadingStarted();

		public void onDfuUploaingProgress(int progress);

		/**
		 * Sending DFU file is complete, we are waitting for DFU file be
		 * verified
		 */
		public void onWaitingFileValidation();

		public void onDfuSucceed();
	}

	/**
	 * Called without null checks throughout onHandleIntent and terminateConnection, so it must be
	 * assigned before the service handles an intent.
	 */
	public static OTAProgressListener mOTAProgressListener;

	public OTABaseServiceOld() {
		super("OTABaseService");
	}

	/**
	 * Registers for ACL disconnections so that a dropped link ends any wait; onDestroy unregisters
	 * the same receiver.
	 */
	@Override
	public void onCreate() {
		super.onCreate();
		// Initialize bluetooth adapter
		initialize();
		final IntentFilter bondStateFilter = new IntentFilter(BluetoothDevice.ACTION_ACL_DISCONNECTED);
		registerReceiver(mConnectionStateBroadcastReceiver, bondStateFilter);
	}

	/**
	 * Initializes a reference to the local Bluetooth adapter.
	 * 
	 * @return Return true if the initialization is successful.
	 */
	private boolean initialize() {
		// The boolean result is only informative; onCreate ignores it, and connect relies on
		// mBluetoothAdapter being set.
		final BluetoothManager bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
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

	/**
	 * Reads the extras "mDeviceAddress" and "filePath". Each step blocks until the device answers,
	 * and every failure path ends in terminateConnection, or in onConnectError for file errors.
	 */
	@Override
	protected void onHandleIntent(Intent intent) {
		mDeviceAddress = intent.getStringExtra("mDeviceAddress");
		String filePath = intent.getStringExtra("filePath");

		FileInputStream fileStream = null;
		try {
			File test = new File(filePath);
			fileStream = new FileInputStream(test);
			mFileBuffer = getFileBytes(fileStream);
			if (mFileBuffer == null) {
				throw new IOException("Unable to read file");
			}
			mInputStream = fileStream;

			// First, connect to the device
			mOTAProgressListener.onConnecting();

			// Returns null only when the adapter is disabled; otherwise it returns after discovery
			// finishes, the link drops or mError is set, so mError is checked next.
			final BluetoothGatt gatt = connect(mDeviceAddress);
			if (gatt == null) {
				loge("Bluetooth adapter disabled");
				mOTAProgressListener.onConnectError(ERROR_BLE_NOT_OPENED);
				return;
			}

			logi("connect succeed!");

			if (mError != 0) {
				loge("An error occurred while connecting to the device:" + mError);
				terminateConnection(gatt, mError);
				return;
			}

			logi("ready to find services!");
			// Read required services
			BluetoothGattService conService = gatt.getService(CC_SERVICE_UUID);
			BluetoothGattService oadService = gatt.getService(OAD_SERVICE_UUID);

			// Check if DFU service is available
			if (oadService == null) {
				loge("DFU service does not exists on the device");
				sendLogBroadcast("Connected. DFU Service not found");
				terminateConnection(gatt, ERROR_SERVICE_NOT_FOUND);
				return;
			}

			// Set result to connected
			mOTAProgressListener.onConnected();

			// The exception types map to distinct error codes for terminateConnection;
			// AbortException reuses whatever mError already holds.
			try {
				// Perform DFU
				logi("services found!");
				BluetoothGattCharacteristic charConRequest = conService.getCharacteristic(CHAR_CONNECTION_REQUEST);
				writeConnectionParameters(gatt, charConRequest);
				logi("writeConnectionParameters ok!");

				BluetoothGattCharacteristic charImgIdentify = oadService.getCharacteristic(CHAR_OAD_Identify);
				boolean pk = gatt.setCharacteristicNotification(charImgIdentify, true);
				Trace.e("identifyNotifyable = " + pk);

				// The header comes from the in-memory bytes and also sizes the transfer through
				// ProgressInfo.reset.
				ImgHdr mFileImgHdr = loadFile(filePath, mFileBuffer);
				// Sends the 12-byte header and blocks until the write is acknowledged or a
				// notification arrives.
				prepareImageNotifications(gatt, charImgIdentify, mFileImgHdr);
				logi("prepareImageNotifications ok!");

				BluetoothGattCharacteristic charImgData = oadService.getCharacteristic(CHAR_OAD_BLOCK);

				mProgressInfo = new ProgressInfo();
				mProgressInfo.reset(mFileImgHdr);

				// Enable image block notify
				mOTAProgressListener.onDfuUploadingStarted();

				pk = gatt.setCharacteristicNotification(charImgData, true);

				enableNotification(gatt, true, charImgData);
				Trace.e("notifyEnable = " + pk);

				// Returns only after every block has been written; any failed write escapes as one
				// of the caught exceptions.
				writeNextImageBlocks(gatt, charImgData);
				// Set before waiting so that the device dropping the link after validation counts
				// as success in the GATT callback.
				mTransferComplete = true;
				mOTAProgressListener.onWaitingFileValidation();

				// Returns when the receiver or the GATT callback reports the disconnect, or when
				// mError becomes non-zero. Because the state is then NONE, terminateConnection
				// skips disconnect and reports success.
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
				terminateConnection(gatt, ERROR_DISCONNECTED);
			} catch (WriteFailedException e) {
				e.printStackTrace();
				terminateConnection(gatt, ERROR_WRITE_FAILED);
			}

		} catch (IOException e) {
			e.printStackTrace();
			mOTAProgressListener.onConnectError(ERROR_FILE_IO_EXCEPTION);
		} finally {
			// The stream is closed here whatever happened above, because mFileBuffer already holds
			// its contents.
			this.mInputStream = null;
			try {
				if (fileStream != null) {
					fileStream.close();
				}
			} catch (IOException e) {
			}
		}
	}

	/**
	 * Enables or disables local notification and writes the matching value to the characteristic's
	 * first descriptor. It returns true whenever a descriptor exists and the local call succeeded,
	 * whatever writeDescriptor returned.
	 */
	private boolean enableNotification(BluetoothGatt mBtGatt, boolean enable, BluetoothGattCharacteristic c) {
		boolean success = false;
		if (mBtGatt != null) {
			if (mBtGatt.setCharacteristicNotification(c, enable)) {
				BluetoothGattDescriptor descriptor = null;
				List<BluetoothGattDescriptor> descriptors = c.getDescriptors();
				if (descriptors.size() > 0) {
					descriptor = descriptors.get(0);
				}
				if (descriptor != null) {
					if (enable) {
						descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
					} else {
						descriptor.setValue(BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
					}
					success = mBtGatt.writeDescriptor(descriptor);
					Trace.e("enableNotification... Result: " + success);
					success = true;
				}
			}
		}
		return success;
	}

	/**
	 * Repeats rounds until one reports the file is over, pausing SEND_INTERVAL ms on mLock between
	 * rounds; a callback's notifyAll can end a pause early. Example with 1024 blocks: round 256
	 * sends block 1023 and returns false, and round 257 finds nothing left and returns true.
	 */
	private boolean writeNextImageBlocks(BluetoothGatt gatt, BluetoothGattCharacteristic ImgData) throws WriteFailedException, AbortException,
			DfuException, DfuDisconnectException, IOException {
		boolean bIsFileOver = false;

		while (!bIsFileOver) {
			bIsFileOver = writeBlockPerConnection(gatt, ImgData);

			try {
				synchronized (mLock) {
					mLock.wait(SEND_INTERVAL);
				}
			} catch (final InterruptedException e) {
				loge("Sleeping interrupted", e);
			}
		}

		return true;
	}

	/**
	 * 写入块
	 * 
	 * @param gatt
	 * @param ImgData
	 * @return
	 * @throws WriteFailedException
	 * @throws AbortException
	 * @throws DfuException
	 * @throws DfuDisconnectException
	 * @throws IOException
	 */
	private boolean writeBlockPerConnection(BluetoothGatt gatt, BluetoothGattCharacteristic ImgData) throws AbortException, DfuException,
			DfuDisconnectException, WriteFailedException, IOException {
		// Sends up to BLOCKS_PER_CONNECTION blocks starting at mProgressInfo.iBlocks. The result
		// is true only if some iteration found iBlocks already equal to nBlocks. With 1026 blocks,
		// the last round sends blocks 1024 and 1025, then its two remaining iterations mark the
		// file over.
		boolean bIsFileOver = false;
		final int nBlockPerConnection = BLOCKS_PER_CONNECTION;

		int i = 0;
		while (i < nBlockPerConnection) {
			logi("-----iBlocks: " + mProgressInfo.iBlocks + ", iBytes: " + mProgressInfo.iBytes);

			if (mProgressInfo.iBlocks < mProgressInfo.nBlocks) {
				// prepare block:
				mOadBuffer[0] = Conversion.loUint16(mProgressInfo.iBlocks);
				mOadBuffer[1] = Conversion.hiUint16(mProgressInfo.iBlocks);

				System.arraycopy(mFileBuffer, mProgressInfo.iBytes, mOadBuffer, 2, OAD_BLOCK_SIZE);
				if (mProgressInfo.iBlocks == 500) {
					SystemClock.sleep(10000);
				}
				// Send the buffer
				writeCharacteristic(gatt, ImgData, mOadBuffer);

				// iBytes advances by 16 with each block, so it always equals iBlocks * 16.
				mProgressInfo.iBlocks++;
				mProgressInfo.iBytes += OAD_BLOCK_SIZE;
			} else {
				logi("Send file complete!");
				bIsFileOver = true;
			}

			// Progress is reported every 100 blocks rather than on each write.
			if ((mProgressInfo.iBlocks % 100) == 0) {
				displayStats();
			}

			i++;
		}

		return bIsFileOver;
	}

	private void displayStats() {
		// Integer percentage: 300 of 1024 blocks gives 30000 / 1024 = 29.
		int progress = (mProgressInfo.iBlocks * 100) / mProgressInfo.nBlocks;
		mOTAProgressListener.onDfuUploaingProgress(progress);
	}

	/**
	 * Writes the given data to the given characteristic
	 * 
	 * @param characteristic
	 *            A {@link BluetoothGattCharacteristic} to write to
	 * @param value
	 *            A byte array containing the value
	 * @throws AbortException
	 * @throws DfuDisconnectException
	 * @throws DfuException
	 * @throws WriteFailedException
	 */
	private synchronized void writeCharacteristic(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, final byte[] value)
			throws AbortException, DfuException, DfuDisconnectException, WriteFailedException {
		// Set the completed flag to false
		mRequestCompleted = false;
		// Both flags are reset before each write, because the wait loop below ends on either of
		// them.
		mWriteTimeOut = false;
		// Set the value to the characteristic
		characteristic.setValue(value);
		// And start the writing procedure
		gatt.writeCharacteristic(characteristic);
		// The timer is started after the write is issued; its callback sets mError and
		// mWriteTimeOut and wakes this thread.
		startWriteTimer(characteristic, value);

		// Wait until the writing operation will be completed
		try {
			synchronized (mLock) {
				// Keeps waiting while there is no acknowledgement, the link is still in the
				// discovered state, no error is set and the timer has not fired.
				while (!mRequestCompleted && mConnectionState == STATUS_SERVICE_DISCOVERY && mError == 0 && !mWriteTimeOut) {
					mLock.wait();
					logd("Un-Locked...");
				}
			}
		} catch (final InterruptedException e) {
			loge("Sleeping interrupted", e);
		}

		stopWriteTimer();

		// Timeout is checked first because the timer also sets mError. Without that order a
		// timeout would surface as DfuException and be reported as ERROR_ABORT_OR_ERROR instead of
		// ERROR_WRITE_FAILED.
		if (!mRequestCompleted && mWriteTimeOut) {
			throw new WriteFailedException("Write time out");
		}

		if (!mRequestCompleted && mError != 0) {
			throw new DfuException("Error occured during DFU upgrading!");
		}

		// Reached when the receiver or the GATT callback changed the state, for example to NONE
		// after the link dropped.
		if (!mRequestCompleted && mConnectionState != STATUS_SERVICE_DISCOVERY) {
			throw new DfuDisconnectException("Unable to write Op Code " + value[0], mConnectionState);
		}
	}

	private void startWriteTimer(final BluetoothGattCharacteristic characteristic, final byte[] value) {
		// Each write gets a fresh timer, and stopWriteTimer discards it once the wait ends.
		mWriteTimer = new MyTimer(10, new MyTimer.CustomTimerCallback() {
			@Override
			protected void onTimeout(String tag) {
				loge("Write timeout, " + " Value: " + Conversion.BytetohexString(value, value.length));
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
	 * Parses the header: version from bytes 5 and 4, length from bytes 7 and 6, and the four uid
	 * bytes from offset 8. The file must therefore hold at least 12 bytes. The filepath argument
	 * is not read.
	 */
	private ImgHdr loadFile(String filepath, byte[] mFileBuffer) {
		ImgHdr mFileImgHdr = new ImgHdr();
		mFileImgHdr.ver = Conversion.buildUint16(mFileBuffer[5], mFileBuffer[4]);
		// Masking keeps the length non-negative: a result of (short) -1 becomes 65535.
		mFileImgHdr.len = (Conversion.buildUint16(mFileBuffer[7], mFileBuffer[6]) & 0x0000FFFF);
		Log.i("OTABaseService", "mFileImgHdr.len = " + mFileImgHdr.len);
		// An odd version gives type 'B' and an even one 'A', for example 0x0003 gives 'B'.
		mFileImgHdr.imgType = (mFileImgHdr.ver & 0x0001) == 0x0001 ? 'B' : 'A';
		System.arraycopy(mFileBuffer, 8, mFileImgHdr.uid, 0, 4);

		return mFileImgHdr;
	}

	/**
	 * Copies the stream in 1024-byte chunks. It returns null only if reading throws; an empty file
	 * yields an empty array.
	 */
	public byte[] getFileBytes(InputStream fis) {
		byte[] buffer = null;
		try {
			ByteArrayOutputStream bos = new ByteArrayOutputStream(1024);
			byte[] b = new byte[1024];
			int n;
			while ((n = fis.read(b)) != -1) {
				bos.write(b, 0, n);
			}
			bos.close();
			buffer = bos.toByteArray();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return buffer;
	}

	private void prepareImageNotifications(BluetoothGatt gatt, BluetoothGattCharacteristic c, ImgHdr mFileImgHdr) throws AbortException,
			DfuException, DfuDisconnectException, WriteFailedException, IOException {
		// Header packet layout: version in bytes 0–1, length in bytes 2–3, uid in bytes 4–7, and
		// bytes 8–11 left zero.
		byte[] buf = new byte[12];

		// 放置版本
		buf[0] = Conversion.loUint16(mFileImgHdr.ver);
		buf[1] = Conversion.hiUint16(mFileImgHdr.ver);
		// 放置长度
		buf[2] = Conversion.loUint16((short) mFileImgHdr.len);
		buf[3] = Conversion.hiUint16((short) mFileImgHdr.len);
		// 放置uid
		System.arraycopy(mFileImgHdr.uid, 0, buf, 4, 4);

		writeCharacteristic(gatt, c, buf);
	}

	private void writeConnectionParameters(BluetoothGatt gatt, BluetoothGattCharacteristic charConnectRequest) throws AbortException,
			DfuException, DfuDisconnectException, WriteFailedException {

		final int OAD_CONN_INTERVAL_MIN = 0;
		final int OAD_CONN_INTERVAL_MAX = 2;
		final int OAD_CONN_TIMEOUT = 6;

		// Packet layout: min interval in bytes 0–1, max interval in bytes 2–3, latency in bytes
		// 4–5 and supervision timeout in bytes 6–7.
		byte[] buf = new byte[8];

		// Set min interval
		buf[OAD_CONN_INTERVAL_MIN] = Conversion.loUint16(OAD_CONN_INTERVAL);
		buf[OAD_CONN_INTERVAL_MIN + 1] = Conversion.hiUint16(OAD_CONN_INTERVAL);
		// Set max interval
		buf[OAD_CONN_INTERVAL_MAX] = Conversion.loUint16(OAD_CONN_INTERVAL);
		buf[OAD_CONN_INTERVAL_MAX + 1] = Conversion.hiUint16(OAD_CONN_INTERVAL);
		// Slave latency (bytes 4 and 5) stays 0
		// Set timeout
		buf[OAD_CONN_TIMEOUT] = Conversion.loUint16(OAD_SUPERVISION_TIMEOUT);
		buf[OAD_CONN_TIMEOUT + 1] = Conversion.hiUint16(OAD_SUPERVISION_TIMEOUT);

		writeCharacteristic(gatt, charConnectRequest, buf);

		logd("writeConnectionParameters...");
	}

	private class ImgHdr {
		short ver;
		/**
		 * Counted in flash words, so ProgressInfo divides it by HAL_FLASH_WORD_SIZE to get blocks.
		 */
		int len; // Image length in words.
		byte[] uid = new byte[4]; // User-defined Image Identification
		Character imgType;
	}

	/**
	 * Starts a GATT connection with autoConnect false and blocks until the state leaves CONNECTING
	 * and CONNECTION or mError is set. A disabled adapter sets ERROR_BLE_NOT_OPENED and returns
	 * null before any connection attempt.
	 */
	private BluetoothGatt connect(final String address) {
		BluetoothGatt gatt = null;

		if (!mBluetoothAdapter.isEnabled()) {
			// Bluetooth adapter is disabled in system.
			mError = ERROR_BLE_NOT_OPENED;
			return gatt;
		}

		mConnectionState = STATUS_CONNECTING;

		logi("Connecting to the device...");
		final BluetoothDevice device = mBluetoothAdapter.getRemoteDevice(address);
		gatt = device.connectGatt(this, false, mGattCallback);
		// We have to wait until the device is connected and services are
		// discovered.
		// Connection error may occur as well.
		try {
			synchronized (mLock) {
				while ((mConnectionState == STATUS_CONNECTING || mConnectionState == STATUS_CONNECTION) && mError == 0) {
					mLock.wait();
					logd("condition: " + (((mConnectionState == STATUS_CONNECTING || mConnectionState == STATUS_CONNECTION) && mError == 0)));
				}
			}
		} catch (final InterruptedException e) {
			loge("Sleeping interrupted", e);
		}

		return gatt;
	}

	/**
	 * Wakes up this thread.
	 */
	private void wakeUp() {
		// Every wait in this class is on mLock, so a single notifyAll releases whichever wait is
		// pending.
		synchronized (mLock) {
			mLock.notifyAll();
		}
	}

	/**
	 * Disconnects if still linked, reports either the error code or success, then refreshes the
	 * cache and closes the GATT. An error of 0 is the only path to onDfuSucceed.
	 */
	private void terminateConnection(BluetoothGatt gatt, int error) {
		if (mConnectionState != STATUS_NONE) {
			disconnect(gatt);
			sendLogBroadcast("Disconnected");
		}

		if (error != 0) {
			mOTAProgressListener.onConnectError(error);
		} else {
			mOTAProgressListener.onDfuSucceed();
		}

		refreshDeviceCache(gatt, false);
		close(gatt);
	}

	/**
	 * Disconnects from the device
	 * 
	 * @param gatt
	 *            the GATT device
	 */
	private void disconnect(BluetoothGatt gatt) {
		// After gatt.disconnect the thread waits for the state to become NONE. If that throws,
		// setting mError and waking prevents a wait that would never end.
		if (mConnectionState != STATUS_NONE) {
			mConnectionState = STATUS_DISCONNECTING;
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

	/**
	 * Waits until the connection state will change to disconnected.
	 */
	private void waitUntilDisconnected() {
		// The loop also ends as soon as mError is non-zero, so this returns at once if an error
		// was already recorded.
		try {
			synchronized (mLock) {
				while (mConnectionState != STATUS_NONE && mError == 0) {
					mLock.wait();
				}
			}
		} catch (final InterruptedException e) {
			loge("Sleeping interrupted", e);
		}
	}

	/**
	 * Closes the device GATT
	 * 
	 * @param gatt
	 */
	private void close(BluetoothGatt gatt) {
		logi("Cleaning up...");
		sendLogBroadcast("gatt.close()");
		gatt.close();
		// Set after close so that later checks against STATUS_NONE treat the link as not yet torn
		// down.
		mConnectionState = STATUS_TERMINATING;
	}

	/**
	 * Refreshes the device cache. IMPORTANT: this method is using
	 * <code>refresh</code> method from {@link BluetoothGatt} class that is
	 * hidden.
	 * 
	 * @param gatt
	 *            the GATT device to be refreshed
	 */
	private void refreshDeviceCache(final BluetoothGatt gatt, final boolean force) {
		/*
		 * There is a refresh() method in BluetoothGatt class but for now it's
		 * hidden. We will call it using reflections.
		 */
		if (force || gatt.getDevice().getBondState() == BluetoothDevice.BOND_NONE) {
			// Reached only when force is set or the device has no bond; terminateConnection passes
			// false, so here only unbonded devices are refreshed.
			sendLogBroadcast("gatt.refresh()");
			try {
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
	}

	/**
	 * BroadcastReceiver that detects Bluetooth disconnections. Bluetooth状态变化, 断开连接
	 */
	private final BroadcastReceiver mConnectionStateBroadcastReceiver = new BroadcastReceiver() {
		// Ignores disconnections of other devices. For the target device it sets the state to NONE
		// without touching mError, which ends the write and disconnect waits.
		@Override
		public void onReceive(final Context context, final Intent intent) {
			final BluetoothDevice sender = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);

			if (!sender.getAddress().equals(mDeviceAddress))
				return;

			final String action = intent.getAction();
			logi("Action received: " + action);
			mConnectionState = STATUS_NONE;

			synchronized (mLock) {
				mLock.notifyAll();
			}
		}
	};

	/**
	 * Callbacks for BluetoothGatt Bluetooth层回传
	 */
	private final BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {
		// A successful discovery start returns early without waking, so connect keeps waiting
		// until onServicesDiscovered. Every other branch falls through to wakeUp.
		@Override
		public void onConnectionStateChange(final BluetoothGatt gatt, final int status, final int newState) {
			if (status == BluetoothGatt.GATT_SUCCESS) {
				if (newState == BluetoothGatt.STATE_CONNECTED) {
					logi("Connected to GATT server");
					mConnectionState = STATUS_CONNECTION;

					if(gatt.getDevice().getBondState() == BluetoothDevice.BOND_BONDED) {
						// A Service Changed indication may be received right after establishing a new connection (when the bond state is BOND_BONDED).
						try {
							// Waits on the callback object rather than mLock, so this acts as a
							// pause of up to 1600 ms before discovery on bonded devices.
							synchronized (this) {
								logd("Waiting 1600 ms for a possible Service Changed indication...");
								wait(1600);
							}
						} catch(InterruptedException e) { /* do nothing */ }
					}

					// Attempts to discover services after successful connection.
					final boolean success = gatt.discoverServices();
					logi("Attempting to start service discovery... " + (success ? "succeed" : "failed"));

					if (success)
						return;

					mError = ERROR_SERVICE_DISCOVERY_NOT_STARTED;
				} else if (newState == BluetoothGatt.STATE_DISCONNECTED) {
					logi("Disconnected from GATT server");
					mConnectionState = STATUS_NONE;
					// Before the transfer completes a disconnect sets mError to 1, failing any
					// pending wait; afterwards it is expected and leaves mError at 0.
					mError = (!mTransferComplete) ? 1 : 0;
				}
			} else {
				loge("Connection state change error: " + status + " newState: " + newState);
				mError = (!mTransferComplete) ? 1 : 0;
			}

			// Notify waiting thread
			wakeUp();
		}

		@Override
		public void onServicesDiscovered(final BluetoothGatt gatt, final int status) {
			logd("onServicesDiscovered...");
			if (status == BluetoothGatt.GATT_SUCCESS) {
				logi("Services discovered");
				// This state ends the wait in connect and is the only state in which writes
				// proceed.
				mConnectionState = STATUS_SERVICE_DISCOVERY;

			} else {
				loge("Service discovery error: " + status);
				mError = ERROR_SERVICE_DISCOVERY_FAILED;
			}

			// Notify waiting thread
			wakeUp();
		}

		@Override
		public void onDescriptorRead(final BluetoothGatt gatt, final BluetoothGattDescriptor descriptor, final int status) {
			logd("onDescriptorRead");
			if (status != BluetoothGatt.GATT_SUCCESS) {
				loge("Descriptor read error: " + status);
			}

			// Notify waiting thread
			wakeUp();
		}

		@Override
		public void onDescriptorWrite(final BluetoothGatt gatt, final BluetoothGattDescriptor descriptor, final int status) {
			logd("onDescriptorWrite");
			if (status != BluetoothGatt.GATT_SUCCESS) {
				loge("Descriptor write error: " + status);
			}

			// Notify waiting thread
			wakeUp();
		}

		@Override
		public void onCharacteristicWrite(final BluetoothGatt gatt, final BluetoothGattCharacteristic characteristic, final int status) {
			byte[] buffer = characteristic.getValue();
			logi("onCharacteristicWrite: " + Conversion.BytetohexString(buffer, buffer.length));

			if (status == BluetoothGatt.GATT_SUCCESS) {
				// Sets the flag that ends writeCharacteristic's wait; a failure status sets mError
				// instead, which makes that method throw DfuException.
				mRequestCompleted = true;
			} else {
				mError = ERROR_WRITE_BLOCK_FAILED;
			}

			// Notify waiting thread
			wakeUp();
		}

		@Override
		public void onCharacteristicRead(final BluetoothGatt gatt, final BluetoothGattCharacteristic characteristic, final int status) {
			logd("onCharacteristicRead");
			if (status != BluetoothGatt.GATT_SUCCESS) {
				loge("Characteristic read error: " + status);
			}

			// Notify waiting thread
			wakeUp();
		}

		@Override
		public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
			byte[] buffer = characteristic.getValue();
			logw("onCharacteristicChanged, value: " + Conversion.BytetohexString(buffer, buffer.length));
			// Any notification from the identify or block characteristic also completes the
			// pending write wait.
			mRequestCompleted = true;
			wakeUp();
		}

		@Override
		public void onReliableWriteCompleted(BluetoothGatt gatt, int status) {
			logd("onReliableWriteCompleted...");
		}
	};

	@Override
	public void onDestroy() {
		loge("onDestroy...");
		super.onDestroy();
		// Pairs with the registration in onCreate.
		unregisterReceiver(mConnectionStateBroadcastReceiver);
	}

	private class ProgressInfo {
		ProgressInfo() {
			iBytes = 0;
			iBlocks = 0;
			nBlocks = 0;
		}

		void reset(ImgHdr mFileImgHdr) {
			iBytes = 0;
			iBlocks = 0;
			// For example, len 4096 gives 1024 blocks, which consume 16384 bytes of mFileBuffer.
			nBlocks = mFileImgHdr.len / HAL_FLASH_WORD_SIZE;
			Log.i("OTABaseService", "mFileImgHdr.len = " + mFileImgHdr.len + ", nBlocks = " + nBlocks);
		}

		/** 字节指针 */
		int iBytes;
		/** 块指针 */
		short iBlocks;
		/** 块数 */
		int nBlocks;
	}
}
