/*
 * Home panel for a guest user: it scans for BLE scales, shows each live weight on the circle, and
 * posts a MeasurementRequest when a weight locks. It caches the returned analytics and may raise a
 * measurement warning dialog. One scale is followed at a time through mTargetDevice.
 * isMeasurementPrepared makes prepareMeasurement run once per weighing, and the two last-weight
 * fields drop repeated readings. The pending network request is kept so that stopping or
 * destroying the view can cancel it.
 */
package com.zalsarel.android.mo.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalsarel.android.mo.R;
import com.zalsarel.android.mo.domain.common.DataPoint;
import com.zalsarel.android.mo.domain.dto.DTOGuestInfo;
import com.zalsarel.android.mo.domain.dto.DTOPersonalAnalyticsData;
import com.zalsarel.android.mo.domain.dto.HealthStatus;
import com.zalsarel.android.mo.domain.entity.MeasurementRequest;
import com.zalsarel.android.mo.fragment.dialog.CommonDialog2;
import com.zalsarel.android.mo.framework.MoApplication;
import com.zalsarel.android.mo.framework.UnitConverter;
import com.zalsarel.android.mo.module.device.scanner.BleScannerJB;
import com.zalsarel.android.mo.net.api.RequestCallback;
import com.zalsarel.android.mo.net.api.RestApi;
import com.android.volley.Request;
import com.zalsarel.android.mo.profile.UserProfileService;
import com.zalsarel.android.mo.util.DialogTool;
import com.zalsarel.android.mo.util.ExtraNavigator;
import com.zalsarel.android.mo.util.TextUtil;
import com.zalsarel.android.mo.util.ToastUtil;
import com.zalsarel.android.mo.util.Trace;
import com.zalsarel.android.mo.util.Utils;
import com.zalsarel.android.mo.widget.HealthTargetView;
import com.zalsarel.android.mo.widget.HomePtrView;
import com.zalsarel.android.mo.widget.WeightCirclarLayout;

import java.util.List;

