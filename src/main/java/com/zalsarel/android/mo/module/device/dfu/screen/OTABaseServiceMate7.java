/*
 * Runs an over-the-air firmware upload on an IntentService worker thread. It reads an image file
 * named in the intent extras, connects over GATT, enables notifications, writes the connection
 * parameters and the image header, then streams the image as 18-byte packets and waits for the
 * device to drop the link. Each setup step issues one GATT operation and then blocks on mLock. The
 * wait ends when a callback in mGattCallback or the ACL-disconnect receiver sets a flag, changes
 * mConnectionState or sets mError, and calls notifyAll. After the first block, each successful
 * block write or block notification sends the next block from the callback thread. Progress and
 * the final outcome go to the static mOTAProgressListener.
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

public class OTABaseServiceMate7 extends BaseIntentService{

    /**
     * Service holding CHAR_CONNECTION_REQUEST, the characteristic that receives the 8-byte
     * connection-parameter write.
     */
    public static final UUID CC_SERVICE_UUID = UUID.fromString("00001800-0000-1000-8000-00805f9b34fb");
    public static final UUID CHAR_CONNECTION_REQUEST = UUID.fromString("00002a01-0000-1000-8000-00805f9b34fb");
    
    /**
     * Service whose Identify characteristic takes the 12-byte image header and whose BLOCK
     * characteristic takes the numbered image packets.
     */
    public static final UUID OAD_SERVICE_UUID = UUID.fromString("f000ffc0-0451-4000-b000-000000000000");
    public static final UUID CHAR_OAD_Identify = UUID.fromString("f000ffc1-0451-4000-b000-000000000000");
    public static final UUID CHAR_OAD_BLOCK = UUID.fromString("f000ffc2-0451-4000-b000-000000000000");
    private static final int HAL_FLASH_WORD_SIZE  = 4;
    private static final int OAD_BLOCK_SIZE          = 16;
    /**
     * Each packet is a 2-byte block index followed by OAD_BLOCK_SIZE image bytes, 18 bytes in all.
     */
    private static final int OAD_BUFFER_SIZE         = 2 + OAD_BLOCK_SIZE;
    /**
     * writeNextBlock sleeps SEND_INTERVAL milliseconds before every block whose index is a
     * multiple of this, e.g. before blocks 0, 3 and 6.
     */
    private static final int BLOCKS_PER_CONNECTION   = 3;
    /**
     * Written as raw 16-bit fields by writeConnectionParameters.
     */
    private static final short OAD_CONN_INTERVAL       = 10;
    private static final short OAD_SUPERVISION_TIMEOUT = 500;
    private static final int SEND_INTERVAL          = 90;
    
	@Override
	public void onCreate() {
		super.onCreate();
		// The result is not checked here, so connect relies on mBluetoothAdapter having been set.
		initialize();
		IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_ACL_DISCONNECTED);
		// Lets an ACL-level disconnect of the target device end whichever wait on mLock is
		// pending.
		registerReceiver(mConnectionStateBroadcastReceiver, filter);
	}
	
	private boolean initialize() {
		BluetoothManager bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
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
	
    public OTABaseServiceMate7() {
        super("OTABaseService");
    }
    
    /**
     * Progress calls come from writeNextBlock, so they arrive on the worker thread for the first
     * block and on GATT callback threads afterwards; onConnectError receives an ERROR_ constant or
     * the code given to terminateConnection.
     */
    public interface OTAProgressListener {
		public void onConnecting();
		public void onConnected();
		public void onDfuUploadingStarted();
		public void onWaitingFileValidation();
		public void onDfuSucceed();
		public void onConnectError(int hammingDistance);
		public void onDfuUploaingProgress(int progress);
	}
	
	/**
	 * Static and dereferenced without a null check on every path of onHandleIntent, so it must be
	 * assigned before an intent is delivered.
	 */
	public static OTAProgressListener mOTAProgressListener;
	private String mDeviceAddress;
	private byte[] mFileBuffer;
	/**
	 * Reused for every packet; writeNextBlock is synchronized, so the worker and callback threads
	 * never fill it at the same time.
	 */
	private final byte[] mOadBuffer = new byte[OAD_BUFFER_SIZE];
	/**
	 * Set when a block notification arrives. The next successful write callback clears it instead
	 * of sending a block, so for that step only the notification's send advances the stream.
	 */
	private boolean mNotifyInterrupt;
	
	private boolean mNotificationEnabled;
	/**
	 * Set by any successful characteristic write callback, so it also serves as the
	 * acknowledgement flag for writeConnectionParameters.
	 */
	private boolean mImageNotificationPrepared;
	private boolean mWriteTimeOut;
	private BluetoothAdapter mBluetoothAdapter;
	/**
	 * Becomes true once writeNextBlock is called with every block already sent; uploadImageBlocks
	 * waits for it.
	 */
	private boolean mLastPacketSent;
    
    private ProgressInfo mProgressInfo;
	/**
	 * Monitor for all blocking waits; each callback that changes state or sets mError ends with
	 * notifyAll on it.
	 */
	private final Object mLock = new Object();
	/**
	 * Once true, a disconnect no longer sets mError, so the device dropping the link after the
	 * upload counts as success.
	 */
	private boolean mTransferComplete = false;
	private MyTimer mWriteTimer;

	@Override
	protected void onHandleIntent(Intent intent) {

		// Both extras are required: the address is used for connecting and to filter disconnect
		// broadcasts, and the path is used to read the image.
		mDeviceAddress = intent.getStringExtra("mDeviceAddress");
		// Cleared for each intent so that disconnects during this run count as errors again.
		mTransferComplete = false;
		final String filePath = intent.getStringExtra("filePath");
		FileInputStream fis = null;
		try {
			File cacheFile = new File(filePath);
			fis = new FileInputStream(cacheFile);
			
			// The whole image is held in memory, and block packets are copied out of this array by
			// offset; a null result is turned into an IOException below.
			mFileBuffer = getFileBytes(fis);
			if (mFileBuffer == null)
				throw new IOException("Unable to read the image file");

			mOTAProgressListener.onConnecting();
			
			// Blocks until services are discovered, the link drops or mError is set; returns null
			// when Bluetooth is off.
			BluetoothGatt gatt = connect(mDeviceAddress);
			
			if (gatt == null) {
				loge("Bluetooth adapter disabled");
				mOTAProgressListener.onConnectError(ERROR_BLE_NOT_OPENED);
				return;
			}
			logi("connect succeed!");
			Trace.e("filePath = " + filePath
					+ ", target device: " + mDeviceAddress);
			// connect returns the client even after a failed connection, so mError decides whether
			// setup goes on.
			if (mError != 0) {
				loge("An error occurred while connecting to the device:" + mError);
				terminateConnection(gatt, mError);
				return;
			}
			logi("ready to find services!");
			// connection established and services discovered
			BluetoothGattService conService = gatt.getService(CC_SERVICE_UUID);
			// Only the OAD service is checked here; conService is used later for the
			// connection-parameter write.
			final BluetoothGattService oadService = gatt.getService(OAD_SERVICE_UUID);

			if (oadService == null) {
				loge("DFU service does not exists on the device");
				sendLogBroadcast("Connected. DFU Service not found");
				terminateConnection(gatt, ERROR_SERVICE_NOT_FOUND);
				return;
			}
			mOTAProgressListener.onConnected();
			
			try{
				logi("services found!");
	            final BluetoothGattCharacteristic oadBlocks = oadService.getCharacteristic(CHAR_OAD_BLOCK);
	            BluetoothGattCharacteristic oadIdentify = oadService.getCharacteristic(CHAR_OAD_Identify);
	            
	            // Block packets are written without response, but the stream is still paced by
	            // onCharacteristicWrite and block notifications.
	            oadBlocks.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
	            // Each enableNotification call waits for its descriptor write to complete, so the
	            // three calls run strictly one after another, as the Android GATT client handles
	            // one operation at a time.
	            enableNotification(gatt, true, oadIdentify);
	            Trace.e("enable oadIdentify notificationed.. ");
	            enableNotification(gatt, true, oadBlocks);
	            Trace.e("enable oadBlocks notificationed.. ");

	            final BluetoothGattCharacteristic charConRequest = conService.getCharacteristic(CHAR_CONNECTION_REQUEST);
	            charConRequest.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);
	            enableNotification(gatt, true, charConRequest);
	            Trace.e("enable Con_req notificationed.. ");

	            // 2. Configure connection parameters
	            writeConnectionParameters(gatt, charConRequest);
				
				Trace.e("write Connection Parameters ok!");
				
				// The header is parsed from the bytes already in memory; the file path is not read
				// again.
				final ImgHdr imgHdr = loadFile(filePath, mFileBuffer);
				// Go ahead and prepare the target
				// 3. prepare image notifys
				prepareImageNotifications(gatt, oadIdentify, imgHdr);
				
				loge("prepareImageNotifications ok!");

	            // Progress is reset from the header length, so the number of blocks sent follows
	            // the header, not the file size.
	            mProgressInfo = new ProgressInfo();
	            // 3. Write to characteristic OAD Block
	            mProgressInfo.reset(imgHdr);
	            
	            mOTAProgressListener.onDfuUploadingStarted();
	            // Returns once writeNextBlock reports that no block is left; the callbacks send
	            // every block after the first.
	            uploadImageBlocks(gatt, oadBlocks);
	            
	            // Set before waiting so that the expected disconnect after the upload leaves
	            // mError at zero.
	            mTransferComplete = true;
	            mOTAProgressListener.onWaitingFileValidation();
	            
	            // The device is expected to end the link itself after receiving the image;
	            // terminateConnection then reports success while mError is still zero.
	            waitUntilDisconnected();
	            
	            loge("writeNextImageBlocks ok!");
	            
				terminateConnection(gatt, 0);
            } catch (AbortException e) {
				// Each failure maps to an error code for the listener; AbortException keeps the
				// code already held in mError.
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
			// Also reached when getFileBytes returned null, before any connection was opened.
			mOTAProgressListener.onConnectError(ERROR_FILE_IO_EXCEPTION);
		} finally {
			if (fis != null) {
				try {
					fis.close();
				} catch (IOException closeException) {
					;
				}
			}
		}
	}

    /**
     * Turns notifications on locally and writes the first descriptor, then blocks until
     * onDescriptorWrite sets mNotificationEnabled. Returns false without waiting when the local
     * call fails or there is no descriptor. Throws when the wait ends through an error or a
     * disconnect.
     */
    private boolean enableNotification(final BluetoothGatt gatt, final boolean enable, BluetoothGattCharacteristic characteristic) throws DfuException, DfuDisconnectException {
        if (gatt == null)
			return false;
		if (!gatt.setCharacteristicNotification(characteristic, enable))
			return false;
		final List<BluetoothGattDescriptor> descriptors = characteristic.getDescriptors();
		BluetoothGattDescriptor descriptor = null;
		// Only the first descriptor is written, and it is used as the notification configuration
		// descriptor.
		if (descriptors.size() > 0)
			descriptor = descriptors.get(0);
		if (descriptor == null) {
			return false;
		}
        // Cleared just before the write so that a flag left over from an earlier descriptor write
        // cannot end this wait early.
        mNotificationEnabled = false;
		if (enable)
			descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
		else
			descriptor.setValue(BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
		gatt.writeDescriptor(descriptor);
		try {
			synchronized (mLock) {
				// -3: connected and services discovered
				while ((!mNotificationEnabled && mConnectionState == STATE_CONNECTED_AND_READY) && mError == 0)
					mLock.wait();
			}
		} catch (final InterruptedException e) {
			loge("Sleeping interrupted", e);
		}
		// mError is checked before the connection state, so a disconnect that also set mError
		// surfaces as DfuException.
		if (!mNotificationEnabled && mError != 0)
        	throw new DfuException("Error occured during enable notification!");
        if (!mNotificationEnabled && mConnectionState != STATE_CONNECTED_AND_READY)
        	throw new DfuDisconnectException("Disconned error when enable notification!", mConnectionState);
        return true;
    }

	/**
	 * Sends the first block from this thread, then waits while the callbacks send the rest. A
	 * disconnect or a non-zero mError ends the wait and is turned into an exception.
	 */
	private void uploadImageBlocks(final BluetoothGatt gatt, final BluetoothGattCharacteristic characteristic) throws DfuDisconnectException, WriteFailedException, DfuException {
		mLastPacketSent = false;
		writeNextBlock(gatt, characteristic);
		try {
			synchronized (mLock) {
				while ((!mLastPacketSent && mConnectionState == STATE_CONNECTED_AND_READY) && mError == 0)
					mLock.wait();
			}
		} catch (final InterruptedException e) {
			loge("Sleeping interrupted", e);
		}
		if (!mLastPacketSent && mError != 0)
        	throw new DfuException("Error occured during DFU upgrading!");
        if (!mLastPacketSent && mConnectionState != STATE_CONNECTED_AND_READY)
        	throw new DfuDisconnectException("Unable to upload FW image file.", mConnectionState);
	}
	
	/**
	 * Sends block iBlocks and advances the counters, or returns true when all nBlocks blocks have
	 * been sent. Synchronized because the worker thread, the write callback and the notification
	 * callback all call it. Example with nBlocks 256: the call at iBlocks 255 sends bytes 4080 to
	 * 4095, and the next call returns true.
	 */
	synchronized private boolean writeNextBlock(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
		boolean lastPacketSent = false;
		logi("-----iBlocks: " + mProgressInfo.iBlocks + ", iBytes: " + mProgressInfo.iBytes);

		if (mProgressInfo.iBlocks < mProgressInfo.nBlocks) {
			try {
				// The sleep runs while holding this object's monitor, on whichever thread is
				// sending, which spaces groups of three blocks about 90 ms apart.
				if (mProgressInfo.iBlocks % BLOCKS_PER_CONNECTION == 0)
					Thread.sleep(SEND_INTERVAL);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			mOadBuffer[0] = Conversion.loUint16(mProgressInfo.iBlocks);
			mOadBuffer[1] = Conversion.hiUint16(mProgressInfo.iBlocks);
			// Copies 16 bytes starting at iBytes, so the file must hold at least nBlocks times 16
			// bytes or arraycopy throws.
			System.arraycopy(mFileBuffer, mProgressInfo.iBytes, mOadBuffer, 2, OAD_BLOCK_SIZE);
			writeCharacteristic(gatt, characteristic, mOadBuffer);
			mProgressInfo.iBlocks++;
			mProgressInfo.iBytes += OAD_BLOCK_SIZE;
		} else {
			logi("Send file complete!");
			lastPacketSent = true;
		}

		// Progress is reported after each hundredth block. When nBlocks is a multiple of 100, 100%
		// is reported twice: once by the last send and once by the completing call.
		if (mProgressInfo.iBlocks % 100 == 0) {
			displayStats();
		}
		return lastPacketSent;
    }
	
	private void displayStats() {
		// Integer percentage, e.g. 200 of 256 blocks gives 20000 / 256 = 78.
		final int progress = (mProgressInfo.iBlocks * 100) / mProgressInfo.nBlocks;
		mOTAProgressListener.onDfuUploaingProgress(progress);
	}

	/**
	 * Completion is observed only through onCharacteristicWrite, which then sends the next block.
	 */
	synchronized private void writeCharacteristic(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, final byte[] locBuffer) {
        characteristic.setValue(locBuffer);
		gatt.writeCharacteristic(characteristic);
	}
	
	/**
	 * Dropping the reference makes the next startWriteTimer create a fresh timer.
	 */
	private void stopWriteTimer() {
		if (mWriteTimer != null) {
			mWriteTimer.stop();
			mWriteTimer = null;
		}
	}
	
	/**
	 * Arms a MyTimer whose expiry sets mError and mWriteTimeOut and wakes every waiter on mLock,
	 * so a stalled write ends the current wait with an error.
	 */
	private void startWriteTimer(final BluetoothGattCharacteristic characteristic, final byte[] value) {
		mWriteTimer = new MyTimer(10, new MyTimer.CustomTimerCallback() {
			@Override
			protected void onTimeout(String alarmTag) {
				loge("Write timeout, "
						+ " Value: " + Conversion.BytetohexString(value, value.length));
				mError = ERROR_WRITE_BLOCK_FAILED;
                mWriteTimeOut = true;
				wakeUp();
			}
		}, "timer");
	}
	
	/**
	 * Upload cursor: iBlocks is the next block index, iBytes is its byte offset (always iBlocks
	 * times 16), and nBlocks is the total.
	 */
	private class ProgressInfo{
		int iBytes = 0;
		short iBlocks = 0;
		int nBlocks = 0;
		
		void reset(ImgHdr mFileImgHdr){
			iBytes = 0;
			iBlocks = 0;
			// Example: a header length of 1024 gives 1024 / 4 = 256 blocks, i.e. 4096 image bytes
			// sent.
			nBlocks = mFileImgHdr.len / HAL_FLASH_WORD_SIZE;
			Log.i("OTABaseService", "mFileImgHdr.len = " + mFileImgHdr.len + ", nBlocks = " + nBlocks);
		}
	}
	
	/**
	 * Fields parsed from the image header; ver, len and uid are echoed back to the device by
	 * prepareImageNotifications.
	 */
	private class ImgHdr{
		public short ver;
		public int len;
		public byte[] uid;
		Character imgType;
		
		ImgHdr(){
			uid = new byte[4];
		}
	}

	private ImgHdr loadFile(final String filepath, byte[] mFileBuffer) {
		final ImgHdr imgHdr = new ImgHdr();
		// Header bytes 4-5 hold the version and bytes 6-7 the length, with the second byte passed
		// first to buildUint16.
		imgHdr.ver = Conversion.buildUint16(mFileBuffer[5], mFileBuffer[4]);
		// Masked so that lengths above 0x7FFF stay positive in the int field.
		imgHdr.len = Conversion.buildUint16(mFileBuffer[7], mFileBuffer[6]) & 0xFFFF;
		Log.i("OTABaseService", "mFileImgHdr.len = " + imgHdr.len );
		// Odd versions are labelled 'B' and even ones 'A', e.g. ver 3 gives 'B'.
		imgHdr.imgType = ((imgHdr.ver & 0x01) == 0x01) ? 'B' : 'A';
        // Bytes 8-11 are the uid, so the file must be at least 12 bytes long or this throws.
        System.arraycopy(mFileBuffer, 8, imgHdr.uid, 0, 4);
		return imgHdr;
	}

	/**
	 * Reads the stream in 1024-byte chunks until end of stream; returns null on an IOException
	 * instead of throwing it.
	 */
	public byte[] getFileBytes(InputStream fis) {
		byte[] buffer = null;
		ByteArrayOutputStream bos;
		try {
			bos = new ByteArrayOutputStream(1024);

			byte[] b = new byte[1024];

			int n=0;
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
	
	/**
	 * Writes a 12-byte header to the Identify characteristic and waits for its write callback. The
	 * header holds ver, len, the four uid bytes, then two fixed 16-bit fields.
	 */
	private void prepareImageNotifications(final BluetoothGatt gatt, final BluetoothGattCharacteristic characteristic, final ImgHdr imgHdr)
    	    throws AbortException, DfuException, DfuDisconnectException, WriteFailedException, IOException {

        byte[] buf = new byte[12];
        buf[0] = Conversion.loUint16(imgHdr.ver);
        buf[1] = Conversion.hiUint16(imgHdr.ver);
        // len is cast back to short, so only its low 16 bits are sent.
        buf[2] = Conversion.loUint16((short) imgHdr.len);
        buf[3] = Conversion.hiUint16((short) imgHdr.len);
        

        System.arraycopy(imgHdr.uid, 0, buf, 4, imgHdr.uid.length);

        buf[8] = Conversion.loUint16((short)12);
        buf[9] = Conversion.hiUint16((short)12);
        buf[10] = Conversion.loUint16((short)15);
        buf[11] = Conversion.hiUint16((short)15);
        // Cleared before the write so that only this write's callback can set it.
        mImageNotificationPrepared = false;
        characteristic.setValue(buf);
		gatt.writeCharacteristic(characteristic);

		try {
			synchronized (mLock) {
				while ((!mImageNotificationPrepared && mConnectionState == STATE_CONNECTED_AND_READY) && mError == 0)
					mLock.wait();
			}
		} catch (final InterruptedException e) {
			loge("Sleeping interrupted", e);
		}
		if (!mImageNotificationPrepared && mError != 0)
        	throw new DfuException("Error occured during enable notification!");
        if (!mImageNotificationPrepared && mConnectionState != STATE_CONNECTED_AND_READY)
        	throw new DfuDisconnectException("Disconned error when enable notification!", mConnectionState);
    }

    /**
     * The result is only logged. This method waits for the write callback when the write was issued.
     */
    private void writeConnectionParameters(final BluetoothGatt gatt, final BluetoothGattCharacteristic characteristic) throws AbortException, DfuException, DfuDisconnectException, WriteFailedException
    {

        // Eight bytes: the interval in two fields, two zero bytes, then the supervision timeout.
        byte[] value  = new byte[8];

        // Interval
        value[0] = Conversion.loUint16(OAD_CONN_INTERVAL);
        value[1] = Conversion.hiUint16(OAD_CONN_INTERVAL);
        
        value[2] = Conversion.loUint16(OAD_CONN_INTERVAL);
        value[3] = Conversion.hiUint16(OAD_CONN_INTERVAL);

        value[4] = 0;
        value[5] = 0;
        // Supervision timeout
        value[6] = Conversion.loUint16(OAD_SUPERVISION_TIMEOUT);
        value[7] = Conversion.hiUint16(OAD_SUPERVISION_TIMEOUT);
        
        // Reuses the header flag because onCharacteristicWrite sets it for any successful write.
        mImageNotificationPrepared = false;
        characteristic.setValue(value);
        boolean status = gatt.writeCharacteristic(characteristic);
		Trace.i("setConnectionInterval. Change connection interval result: " + status);
		try {
			synchronized (mLock) {
				// When the write could not be issued, status is false and the loop is skipped
				// entirely.
				while ((status && !mImageNotificationPrepared && mConnectionState == STATE_CONNECTED_AND_READY) && mError == 0)
					mLock.wait();
			}
		} catch (final InterruptedException e) {
			loge("Sleeping interrupted", e);
		}

    }
	
	/**
	 * Creates a GATT connection to the device and waits until it is connected and its services are discovered, or an error occurs.
	 * @param deviceAddress the target device address
	 * @return the GATT client, or null if Bluetooth is disabled
	 */
	private  BluetoothGatt connect(final String deviceAddress) {
		// Bluetooth disabled? No connection...
		if (! mBluetoothAdapter.isEnabled()) {
			mError = ERROR_BLE_NOT_OPENED;
			return null;
		}

		// -1: connecting
		mConnectionState = STATE_CONNECTING;
		logi("Connecting to the device...");
		final BluetoothDevice device = mBluetoothAdapter.getRemoteDevice(deviceAddress);
		// autoConnect false makes a direct connection attempt; mGattCallback then moves
		// mConnectionState through the states tested below.
		BluetoothGatt gatt  = device.connectGatt(this, false, mGattCallback);

		// We have to wait until the device gets connected and services discovered
		try {
			synchronized (mLock) {
				// Exits when onServicesDiscovered sets STATE_CONNECTED_AND_READY, when a
				// disconnect changes the state, or when mError is set.
				while (((mConnectionState == STATE_CONNECTING) || mConnectionState == STATE_CONNECTED) && mError == 0) {
					mLock.wait();
					logd("condition: " + (((mConnectionState == STATE_CONNECTING) || (mConnectionState == STATE_CONNECTED)) && (mError == 0)));
				}
			}
		} catch (final InterruptedException e) {
			loge("Sleeping interrupted", e);
		}
		return gatt;
	}

    /**
     * Builds a hex string from the bytes and parses it base 16, so callers choose the byte order
     * by the order of the array they pass.
     */
    private static int readUnSignedValueFromByteArray(byte[] data) {
		Integer uintValue = Integer.parseInt(BinaryUtil.byteArrayToHexString(data), 16);
		return uintValue;
    }
	/**
	 * Each wait loop rechecks its own condition after waking, so one notifyAll serves all of them.
	 */
	private void wakeUp() {
		synchronized (mLock) {
			mLock.notifyAll();
		}
	}
	/**
	 * Disconnects from the device if needed, reports the result to the listener and cleans up the GATT client.
	 */
	private void terminateConnection(BluetoothGatt gatt, int error) {
		if (mConnectionState != BluetoothGatt.STATE_DISCONNECTED) {
			disconnect(gatt);
			sendLogBroadcast("Disconnected");
		}

		// The outcome follows mError, while the code reported is the error argument. After a
		// completed transfer, the disconnect leaves mError at zero and success is reported.
		if (mError != 0) {
			mOTAProgressListener.onConnectError(error);
		} else {
			mOTAProgressListener.onDfuSucceed();
		}

		// Called with force false, so the cache is refreshed only for unbonded devices.
		refreshDeviceCache(gatt, false);
		close(gatt);
	}

	/**
	 * Disconnects from the device. If the device is already disconnected, or is not connected at all this method does nothing.
	 * @param gatt the GATT device to be disconnected.
	 */
	private void disconnect(final BluetoothGatt gatt) {
		if (mConnectionState != BluetoothGatt.STATE_DISCONNECTED) {
			// -4: disconnecting
			mConnectionState = STATE_DISCONNECTING;
			logi("Disconnecting from the device...");
			try {
				gatt.disconnect();
				// Blocks until a callback or the ACL receiver reports the disconnect, or until
				// mError is set.
				waitUntilDisconnected();
			} catch (Exception e) {
				e.printStackTrace();
				// Marks the failure and wakes any waiter so it does not block on a disconnect that
				// may never be reported.
				mError = ERROR_DISCONNECTED;
				wakeUp();
			}
		}
	}

	/**
	 * Waits until the connection state field is set to BluetoothGatt.STATE_DISCONNECTED or an error occurs.
	 */
	private void waitUntilDisconnected() {
		try {
			synchronized (mLock) {
				while ((mConnectionState != BluetoothGatt.STATE_DISCONNECTED) && mError == 0)
					mLock.wait();
			}
		} catch (final InterruptedException e) {
			loge("Sleeping interrupted", e);
		}
	}

	/**
	 * Closes the GATT client.
	 */
	private void close(final BluetoothGatt gatt) {
		logi("Cleaning up...");
		sendLogBroadcast("gatt.close()");
		gatt.close();
		mConnectionState = STATE_CLOSED; // closed
	}
	

	/**
	 * Calls the hidden BluetoothGatt.refresh() method to clear the services cache, if forced or if the device is not bonded.
	 */
	private void refreshDeviceCache(final BluetoothGatt gatt, final boolean force) {
		if (force || gatt.getDevice().getBondState() == BluetoothDevice.BOND_NONE) {
			sendLogBroadcast("gatt.refresh()");
			try {
				final BluetoothGatt localGatt = gatt;
				// refresh is not part of the public API, so it is looked up by reflection; any
				// failure is only logged.
				final Method refresh = localGatt.getClass().getMethod("refresh");
				if (refresh != null) {
					final boolean success = (Boolean) refresh.invoke(localGatt);
					logi("Refreshing result: " + success);
				}
			} catch (Exception e) {
				loge("An exception occurred while refreshing device", e);
				sendLogBroadcast("Refreshing failed");
			}
		}
	}
	
	/**
	 * Runs on Bluetooth callback threads. Each method records its result in shared fields and
	 * wakes the worker thread blocked on mLock.
	 */
	private final BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {
    	@Override
		public void onConnectionStateChange(final BluetoothGatt gatt, final int status, final int newState) {
			if (status == BluetoothGatt.GATT_SUCCESS) {
				if (newState == BluetoothProfile.STATE_CONNECTED) {
					logi("Connected to GATT server");
					// -2: connected, services not yet discovered
					mConnectionState = STATE_CONNECTED;
					// Bonded devices get a 1600 ms pause before discovery, and this pause blocks
					// the callback thread.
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
					boolean result = gatt.discoverServices();
					logi("Attempting to start service discovery... " + (result ? "succeed" : "failed"));
					// On success, wakeUp is skipped so that connect keeps waiting for
					// onServicesDiscovered.
					if (result)
						return;
					mError = ERROR_SERVICE_DISCOVERY_NOT_STARTED;
				} else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
					logi("Disconnected from GATT server");
					mConnectionState = BluetoothGatt.STATE_DISCONNECTED;
					// A disconnect before mTransferComplete becomes a non-zero error; after it,
					// the expected drop leaves mError at zero.
					mError = mTransferComplete ? 0 : 1;
				}
			} else {
				loge("Connection state change error: " + status + " newState: " + newState);
				// Failed state changes follow the same rule as a disconnect.
				mError = mTransferComplete ? 0 : 1;
			}
			wakeUp();
		}

		@Override
		public void onServicesDiscovered(final BluetoothGatt gatt, final int status) {
			logd("onServicesDiscovered...");
			if (status == BluetoothGatt.GATT_SUCCESS) {
				logi("Services discovered");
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
			if (status == BluetoothGatt.GATT_SUCCESS)
				mNotificationEnabled = true;
			else {
				loge("Descriptor write error: " + status);
				mError = ERROR_WRITE_FAILED;
			}
			wakeUp();
		}

		@Override
		public void onCharacteristicWrite(final BluetoothGatt gatt, final BluetoothGattCharacteristic characteristic, final int status) { // Result of a characteristic write operation
			final byte[] value = characteristic.getValue();
            logi("onCharacteristicWrite: " + Conversion.BytetohexString(value, value.length));

			if (status == BluetoothGatt.GATT_SUCCESS) {
                // Set by any successful write, whichever characteristic was written.
                mImageNotificationPrepared = true;
                if (!mNotifyInterrupt) {
                    // Only block writes continue the stream, and only when no block notification
                    // arrived since the previous write callback.
                    if (CHAR_OAD_BLOCK.equals(characteristic.getUuid())) {
                        mLastPacketSent = writeNextBlock(gatt, characteristic);
                    }
                }
                mNotifyInterrupt = false;
			} else {
				// A non-zero mError ends the wait in uploadImageBlocks with a DfuException.
				mError = ERROR_WRITE_BLOCK_FAILED;
			}
			wakeUp();
		}

    	@Override
		public void onCharacteristicRead(final BluetoothGatt gatt, final BluetoothGattCharacteristic characteristic, final int status) {
    		logd("onCharacteristicRead");
			wakeUp();
		}

    	@Override
		public void onCharacteristicChanged(final BluetoothGatt gatt, final BluetoothGattCharacteristic characteristic) {
    		final byte[] value = characteristic.getValue();
			// The second byte is placed first, so the first two bytes of the notification are read
			// as a little-endian unsigned value.
			int u16 = readUnSignedValueFromByteArray(new byte[]{ value[1], value[0] });
			logw("onCharacteristicChanged, value: " + u16);

			if (CHAR_OAD_BLOCK.equals(characteristic.getUuid())) {
                mNotifyInterrupt = true;
                // A non-zero value on the block characteristic sends the next block unless all
                // blocks have been sent.
                if (!mLastPacketSent && u16 > 0) {
					loge("Send from notify...");
					mLastPacketSent = writeNextBlock(gatt, characteristic);
				}
			}
			wakeUp();
    	}
	};

	@Override
	public void onDestroy() {
		loge("onDestroy...");
		super.onDestroy();
		// Pairs with the registration in onCreate.
		unregisterReceiver(mConnectionStateBroadcastReceiver);
	}

	private final BroadcastReceiver mConnectionStateBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(final Context context, final Intent intent) {
			// Registered only for ACL disconnects, so any intent for the target address marks the
			// link as down.
			final BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
			// skip other devices
			if (!device.getAddress().equals(mDeviceAddress))
				return;

			final String action = intent.getAction();
			logi("Action received: " + action);
			// Same rule as onConnectionStateChange: no error once the transfer is complete,
			// otherwise ERROR_DISCONNECTED.
			mConnectionState = BluetoothProfile.STATE_DISCONNECTED;
			if (!mTransferComplete)
				mError = ERROR_DISCONNECTED;
			// If there is any operation pending, unblock it.
			synchronized (mLock) {
				mLock.notifyAll();
			}
		}
	};
}
