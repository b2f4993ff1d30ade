/*
 * Drives a scale firmware upgrade over Nordic DFU once the base fragment has the firmware file.
 * onFirmwareFilePrepared scans for the scale. A scale already in DFU mode gets the zip uploaded at
 * once. A connectable one is sent request_scale_FOA and, 1500 ms after that succeeds, rescanned
 * with the DFU service filter so the upload can start; a busy or missing one gets a failure
 * status. mDfuProgressListener turns service events into progress text, retries some errors and
 * reports the outcome to mFirmwareUpgradeListener.
 */
package com.zalsarel.android.mo.module.device.dfu.scale;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningServiceInfo;
import android.content.Context;
import android.os.Bundle;

import com.zalsarel.android.mo.R;
import no.nordicsemi.android.dfu.DfuProgressListener;
import no.nordicsemi.android.dfu.DfuProgressListenerAdapter;
import no.nordicsemi.android.dfu.DfuServiceInitiator;
import no.nordicsemi.android.dfu.DfuServiceListenerHelper;
import com.zalsarel.android.mo.domain.dto.DTOFirmware;
import com.zalsarel.android.mo.fragment.FirmwareUpgradeFragment;
import com.zalsarel.android.mo.module.device.dfu.scale.DFUScaleScanner.DfuScaleScanListener;
import com.zalsarel.android.mo.module.device.scanner.BleConnectionHelper;
import com.zalsarel.android.mo.module.device.scanner.BleConnectionHelper.ScrenCfgListener;
import com.zalsarel.android.mo.util.ResourceReader;
import com.zalsarel.android.mo.util.Trace;
import com.zalsarel.lib.core.ConnectRequestInfo;
import com.zalsarel.lib.core.response.BaseAppResponseV2.ResponseCommandType;
import com.zalsarel.lib.core.response.entity.VersionPowerInfo;

public class DfuScaleFragment extends FirmwareUpgradeFragment {

	/**
	 * Arguments are stored under the keys "mResponseCommandType", "scaleMacAddress" and
	 * "firmware".
	 */
	public static DfuScaleFragment getInstance(ResponseCommandType mResponseCommandType, String scaleMacAddress, DTOFirmware firmware) {
		DfuScaleFragment instance = new DfuScaleFragment();
		Bundle args = new Bundle();
		args.putSerializable("mResponseCommandType", mResponseCommandType);
		args.putString("scaleMacAddress", scaleMacAddress);
		args.putSerializable("firmware", firmware);
		instance.setArguments(args);
		return instance;
	}

	private int mRetryTimes;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onDestroy() {
		// Unregisters the listener that startDfuUploading registered, so DFU events stop reaching
		// this fragment once it is destroyed.
		DfuServiceListenerHelper.unregisterProgressListener(getActivity(), mDfuProgressListener);
		super.onDestroy();
	}

	@Override
	protected String getTranslatedDeviceName() {
		return getString(R.string.tab_scale);
	}

	@Override
	protected void onFirmwareFilePrepared(String scaleMac, String absPath) {
		// Does nothing while a DfuService is running, so a second prepared file cannot start a
		// parallel upgrade; mRetryTimes is reset for each new run.
		if(!isDfuServiceRunning()){
				mRetryTimes = 0;
				upgradeStateDes(ResourceReader.trans(R.string.device_dfu_preparing));
				scanDeviceRealTimeStatus(scaleMac, absPath, false);
		}
	}

	@Override
	protected boolean checkHardwareVersionSatiesfied() {
		return true;
	}

