package com.zalsarel.android.mo.module.device.dfu.screen;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;

import com.zalsarel.android.mo.util.Trace;
import com.zalsarel.lib.core.scan.parser.BinaryUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.util.List;
import java.util.UUID;

/**
 * IntentService that sends a firmware image over BLE to one device, using the OAD service. It
 * works through a single blocking sequence on the worker thread. Each step writes to GATT, then
 * waits on mLock until a callback sets a flag, mError becomes nonzero, or mConnectionState leaves
 * the expected value. mConnectionState takes these values here: -1 connecting, -2 connected, -3
 * services discovered, -4 disconnecting, 0 disconnected, -5 closed.
 */
public class OTABaseService2 extends BaseIntentService {
	// Service UUID's
	public static final UUID CC_SERVICE_UUID = UUID.fromString("00001800-0000-1000-8000-00805f9b34fb");           // Connection Control service
	public static final UUID CHAR_CONNECTION_REQUEST = UUID.fromString("00002a01-0000-1000-8000-00805f9b34fb");

	public static final UUID OAD_SERVICE_UUID = UUID.fromString("f000ffc0-0451-4000-b000-000000000000");
	public static final UUID CHAR_OAD_Identify = UUID.fromString("f000ffc1-0451-4000-b000-000000000000");
	public static final UUID CHAR_OAD_BLOCK = UUID.fromString("f000ffc2-0451-4000-b000-000000000000");

	/** Image block size: 4 bytes * HAL_FLASH_WORD_SIZE */                                                                                   private static final int OAD_BLOCK_SIZE = 16;
	/** The connection interval for OAD */                                                                                                  private static final short OAD_CONN_INTERVAL = 8;
	/** The supervision timeout for OAD */                                                                                                  private static final short OAD_SUPERVISION_TIMEOUT = 20;
	/** Program the Flash in 4B words */                                                                                                    private static final int HAL_FLASH_WORD_SIZE = 4;
	/** The OAD packet buffer size */                                                                                                       private static final int OAD_BUFFER_SIZE = 2 + OAD_BLOCK_SIZE;
	/** The send delay between two OAD blocks */                                                                                            private static final int SEND_INTERVAL = 20;
	/** Number of blocks interval that is used between confirmations. */                                                                    private static final int BLOCKS_PER_CONNECTION = 4;
	private BluetoothAdapter mBluetoothAdapter;
	/** 保存当前要连接的设备 */                                                  private String mDeviceAddress;
	private final byte[] mOadBuffer = new byte[OAD_BUFFER_SIZE];
	private final Object mLock = new Object();
	private ProgressInfo mProgressInfo;
	private byte[] mFileBuffer;
	private boolean mImageNotificationPrepared;
	private boolean mNotificationEnabled;
	private boolean mWriteCompleted;
	private boolean mWriteTimeOut;
	private String mLastSentPackets;
	private MyTimer mWriteTimer;
	private boolean mLastSentBlocksConfirmed;
	private boolean mTransferComplete = false;
	public interface OTAProgressListener {
		public void onConnecting();
		public void onConnected();
		public void onConnectError(int error);
		public void onDfuUploadingStarted();
		public void onDfuUploaingProgress(int percent);
		public void onWaitingFileValidation();
		public void onDfuSucceed();
	}
	/**
	 * Must be assigned before the service is started, because every step reports through it
	 * without a null check.
	 */
	public static OTAProgressListener mOTAProgressListener;
	
	public OTABaseService2() {
		super("OTABaseService");
	}

