/*
 * Application subclass that holds process-wide state and static helpers. onCreate prepares the
 * root folder and stores the instance for getApplication. It then configures the image loader,
 * starts push, and creates the social SDK clients. Static helpers cache the logged-in profile,
 * show the exit dialog, and report BLE support. They also turn a scale reading into stored
 * history, an upload, a battery update and a server alert. Another helper sends a scale-clear
 * command to an inactive device and marks it active on success. Helpers that call getApplication
 * need onCreate to have run.
 */
package com.zalsarel.android.mo.framework;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Handler;

import cn.jpush.android.api.JPushInterface;

import com.zalsarel.android.mo.R;
import com.zalsarel.android.mo.crash.CrashHandler;
import com.zalsarel.android.mo.crash.CrashService;
import com.zalsarel.android.mo.domain.dto.DTOUserDevice;
import com.zalsarel.android.mo.domain.dto.HistoryDataEntiy;
import com.zalsarel.android.mo.domain.dto.rest.DTOUserProfile;
import com.zalsarel.android.mo.module.device.scanner.BleConnectionHelper;
import com.zalsarel.android.mo.net.api.RequestCallback;
import com.zalsarel.android.mo.net.api.RestApi;
import com.zalsarel.android.mo.profile.UserProfileService;
import com.zalsarel.android.mo.repository.db.DBController;
import com.zalsarel.android.mo.repository.db.controller.DeviceController;
import com.zalsarel.android.mo.repository.db.controller.HistoryDataController;
import com.zalsarel.android.mo.repository.file.FileUtil;
import com.zalsarel.android.mo.util.CollectionUtil;
import com.zalsarel.android.mo.util.HistoryDataHandler;
import com.zalsarel.android.mo.util.TextUtil;
import com.zalsarel.android.mo.util.TimeUtil;
import com.zalsarel.android.mo.util.Trace;
import com.zalsarel.lib.core.ConnectRequestInfo;
import com.zalsarel.lib.core.entity.ScaleDataEntity;
import com.zalsarel.lib.core.response.BaseAppResponseV2;
import com.zalsarel.lib.core.response.entity.VersionPowerInfo;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.cache.disc.naming.HashCodeFileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.Tencent;

import java.io.File;
import java.util.List;

public class MoApplication extends Application implements Foreground.Listener {

	/**
	 * Bound to the looper of the thread that constructs the application; checkDeviceActivation
	 * posts its delayed work here.
	 */
	public Handler mHandler = new Handler();

	/**
	 * Null until onCreate assigns it.
	 */
	private static MoApplication mApplicationContext;

	@Override
	public void onCreate() {
		super.onCreate();
		// Runs before initImageLoader, which builds its cache folder from
		// FileUtil.getImageFolder().
		FileUtil.updateApplicationRootFolder();
		mApplicationContext = this;
		initImageLoader(this);
		JPushInterface.setDebugMode(false);
		JPushInterface.init(this);
		initThirdPartyData();
	}

	/**
	 * Installs the crash handler and passes the log folder to CrashService.checkCache.
	 */
	private void doLog() {
		CrashHandler crashHandler = CrashHandler.getInstance();
		crashHandler.init(getApplicationContext());
		File cache = new File(FileUtil.getLogPath());
		CrashService.checkCache(cache);
	}

	private void initThirdPartyData() {
		// These clients are created once per process and handed out through getTencent and
		// getWeixinAPI.
		mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", this);

		mWeixinAPI = WXAPIFactory.createWXAPI(this, "YOUR_WEIXIN_APP_ID");
		mWeixinAPI.registerApp("YOUR_WEIXIN_APP_ID");

	}

	private Tencent mTencent = null;
	private IWXAPI mWeixinAPI = null;

	public IWXAPI getWeixinAPI() {
		return mWeixinAPI;
	}

	public Tencent getTencent() {
		return mTencent;
	}

	/**
	 * In-memory profile cache: the first getLoggedUserProfile call loads it from
	 * UserProfileService. If that load returns null, later calls try again.
	 */
	private static DTOUserProfile mLoggedUserProfile;

	public static DTOUserProfile getLoggedUserProfile() {
		if (mLoggedUserProfile == null) {
			mLoggedUserProfile = UserProfileService.fetchUserProfile();
		}
		return mLoggedUserProfile;
	}

	/**
	 * Only replaces the in-memory copy; nothing here writes it anywhere else.
	 */
	public static void updateLoggedUserProfileFromMemory(
			DTOUserProfile userProfile) {
		mLoggedUserProfile = userProfile;
	}

	private static void initImageLoader(Context context) {
		File cacheDir = new File(FileUtil.getImageFolder());

		// Sets lower-priority loader threads and keeps one decoded size per image in memory. It
		// uses an unlimited disk cache in the image folder with hash-code file names, and LIFO
		// order so the newest requests load first. Memory decoding is capped at 720x1280.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				context)
				.threadPriority(Thread.NORM_PRIORITY - 2)
				.denyCacheImageMultipleSizesInMemory()
				.diskCacheFileCount(500)
				.diskCache(new UnlimitedDiskCache(cacheDir))
				.diskCacheFileNameGenerator(new HashCodeFileNameGenerator())
				.tasksProcessingOrder(QueueProcessingType.LIFO)
				.memoryCacheExtraOptions(720, 1280).build();
		ImageLoader.getInstance().init(config);
	}

