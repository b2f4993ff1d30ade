/*
 * Drives a firmware upgrade of a screen paired with a scale. Once the firmware file is ready, it
 * gets the screen's MAC, scans for the screen and starts OTABaseService to upload the file,
 * updating the UI from the service's callbacks. The screen MAC comes from preferences keyed by the
 * scale MAC; if none is cached, it is read from the scale with a request_pull_version_power
 * command and then saved. If the first scan (timeout 7) misses the screen, the scale is sent
 * request_display_FOA and the screen is scanned again (timeout 30); a second miss falls back to a
 * scale scan that decides whether an upgrade was needed at all.
 */
package com.zalsarel.android.mo.module.device.dfu.screen;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.zalsarel.android.mo.R;
import com.zalsarel.android.mo.domain.dto.BaseObject;
import com.zalsarel.android.mo.domain.dto.DTOFirmware;
import com.zalsarel.android.mo.domain.dto.DTOFwUpgradeFailureResponse;
import com.zalsarel.android.mo.domain.entity.DTODevice;
import com.zalsarel.android.mo.fragment.FirmwareUpgradeFragment;
import com.zalsarel.android.mo.framework.MoApplication;
import com.zalsarel.android.mo.module.device.dfu.scale.DFUScaleScanner;
import com.zalsarel.android.mo.module.device.scanner.BleConnectionHelper;
import com.zalsarel.android.mo.net.api.RequestCallback;
import com.zalsarel.android.mo.net.api.RestApi;
import com.zalsarel.android.mo.profile.PrefAccessor;
import com.zalsarel.android.mo.util.IDHelper;
import com.zalsarel.android.mo.util.ResourceReader;
import com.zalsarel.android.mo.util.TextUtil;
import com.zalsarel.android.mo.util.ToastUtil;
import com.zalsarel.android.mo.util.Trace;
import com.zalsarel.lib.core.ConnectRequestInfo;
import com.zalsarel.lib.core.response.BaseAppResponseV2;
import com.zalsarel.lib.core.response.entity.VersionPowerInfo;

public class DfuScreenFragment extends FirmwareUpgradeFragment {

	/**
	 * Counts onConnectError calls since the last onFirmwareFilePrepared, which resets it to 0.
	 */
	private int retryTimes;
	/**
	 * Set in onScreenAddressPrepared; read by connect retries and by the rescan after FOA.
	 */
	private String mScreenAddress;