	@Override
	public void onCreate() {
		super.onCreate();
		initialize();
		// An ACL disconnect sets mConnectionState to 0 even when no GATT disconnect callback
		// arrives, so the waits on mLock still end.
		IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_ACL_DISCONNECTED);
		registerReceiver(mConnectionStateBroadcastReceiver, filter);
	}
	
	/**
	 * Initializes a reference to the local Bluetooth adapter.
	 *
	 * @return Return true if the initialization is successful.
	 */
	private boolean initialize() {
		// For API level 18 and above, get a reference to BluetoothAdapter through
		// BluetoothManager.
		BluetoothManager bluetoothManager = (BluetoothManager) this.getSystemService(Context.BLUETOOTH_SERVICE);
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
	 * Connects to the device given in the intent extras and uploads the firmware file.
	 */
	@Override
	protected void onHandleIntent(Intent intent) {
		mDeviceAddress = intent.getStringExtra("mDeviceAddress");
		String filePath = intent.getStringExtra("filePath");
		mTransferComplete = false;
		
		BluetoothGatt gatt = null;
		FileInputStream inputStream = null;
		try {
			inputStream = new FileInputStream(new File(filePath));
			mFileBuffer = getFileBytes(inputStream);
			// We have stream and device, let's process it
			mOTAProgressListener.onConnecting();
			gatt = connect(mDeviceAddress);
			if(gatt == null) {
				loge("Bluetooth adapter disabled");
				mOTAProgressListener.onConnectError(ERROR_BLE_NOT_OPENED);
				return;
			} else {
				logi("connect succeed!");
				Trace.e("filePath = " + filePath + ", target device: " + mDeviceAddress);
			}

			// connect() returns the GATT object even when discovery failed, so mError is the real
			// result of the connect step.
			if (mError != 0) {
				loge("An error occurred while connecting to the device:" + mError);
				terminateConnection(gatt, mError);
				return;
			} else {
				logi("ready to find services!");
			}

			final BluetoothGattService conService = gatt.getService(CC_SERVICE_UUID);
			/* find OAD service! */
			BluetoothGattService oadService = gatt.getService(OAD_SERVICE_UUID);
			if (oadService == null) {
				loge("DFU service does not exists on the device");
				sendLogBroadcast("Connected. DFU Service not found");
				mError = ERROR_SERVICE_NOT_FOUND;
				terminateConnection(gatt, ERROR_SERVICE_NOT_FOUND);
				return;
			}

			// 连接成功
			mOTAProgressListener.onConnected();
			
			try {
				logi("services found!");
				final BluetoothGattCharacteristic oadBlocks = oadService.getCharacteristic(CHAR_OAD_BLOCK);
				final BluetoothGattCharacteristic oadIdentify = oadService.getCharacteristic(CHAR_OAD_Identify);

				// The identify characteristic is written twice, first with 0x00 and then with
				// 0x01. Each write waits for its own confirmation before the next step.
				writeCharacteristicUntilConfirmed(gatt, oadIdentify, new byte[1]);
				Trace.e("identify 0x00 wrotten!");
				
				writeCharacteristicUntilConfirmed(gatt, oadIdentify, new byte[]{1});
				Trace.e("identify 0x01 wrotten!");
				
				oadBlocks.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
				
				// Notifications have to be on before prepareImageNotifications. That step only
				// finishes when a notification arrives on the block characteristic.
				enableNotification(gatt, true, oadIdentify);
				Trace.e("enable oadIdentify notificationed.. ");
				enableNotification(gatt, true, oadBlocks);
				Trace.e("enable oadBlocks notificationed.. ");
				
				/* Write connection parameters */
				final BluetoothGattCharacteristic charConRequest = conService.getCharacteristic(CHAR_CONNECTION_REQUEST);
				writeConnectionParameters(gatt, charConRequest);
				logi("write Connection Parameters ok!");
				
				/* load in file */
				ImgHdr imgHdr = loadFile(filePath, mFileBuffer);
				prepareImageNotifications(gatt, oadIdentify, imgHdr);
				logi("prepareImageNotifications ok!");

				mProgressInfo = new ProgressInfo();
				mProgressInfo.reset(imgHdr);
				mOTAProgressListener.onDfuUploadingStarted();
				/* Start sending image blocks */
				while (!writeNextBlocks(gatt, oadBlocks)) {
					// one block is sent per call
				}
				// Set before waiting for the disconnect. Once it is set, the disconnect the device
				// makes after validating the image leaves mError at 0 and is reported as success.
				mTransferComplete = true;
				mOTAProgressListener.onWaitingFileValidation();
				/* Wait until the device has validated the image and disconnected */
				waitUntilDisconnected();
				logi("writeNextImageBlocks ok!");
				terminateConnection(gatt, 0);	// 主动断开连接
			} catch (AbortException e) {
				e.printStackTrace();
				// 断开连接
				terminateConnection(gatt, mError);
			} catch (DfuException e1) {
				e1.printStackTrace();
				terminateConnection(gatt, ERROR_ABORT_OR_ERROR);
			} catch (DfuDisconnectException e2) {
				e2.printStackTrace();
				mError = ERROR_DISCONNECTED;
				terminateConnection(gatt, ERROR_DISCONNECTED);
			} catch (WriteFailedException e3) {
				e3.printStackTrace();
				terminateConnection(gatt, ERROR_WRITE_FAILED);
			}
		} catch (IOException e) {
			e.printStackTrace();
			mOTAProgressListener.onConnectError(ERROR_FILE_IO_EXCEPTION);
		} finally {
			try {
				if(inputStream != null)
					inputStream.close();
			} catch (IOException e1) { }
		}
	}
	
	/**
	 * <p>Enables or disables notification state for the given characteristic.</p>
	 * <p>After calling this method a callback {@link BluetoothGattCallback#onDescriptorWrite(BluetoothGatt, BluetoothGattDescriptor, int)} is received with the result of writing to the first descriptor of the characteristic.</p>
	 * 
	 * @param gatt the target GATT device
	 * @param enable <code>true</code> to enable the notifications, <code>false</code> to disable
	 * @param characteristic the characteristic with changed notification state
	 * @return true if the GATT object is non-null, the notification state was set and the descriptor was written
	 * @throws DfuDisconnectException 
	 * @throws DfuException 
	 */

	private boolean enableNotification(final BluetoothGatt gatt, final boolean enable, final BluetoothGattCharacteristic characteristic) throws DfuException, DfuDisconnectException {
		// Takes the first descriptor as the CCCD. With no descriptors, or if
		// setCharacteristicNotification fails, nothing is written and false is returned.
		boolean success = false;
		if (gatt != null) {
			final boolean characteristicWrite = gatt.setCharacteristicNotification(characteristic, enable);
			if(characteristicWrite) {
				BluetoothGattDescriptor cccd = null;
				final List<BluetoothGattDescriptor> descriptors = characteristic.getDescriptors();
				if (descriptors.size() > 0) {
					cccd = descriptors.get(0);
				}
				if(cccd != null) {
					mNotificationEnabled = false;
					if (enable)
						cccd.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
					else
						cccd.setValue(BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
					gatt.writeDescriptor(cccd);
					// Waiting for callback from onDescriptorWrite
					try {
						synchronized (mLock) {
							// Waiting only goes on while services are discovered (-3). A
							// disconnect or a callback error ends the wait early.
							while ((mNotificationEnabled == false) && mConnectionState == STATE_CONNECTED_AND_READY && mError == 0)
								mLock.wait();
						}
					} catch (final InterruptedException e) {
						loge("Sleeping interrupted", e);
					}
					// An error takes precedence over a disconnect. With neither, the call counts
					// as a success.
					if (!mNotificationEnabled && mError != 0)
						throw new DfuException("Error occured during enable notification!");
					if (!mNotificationEnabled && mConnectionState != STATE_CONNECTED_AND_READY) {
						throw new DfuDisconnectException("Disconned error when enable notification!", mConnectionState);
					} else {
						success = true;
					}
				}
			}
		}

		return success;
	}

	/**
	 * Sends the next block of the new firmware.
	 * @param gatt the target GATT device
	 * @param oadBlocks the OAD Block characteristic
	 * @return true if all blocks have already been sent, false otherwise
	 * @throws IOException 
	 * @throws WriteFailedException 
	 * @throws DfuDisconnectException 
	 * @throws DfuException 
	 * @throws AbortException 
	 */
	private boolean writeNextBlocks(final BluetoothGatt gatt, final BluetoothGattCharacteristic oadBlocks) throws AbortException, IOException, WriteFailedException, DfuException, DfuDisconnectException {
		// Each call sends at most one block and advances the counters by one block. It returns
		// true only when called after the last block has been sent.
		boolean finished = false;
		logi("-----iBlocks: " + mProgressInfo.iBlocks + ", iBytes: " + mProgressInfo.iBytes);
		/* First 2 bytes contain the block number */
		if (mProgressInfo.iBlocks < mProgressInfo.nBlocks) {
			// The block number is a short, so block indices are limited to 32767.
			mOadBuffer[0] = Conversion.loUint16(mProgressInfo.iBlocks);
			mOadBuffer[1] = Conversion.hiUint16(mProgressInfo.iBlocks);
			/* Copy data */
			System.arraycopy(mFileBuffer, mProgressInfo.iBytes, mOadBuffer, 2, OAD_BLOCK_SIZE);
			mLastSentPackets = BinaryUtil.byteArrayToHexString(mOadBuffer);
			
			writeCharacteristicUntilConfirmed(gatt, oadBlocks, mOadBuffer);

			mProgressInfo.iBlocks++;
			mProgressInfo.iBytes += OAD_BLOCK_SIZE;
		} else {
			logi("Send file complete!");
			finished = true;
		}
		/* Report the progress every 100 blocks */
		if(mProgressInfo.iBlocks % 100 == 0) {
			displayStats();
		}
		return finished;
	}

	private void waitUntilBlocksConfirmed(final BluetoothGatt gatt, final BluetoothGattCharacteristic oadBlocks) throws WriteFailedException, DfuException, DfuDisconnectException {
		// Cleared before waiting, so a confirmation left over from an earlier block cannot end
		// this wait.
		mLastSentBlocksConfirmed = false;
		try {
			synchronized (mLock) {
				while (mLastSentBlocksConfirmed == false && mConnectionState == STATE_CONNECTED_AND_READY && mError == 0)
					mLock.wait();
			}
		} catch (final InterruptedException e) {
			loge("Sleeping interrupted", e);
		}
		if (!mLastSentBlocksConfirmed && mError != 0)
			throw new DfuException("Error occured during DFU upgrading!");
		if (!mLastSentBlocksConfirmed && mConnectionState != STATE_CONNECTED_AND_READY) {
			throw new DfuDisconnectException("Unable to write Op Code " + mOadBuffer[0], mConnectionState);
		}
	}
	
	/** Writes the buffer and waits until the write is confirmed, times out or fails */
	private void writeCharacteristicUntilConfirmed(final BluetoothGatt gatt, final BluetoothGattCharacteristic oadBlocks, final byte[] buffer) throws AbortException, DfuException, DfuDisconnectException, WriteFailedException {
		// Both flags are reset before the write. A callback from the previous write must not
		// satisfy this one.
		mWriteCompleted = false;
		mWriteTimeOut = false;
		mLastSentPackets = BinaryUtil.byteArrayToHexString(buffer);
		writeCharacteristic(gatt, oadBlocks, buffer);
		// The timer starts after the write has been issued and is always stopped once the wait
		// ends, whatever ended it.
		startWriteTimer(oadBlocks, buffer);
		try {
			synchronized (mLock) {
				while ((mWriteCompleted == false) && mConnectionState == STATE_CONNECTED_AND_READY && mError == 0 && mWriteTimeOut == false)
					mLock.wait();
			}
		} catch (final InterruptedException e) {
			loge("Sleeping interrupted", e);
		}
		stopWriteTimer();
		
		// Timeout is checked first. The timer also sets mError to 4, so without this order a
		// timeout would surface as DfuException instead of WriteFailedException.
		if (!mWriteCompleted && mWriteTimeOut) {
			throw new WriteFailedException("Write time out");
		}
		if (!mWriteCompleted && mError != 0) {
			throw new DfuException("Error occured during DFU upgrading!");
		}
		if (!mWriteCompleted && mConnectionState != STATE_CONNECTED_AND_READY) {
			throw new DfuDisconnectException("Unable to write Op Code " + buffer[0], mConnectionState);
		}
	}
	
	private void displayStats() {
		// Example: 512 of 2048 blocks sent gives 25.
		final int progress = (mProgressInfo.iBlocks * 100) / mProgressInfo.nBlocks;
		mOTAProgressListener.onDfuUploaingProgress(progress);
	}

	private synchronized void writeCharacteristic(final BluetoothGatt gatt, final BluetoothGattCharacteristic characteristic, final byte[] buffer) throws AbortException, DfuException, DfuDisconnectException, WriteFailedException {
		characteristic.setValue(buffer);
		gatt.writeCharacteristic(characteristic);
	}
	
	/**
	 * Starts a timer that flags a write timeout and wakes up the waiting thread
	 * @param characteristic
	 * @param value the written value
	 */
	private void startWriteTimer(final BluetoothGattCharacteristic characteristic, final byte[] value) {
		// On expiry it sets both mError and mWriteTimeOut and then wakes the waiter. Until
		// stopWriteTimer runs, it can still fire.
		mWriteTimer = new MyTimer(10, new MyTimer.CustomTimerCallback() {
			@Override
			protected void onTimeout(String message) {
				loge("Write timeout,  Value: " + Conversion.BytetohexString(value, value.length));
				// An error will be thrown on next wakeUp
				mError = ERROR_WRITE_BLOCK_FAILED;
				mWriteTimeOut = true;
				wakeUp();
			}
		}, "timer");
	}

	private void stopWriteTimer() {
		if(mWriteTimer != null) {
			mWriteTimer.stop();
			mWriteTimer = null;
		}
	}
	
//	Reads the image header from the ota file
	private ImgHdr loadFile(String filepath, byte[] mFileBuffer) {
		ImgHdr imgHdr = new ImgHdr();
		// The file must hold at least 12 bytes. Bytes 4 to 5 give ver, 6 to 7 give len (masked to
		// 0 to 65535), and 8 to 11 give uid.
		imgHdr.ver = Conversion.buildUint16(mFileBuffer[5], mFileBuffer[4]);
		imgHdr.len = Conversion.buildUint16(mFileBuffer[7], mFileBuffer[6]) & 0xFFFF;
		Log.i("OTABaseService", "mFileImgHdr.len = " + imgHdr.len);
		// The image type is 'B' when the lowest bit of ver is set, otherwise 'A'.
		imgHdr.imgType = ((imgHdr.ver & 1) == 1) ? 'B' : 'A';
		System.arraycopy(mFileBuffer, 8, imgHdr.uid, 0, 4);
		return imgHdr;
	}


	/**
	 * Reads the given input stream and returns its content as byte array
	 * @param is the input stream to read
	 * @return the input stream content as byte array
	 */
	public byte[] getFileBytes(final InputStream is) {
		byte[] content = null;
		try {
			final ByteArrayOutputStream buffer = new ByteArrayOutputStream(1024);
			int read;
			final byte[] data = new byte[1024];
			while ((read = is.read(data)) != -1) {
				buffer.write(data, 0, read);
			}
			buffer.close();
			content = buffer.toByteArray();
		} catch (final FileNotFoundException e) {
			e.printStackTrace();
		} catch (final IOException e) {
			e.printStackTrace();
		}
		return content;
	}

	/**
	 * Before image identify, prepare image notifications with specified target info
	 * @param gatt
	 * @param characteristic the target GATT characteristic
	 * @param imgHdr the image header to send
	 * @throws IOException 
	 * @throws WriteFailedException 
	 * @throws DfuDisconnectException 
	 * @throws DfuException 
	 * @throws AbortException 
	 */
	private void prepareImageNotifications(final BluetoothGatt gatt, final BluetoothGattCharacteristic characteristic, final ImgHdr imgHdr)
			throws AbortException, DfuException, DfuDisconnectException, WriteFailedException, IOException {
		// 12-byte payload: ver in bytes 0 to 1, len in 2 to 3, uid in 4 to 7, then the values 12
		// and 15 as two more 16-bit fields. Each field is stored loUint16 first, then hiUint16.
		final byte[] buf = new byte[12];
		buf[0] = Conversion.loUint16(imgHdr.ver);
		buf[1] = Conversion.hiUint16(imgHdr.ver);
		buf[2] = Conversion.loUint16((short)imgHdr.len);
		buf[3] = Conversion.hiUint16((short)imgHdr.len);
		System.arraycopy(imgHdr.uid, 0, buf, 4, 4);
		buf[8] = Conversion.loUint16((short)12);
		buf[9] = Conversion.hiUint16((short)12);
		buf[10] = Conversion.loUint16((short)15);
		buf[11] = Conversion.hiUint16((short)15);

		mImageNotificationPrepared = false;
		
		characteristic.setValue(buf);
		gatt.writeCharacteristic(characteristic);
		startWriteTimer(characteristic, buf);
		try {
			synchronized (mLock) {
				// Completion is signalled by a notification on the block characteristic, not by
				// the write callback.
				while (mImageNotificationPrepared == false && mConnectionState == STATE_CONNECTED_AND_READY && mError == 0)
					mLock.wait();
			}
		} catch (final InterruptedException e) {
			loge("Sleeping interrupted", e);
		}
		stopWriteTimer();
		if (!mImageNotificationPrepared && mError != 0)
			throw new DfuException("Error occured during enable notification!");
		if (!mImageNotificationPrepared && mConnectionState != STATE_CONNECTED_AND_READY) {
			throw new DfuDisconnectException("Disconned error when enable notification!", mConnectionState);
		}
	}

	private void writeConnectionParameters(final BluetoothGatt gatt, final BluetoothGattCharacteristic characteristic)
			throws AbortException, DfuException, DfuDisconnectException, WriteFailedException {
		// Bytes 0 to 3 carry OAD_CONN_INTERVAL twice, bytes 4 to 5 stay zero, and bytes 6 to 7
		// carry OAD_SUPERVISION_TIMEOUT. This write waits for its callback.
		final byte[] buf = new byte[8];
		buf[0] = Conversion.loUint16(OAD_CONN_INTERVAL);
		buf[1] = Conversion.hiUint16(OAD_CONN_INTERVAL);
		buf[2] = Conversion.loUint16(OAD_CONN_INTERVAL);
		buf[3] = Conversion.hiUint16(OAD_CONN_INTERVAL);
		buf[6] = Conversion.loUint16(OAD_SUPERVISION_TIMEOUT);
		buf[7] = Conversion.hiUint16(OAD_SUPERVISION_TIMEOUT);

		writeCharacteristicUntilConfirmed(gatt, characteristic, buf);
	}

	/**
	 * Connects to the device. If the Bluetooth adapter is disabled the error code is set and null is returned
	 * @param address the target device address
	 * @return the GATT object, or null if the Bluetooth adapter is disabled
	 */
	private BluetoothGatt connect(final String address) {
		BluetoothGatt gatt = null;
		// With the adapter off, error 6 is set and null is returned without any connection
		// attempt.
		if (!mBluetoothAdapter.isEnabled()) {
			mError = ERROR_BLE_NOT_OPENED;
		} else {
			mConnectionState = STATE_CONNECTING;
			logi("Connecting to the device...");
			final BluetoothDevice device = mBluetoothAdapter.getRemoteDevice(address);
			gatt = device.connectGatt(this, false, mGattCallback);
			try {
				synchronized (mLock) {
					// Returns once services are discovered (-3), or when a callback sets mError. A
					// state of -2 alone is not enough.
					while ((mConnectionState == STATE_CONNECTING || mConnectionState == STATE_CONNECTED) && mError == 0) {
						mLock.wait();
						logd("condition: " + ((mConnectionState == STATE_CONNECTING || mConnectionState == STATE_CONNECTED) && mError == 0));
					}
					return gatt;
				}
			} catch (final InterruptedException e) {
				loge("Sleeping interrupted", e);
			}
		}
		return gatt;
	}

	private static int readUnSignedValueFromByteArray(byte[] bytes) {
		// Reads the bytes as one big-endian unsigned number. For example, {0x01, 0x02} becomes
		// 0x0102 = 258.
		return Integer.parseInt(BinaryUtil.byteArrayToHexString(bytes), 16);
	}

	/**
	 * wake up the mLock Object. notifyAll
	 */
	private void wakeUp() {
		synchronized (mLock) {
			mLock.notifyAll();
		}
	}
	
	/** disconnect gatt and report the result */
	private void terminateConnection(final BluetoothGatt gatt, int error) {
		
		// When the link is already down (0), disconnect is skipped.
		if (mConnectionState != STATE_DISCONNECTED) {
			/* Do not call disconnect(gatt) again if status is already disconnected */
			disconnect(gatt);
			sendLogBroadcast("Disconnected");
		}
		// The error argument only reaches the listener when mError is nonzero. With mError at 0
		// the result is reported as success, whatever the argument says.
		if(mError != 0) {
			mOTAProgressListener.onConnectError(error);
		} else {
			mOTAProgressListener.onDfuSucceed();
		}
		
		// Refresh and close always run, last, so the GATT object is unusable after this call.
		refreshDeviceCache(gatt, false);
		close(gatt);
	}
	
	/**
	 * Disconnects the current connection
	 * @param gatt
	 */
	private void disconnect(final BluetoothGatt gatt) {
		if (mConnectionState != STATE_DISCONNECTED) {
			// -4 keeps the connected-state waits from continuing. The wait below ends only when a
			// callback or the ACL receiver sets 0, or when mError is set.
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
				while (mConnectionState != STATE_DISCONNECTED && mError == 0)
					mLock.wait();
			}
		} catch (final InterruptedException e) {
			loge("Sleeping interrupted", e);
		}
	}

	private void close(final BluetoothGatt gatt) {
		logi("Cleaning up...");
		sendLogBroadcast("gatt.close()");
		gatt.close();
		mConnectionState = STATE_CLOSED;
	}

	private void refreshDeviceCache(final BluetoothGatt gatt, final boolean force) {
		// The service cache is cleared only for unbonded devices unless force is set. Refresh is a
		// hidden method reached by reflection, and any failure is only logged.
		final boolean shouldRefresh = force || gatt.getDevice().getBondState() == BluetoothDevice.BOND_NONE;
		if (shouldRefresh) {
			sendLogBroadcast("gatt.refresh()");
			try {
				final BluetoothGatt localBluetoothGatt = gatt;
				final Method localMethod = localBluetoothGatt.getClass().getMethod("refresh");
				if (localMethod != null) {
					final boolean result = ((Boolean) localMethod.invoke(localBluetoothGatt)).booleanValue();
					logi("Refreshing result: " + result);
				}
			} catch (final Exception e) {
				loge("An exception occurred while refreshing device", e);
				sendLogBroadcast("Refreshing failed");
			}
		}
	}

	@Override
	public void onDestroy() {
		loge("onDestroy...");
		super.onDestroy();
		unregisterReceiver(mConnectionStateBroadcastReceiver);
	}
	
	private final BroadcastReceiver mConnectionStateBroadcastReceiver = new BroadcastReceiver() {
		/**if receive ACL disconnected event, set mConnectionState state be disconnected */
		@Override
		public void onReceive(final Context context, final Intent intent) {
			final BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
			// Disconnects of other devices are ignored. This path changes only the state, never
			// mError.
			if (device.getAddress().equals(mDeviceAddress) == false)
				return;
			final String action = intent.getAction();
			logi("Action received: " + action);
			mConnectionState = STATE_DISCONNECTED;
			synchronized (mLock) { mLock.notifyAll(); }
		}
	};

	private final BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {
		@Override
		public void onConnectionStateChange(final BluetoothGatt gatt, final int status, final int newState) {
			if (status == BluetoothGatt.GATT_SUCCESS) {
				if (newState == BluetoothProfile.STATE_CONNECTED) {
					logi("Connected to GATT server");
					mConnectionState = STATE_CONNECTED;
					/* Sometimes when BLE peripheral is restarted and already bonded, it needs little time to publish its Services. */
					if (gatt.getDevice().getBondState() == BluetoothDevice.BOND_BONDED) {
						try {
							synchronized (this) {
								logd("Waiting 1600 ms for a possible Service Changed indication...");
								wait(1600);
							}
						} catch (final InterruptedException e) {
							// do nothing
						}
					}
					// Attempts to discover remote services
					final boolean discoveringStarted = gatt.discoverServices();
					logi("Attempting to start service discovery... " + (discoveringStarted ? "succeed" : "failed"));
					/* Still waiting for onServicesDiscovered */
					if (discoveringStarted) {
						return;
					} else {
						mError = ERROR_SERVICE_DISCOVERY_NOT_STARTED;
					}
				} else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
					logi("Disconnected from GATT server");
					mConnectionState = STATE_DISCONNECTED;
					// A disconnection after the transfer has completed is not an error
					mError = mTransferComplete ? 0 : 1;
				}
			} else {
				loge("Connection state change error: " + status + " newState: " + newState);
				// A failed status after the transfer has completed is also treated as success.
				mError = mTransferComplete ? 0 : 1;
			}
			wakeUp();
		}

		@Override
		public void onServicesDiscovered(final BluetoothGatt gatt, final int status) {
			logd("onServicesDiscovered...");

			if (status == BluetoothGatt.GATT_SUCCESS) {
				logi("Services discovered");
				// Reaching -3 is what releases connect() and allows every later wait to proceed.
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
			if (status != BluetoothGatt.GATT_SUCCESS) {
				loge("Descriptor read error: " + status);
			}
			wakeUp();
		}

		@Override
		public void onDescriptorWrite(final BluetoothGatt gatt, final BluetoothGattDescriptor descriptor, final int status) {
			logd("onDescriptorWrite");
			if (status == BluetoothGatt.GATT_SUCCESS) {
				mNotificationEnabled = true;
			} else {
				loge("Descriptor write error: " + status);
				// Sets mError, which ends the notification wait with a DfuException.
				mError = ERROR_WRITE_FAILED;
			}
			wakeUp();
		}

		@Override
		public void onCharacteristicWrite(final BluetoothGatt gatt, final BluetoothGattCharacteristic characteristic, final int status) {
			final byte[] mOadBuffer = characteristic.getValue();
			if(OAD_SERVICE_UUID.equals(characteristic.getUuid())) {
				final String receivedPackets = BinaryUtil.byteArrayToHexString(mOadBuffer);
				logi("onCharacteristicWrite: " + receivedPackets);
				if(receivedPackets.equalsIgnoreCase(mLastSentPackets)) {
				} else {
				}
			}
			
			if (status == BluetoothGatt.GATT_SUCCESS) {
				final String receivedPackets = BinaryUtil.byteArrayToHexString(mOadBuffer);
				logi("onCharacteristicWrite: " + receivedPackets);
				if(receivedPackets.equalsIgnoreCase(mLastSentPackets)) {
					// write success!
					mWriteCompleted = true;
				}
			} else {
				// Any failed write status ends the current write wait through mError.
				mError = ERROR_WRITE_BLOCK_FAILED;
			}
			wakeUp();
		}

		@Override
		public void onCharacteristicRead(final BluetoothGatt gatt, final BluetoothGattCharacteristic characteristic, final int status) {
			logd("onCharacteristicRead");
			if (status != BluetoothGatt.GATT_SUCCESS) {
				loge("Characteristic read error: " + status);
			}
			wakeUp();
		}

		@Override
		public void onCharacteristicChanged(final BluetoothGatt gatt, final BluetoothGattCharacteristic characteristic) {
			final byte[] value = characteristic.getValue();
			// Needs at least 2 bytes. value[1] is the high byte, so {0x05, 0x00} reads as 5.
			final byte[] uintLen = new byte[]{value[1], value[0]};
			final int integerValue = readUnSignedValueFromByteArray(uintLen);
			logw("onCharacteristicChanged" + ", value: " + integerValue);
			if (CHAR_OAD_BLOCK.equals(characteristic.getUuid())) {
				// Server is confirming it has received mOadBuffer!
				mImageNotificationPrepared = true;
				mLastSentBlocksConfirmed = true;
			}
			wakeUp();
		}
	};

	// =============================================================================================
	private class ImgHdr {
		short ver;
		int len;
		Character imgType;
		byte[] uid = new byte[4];
	}

	private class ProgressInfo {
		int iBytes = 0;
		short iBlocks = 0;
		int nBlocks = 0;

		void reset(ImgHdr mFileImgHdr) {
			iBytes = 0;
			iBlocks = 0;
			// Each block carries 16 bytes, so nBlocks = len / 4 implies len counts 4-byte units.
			// For example, len 0x2000 gives 2048 blocks and 32768 file bytes.
			nBlocks = mFileImgHdr.len / HAL_FLASH_WORD_SIZE;
			Log.i("OTABaseService", "mFileImgHdr.len = " + mFileImgHdr.len + ", nBlocks = " + nBlocks);
		}
	}
}