	/**
	 * needDfu is false for the first scan and true for the rescan after the FOA command, which
	 * then only matches devices advertising the DFU service.
	 */
	private void scanDeviceRealTimeStatus(final String filter,
			final String filePath, final boolean needDfu) {
		final DfuScaleScanListener scanListener = new DfuScaleScanListener() {

			@Override
			public void onScanned(final String deviceAddress, final boolean autoConnectable, final boolean isDfuMode, final boolean noNeedUpgrade) {
				// The result is handled on mHandler rather than on the scan callback's thread.
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						if(isDfuMode){
							startDfuUploading(deviceAddress, filePath);
						} else {
							// determine is in busy mode
							if(autoConnectable){
								sendScaleCommand(deviceAddress, ResponseCommandType.request_scale_FOA, filePath);
							} else {
								updateScaleBusyGUI();
							}
						}
					}
				});
			}

			@Override
			public void onScannTimeOut(String mac) {
				// Time-out strategy.
				updateScaleNotFoundGUI();
			}
		};
		DFUScaleScanner gScanner = DFUScaleScanner.getScanner(filter, scanListener);
		gScanner.startScan(needDfu);
	}

	private void updateScaleNotFoundGUI() {
		upgradeStateDes(getHostActivity().getString(R.string.device_dfu_scale_no_detected));
		updateDfuStateText(4);
	}

	private void updateScaleBusyGUI(){
		upgradeStateDes(getString(R.string.device_dfu_scale_no_detected));
		updateDfuStateText(4);
	}

	/**
	 * Default connection callbacks that do nothing except set error text on a failed connection;
	 * sendScaleCommand overrides the ones it needs.
	 */
	class BLECftDefaultListener implements ScrenCfgListener {
		@Override
		public void onReconnecting() {
		}

		@Override
		public void onConnecting() {
		}

		@Override
		public void onVersionPowerRead(VersionPowerInfo info) {
		}

		@Override
		public void onConnectFailed(int errorCode, String errorMsg) {
			upgradeStateDes(getString(R.string.ble_connect_error));
		}

		@Override
		public void onSuccess(ResponseCommandType commandType) {
		}
	}

	final private void sendScaleCommand(final String targetDevice,
			final ResponseCommandType resType, final String filePath) {
		ConnectRequestInfo requestInfo = new ConnectRequestInfo(targetDevice, resType);
		BleConnectionHelper conHelper = BleConnectionHelper.newInstance(getActivity());
		conHelper.startConnectionRequest(requestInfo, new BLECftDefaultListener() {
			@Override
			public void onSuccess(ResponseCommandType commandType) {
				if(commandType == ResponseCommandType.request_scale_FOA){
					// After the scale acknowledges the FOA command, waits 1500 ms before
					// rescanning with needDfu set, so only a scale advertising the DFU service is
					// picked up.
					mHandler.postDelayed(new Runnable() {
						@Override
						public void run() {
							scanDeviceRealTimeStatus(targetDevice, filePath, true);
							Trace.i("scan filter: " + targetDevice + ", filePath: " + filePath);
						}
					}, 1500);
				} else if(commandType == ResponseCommandType.request_scale_reset){

				}
			}

			@Override
			public void onConnectFailed(int errorCode, String errorMsg) {
				updateScaleBusyGUI();
			}

		}, true);
	}

	private boolean isDfuServiceRunning() {
		ActivityManager manager = (ActivityManager) getActivity().getSystemService(Context.ACTIVITY_SERVICE);
		// Integer.MAX_VALUE asks for every running service; a class name equal to DfuService's
		// counts as an upload under way.
		for (RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
			if (DfuService.class.getName().equals(service.service.getClassName())) {
				return true;
			}
		}
		return false;
	}
	
	private DfuProgressListener mDfuProgressListener = new DfuProgressListenerAdapter() {
		@Override
		public void onDeviceConnecting(String deviceAddress) {
		}

		@Override
		public void onDeviceConnected(String deviceAddress) {
		}

		@Override
		public void onDfuProcessStarting(String deviceAddress) {
			upgradeStateDes(ResourceReader.trans(R.string.device_dfu_env_ready));
		}

		@Override
		public void onDfuProcessStarted(String deviceAddress) {
		}

		@Override
		public void onProgressChanged(String deviceAddress, int percent, float speed, float avgSpeed, int currentPart, int partsTotal) {
			updateProgress(percent);
			upgradeStateDes(getString(R.string.device_dfu_hex_uploading, new StringBuilder(String.valueOf(percent)).append("%").toString()));
		}

		@Override
		public void onFirmwareValidating(String deviceAddress) {
			upgradeStateDes(ResourceReader.trans(R.string.device_dfu_finishing));
		}

		@Override
		public void onDeviceDisconnecting(String deviceAddress) {
		}

		@Override
		public void onDeviceDisconnected(String deviceAddress) {
		}

		@Override
		public void onDfuCompleted(String deviceAddress) {
			upgradeStateDes(ResourceReader.trans(R.string.upgreade_success));
			updateProgress(100);
			updateDfuStateText(6);
			if (mFirmwareUpgradeListener != null) {
				mFirmwareUpgradeListener.onUpgradeSuccess(1);
			}
			updateDeviceVersionToCloud(0);
		}

		@Override
		public void onDfuAborted(String deviceAddress) {
		}

		@Override
		public void onError(final String deviceAddress, int error, int errorType, String message) {
			// mRetryTimes is raised before the test, so errors 4101, 4102 and 4103 are retried
			// after 500 ms on the first and second failure only; the third failure, or any other
			// error code, shows the failure and resets the count.
			mRetryTimes++;
			if(mRetryTimes < 3 && (error == 4101 || error == 4102 || error == 4103)){
				// retry the upload for these errors
				mHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						// A retry takes the path from getAbsFirmwarePath rather than the path of
						// the first upload.
						startDfuUploading(deviceAddress, getAbsFirmwarePath());
					}
				}, 500);
			} else {
				callbackErrorScenarioDialog(error);
				mRetryTimes = 0;
			}
		}
	};

	private void startDfuUploading(String mTargetDevice, String mFilePath) {
		// Skips starting while the service is running, which also makes a retry do nothing if the
		// previous run has not yet stopped.
		if (!isDfuServiceRunning()) {
			// The progress listener receives events for this device address only.
			DfuServiceListenerHelper.registerProgressListener(getActivity(), mDfuProgressListener, mTargetDevice);
			final String locTgtDevice = mTargetDevice;
			final DfuServiceInitiator dfuServiceInitiator = new DfuServiceInitiator(locTgtDevice);
			dfuServiceInitiator.setZip(mFilePath);
			// Runs without the service's notification and does not keep the bond after the upload;
			// the firmware is given as a zip file path.
			dfuServiceInitiator.setDisableNotification(true);
			dfuServiceInitiator.setKeepBond(false);
			dfuServiceInitiator.start(getActivity(), DfuService.class);
		}
	}
	
	private void callbackErrorScenarioDialog(int errorCode){
		// With no mFirmwareUpgradeListener the failure is not shown at all, since the status
		// updates sit inside the same null check.
		if (mFirmwareUpgradeListener != null) {
			upgradeStateDes(ResourceReader.trans(R.string.device_dfu_progress_failed));
			updateDfuStateText(4);
			mFirmwareUpgradeListener.onUpgradeFile(errorCode, null);
		}
	}
}