	public static MoApplication getApplication() {
		return mApplicationContext;
	}

	/**
	 * The back button only closes the dialog; confirm runs exit().
	 */
	public static void showExitDialog(Activity cxt) {
		new AlertDialog.Builder(cxt)
				.setTitle(R.string.common_tip_title)
				.setMessage(R.string.message_exit_system)
				.setNegativeButton(R.string.back, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {

					}
				})
				.setPositiveButton(R.string.confirm,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								exit();
							}
						}).show();
	}

	@Deprecated
	@Override
	public void onBecameBackground() {
		Trace.e("onBecameBackground...stopBLEScan!");
	}

	@Deprecated
	@Override
	public void onBecameForeground() {
		Trace.e("onBecameForeground...startBLEScanningWithLocalDevices!");
	}

	/**
	 * Pops every tracked activity and closes the database before the process is killed, so the
	 * database is not left open.
	 */
	public static void exit() {
		ScreenManager.getScreenManager().popAllActivity();
		DBController.closeDB();
		System.exit(0);
	}

	/**
	 * True when the device declares the BLE system feature; needs getApplication() to be non-null.
	 */
	public static boolean checkLeUsable() {
		return getApplication().getPackageManager().hasSystemFeature(
				PackageManager.FEATURE_BLUETOOTH_LE);
	}

	/**
	 * False when there is no Bluetooth adapter or it is turned off.
	 */
	public static boolean isBleSettingsOn() {
		BluetoothAdapter ba = BluetoothAdapter.getDefaultAdapter();
		return ba != null && ba.isEnabled();
	}

	/**
	 * Does nothing unless a device record exists for the MAC and has a valid device id. Otherwise
	 * it stores the reading locally and uploads it, saves the battery level and update day, then
	 * calls the low-battery endpoint.
	 */
	public static void uploadHistoryDataAndInstantPower(ScaleDataEntity data,
			String mac) {
		DTOUserDevice device = DeviceController.queryDeviceByMac(mac);

		if (device == null || !TextUtil.isValidate(device.getDeviceId())) {
			return;
		}

		final String deviceId = device.getDeviceId();
		Trace.d("onReadHistoryRecorder callback mac: " + mac
				+ ", deviceId: " + deviceId);

		if (TextUtil.isValidate(deviceId)) {
			final HistoryDataEntiy mHistoryDataEntiy = HistoryDataEntiy
					.copyFromScaleDateEntity(data, deviceId);
			HistoryDataController.newOrUpdate(mHistoryDataEntiy);
			HistoryDataHandler.uploadHistoryData(deviceId, data);

			// The cast drops the fraction, so a power of 87.9 is stored as 87.
			device.setInstantPower((int) data.getInstantPower());
			// Saved as a day count from TimeUtil.toDays, not as milliseconds.
			device.setPowerUpdateTime(TimeUtil.toDays(System
					.currentTimeMillis()));
			DeviceController.newOrUpdate(device);

			// Called for every stored reading whatever the level; both callbacks ignore the
			// response.
			lowBatteryAlert(mac, (int) data.getInstantPower());

		}
	}

	private static void lowBatteryAlert(String macAddress, int battery) {
		RestApi.get().lowBatteryAlert(macAddress, battery,
				new RequestCallback<Object>() {
					@Override
					public void onSuccess(Object tag, Object t) {

					}

					@Override
					public void onResponseError(int errorCode,
							String errorMessage) {

					}
				});
	}


	/**
	 * After delayMillis, takes only the first inactive entry, which is later looked up by MAC. One
	 * device is handled per call.
	 */
	public static void checkDeviceActivation(long delayMillis) {
		getApplication().mHandler.postDelayed(new Runnable() {

			@Override
			public void run() {
				List<String> devices = DeviceController.queryInactiveDevices();
				if (CollectionUtil.isValidate(devices)) {
					String target = devices.get(0);
					sendScaleClearCommand(target);
				}
			}
		}, delayMillis);
	}

	/**
	 * Connects with auto-zero set. Only onSuccess acts, so on failure the device stays inactive
	 * until another checkDeviceActivation call.
	 */
	public static void sendScaleClearCommand(final String targetDevice) {
		BleConnectionHelper conHelper = BleConnectionHelper
				.newInstance(getApplication());
		ConnectRequestInfo requestInfo = new ConnectRequestInfo(targetDevice,
				BaseAppResponseV2.ResponseCommandType.request_scale_clear);
		requestInfo.setAutoZeroParameter(true);
		conHelper
				.startConnectionRequest(
						requestInfo,
						new BleConnectionHelper.ScrenCfgListener() {
							@Override
							public void onVersionPowerRead(
									VersionPowerInfo info) {

							}

							@Override
							public void onSuccess(
									BaseAppResponseV2.ResponseCommandType commandType) {
								updateDeviceActivation(targetDevice);
							}

							@Override
							public void onReconnecting() {

							}

							@Override
							public void onConnecting() {

							}

							@Override
							public void onConnectFailed(int errorCode,
									String errorMsg) {
							}
						}, true);
	}

	/**
	 * If no record matches the MAC, nothing changes.
	 */
	private static void updateDeviceActivation(String targetDevice) {
		DTOUserDevice device = DeviceController.queryDeviceByMac(targetDevice);
		if (device != null) {
			device.setActive(true);
			DeviceController.newOrUpdate(device);
		}
	}

	public void checkUnSyncedTasks() {
	}

}