public class HomeGuestContentFragment extends BaseBleScanFragment implements View.OnClickListener,
		BleScannerJB.DeviceSupportListener, HomeFragment.HomeRefreshListener {

	private WeightCirclarLayout mWeightLayout;
	private HealthTargetView mHealthTargetView;

	/**
	 * Pending measurement request; set in measurement(), cleared on success, error or cancel.
	 */
	private Request<?> mRequest;
	/**
	 * True from the first live reading of the followed scale until the weight locks or the scale
	 * goes down.
	 */
	private boolean isMeasurementPrepared;
	private DTOGuestInfo mGuestInfo;
	/**
	 * Last locked weight already handled, so a repeated lock event is not posted twice; reset to 0
	 * whenever the live weight changes.
	 */
	private double mLastLockedWeight;
	private double mLastScalingWeight = 0;
	/**
	 * Latest server result; null until the first successful measurement, and each health-item
	 * click is ignored while it is null.
	 */
	private DTOPersonalAnalyticsData cachedData;
	private TextView mTipSummary;
	/**
	 * MAC of the scale currently followed; null means the next reading from any scale may claim
	 * it.
	 */
	private String mTargetDevice;

	public static HomeGuestContentFragment newInstance(DTOGuestInfo guestInfo) {
		HomeGuestContentFragment fragment = new HomeGuestContentFragment();
		Bundle args = new Bundle();
		args.putSerializable("guestInfo", guestInfo);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Arguments are only set by newInstance, and the parent must be a HomeFragment because it
		// is cast to one here.
		mGuestInfo = (DTOGuestInfo) getArguments().getSerializable("guestInfo");
		((HomeFragment) getParentFragment()).onUpdateContentSegmentVisibility(false);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.f_home_guest_content, null);
		initViews(view);
		return view;
	}

	private void initViews(final View mView) {
		mWeightLayout = (WeightCirclarLayout) mView.findViewById(R.id.mProfileWeightLayout);
		mHealthTargetView = (HealthTargetView) mView.findViewById(R.id.mHealthTargetView);
		mTipSummary = (TextView) mView.findViewById(R.id.mTipSummary);

		mWeightLayout.setPtrText(R.string.vistor_weight_begin, WeightCirclarLayout.PtrOrientation.ARROW_UP);

		// initial alpha
		mView.findViewById(R.id.mDataGroup).animate().alpha(0.25f).start();

		mWeightLayout.setWeightUnit(getContext().getString(UnitConverter.getWeightUnit()));

		mHealthTargetView.setOnClickListener(this);
	}

	@Override
	public void onViewCreated(View view, Bundle arg1) {
		super.onViewCreated(view, arg1);
		startBLEScanning();
	}

	@Override
	public void onPtrRefreshStart() {
		// A pull-to-refresh restarts scanning, puts the circle back to the prompt text and dims
		// the data group again.
		startBLEScanning();

		updateGUIForScaling(mWeightLayout, mGuestInfo.isPregnantState(), false, R.string.vistor_weight_begin);
		changeDataGroupAlpha(0.25f);
	}

	private void changeDataGroupAlpha(float f) {
		// data
		getView().findViewById(R.id.mDataGroup).animate().alpha(f).start();
	}

	@Override
	public void onPreStopped(boolean isDestoryView) {
		// When only stopping, the data is made fully visible and cachedData is redrawn; when the
		// view is being destroyed, the pending request is cancelled instead.
		stopBLEScanning();

		if (isDestoryView) {
			cancelNetworkCallback();
		} else {
			changeDataGroupAlpha(1.0f);
			dismissWarningLabel();

			updateGUIWeightingData(mWeightLayout, cachedData, mGuestInfo.isPregnantState(),
					false);

		}
	}

	@Override
	public boolean isBackPressIntercept() {
		return false;
	}

	@Override
	public boolean canChangeUser(HomePtrView.OnUserApproveListener listener) {
		return true;
	}

	@Override
	public boolean isContentPanelEnabled() {
		return false;
	}

	@Override
	protected List<String> getBindedDevices() {
		return getHomeFragment().getBindedDevices();
	}

	@Override
	public void onClick(View v) {
		// Clicks do nothing while the home screen is in refreshing mode.
		if (getHomeFragment().isRefreshingMode()) {
			return;
		}

		switch (v.getId()) {
		case R.id.mProfileWeightLayout:
			onCircleDataClick();
			break;
		case R.id.mHomeNetErrorLabel:
			ExtraNavigator.makeWifiSettings(getActivity());
			break;
		default:
			onHealthItemClicked(v);
			break;
		}
	}

	private void onCircleDataClick() {
	}

	private void onHealthItemClicked(View v) {
		if (cachedData == null) {
			return;
		}

		final String viewTag = (String) v.getTag();
		// valueOf throws unless the clicked view's tag holds the exact name of a DataPointType
		// constant.
		final DataPoint.DataPointType dataPointType = DataPoint.DataPointType.valueOf(viewTag);
		final HealthStatus healthStatus = cachedData.getHealthStatusByType(dataPointType);

		if (healthStatus == null || healthStatus == HealthStatus.UNKNOWN) {

			int errorCode = getWeightErrorCode();

			// Code -5 is the fallback of getWeightErrorCode and has no dialog, so it is skipped;
			// true here makes checkErrorConditions show dialogs without the checkbox.
			if (errorCode != -5) {
				checkErrorConditions(errorCode, true);
			}
		}
	}

	/****** Scale Start **********/

	@Override
	public void onScaling(String mac, double weight) {
		// The first live reading claims its scale; readings from other MACs then fail
		// checkTargetDeviceFilter.
		if (mTargetDevice == null) {
			mTargetDevice = mac;
			mWeightLayout.setPtrText(R.string.message_scale_weigting, WeightCirclarLayout.PtrOrientation.ARROW_UP);
		}

		if (checkTargetDeviceFilter(mac)) {
			if (!isMeasurementPrepared) {
				// send for measure
				prepareMeasurement(mac, null, mGuestInfo, 0);

				// show ui
				mWeightLayout.setPtrText(R.string.message_scale_weigting, WeightCirclarLayout.PtrOrientation.ARROW_UP);
				isMeasurementPrepared = true;
			}

			// Only a changed value redraws, e.g. 60.2 followed by 60.2 updates once and 60.3
			// updates again.
			if (mLastScalingWeight != weight) {
				mLastScalingWeight = weight;

				getHomeFragment().onNotifyScalingStarted();

				Trace.w("onReadScalingWeight.." + weight);

				mWeightLayout.setWeightResult(TextUtil.getDoubleFormat(UnitConverter.getConvertedWeight(weight),
						false));

				// Clearing the locked weight lets a later lock at the same value as before be
				// posted again.
				mLastLockedWeight = 0;

				dismissWarningLabel();
			}
		}
	}

	@Override
	public void onScaleDown(String mac, DTOPersonalAnalyticsData.ScaleMode scaleMode) {
		// Reset happens only if a scale was being followed; otherwise nothing is done.
		if (mTargetDevice != null) {
			updateGUIForScaling(mWeightLayout, mGuestInfo.isPregnantState(), false, R.string.vistor_weight_begin);

			getHomeFragment().onNotifiScalingDown(mac);

			mTargetDevice = null;
			isMeasurementPrepared = false;
		}
	}

	@Override
	public void onLockedWeight(String mac, final double weight, float imp, DTOPersonalAnalyticsData.ScaleMode scaleMode,
			Boolean scaleImpFlag) {
		// A locked weight may arrive with no prior live reading, so it can claim the scale too.
		if (mTargetDevice == null) {
			mTargetDevice = mac;
			mLastLockedWeight = 0;
		}

		// Scanning stops on any locked event, before the device filter is checked.
		stopBLEScanning();

		if (checkTargetDeviceFilter(mac)) {
			isMeasurementPrepared = false;
			if (mLastLockedWeight != weight) {
				mLastLockedWeight = weight;

				Trace.w("onReceivedNewWeight..");

				mWeightLayout.setPtrText(R.string.home_label_pull2_weighting, WeightCirclarLayout.PtrOrientation.ARROW_DOWN);

				mWeightLayout.setWeightResult(TextUtil
						.getDoubleFormat(UnitConverter.getConvertedWeight(weight)));

				playBeepSound();

				MeasurementRequest request = new MeasurementRequest();
				request.setImpedance(imp);
				request.setScaleImpFlag(scaleImpFlag);
				request.setScaleMac(mac);
				request.setScaleMode(scaleMode);
				request.setGuest(mGuestInfo);
				// The weight is sent multiplied by 1000, e.g. 62.5 becomes 62500.0.
				request.setWeight(weight * 1000);

				measurement(request);

				// Releasing the target lets the next weighing claim any scale.
				mTargetDevice = null;

				getHomeFragment().switchGUIMode(true);
				changeDataGroupAlpha(1.0f);
				dismissWarningLabel();

			}
		}
	}

	@Override
	public void onIdle(String mac, DTOPersonalAnalyticsData.ScaleMode scaleMode) {
		// onIdle only acts when no scale is followed, so the onScaleDown call inside it finds
		// mTargetDevice null and does nothing.
		if (mTargetDevice == null) {
			onScaleDown(mac, scaleMode);

			checkScaleModeForPragnant(mac, mGuestInfo.isPregnantState(), scaleMode);
		}
	}

	private boolean checkTargetDeviceFilter(String mac) {
		// only the device that started the current measurement is followed
		if (mTargetDevice == null || !mTargetDevice.equalsIgnoreCase(mac)) {
			return false;
		}

		return true;
	}

	/***** Scaling End **********/

	public DTOPersonalAnalyticsData getCachedData() {
		return cachedData;
	}

	/****** Measurement Start **********/

	private void measurement(MeasurementRequest request) {
		// On success the result is cached and drawn with animation in data mode, then warnings are
		// checked with the checkbox offered; on error the server message is shown as a toast.
		mRequest = RestApi.get().measurement(request,
				new RequestCallback<DTOPersonalAnalyticsData>() {

					@Override
					public void onSuccess(Object tag, DTOPersonalAnalyticsData t) {

						cachedData = t;

						showLatestUserMeasurementFromCache(true, t, true);

						int errorCode = getWeightErrorCode();
						checkErrorConditions(errorCode, false);

						mRequest = null;

					}

					@Override
					public void onResponseError(int errorCode, String message) {
						mRequest = null;
						ToastUtil.showToast(MoApplication.getApplication(), message);
					}
				});
	}

	/**
	 * cachedData must not be null. NORMAL with no impedance flag gives -1; NORMAL with the flag
	 * and bfp ≤ 0 gives -2; SAFE gives -6; anything else gives -5, e.g. NORMAL with the flag and
	 * bfp 18.5.
	 */
	private int getWeightErrorCode() {
		return cachedData.getScaleMode() == DTOPersonalAnalyticsData.ScaleMode.NORMAL
				&& !cachedData.isScaleImpFlag() ? -1
				: (cachedData.getScaleMode() == DTOPersonalAnalyticsData.ScaleMode.NORMAL && cachedData
						.isScaleImpFlag() && cachedData.getBfp() <= 0) ? -2
						: cachedData.getScaleMode() == DTOPersonalAnalyticsData.ScaleMode.SAFE ? -6
								: -5;
	}

	/**
	 * Codes of zero or more, and -5, show nothing. Each dialog appears only while
	 * UserProfileService allows its key, and closing it stores the user's choice under that key.
	 */
	protected void checkErrorConditions(int error, boolean showSwithModeCondition) {
		final boolean askCheckBox = !showSwithModeCondition;

		if (error < 0) {
			switch (error) {
			case -1: // 普通模式，一般体脂称双脚离开脚板
			case -2: // 普通模式，一般体脂称已测到体重，但测不到脂肪值
				if (UserProfileService.allowMeasureDialog("no_outfeet_warning")) {
					DialogTool.showWeightingAbnormalErrorDialog(getActivity(), askCheckBox, new CommonDialog2.OnClosedClickListener() {

						@Override
						public void onDialogClosed(View v, boolean willNoMoreNeeded) {
							UserProfileService.updateMeasureDialog("no_outfeet_warning",
									willNoMoreNeeded);
						}
					});
				}
				break;
			case -6: // 安全模式，切换成普通模式
				if (UserProfileService.allowMeasureDialog("no_switch_normal_mode")) {
					DialogTool.showNormalStateSwithModeDialog(getActivity(), askCheckBox,
							new CommonDialog2.OnClosedClickListener() {

								@Override
								public void onDialogClosed(View v, boolean willNoMoreNeeded) {
									UserProfileService.updateMeasureDialog("no_switch_normal_mode",
											willNoMoreNeeded);
								}
							});
				}
				break;
			}
		}
	}

	public void showLatestUserMeasurementFromCache(boolean isPlayAnimation,
			DTOPersonalAnalyticsData measurement, boolean dataMode) {

		if (measurement == null) {
			return;
		}

		mWeightLayout.setWeightUnit(getContext().getString(UnitConverter.getWeightUnit()));

		final boolean isPregnantState = mGuestInfo.isPregnantState();

		// dataMode chooses between drawing the weight result and resetting the circle to the guest
		// prompt; the analytics view is updated either way.
		if (dataMode) {
			updateGUIWeightingData(mWeightLayout, measurement, isPregnantState, false);
		} else {
			updateGUIForScaling(mWeightLayout, isPregnantState, false, R.string.vistor_weight_begin);
		}

		upadteGUIAnalyticsData(mHealthTargetView, measurement,
				isPlayAnimation, isPregnantState, true);
	}

	/**
	 * Gives the tip summary whatever height is left in the root content child after the title,
	 * circle, spacing and health view. For example, 1800 − 150 − 600 − 195 − 400 − 84 = 371 px at
	 * three pixels per dp.
	 */
	private void reviewSize() {
		if (isUIActive()) {
			int parentNestedDiffHeight = 0;
			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mTipSummary.getLayoutParams();

			int titleHeight = Utils.dp2px(getActivity(), 50);
			int weightCircleHeight = mWeightLayout.getHeight();
			int spaceHeight = Utils.dp2px(getActivity(), 20) * 3
					+ Utils.dp2px(getActivity(), 5);
			int healthHeight = mHealthTargetView.getHeight();
			ViewGroup rootView = (ViewGroup) getActivity().findViewById(android.R.id.content);
			parentNestedDiffHeight = rootView.getChildAt(0).getHeight();

			params.height = parentNestedDiffHeight - titleHeight
					- weightCircleHeight - spaceHeight
					- healthHeight - Utils.dp2px(getActivity(), 28);

			mTipSummary.setLayoutParams(params);
		}
	}

	@Override
	public void onDestroyView() {
		// Cancelling first means a Volley request cancelled here delivers no late response to
		// views being torn down.
		cancelNetworkCallback();

		super.onDestroyView();
	}

	private void cancelNetworkCallback() {
		// The null check makes a second call, after onPreStopped already cancelled, do nothing.
		if (mRequest != null) {
			mRequest.cancel();
			mRequest = null;
		}
	}

}
