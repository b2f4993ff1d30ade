package com.zalsarel.android.mo.fragment;

import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.zalsarel.android.mo.R;
import com.zalsarel.android.mo.domain.common.DataPoint;
import com.zalsarel.android.mo.domain.common.Entity;
import com.zalsarel.android.mo.domain.dto.DTOGuestInfo;
import com.zalsarel.android.mo.domain.dto.DTOLatestMeasurement;
import com.zalsarel.android.mo.domain.dto.DTOPersonalAnalyticsData;
import com.zalsarel.android.mo.domain.dto.HealthStatus;
import com.zalsarel.android.mo.module.device.scanner.BleScannerJB;
import com.zalsarel.android.mo.net.api.RequestCallback;
import com.zalsarel.android.mo.net.api.RestApi;
import com.zalsarel.android.mo.util.ChartDataHandle;
import com.zalsarel.android.mo.util.CollectionUtil;
import com.zalsarel.android.mo.util.ResourceReader;
import com.zalsarel.android.mo.util.TextUtil;
import com.zalsarel.android.mo.util.Utils;
import com.zalsarel.android.mo.widget.HealthTargetView;
import com.zalsarel.android.mo.widget.LinesChartLayout;
import com.zalsarel.android.mo.widget.WeightCirclarLayout;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Base fragment for ble scanning.
 */
public abstract class BaseBleScanFragment extends BaseFragment implements BleScannerJB.DeviceSupportListener {

	private MediaPlayer mMediaPlayer;

	protected static final float VIEW_WEIGHT_ALPHE = 0.25f;