	/**
	 * Used to update the GUI while the progress changes.
	 */
	private OTABaseService.OTAProgressListener mOTAProgressListener = new OTABaseService.OTAProgressListener() {

		@Override
		public void onWaitingFileValidation() {
			upgradeStateDes(ResourceReader.trans(R.string.device_dfu_finishing));
		}

		@Override
		public void onDfuUploaingProgress(float percentage) {
			// The cast truncates, so 42.7 sets the bar to 42 while the text shows the formatted
			// percentage.
			updateProgress((int)percentage);
			String sPercent = TextUtil.getDoubleFormat(Double.valueOf(percentage), 	false) + "%";
			String upgradeHint = getString(R.string.device_dfu_hex_uploading,
					sPercent);
			upgradeStateDes(upgradeHint);
		}

		@Override
		public void onDfuUploadingStarted() {
			upgradeStateDes(ResourceReader.trans(R.string.device_dfu_env_ready));
		}

		@Override
		public void onDfuSucceed() {
			upgradeStateDes(ResourceReader
					.trans(R.string.upgreade_success));
			updateProgress(100);
			updateDfuStateText(6);
			if (mFirmwareUpgradeListener != null)
				mFirmwareUpgradeListener.onUpgradeSuccess(2);
			//请求云端，更新设备最新版本号
			updateDeviceVersionToCloud(1);
		}

		@Override
		public void onConnecting() {

		}

		@Override
		public void onConnected() {

		}

		@Override
		public void onConnectError(int errorType) {
			// Incremented before the test, so errors one and two schedule a restart (retryTimes 1
			// and 2 are below 3) and the third shows the failure UI. Codes 4 and 7 skip retries
			// entirely.
			retryTimes++;
			if(errorType != BaseIntentService.ERROR_ABORT_OR_ERROR
					&& errorType != BaseIntentService.ERROR_WRITE_BLOCK_FAILED
					&& errorType != BaseIntentService.ERROR_WRITE_FAILED
					&& retryTimes < 3)
			{
				// Waits 500 ms before restarting; startDfuUploading returns without acting if
				// OTABaseService is still listed as running.
				mHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						startDfuUploading(mScreenAddress, getAbsFirmwarePath());
					}
				}, 500);
			} else {
				callbackErrorScenarioDialog(errorType);
			} 
		}
	};

	public DfuScreenFragment() {
		super();
	}

	/**
	 * Stores the command type, scale address and firmware in the fragment arguments, which Android
	 * keeps across fragment recreation.
	 */
	public static DfuScreenFragment getInstance(BaseAppResponseV2.ResponseCommandType mResponseCommandType,
												String mDeviceAddress, DTOFirmware firmware) {
		DfuScreenFragment frag = new DfuScreenFragment();
		Bundle args = new Bundle();
		args.putSerializable("mResponseCommandType", mResponseCommandType);
		args.putString("scaleMacAddress", mDeviceAddress);
		args.putSerializable("firmware", firmware);
		frag.setArguments(args);
		return frag;
	}


	@Override
	protected String getTranslatedDeviceName() {
		return getString(R.string.tab_screen);
	}

	@Override
	protected void onFirmwareFilePrepared(String deviceAddress, String firmwareAbsPath) {
		// Leaves retryTimes and the UI untouched while an upload service is running, so a repeat
		// preparation cannot start a second upload.
		if (isDfuServiceRunning()) {
			return;
		}
		upgradeStateDes(ResourceReader.trans(R.string.device_dfu_preparing));
		retryTimes = 0;
		ensureScreenAddressExists(deviceAddress);
	}

	@Override
	protected boolean checkHardwareVersionSatiesfied() {
		if(firmware != null && !firmware.isHardwareVersionSatiesfiedForDisplay())
		{
			ToastUtil.showToast(MoApplication.getApplication(), R.string.message_device_low_display_hwversion);
			return false;
		}
		return true;
	}

	/**
	 * Need scale address info to get screen address by BLE.
	 */
	private void ensureScreenAddressExists(String scaleMac) {
		// Preferences map each scale MAC to its cached screen MAC.
		String screenMac = PrefAccessor.getInstance().getString(scaleMac);
		if (!TextUtil.isValidate(screenMac)) {
			sendScaleCommand(scaleMac,
					BaseAppResponseV2.ResponseCommandType.request_pull_version_power);
		} else {
			onScreenAddressPrepared(scaleMac, screenMac);
		}
	}

	/**
	 * Inserts a colon after every two characters and keeps 17: for AABBCCDDEEFF the regex yields
	 * AA:BB:CC:DD:EE:FF: and substring drops the trailing colon. An input shorter than 12
	 * characters makes substring throw.
	 */
	protected void onVersionPowerInfoRead(String scaleMac, VersionPowerInfo vpInfo) {
		String mac = vpInfo.getDisplayMacAddress();
		String mac2 = mac.replaceAll("(.{2})", "$1:");
		mac2 = mac2.substring(0, 17);
		PrefAccessor.getInstance().saveString(scaleMac, mac2);
		onScreenAddressPrepared(scaleMac, mac2);
	}

	private void onScreenAddressPrepared(String scaleAddress, String screenAddress) {
		Trace.e("Read screen mac address: " + screenAddress);
		mScreenAddress = screenAddress;
		// false marks that FOA has not yet been sent, so a timeout here leads to the FOA command,
		// not the scale check.
		scanScreenRealTimeStatus(scaleAddress, screenAddress, false, 7);
	}

	/**
	 * isFOASent selects the timeout branch: false sends FOA to the scale, true runs the no-upgrade
	 * check.
	 */
	private void scanScreenRealTimeStatus(final String scaleAddress, final String screenTarget, final boolean isFOASent, int timeOut) {
		DFUScreenScanner.getScanner(screenTarget, new DFUScreenScanner.DfuScanListener() {
			@Override
			public void onScanned(String deviceName) {
				//向云端发起升级
				notifyDFUStartToCloud();
				startDfuUploading(screenTarget, getAbsFirmwarePath());
			}

			@Override
			public void onScannTimeOut(String mac) {
				if(!isFOASent)
				{
					// When the scale confirms FOA, sendScaleCommand's onSuccess rescans with
					// isFOASent true and timeout 30.
					sendScaleCommand(scaleAddress,
							BaseAppResponseV2.ResponseCommandType.request_display_FOA);
				}
				else
				{
					detectNoNeedUpgradeStatus();
				}
			}
		}).startScan(timeOut);
	}


	private void detectNoNeedUpgradeStatus() {
		// A scanned device flagged isRealScale is taken to mean no upgrade is needed and is
		// reported as success; any other result or a timeout shows the not-found UI.
		DFUScaleScanner.getScanner(scaleMacAddress, new DFUScaleScanner.DfuScaleScanListener() {
			@Override
			public void onScanned(String deviceName, boolean isOtaConnectable, boolean isDfuScale, boolean isRealScale) {
				if(isRealScale)
				{
					updateScaleNoNeedUpgradeGUI();
					if (mFirmwareUpgradeListener != null)
						mFirmwareUpgradeListener.onUpgradeSuccess(2);
					//请求云端，更新设备最新版本号
					updateDeviceVersionToCloud(1);
				}
				else
				{
					updateScaleNotFoundGUI();
				}
			}

			@Override
			public void onScannTimeOut(String mac) {
				updateScaleNotFoundGUI();
			}
		}).startScan(false);
	}

	private void updateScaleNoNeedUpgradeGUI() {
		upgradeStateDes(getHostActivity().getString(R.string.device_dfu_scale_no_need_upgrade));
		updateDfuStateText(1);
	}

	private void updateScaleNotFoundGUI() {
		upgradeStateDes(getHostActivity()
				.getString(R.string.device_dfu_scale_no_detected));
		updateDfuStateText(4);	
	}

	/**
	 * Same text and state as the not-found UI, but the text comes from this fragment's resources,
	 * not the host activity's.
	 */
	private void updateScaleBusyGUI() {
		upgradeStateDes(
				getString(R.string.device_dfu_scale_no_detected));
		updateDfuStateText(4);
	}

	private void sendScaleCommand(String scaleAddress, BaseAppResponseV2.ResponseCommandType cmd) {
		ConnectRequestInfo requestInfo = new ConnectRequestInfo(
				scaleAddress, cmd);
		
		// Stays 8 when firmware, its BTSW or its hardware version is missing or not an integer,
		// since every exception in the try is swallowed.
		int hwVersion = 8;
		try {
			String hv = firmware.getBTSW().getHwVersion();
			hwVersion = Integer.parseInt(hv);
		} catch (Exception e) {
		}
		
		requestInfo.setHwVersion(hwVersion);

		// Stays {9,9,9} if reading the version fails. If reading succeeds but parserFromSWVersion
		// throws, the raw string bytes from the line before remain.
		byte[] swVersion = {9, 9, 9};
		try {
			String version = firmware.getBTSW().getVersion();
			swVersion = version.getBytes();
			swVersion = IDHelper.parserFromSWVersion(version);
		} catch (Exception e) {
		}
		
		requestInfo.setSwVersion(swVersion);

		BleConnectionHelper conHelper = BleConnectionHelper
				.newInstance(getActivity());

		// onSuccess acts only on FOA, by rescanning for the screen. onVersionPowerRead caches the
		// address and continues. Any connect failure shows the busy UI.
		conHelper.startConnectionRequest(requestInfo,
				new BLECftDefaultListener() {
					@Override
					public void onSuccess(BaseAppResponseV2.ResponseCommandType cmdType) {
						if(cmdType == BaseAppResponseV2.ResponseCommandType.request_display_FOA)
						{
							// Uses the stored mScreenAddress, which onScreenAddressPrepared set
							// before the first scan.
							scanScreenRealTimeStatus(scaleAddress, mScreenAddress, true, 30);
						}
						else if(cmdType == BaseAppResponseV2.ResponseCommandType.request_scale_reset)
						{

						}
					}
					
					@Override
					public void onVersionPowerRead(VersionPowerInfo mVpInfo) {
						onVersionPowerInfoRead(scaleAddress, mVpInfo);						
					}

					@Override
					public void onConnectFailed(int errorCode, String errorMsg) {
						updateScaleBusyGUI();
					}
				}, true);
	}

	private boolean isDfuServiceRunning() {
		ActivityManager manager = (ActivityManager) getActivity().getSystemService(Context.ACTIVITY_SERVICE);
		// Matches by class name against every running service the ActivityManager reports.
		for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
			if (OTABaseService.class.getName().equals(service.service.getClassName())) {
				return true;
			}
		}
		return false;
	}

	private void startDfuUploading(String address, String firmwarePath)
	{
		if (isDfuServiceRunning()) {
			return;
		}
		// We have all required data, let's start dfu service
		final Intent service = new Intent(getActivity(), OTABaseService.class);
		service.putExtra("mDeviceAddress", address);
		service.putExtra("filePath", firmwarePath);
		// The listener is handed over through a static field, so progress goes to whichever
		// fragment started the service last.
		OTABaseService.mOTAProgressListener = mOTAProgressListener;
		getActivity().startService(service);
	}

	private void callbackErrorScenarioDialog(int errorType){
		// Failure text and state appear only when mFirmwareUpgradeListener is set.
		if (mFirmwareUpgradeListener != null) {
			upgradeStateDes(ResourceReader.trans(R.string.device_dfu_progress_failed));
			updateDfuStateText(4);
		}}

	private void notifyDFUStartToCloud() {
		DTOFwUpgradeFailureResponse param = new DTOFwUpgradeFailureResponse();
		param.setDeviceType(DTODevice.DeviceType.DISPLAY);
		param.setScaleMac(scaleMacAddress);
		param.setStatus(DTOFwUpgradeFailureResponse.ScaleUpgradeStatus.START);
		// Both outcomes are only traced; the upload proceeds either way.
		RestApi.get().setDeviceUpgradeStatus(param, new RequestCallback<BaseObject>() {

			@Override
			public void onSuccess(Object tag, BaseObject response) {
				Trace.i("Successfully notified cloud the Screen DFU start.");
			}

			@Override
			public void onResponseError(int errorCode, String message) {
				Trace.e("Error occured when notifying cloud the Screen DFU start:" + message);
			}
		});

	}

	/**
	 * Empty defaults, so the anonymous listener in sendScaleCommand overrides only the callbacks
	 * it uses.
	 */
	class BLECftDefaultListener implements BleConnectionHelper.ScrenCfgListener {
		@Override
		public void onSuccess(BaseAppResponseV2.ResponseCommandType cmdType) {}

		@Override
		public void onVersionPowerRead(VersionPowerInfo mVpInfo) {}

		@Override
		public void onConnecting() {}


		@Override
		public void onReconnecting()
		{

		}

		@Override
		public void onConnectFailed(int errorCode, String errorMsg) {}
	}

}