	/**
	 * ble scan related
	 */
	private boolean isScanning = false;
	private boolean shouldRecoverPendingScanning = false;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		 // MediaPlayer.create returns null when the sound cannot be prepared. playBeepSound checks
		 // for that.
		 mMediaPlayer = MediaPlayer.create(getActivity(), R.raw.beep_confirm);
	}

	@Override
	public void onStart() {
		super.onStart();
		/** Resume scanning if it's necessary. */
		if (shouldRecoverPendingScanning) {
			// Cleared before restarting, so the next onStop sets it again only if scanning is
			// active by then.
			shouldRecoverPendingScanning = false;
			startBLEScanning();
		}
	}

	/** Used to process ble scanning repeatly. */
	private final Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// Each message stops the current scan before starting a new one for the bound devices.
			// Nothing in this handler posts the message again.
			BleScannerJB.get().stopScan();
			BleScannerJB.get().startScan(false, BaseBleScanFragment.this,
					getBindedDevices());
		}

	};

	protected abstract List<String> getBindedDevices();

	@Override
	public void onStop() {
		super.onStop();
		if (isScanning) {
			shouldRecoverPendingScanning = true;
			stopBLEScanning();
		}
	}

	protected final void startBLEScanning() {
		mHandler.removeMessages(0);
		// Only message 0 is used. Removing it first means several calls within one second still
		// give a single restart, 1000 ms after the last call.
		mHandler.sendEmptyMessageDelayed(0, 1000);
		// Set as soon as a start is requested, before the delayed message runs. A stop within that
		// second therefore still marks the scan for recovery.
		isScanning = true;
	}

	protected final void stopBLEScanning() {
		isScanning = false;
		// Dropping the pending message keeps a delayed restart from running after terminate().
		mHandler.removeMessages(0);
		BleScannerJB.get().terminate();
	}

	/**
	 * Notify preparation to get connection state and measrurement mode.
	 * 
	 * @param mScaleMac
	 *            scaleMAC address.
	 * @param target
	 *            analytics target.
	 * @param guestInfo
	 *            guest information.
	 * @param targetFrequency
	 *            count passed on to the measurement preparation.
	 */
	protected void prepareMeasurement(String mScaleMac, Entity target,
			DTOGuestInfo guestInfo,  int targetFrequency) {
		// Both outcomes are ignored, so nothing here reports a failed request.
		RestApi.get().prepareMeasurement(mScaleMac, target, true, guestInfo, targetFrequency,
				new RequestCallback<Object>() {
					@Override
					public void onSuccess(Object tag, Object result) {
						// nothing must
					}

					@Override
					public void onResponseError(int error, String message) {
						// nothing must
					}
				});
	}

	/**
	 * play beep music for response the sensing
	 *
	 */
	protected void  playBeepSound(){
		if(mMediaPlayer != null){
			mMediaPlayer.start();
		}
	}

	private static Map<String, DTOPersonalAnalyticsData.ScaleMode> mScaleModeCache = new HashMap<String, DTOPersonalAnalyticsData.ScaleMode>();

	/**
	 * check the scale mode for the pregnant
	 *
	 * @param macAddress
	 *            scale mac address
	 * @param pregnant
	 * 			  pregnant state
	 * @param mode
	 *            scale mode
	 */
	protected void checkScaleModeForPragnant(String macAddress,
			boolean pregnant, DTOPersonalAnalyticsData.ScaleMode mode) {
		// The cache is static, so every instance shares it, keyed by scale MAC. A repeated MAC
		// overwrites its earlier mode. containsValue then checks all cached scales, so one scale
		// in the other mode keeps the warning shown until clearScalesModeCache is called.
		mScaleModeCache.put(macAddress, mode);
		if (pregnant
				&& mScaleModeCache.containsValue(DTOPersonalAnalyticsData.ScaleMode.NORMAL)) {
			showWarningLabel(ResourceReader
					.trans(R.string.home_tips_pregnant_mode));
		} else if (!pregnant
				&& mScaleModeCache.containsValue(DTOPersonalAnalyticsData.ScaleMode.SAFE)) {
			showWarningLabel(ResourceReader
					.trans(R.string.home_tips_normal_mode));
		} else {
			dismissWarningLabel();
		}
	}

	public static void clearScalesModeCache() {
		mScaleModeCache.clear();
	}

	private void showWarningLabel(String value) {
		if (getView() != null) {
			TextView warning = (TextView) getView().findViewById(
					R.id.mHomeNetErrorLabel);
			// Text is set only while the label is GONE. A warning that is already visible keeps
			// its first text even if the mode changes. The layout must contain mHomeNetErrorLabel.
			if (warning.getVisibility() == View.GONE) {
				warning.setVisibility(View.VISIBLE);
				warning.setText(value);
			}

		}
	}

	protected void dismissWarningLabel() {
		if (getView() != null) {
			TextView warning = (TextView) getView().findViewById(
					R.id.mHomeNetErrorLabel);
			warning.setVisibility(View.GONE);
		}
	}
	
	@Override
	public void onDestroy() {
		 super.onDestroy();
		 if (mMediaPlayer != null) {
			 mMediaPlayer.release();
		 }
		 // Nulling the player turns playBeepSound into a no-op after destroy.
		 mMediaPlayer = null;
	}

	protected HomeFragment getHomeFragment(){
		// The parent must be a HomeFragment, or this throws ClassCastException. With no parent it
		// returns null.
		return (HomeFragment) getParentFragment();
	}

	/**
	 * update the gui for waiting scaling
	 * @param centralView
	 * @param isPregnantState
	 * @param isBaby
	 * @param stateText
	 */
	static void updateGUIForScaling(final WeightCirclarLayout centralView,
									boolean isPregnantState, boolean isBaby,int stateText){
		centralView.setPtrText(stateText, WeightCirclarLayout.PtrOrientation.ARROW_UP);
		centralView.setWeightResult("0.0");

		// fetal weight
		if(isPregnantState) {
			centralView.setFetalWeight("0.0");
		// growth status
		} else if (isBaby){
			centralView.setBabyState(HealthStatus.UNKNOWN);
		// bfp
		} else {
			centralView.setBfp("0.0");
		}
	}

	/**
	 * Update the gui for the scaling state,including three major state
	 *
	 * @param centralView
	 *       circle gui layout to display scaling state
	 * @param stateText
	 *      scaling state
	 *
	 */
	static void updateGUIForScaleState(final WeightCirclarLayout centralView,
									int stateText){
		centralView.setPtrText(stateText, WeightCirclarLayout.PtrOrientation.ARROW_UP);
	}

	/**
	 * update the gui for weighting data
	 *
	 * @param centralView
	 * 			  circle gui layout to display central data
	 * @param measurement
	 * 			  new latest measurement
	 * @param isPregnantState
	 * 			  current express the pregnant user
	 * @param isBaby
	 * 			  current express the baby user
	 *
	 */
	static void updateGUIWeightingData(
			final WeightCirclarLayout centralView,
			final DTOPersonalAnalyticsData measurement,
			boolean isPregnantState, boolean isBaby) {
		// With no measurement the view is left as it was, including its pointer text.
		if (measurement == null) {
			return;
		}
		String weight = measurement.getDisplayedValue(DataPoint.DataPointType.WEIGHT);
		String bfp = measurement.getDisplayedValue(DataPoint.DataPointType.BFP);
		String fetWeight = measurement.getDisplayedFetalWeight();

		centralView.setPtrText(R.string.home_label_pull2_weighting,
				WeightCirclarLayout.PtrOrientation.ARROW_DOWN);

		// weighting
		if (ResourceReader.trans(R.string.default_symbol).equals(weight)){
			weight = "0.0";
		}
		centralView.setWeightResult(weight);

		// fetal weight
		if (isPregnantState) {
			centralView.setFetalWeight(fetWeight);
		// growth status
		} else if (isBaby) {
			centralView.setBabyState(measurement.getStatusSummary()
					.getGrowthStatus());
			// bfp
		} else {
			centralView.setBfp(bfp);
		}
	}

	/**
	 * update the health change curve
	 * 
	 * @param mLinesChartLayout
	 *            curve layout to display
	 * @param isPregnantState
	 * 			  current express the pregnant user
	 * @param isBaby
	 * 			  current express the baby user
	 * @param measurement
	 * 			  latest weighting data
	 */
	static void updateHealthCurve(
			final LinesChartLayout mLinesChartLayout, boolean isPregnantState,boolean isBaby,
			final DTOPersonalAnalyticsData measurement) {

		DataPoint.DataPointType pointType = null;
		List<Double> datasList = null;

		/*
		 * prepared the latest data that should to be displayed
		 */
		if (isPregnantState) {
			pointType = DataPoint.DataPointType.FETAL_DELTA;
			datasList = measurement.getLatestFetalWeightList();
		} else if (isBaby){
			pointType = DataPoint.DataPointType.GROWTH_PERCENTAGE;
			datasList = measurement.getLatestGrowthPercentageList();
		}else {
			pointType = DataPoint.DataPointType.BFP;
			datasList = measurement
					.getLatestBfpList();
		}
		List<Double> latestWeightList = measurement.getLatestWeightList();
		// The empty state is shown only when both lists are invalid. If either has data, both
		// lists go to the chart. measurement must not be null in this method.
		if (!CollectionUtil.isValidate(latestWeightList)
				&& !CollectionUtil.isValidate(datasList)) {
			mLinesChartLayout.updateEmptyGUI(true);

		} else {
			mLinesChartLayout.updateEmptyGUI(false);
			mLinesChartLayout.setDataResource(isPregnantState,isBaby,
					DataPoint.DataPointType.WEIGHT, pointType, latestWeightList,
					datasList);
		}
	}

	/**
	 * update the gui for trend of kinds of health index
	 * 
	 * @param measurement
	 * @param isPlayAnimation
	 * 			 current is the need to execute ptr, else not
	 * @param isPregnantState
	 * 			  current express the pregnant user
	 */
	static void upadteGUIAnalyticsData(
			final HealthTargetView mHealthTargetView,
			final DTOPersonalAnalyticsData measurement, final boolean isPlayAnimation,
			boolean isPregnantState, boolean isVistor) {
		mHealthTargetView.setIsPhysicalState(isPregnantState);
		// original value corresponded to each core point
		String bmiValue = measurement.getDisplayedValue(DataPoint.DataPointType.BMI);
		String bmValue = measurement
				.getDisplayedValue(DataPoint.DataPointType.BASAL_METABOLISM);
		String bmuscleValue = measurement
				.getDisplayedValue(DataPoint.DataPointType.BODY_MUSCLE);
		String bwaterValue = measurement
				.getDisplayedValue(DataPoint.DataPointType.BODY_WATER);
		String bodyboneValue = measurement
				.getDisplayedValue(DataPoint.DataPointType.BODY_BONE);
		String bfpValue = measurement.getDisplayedValue(DataPoint.DataPointType.BFP);
		String fetalWeight = ChartDataHandle
				.getBabyWeightByUnitConfig(measurement.getFetalWeight());
		DTOPersonalAnalyticsData.HealthStatusSummary status = measurement
				.getStatusSummary();

		mHealthTargetView.setWeighted(CollectionUtil.isValidate(measurement
				.getLatestWeightList()));
		mHealthTargetView.setVistorMode(isVistor);

		if (isPregnantState) {
			DTOLatestMeasurement.RangeReference  distance = status
					.getFetalWeightReference();
			if(distance != null){
				String lower = ChartDataHandle.getBabyWeightByUnitConfig(distance
						.getLower());
				if(!TextUtil.isValidate(lower)){
					lower = "0.0";
				}
				String upper = ChartDataHandle.getBabyWeightByUnitConfig(distance
						.getUpper());
				if(!TextUtil.isValidate(upper)){
					upper = "0.0";
				}
				// The converted bounds are written back into the reference object, parsed from the
				// unit helper's text. Invalid text becomes "0.0" first. Any other non-numeric text
				// would make Double.valueOf throw NumberFormatException.
				distance.setLower(Double.valueOf(lower));
				distance.setUpper(Double.valueOf(upper));
			}
			// In pregnant state the fetal weight fills the BFP slot of the view. Every "empty"
			// flag here is value <= 0, so a zero or negative reading shows as missing.
			mHealthTargetView.setBfpData(measurement.getFetalWeight() <= 0,
					fetalWeight,
					Utils.getProgress(measurement.getFetalWeight(),
							status.getFetalWeightRange()),
					DataPoint.DataPointType.FETAL_WEIGHT, status.getFetalWeight(),
					status.getFetalWeightReference(), isPlayAnimation,
					ChartDataHandle.getBabyWeightUnit(measurement.getFetalWeight()));
		} else {
			mHealthTargetView.setBfpData(measurement.getBfp() <= 0, bfpValue,
					Utils.getProgress(measurement.getBfp(),
							status.getBfpRange()), DataPoint.DataPointType.BFP, status
							.getBfp(), status.getBfpReference(),
					isPlayAnimation, "%");
		}
		mHealthTargetView.setBmiData(measurement.getBmi() <= 0, bmiValue, Utils
				.getProgress(measurement.getBmi(), status.getBmiRange()),
				DataPoint.DataPointType.BMI, status.getBmi(),
				status.getBmiReference(), isPlayAnimation);

		mHealthTargetView
				.setMetabolismData(measurement.getBasalMetabolism() <= 0,
						bmValue, Utils.getProgress(measurement
								.getBasalMetabolism(), status
								.getMetabolismRange()),
						DataPoint.DataPointType.BASAL_METABOLISM, status
								.getMetabolism(), status
								.getMetabolismReference(), isPlayAnimation);

		mHealthTargetView.setMuscleData(measurement.getBodyMuscle() <= 0,
				bmuscleValue, Utils.getProgress(
						measurement.getBodyMuscle(), status
								.getMuscleRange()),
				DataPoint.DataPointType.BODY_MUSCLE, status.getMuscle(),
				status.getMuscleReference(), isPlayAnimation);

		mHealthTargetView.setWaterData(measurement.getBodyWater() <= 0,
				bwaterValue, Utils.getProgress(
						measurement.getBodyWater(), status
								.getWaterRange()),
				DataPoint.DataPointType.BODY_WATER, status.getWater(),
				status.getWaterReference(), isPlayAnimation);

		mHealthTargetView.setBoneData(measurement.getBodyBone() <= 0,
				bodyboneValue,
				Utils.getProgress(measurement.getBodyBone(),
						status.getBoneRange()), DataPoint.DataPointType.BODY_BONE,
				status.getBone(), status.getBoneReference(),
				isPlayAnimation);
	}
}
