/*
 * Runs the home-screen panel for one person: it shows that person's latest body analytics, runs
 * pull-to-refresh weighing on a Bluetooth scale, and uploads the result. Data comes from the local
 * analytics store or the REST API into cachedData, which drives the weight circle, the health
 * targets, the chart and the click handlers. A weighing goes from onPtrRefreshStart through the
 * scan callbacks onScaling and onLockedWeight (the first scale MAC seen claims the session) to
 * handleMeasurement and the measurement upload, whose reply may open abnormal-weight, pregnancy or
 * error dialogs. For a baby, hold-baby mode weighs twice, stepping babyWeighingSchedule through
 * delayed handler messages, and records the absolute difference. onPreStopped undoes a session: it
 * stops scanning, clears the schedule and pending steps, and restores the data view.
 */
package com.zalsarel.android.mo.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;

import com.zalsarel.android.mo.DataChartActivity;
import com.zalsarel.android.mo.HealthTargetListActivity;
import com.zalsarel.android.mo.HomeActivity;
import com.zalsarel.android.mo.InputAntenatalActivity;
import com.zalsarel.android.mo.R;
import com.zalsarel.android.mo.UserProfileActivity;
import com.zalsarel.android.mo.WeightHistoryActivity;
import com.zalsarel.android.mo.domain.common.DataPoint;
import com.zalsarel.android.mo.domain.common.Entity;
import com.zalsarel.android.mo.domain.dto.BaseObject;
import com.zalsarel.android.mo.domain.dto.DTOFamilyMember;
import com.zalsarel.android.mo.domain.dto.DTOPersonalAnalyticsData;
import com.zalsarel.android.mo.domain.dto.ScaleResultBean;
import com.zalsarel.android.mo.domain.entity.FamilyMemberSaveRequest;
import com.zalsarel.android.mo.domain.entity.MeasurementRequest;
import com.zalsarel.android.mo.fragment.dialog.CommonDialog2;
import com.zalsarel.android.mo.fragment.dialog.DatePickerFragment;
import com.zalsarel.android.mo.fragment.dialog.DialogPregnantStateChangeFragment;
import com.zalsarel.android.mo.fragment.dialog.DialogPregnantWeightAbnormalFragment;
import com.zalsarel.android.mo.fragment.dialog.DialogWeightAbnormalFragment;
import com.zalsarel.android.mo.fragment.dialog.DialogWeightGuideFragment;
import com.zalsarel.android.mo.framework.BaseActivity;
import com.zalsarel.android.mo.framework.GlobalSettings;
import com.zalsarel.android.mo.framework.MoApplication;
import com.zalsarel.android.mo.framework.UnitConverter;
import com.zalsarel.android.mo.module.device.scanner.BleScannerJB;
import com.zalsarel.android.mo.module.fitness.GoogleAuthManager;
import com.zalsarel.android.mo.net.api.RequestCallback;
import com.zalsarel.android.mo.net.api.RestApi;
import com.android.volley.Request;
import com.zalsarel.android.mo.profile.PrefAccessor;
import com.zalsarel.android.mo.profile.UserProfileService;
import com.zalsarel.android.mo.repository.db.controller.DTOPersonalAnalyticsDataController;
import com.zalsarel.android.mo.repository.db.controller.FamilyMememberController;
import com.zalsarel.android.mo.util.DialogTool;
import com.zalsarel.android.mo.util.EntityUtils;
import com.zalsarel.android.mo.util.PendingDataPointHandlerForGoogleFit;
import com.zalsarel.android.mo.util.StatisticsAnalizer;
import com.zalsarel.android.mo.util.TextUtil;
import com.zalsarel.android.mo.util.TimeUtil;
import com.zalsarel.android.mo.util.ToastUtil;
import com.zalsarel.android.mo.util.Utils;
import com.zalsarel.android.mo.widget.CollapsableLinearLayout;
import com.zalsarel.android.mo.widget.HealthTargetView;
import com.zalsarel.android.mo.widget.HomePtrView;
import com.zalsarel.android.mo.widget.LinesChartLayout;
import com.zalsarel.android.mo.widget.MOSwitchButton;
import com.zalsarel.android.mo.widget.WeightCirclarLayout;

import java.util.Calendar;
import java.util.List;

public class HomeContentFragment extends BaseBleScanFragment implements
		View.OnClickListener, BleScannerJB.DeviceSupportListener, HomeFragment.HomeRefreshListener,
		CompoundButton.OnCheckedChangeListener, DialogPregnantWeightAbnormalFragment.PregnantWeightAbnormalListener,
		DialogPregnantStateChangeFragment.PregnantChangeListener {

	/**
	 * Handler message codes for the hold-baby steps; both values are also stored in
	 * babyWeighingSchedule, see SECOND_WEIGHINT below.
	 */
	public static final int FIRST_WEIGHT_RESULT_MESSAGE_CODE = 17;
	public static final int SECOND_WEIGHT_RESULT_MESSAGE_CODE = 16;
	/**
	 * 3000 ms pause after each locked baby weighing before the next step runs; 150 ms delay before
	 * the baby view expands on pull-to-refresh.
	 */
	public static final int WEIGHT_DELAY_MILLISECOND = 3000;
	public static final int BABY_WEIGHT_VEIW_EXPANSION_DELAY_MILLISECOND = 150;
	public static final int EXPANSION_BABY_WEIGHT_VIEW_MESSAGE_CODE = 1;
	public static final int WEIGHT_NOT_START = 0;
	public static final int FIRST_WEIGHING = 1;
	/**
	 * These schedule states reuse the message codes, so SECOND_WEIGHINT is 17 and
	 * FIRST_WEIGHT_RESULT is 16. Storing FIRST_WEIGHT_RESULT_MESSAGE_CODE after the first lock
	 * therefore already makes the schedule equal SECOND_WEIGHINT.
	 */
	public static final int SECOND_WEIGHINT = FIRST_WEIGHT_RESULT_MESSAGE_CODE;
	public static final int FIRST_WEIGHT_RESULT = SECOND_WEIGHT_RESULT_MESSAGE_CODE;
	private WeightCirclarLayout mWeightLayout;
	private HealthTargetView mHealthTargetView;
	/**
	 * Pending measurement upload, kept so cancelNetworkCallback can cancel it; set to null when
	 * its callback finishes.
	 */
	private Request<?> mRequest;
	private Entity mEntity;
	private boolean mAutoScanning;
	private boolean mIsPregnantState;
	private boolean mForceFetch;
	private LinesChartLayout mLinesChartLayout;
	/**
	 * MAC of the scale that claimed the current weighing; null while no session is active.
	 * checkTargetDeviceFilter ignores readings from other scales.
	 */
	private String mTargetDevice;
	/**
	 * Latest analytics shown for mEntity. getWeightErrorCode dereferences it without a null check,
	 * so its callers must ensure it is set.
	 */
	private DTOPersonalAnalyticsData cachedData;
	/**
	 * Expected date, 0 unless passed in; it presets the date picker and feeds the gestational-age
	 * check.
	 */
	private long edc;

	private MOSwitchButton holdBabyModeSwitchBtn;
	private boolean isBaby;
	private boolean isHoldBabyMode = false;
	/**
	 * Holds WEIGHT_NOT_START (0), FIRST_WEIGHING (1) or 17 after the first lock;
	 * getBabyWeightSchedule maps these to 0, 1 and 2 for prepareMeasurement.
	 */
	private int babyWeighingSchedule = WEIGHT_NOT_START;
	private View babySwitchLL;
	private View babyWeightTipTV;
	/**
	 * Locked weight of the first hold-baby weighing, subtracted from the second.
	 */
	private double firstBabyWeight;
	private View babyView;
	private CollapsableLinearLayout childContainer;
	
	/**
	 * Alpha applied to the chart group when the view is built, before any weighing dims it.
	 */
	private float mInitViewAlpha = 1f;
	/**
	 * Ensures prepareMeasurement runs once per scale session; cleared on lock and on scale-down.
	 */
	private boolean isMeasurementPrepared;
	/**
	 * Last live reading displayed; only changed readings repaint. mLastLockedWeight likewise drops
	 * repeated lock events of the same value.
	 */
	private double mLastScalingWeight = 0;
	private double mLastLockedWeight;
	private View babyIcon;
	/**
	 * Set once any analytics have been shown, so a later network error does not overwrite them
	 * with stored data.
	 */
	private boolean isRefreshGui = false;
	/**
	 * Tip dialog shown to new users; the layout listener in initViews passes it the target view's
	 * screen position.
	 */
	private DialogWeightGuideFragment mWeightTipDialog = null;
	

	/**
	 * Packs all settings into the arguments Bundle so onCreate can restore them when the fragment
	 * is recreated. "scanable" is stored as an autoboxed Boolean and read back with getBoolean.
	 */
	public static HomeContentFragment newInstance(Entity entity,
			boolean scanable, boolean isPregnantState, long edc,
			boolean isBaby, float initViewAlpha, boolean forceFetch) {
		HomeContentFragment mFragment = new HomeContentFragment();
		Bundle args = new Bundle();
		args.putSerializable("entity", entity);
		args.putSerializable("scanable", scanable);
		args.putBoolean("isPregnant", isPregnantState);
		args.putFloat("mInitViewAlpha", initViewAlpha);
		args.putBoolean("mForceFetch", forceFetch);
		args.putLong("edc", edc);
		args.putBoolean("isBaby", isBaby);
		mFragment.setArguments(args);
		return mFragment;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// onActivityCreated runs after onCreateView, so the tip dialog can be positioned against
		// views that already exist.
		displayDialogWeightTip();
	}

	private void displayDialogWeightTip() {
		boolean isNewUser = PrefAccessor.getInstance().getBoolean("isNewUser", false);
		boolean isBindDevice = PrefAccessor.getInstance().getBoolean("isBindDevice", false);
		// The tip needs a new user with a bound device and a closed drawer; the parent fragment's
		// activity is cast to HomeActivity.
		if (isNewUser && isBindDevice && !((HomeActivity) getParentFragment().getActivity()).isDrawerOpen()) {
			// The flag is cleared before the dialog opens, so the tip is shown at most once.
			PrefAccessor.getInstance().saveBoolean("isNewUser", false);
			mWeightTipDialog = DialogWeightGuideFragment.getInstance();
			mWeightTipDialog.show(((HomeActivity) getParentFragment().getActivity()).getSupportFragmentManager(), null);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Missing keys fall back to false, 0f and 0L; an alpha of 0f would hide the chart group.
		mEntity = (Entity) getArguments().getSerializable("entity");
		mAutoScanning = getArguments().getBoolean("scanable");
		mIsPregnantState = getArguments().getBoolean("isPregnant");
		mInitViewAlpha = getArguments().getFloat("mInitViewAlpha");
		mForceFetch = getArguments().getBoolean("mForceFetch");
		edc = getArguments().getLong("edc");
		isBaby = getArguments().getBoolean("isBaby");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.f_home_content, null);
		initViews(view);
		return view;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// For request code 4097 the Google Fit connection is tried on RESULT_OK, and otherwise a
		// cancel toast appears. In both cases scanning and the hold-baby schedule then start, just
		// as on the non-auth paths.
		if (requestCode == 4097) {
			if (resultCode == Activity.RESULT_OK) {
				connectFitnessClient();
			} else {
				ToastUtil.showToast(getActivity(), R.string.google_fit_auth_canceled);
				dismissLoadingDialog();
			}
			startBLEScanning();
			initWeightSchedule();
			showHoldBabyModeDialog();
		}
	}

	private void initViews(final View mView) {
		mWeightLayout = (WeightCirclarLayout) mView
				.findViewById(R.id.mProfileWeightLayout);
		mHealthTargetView = (HealthTargetView) mView
				.findViewById(R.id.mHealthTargetView);
		mLinesChartLayout = (LinesChartLayout) mView
				.findViewById(R.id.mLinesChartLayout);
		holdBabyModeSwitchBtn = (MOSwitchButton) mView.findViewById(R.id.holdBabyModeSwitchBtn);
		babySwitchLL = mView.findViewById(R.id.babySwitchLL);
		babyWeightTipTV = mView.findViewById(R.id.babyWeightTipTV);
		childContainer = (CollapsableLinearLayout) mView.findViewById(R.id.comboContainer);
		babyView = mView.findViewById(R.id.babyView);
		babyIcon = mView.findViewById(R.id.babyIcon);
		// Reports the health target view's on-screen position to the tip dialog on each layout
		// pass, until the view has a positive top.
		mView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				Rect rect = new Rect();
				mHealthTargetView.getGlobalVisibleRect(rect);
				// The dialog is created in onActivityCreated, after the first layout passes may
				// already have run, so early passes see null.
				if (mWeightTipDialog != null) {
					mWeightTipDialog.onGlobal(rect.left, rect.top);
				}
				
				// Keep listening until the target view has been laid out on screen
				if (rect.top > 0) {
					mView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
				}
			}
		});
		
		mLinesChartLayout.setOnClickListener(this);
		((View) mLinesChartLayout.getParent()).setAlpha(mInitViewAlpha);
		if (mIsPregnantState) {
			mWeightLayout.setFetalWeight("0.0");
		}
		mWeightLayout.setWeightUnit(getContext().getString(UnitConverter.getWeightUnit()));

		// setupHugBabyMode(false) picks the mode and view visibility from isBaby without
		// repainting data, since nothing is loaded yet.
		setupBabyView();
		setupHugBabyMode(false);
	}

	private void setupBabyView() {
		// These heights match the fixed parts of the layout above and below the baby icon.
		final int statusHeight = Utils.getStateHeight(getActivity());
		final int titleHeight = Utils.dp2px(getActivity(), 50);
		final int circleViewHeight = Utils.dp2px(getActivity(), 145) + Utils.dp2px(getActivity(), 10) * 2;
		final int spaceHeight = Utils.dp2px(getActivity(), 20);
		final int chartViewHeight = Utils.dp2px(getActivity(), 150);
		// Center the baby icon vertically in the space left below the other views
		babyIcon.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				babyIcon.getViewTreeObserver().removeOnGlobalLayoutListener(this);
				RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) babyIcon.getLayoutParams();
				// Example: with a 1920 px screen, 60 status, 150 title, 495 circle, 60 space, 450
				// chart and a 120 px icon, the margin is (1920-60-150-495-60-450-120)/2 = 292
				// after integer division.
				params.topMargin = (Utils.getScreenSize(getActivity())[1] - statusHeight - titleHeight - circleViewHeight - spaceHeight - chartViewHeight - babyIcon.getHeight()) / 2;
				babyIcon.setLayoutParams(params);
			}
		});
	}

	/**
	 * Only stores the flag; setupHugBabyMode must be called afterwards to switch views and mode.
	 */
	public void isBaby(boolean isBaby) {
		this.isBaby = isBaby;
	}

	public void setEdc(long edc) {
		this.edc = edc;
	}

	private void initWeightSchedule() {
		// Reached at every weighing start and on switch changes; in hold-baby mode an already
		// running schedule is left untouched.
		if (isHoldBabyMode) {
			// Hold-baby mode weighs twice; start with the first weighing
			if (babyWeighingSchedule == WEIGHT_NOT_START) {
				updateWeightSchedule(FIRST_WEIGHING);
			}
		} else {
			// Outside hold-baby mode the schedule resets and the switch is usable again.
			updateWeightSchedule(WEIGHT_NOT_START);
			enableSwitchButton(true);
		}
	}

	private void updateWeightSchedule(int mode) {
		babyWeighingSchedule = mode;
	}

	/**
	 * Switches the hold-baby weighing mode on or off depending on whether the
	 * current entity is a baby.
	 */
	public void setupHugBabyMode(boolean refreshGui) {
		// For a baby the listener is attached before setChecked(true), so toggling goes through
		// onCheckedChanged; hold-baby mode is still set directly in case the switch was already
		// checked.
		if (isBaby) {
			enableSwitchButton(true);
			holdBabyModeSwitchBtn.setOnCheckedChangeListener(HomeContentFragment.this);
			updateHugBabyMode(true);
			holdBabyModeSwitchBtn.setChecked(true);
		} else {
			enableSwitchButton(false);
			updateHugBabyMode(false);
		}
		// Baby entities see the baby view in place of the health targets.
		mHealthTargetView.setVisibility(isBaby ? View.GONE : View.VISIBLE);
		babyView.setVisibility(isBaby ? View.VISIBLE : View.GONE);
		mWeightLayout.isBaby(isBaby);
		// With refreshGui the data view is repainted from cachedData, which may be null before the
		// first load.
		if (refreshGui) {
			updateGUIWeightingData(mWeightLayout, cachedData, mIsPregnantState, isBaby);
		}
	}

	private void showHoldBabyModeDialog() {
		// The hint only appears in hold-baby mode and while the user has not opted out under
		// "no_hold_baby_mode".
		if (isHoldBabyMode) {
			if (UserProfileService.allowMeasureDialog("no_hold_baby_mode")) {
				DialogTool.showHoldBabyModeDialog(getActivity(), true, new CommonDialog2.OnClosedClickListener() {
					@Override
					public void onDialogClosed(View v, boolean isChecked) {
						UserProfileService.updateMeasureDialog("no_hold_baby_mode", isChecked);
					}
				});
			}
		}
	}

	/**
	 * Only acts for babies: not ready resets the schedule, re-enables the switch and hides the
	 * baby switch row; ready posts the expansion message after the delay.
	 */
	private void checkViewStatusForHugBabyMode(boolean readyForWeighting,
			long delay) {
		if (isBaby) {
			if (!readyForWeighting) {
				babyWeighingSchedule = WEIGHT_NOT_START;
				enableSwitchButton(true);
				babySwitchLL.setVisibility(View.GONE);
			} else {
				handler.sendEmptyMessageDelayed(EXPANSION_BABY_WEIGHT_VIEW_MESSAGE_CODE, delay);
			}
		}
	}

	private void updateHugBabyMode(boolean isHoldBabyMode) {
		this.isHoldBabyMode = isHoldBabyMode;
	}

	/**
	 * True while a first result is shown or the second weighing is pending (schedule 17);
	 * canChangeUser uses it to block switching users.
	 */
	public boolean isBabyWeightUnFinished() {
		return isBaby
				&& (babyWeighingSchedule == FIRST_WEIGHT_RESULT_MESSAGE_CODE || babyWeighingSchedule == SECOND_WEIGHT_RESULT_MESSAGE_CODE);
	}

	/**
	 * Disabled while a scale is reporting, so the mode cannot change mid-weighing.
	 */
	private void enableSwitchButton(boolean enabled) {
		holdBabyModeSwitchBtn.setEnabled(enabled);
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		updateHugBabyMode(isChecked);
		initWeightSchedule();
		babyWeightTipTV.setVisibility(isChecked ? View.VISIBLE : View.INVISIBLE);
	}

	/**
	 * Clicks on the weight circle and health targets are detached while weighing, so stale data
	 * screens cannot open.
	 */
	private void enalbeClickEvents(boolean enable) {
		mWeightLayout.setOnClickListener(enable ? this : null);
		mHealthTargetView.setOnClickListener(enable ? this : null);
	}

	public void setIsPregnantState(boolean isPregnantState) {
		this.mIsPregnantState = isPregnantState;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Without auto scanning the circle prompts the user to pull down to weigh.
		if (!mAutoScanning) {
			mWeightLayout.setPtrText(R.string.home_label_pull2_weighting,
					WeightCirclarLayout.PtrOrientation.ARROW_DOWN);
		}

		// Loading waits 500 ms, then reads the refresh mode and checks isUIActive, because the
		// fragment may be gone by then.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				boolean showDataMode = !getHomeFragment().isRefreshingMode();
				// With auto scanning a baby's weighing view expands at once.
				checkViewStatusForHugBabyMode(mAutoScanning, 0L);

				if (isUIActive()) {
					retrievePersonalAnalyticsData(mEntity, mForceFetch, showDataMode);
				}
			}
		}, 500);
		checkContentModuleStatus();
	}

	/**
	 * Shows the stored record when allowed, otherwise fetches from the API. Auto scanning starts
	 * after the first successful display and then turns off.
	 */
	public void retrievePersonalAnalyticsData(final Entity entity,
			final boolean forceFetch, final boolean showDataMode) {
		mWeightLayout.setWeightUnit(getContext().getString(UnitConverter.getWeightUnit()));
		// The stored copy is captured up front so the error callback can fall back to it.
		final DTOPersonalAnalyticsData storedData = DTOPersonalAnalyticsDataController.queryByEntityId(entity.getId());
		cachedData = storedData;
		// With forceFetch false, a missing local record still leads to a network fetch.
		if (!forceFetch && cachedData != null) {
			showLatestUserMeasurementFromCache(true, cachedData, showDataMode);
			isRefreshGui = true;

			if (mAutoScanning) {
				startBLEScanning();
				mAutoScanning = false;
			}
		} else {
			RestApi.get().retrievePersonalAnalyticsData(entity,
					new RequestCallback<DTOPersonalAnalyticsData>() {
						@Override
						public void onSuccess(
								Object tag,
								DTOPersonalAnalyticsData t) {
							cachedData = t;
							DTOPersonalAnalyticsDataController.save(t, entity.getId());
							showLatestUserMeasurementFromCache(true, t, showDataMode);
							isRefreshGui = true;

							if (mAutoScanning) {
								startBLEScanning();
								mAutoScanning = false;
							}

							// Only a forced fetch reports completion to the home fragment, which
							// started that refresh.
							if (forceFetch) {
								getHomeFragment().onFetchDataFinished();
							}
						}

						@Override
						public void onResponseError(
								int errorCode, String message) {
							ToastUtil.showToast(MoApplication.getApplication(), message);
							// Fall back to the locally stored data when the request fails
							if (!isRefreshGui) {
								if (storedData != null) {
									showLatestUserMeasurementFromCache(true, storedData, showDataMode);
									isRefreshGui = true;
									
									if (forceFetch) {
										getHomeFragment().onFetchDataFinished();
									}
								}
							}
						}
					});
		}
	}

	@Override
	public void onPtrRefreshStart() {
		// In the global build scanning may wait for a Google Fit prompt; elsewhere it starts at
		// once.
		if (GlobalSettings.isGlobal()) {
			initGoogleAuth();
		} else {
			startBLEScanning();
			initWeightSchedule();
			showHoldBabyModeDialog();
		}

		// The weighing UI state is set right away, whichever path starts scanning.
		enalbeClickEvents(false);
		// The baby view expands 150 ms after the pull starts; checkViewStatusForHugBabyMode
		// ignores non-baby entities.
		checkViewStatusForHugBabyMode(true,
				BABY_WEIGHT_VEIW_EXPANSION_DELAY_MILLISECOND);
		updateGUIForScaling(mWeightLayout, mIsPregnantState, isBaby, R.string.vistor_weight_begin);
		// Dims the history chart to a quarter while the scale is active; onPreStopped and
		// handleMeasurement restore it to 1.
		changeDataGroupAlpha(0.25f);
		StatisticsAnalizer.onEvent(getActivity(), 220001);
	}

	private void initGoogleAuth() {
		if (isFristTimeUsing()) {
			// The first-use flag is cleared before asking, so the Google Fit question is asked
			// once.
			UserProfileService.setFristTimeUsingPtrWeight(false);
			askGoogleFitAuthenticationFromUser();
		} else {
			startBLEScanning();
			initWeightSchedule();
			showHoldBabyModeDialog();
		}
	}

	public void connectFitnessClient() {
		GoogleAuthManager.buildFitnessClient(getActivity(), new GoogleAuthManager.ConnectionCallback() {
					@Override
					public void onConnected() {
						UserProfileService.setGoogleFitToggleState(true);
						dismissLoadingDialog();
					}

					@Override
					public void onConnectionSuspend(String cause) {
						dismissLoadingDialog();
					}

					@Override
					public void onConnectFailed(int errorCode) {
						ToastUtil.showToast(getActivity(),
								R.string.on_google_fit_init_fail);
					}
				});
	}

	@Override
	public void dismissLoadingDialog() {
		// Dismissal of the loading dialog is posted 550 ms later through the superclass, so every
		// caller in this class is deferred.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				HomeContentFragment.super.dismissLoadingDialog();
			}
		}, 550);
	}

	private void askGoogleFitAuthenticationFromUser() {
		// The dialog cannot be cancelled by back or outside taps, so one of the two buttons always
		// decides.
		new AlertDialog.Builder(getContext())
				.setTitle(R.string.google_fit)
				.setMessage(R.string.google_fit_service)
				.setCancelable(false)
				.setNegativeButton(R.string.cancel,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								UserProfileService.setGoogleFitToggleState(false);
								startBLEScanning();
								initWeightSchedule();
								showHoldBabyModeDialog();
							}
						})
				.setPositiveButton(R.string.confirm,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// If Play services are available, this path shows loading and
								// connects but does not start scanning here.
								if (GoogleAuthManager
										.isGooglePlayServicesAvailable()) {
									alertLoadingProgress();
									connectFitnessClient();
								} else {
									startBLEScanning();
									initWeightSchedule();
									showHoldBabyModeDialog();
									ToastUtil
											.showToast(
													getContext(),
													R.string.google_play_services_is_not_available);
								}
							}
						}).show();
	}

	private void changeDataGroupAlpha(float alpha) {
		((View) mLinesChartLayout.getParent()).animate().alpha(alpha).start();
	}

	@Override
	public void onPreStopped(boolean isDestroy) {
		// Stopping the session: auto scanning is switched off so a later data load does not
		// restart the scale.
		mAutoScanning = false;
		stopBLEScanning();
		updateWeightSchedule(WEIGHT_NOT_START);
		enableSwitchButton(true);
		// A queued SECOND_WEIGHT_RESULT_MESSAGE_CODE is not removed here and is still delivered to
		// handleMeasurement.
		handler.removeMessages(EXPANSION_BABY_WEIGHT_VIEW_MESSAGE_CODE);
		// A pending first-result step is dropped so scanning does not restart after the stop.
		handler.removeMessages(FIRST_WEIGHT_RESULT_MESSAGE_CODE);

		// On destroy only the upload is cancelled; otherwise the data view, clicks and baby view
		// are restored from cachedData.
		if (isDestroy) {
			cancelNetworkCallback();
		} else {
			changeDataGroupAlpha(1f);
			enalbeClickEvents(true);
			checkViewStatusForHugBabyMode(false, 0L);
			dismissWarningLabel();
			updateGUIWeightingData(mWeightLayout, cachedData, mIsPregnantState, isBaby);
		}
	}

	@Override
	public boolean isBackPressIntercept() {
		// Back is intercepted for babies while the weighing container is collapsed.
		return isBaby && childContainer != null && !childContainer.isExpanded();
	}

	@Override
	public boolean canChangeUser(final HomePtrView.OnUserApproveListener approveListener) {
		boolean canChange = true;
		// During an unfinished baby weighing the switch is refused; the approval listener runs
		// only when the interrupt dialog's button is clicked.
		if (isBabyWeightUnFinished()) {
			DialogTool.showBabyWeightInterruptDialog(getActivity(),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(
								DialogInterface dialog,
								int which) {
							approveListener.onApproved();
						}
					});
			canChange = false;
		}
		return canChange;
	}

	@Override
	public boolean isContentPanelEnabled() {
		// Same rule as checkContentModuleStatus: not the global build and the entity is the
		// signed-in user.
		return !GlobalSettings.isGlobal() && isCurrentUser();
	}

	@Override
	protected List<String> getBindedDevices() {
		return getHomeFragment().getBindedDevices();
	}

	@Override
	public void onClick(View v) {
		// Clicks are ignored while the scale session is active.
		if (!getHomeFragment().isRefreshingMode()) {
			switch (v.getId()) {
			case R.id.mProfileWeightLayout:
				onCircleDataClick();
				break;
			case R.id.mHomeNetErrorLabel:
				break;
			case R.id.weightCurve: {
				// Chart views carry an enum name as their tag; valueOf throws if the tag is null
				// or names no constant.
				String value = (String) v.getTag();
				DataPoint.DataPointType dataPointType = DataPoint.DataPointType
						.valueOf(value);
				Bundle args = new Bundle();
				args.putSerializable("param_datapoint_type",
						dataPointType);
				args.putSerializable("param_target_entity",
						mEntity);
				((BaseActivity) getActivity()).launchScreen(
						DataChartActivity.class, args);
				StatisticsAnalizer.onEvent(getActivity(),
						220003);
			}
				break;
			case R.id.bfpOrFetalCurve: {
				String value = (String) v.getTag();
				DataPoint.DataPointType dataPointType = DataPoint.DataPointType
						.valueOf(value);
				
				// A missing fetal delta opens the error dialog instead of the chart, unless
				// getWeightErrorCode finds no error (-5).
				if (dataPointType == DataPoint.DataPointType.FETAL_DELTA 
						&& cachedData != null 
						&& cachedData.getHealthStatusDataByType(dataPointType) <= 0){
					int errorCode = getWeightErrorCode();
					if (errorCode != -5) {
						checkErrorConditions(errorCode, true, false);
						break;
					}
				}
				
				Bundle args = new Bundle();
				args.putSerializable("param_datapoint_type",
						dataPointType);
				args.putSerializable("param_target_entity",
						mEntity);
				((BaseActivity) getActivity()).launchScreen(
						DataChartActivity.class, args);
				StatisticsAnalizer.onEvent(getActivity(),
						220003);
			}
				break;
			default:
				// Other clickable views are health target items, handled by their tag too.
				onHealthItemClicked(v);
				break;
			}
		}
	}

	private void onCircleDataClick() {
		Bundle args = new Bundle();
		args.putSerializable("extra:target", mEntity);
		args.putBoolean("extra:isbaby", isBaby);
		((BaseActivity) getActivity()).launchScreen(
				WeightHistoryActivity.class, args);
		StatisticsAnalizer.onEvent(getActivity(),
				220002);
	}

	/**
	 * -5 means no known cause. Pregnant: -4 when a fetal weight error exists. Otherwise NORMAL
	 * mode without the impedance flag gives -1, NORMAL with the flag but no body fat gives -2, and
	 * SAFE mode gives -6.
	 */
	private int getWeightErrorCode() {
		int errorCode = -5;
		if (mIsPregnantState) {
			if (cachedData.getFetalWeightError() != null) {
				errorCode = -4;
			}
		} else {
			if (cachedData.getScaleMode() == DTOPersonalAnalyticsData.ScaleMode.NORMAL
					&& !cachedData.isScaleImpFlag()) {
				errorCode = -1;
			} else if (cachedData.getScaleMode() == DTOPersonalAnalyticsData.ScaleMode.NORMAL
					&& cachedData.isScaleImpFlag()
					&& cachedData.getBfp() <= 0) {
				errorCode = -2;
			} else if (cachedData.getScaleMode() == DTOPersonalAnalyticsData.ScaleMode.SAFE) {
				errorCode = -6;
			}
		}
		return errorCode;
	}

	private void onHealthItemClicked(View v) {
		String value = (String) v.getTag();
		DataPoint.DataPointType dataPointType = DataPoint.DataPointType
				.valueOf(value);

		onMobClickEvent(dataPointType);

		// Without cached data the click only logs its event.
		if (cachedData != null) {
			if (cachedData.getHealthStatusDataByType(dataPointType) <= 0) {
				int errorCode = getWeightErrorCode();
				// A non-positive value opens the list anyway when no error cause is found.
				if (errorCode == -5) {
					jumpHealthListActivity(v);
				} else {
					checkErrorConditions(errorCode, true, false);
				}
			} else {
				jumpHealthListActivity(v);
			}
		}
	}

	/**
	 * Each metric logs its own event code; the abnormal flag is "true" when there is no data or
	 * the value is not positive.
	 */
	private void onMobClickEvent(DataPoint.DataPointType dataPointType) {
		switch (dataPointType) {
		case BMI:
			StatisticsAnalizer.onEvent(getActivity(),
					220004);
			break;
		case BFP:
			StatisticsAnalizer.onEvent(
					getActivity(),
					220005,
					StatisticsAnalizer.obtainMapParameter("bfp_abnormal", String
							.valueOf(cachedData == null
									|| cachedData.getBfp() <= 0)));
			break;
		case BODY_MUSCLE:
			StatisticsAnalizer.onEvent(
					getActivity(),
					220007,
					StatisticsAnalizer.obtainMapParameter("muscle_abnormal",
							String.valueOf(cachedData == null
									|| cachedData.getBodyMuscle() <= 0)));
			break;
		case BODY_WATER:
			StatisticsAnalizer.onEvent(
					getActivity(),
					220008,
					StatisticsAnalizer.obtainMapParameter("water_abnormal", String
							.valueOf(cachedData == null
									|| cachedData.getBodyWater() <= 0)));
			break;
		case BODY_BONE:
			StatisticsAnalizer.onEvent(
					getActivity(),
					220009,
					StatisticsAnalizer.obtainMapParameter("bone_abnormal", String
							.valueOf(cachedData == null
									|| cachedData.getBodyBone() <= 0)));
			break;
		case BASAL_METABOLISM:
			StatisticsAnalizer.onEvent(
					getActivity(),
					220006,
					StatisticsAnalizer.obtainMapParameter("metabolism_abnormal",
							String.valueOf(cachedData == null
									|| cachedData.getBasalMetabolism() <= 0)));
			break;
		case FETAL_WEIGHT:
			StatisticsAnalizer.onEvent(
					getActivity(),
					220010,
					StatisticsAnalizer.obtainMapParameter("fetal_weight_abnormal",
							String.valueOf(cachedData == null
									|| cachedData.getFetalWeight() <= 0)));
			break;
		default:
			break;
		}
	}

	private void jumpHealthListActivity(View v) {
		String value = (String) v.getTag();
		DataPoint.DataPointType dataPointType = DataPoint.DataPointType
				.valueOf(value);
		Bundle args = new Bundle();
		args.putSerializable("extra:dataPointType", dataPointType);
		args.putSerializable("extra:personalAnalytics", cachedData);
		args.putBoolean("extra:physical_state", mIsPregnantState);
		args.putSerializable("extra:target", mEntity);
		((BaseActivity) getActivity()).launchScreen(HealthTargetListActivity.class, args);
	}

	/**
	 * Maps the stored schedule to the step number given to prepareMeasurement: 1 → 1, 17 → 2,
	 * anything else → 0.
	 */
	private int getBabyWeightSchedule() {
		switch (babyWeighingSchedule) {
		case FIRST_WEIGHING:
			return 1;
		case SECOND_WEIGHINT:
			return 2;
		default:
			return 0;
		}
	}

	@Override
	public void onScaling(String mac, double weight) {
		// Any live reading locks the hold-baby switch until the session ends.
		enableSwitchButton(false);
		// The first scale to report claims the session; readings from other MACs then fail the
		// filter below.
		if (mTargetDevice == null) {
			mTargetDevice = mac;
			mWeightLayout.setPtrText(R.string.message_scale_weigting,
					WeightCirclarLayout.PtrOrientation.ARROW_UP);
		}

		if (checkTargetDeviceFilter(mac)) {
			if (!isMeasurementPrepared) {
				prepareMeasurement(mac, mEntity, null, getBabyWeightSchedule());
				mWeightLayout.setPtrText(R.string.message_scale_weigting,
						WeightCirclarLayout.PtrOrientation.ARROW_UP);
				isMeasurementPrepared = true;
			}
			// Each new value marks the session as scaling and shows the converted weight.
			// Resetting mLastLockedWeight lets a later lock of an equal value be handled again.
			if (mLastScalingWeight != weight) {
				mLastScalingWeight = weight;
				getHomeFragment().onNotifyScalingStarted();
				mWeightLayout
						.setWeightResult(TextUtil
								.getDoubleFormat(
										UnitConverter
												.getConvertedWeight(weight),
										false));
				mLastLockedWeight = 0;
			}
		}
	}

	@Override
	public void onScaleDown(String mac, DTOPersonalAnalyticsData.ScaleMode scaleMode) {
		if (mTargetDevice != null) {
			updateGUIForScaling(
					mWeightLayout,
					mIsPregnantState, 
					isBaby, 
					R.string.vistor_weight_begin);
			getHomeFragment().onNotifiScalingDown(mac);
			mTargetDevice = null;
			isMeasurementPrepared = false;
		}
	}

	@Override
	public void onLockedWeight(String mac, double weight, float imp,
			DTOPersonalAnalyticsData.ScaleMode scaleMode, Boolean scaleImpFlag) {
		// A lock can arrive without prior live readings, so it may also claim the session.
		if (mTargetDevice == null) {
			mTargetDevice = mac;
			mLastLockedWeight = 0;
		}
		if (checkTargetDeviceFilter(mac)) {
			// The next live reading prepares a fresh measurement, as needed for the second baby
			// weighing.
			this.isMeasurementPrepared = false;
			if (mLastLockedWeight != weight) {
				// Scanning stops at each lock; in hold-baby mode the handler restarts it after
				// 3000 ms for the second weighing.
				stopBLEScanning();
				mLastLockedWeight = weight;
				playBeepSound();
				mWeightLayout.setWeightResult(TextUtil
						.getDoubleFormat(
								UnitConverter.getConvertedWeight(weight),
								false));

				// First weighing: the lock is kept and the step message is posted. The stored
				// schedule, 17, already routes the next lock to the second-weighing branch.
				if (babyWeighingSchedule == FIRST_WEIGHING) {
					updateWeightSchedule(FIRST_WEIGHT_RESULT_MESSAGE_CODE);
					updateGUIForScaleState(mWeightLayout, R.string.baby_weight_first_result);
					firstBabyWeight = mLastLockedWeight;
					handler.sendEmptyMessageDelayed(FIRST_WEIGHT_RESULT_MESSAGE_CODE, WEIGHT_DELAY_MILLISECOND);
				} else if (babyWeighingSchedule == SECOND_WEIGHINT) {
					updateGUIForScaleState(mWeightLayout, R.string.baby_weight_second_result);
					// The baby's weight is the difference between both weighings
					weight = Math.abs(weight - firstBabyWeight);
					// Example: locks of 60.0 and then 63.5 give |63.5 - 60.0| = 3.5, whatever
					// their order. The schedule then resets and the switch unlocks before the
					// delayed upload.
					updateWeightSchedule(WEIGHT_NOT_START);
					enableSwitchButton(true);

					ScaleResultBean mScaleResultBean = new ScaleResultBean(
							mac, weight, imp, scaleMode, scaleImpFlag);
					Message msg = handler.obtainMessage(
							SECOND_WEIGHT_RESULT_MESSAGE_CODE,
							mScaleResultBean);
					handler.sendMessageDelayed(msg, WEIGHT_DELAY_MILLISECOND);
				} else {
					// Outside a baby schedule the lock is uploaded at once.
					handleMeasurement(mac, weight, imp, scaleMode, scaleImpFlag);
				}
			}
		}
	}

	/**
	 * Ends the session: it restores the pull prompt, clicks and data view, collapses the baby view
	 * and uploads the weight.
	 */
	private void handleMeasurement(String mac, double weight, float imp,
			DTOPersonalAnalyticsData.ScaleMode scaleMode, Boolean scaleImpFlag) {
		mWeightLayout.setPtrText(R.string.home_label_pull2_weighting,
				WeightCirclarLayout.PtrOrientation.ARROW_DOWN);
		mWeightLayout.setWeightResult(TextUtil
				.getDoubleFormat(
						UnitConverter.getConvertedWeight(weight),
						false));

		enalbeClickEvents(true);
		checkViewStatusForHugBabyMode(false, 0L);

		requireMeasure(mac, weight, imp, scaleMode, scaleImpFlag);
		// Clearing the target lets the next scale reading start a new session.
		mTargetDevice = null;
		getHomeFragment().switchGUIMode(true);
		changeDataGroupAlpha(1.0f);
		dismissWarningLabel();
	}

	/**
	 * Always sent as specified and unconfirmed; the abnormal-weight dialog resends it confirmed.
	 */
	private void requireMeasure(String mac, double weight, float imp,
			DTOPersonalAnalyticsData.ScaleMode scaleMode, Boolean scaleImpFlag) {
		MeasurementRequest request = new MeasurementRequest();
		request.setSpecified(true);
		request.setConfirmed(false);
		request.setImpedance(imp);
		request.setScaleImpFlag(scaleImpFlag);
		request.setScaleMac(mac);
		request.setScaleMode(scaleMode);
		request.setTarget(mEntity);
		// The weight is sent times 1000, so 3.5 goes out as 3500.0.
		request.setWeight(weight * 1000);
		measurement(request);
	}

	@Override
	public void onIdle(String mac, DTOPersonalAnalyticsData.ScaleMode scaleMode) {
		// Idle events act only when no session holds a scale; onScaleDown itself then does nothing
		// since mTargetDevice is null.
		if (mTargetDevice == null) {
			onScaleDown(mac, scaleMode);
			checkScaleModeForPragnant(mac, mIsPregnantState, scaleMode);
		}
	}

	private boolean checkTargetDeviceFilter(String mac) {
		// MACs are compared ignoring case.
		return mTargetDevice != null && mTargetDevice.equalsIgnoreCase(mac);
	}

	/**
	 * Drives the steps of the hold-baby weighing and the baby view expansion.
	 */
	private Handler handler = new Handler() {
		@Override
		public void dispatchMessage(Message msg) {
			// dispatchMessage is overridden, so every message passes through this switch. The
			// Handler is created without a Looper argument, so it runs on the thread that built
			// the fragment.
			switch (msg.what) {
			case FIRST_WEIGHT_RESULT_MESSAGE_CODE:
				// After the first-result pause the second weighing starts by rescanning.
				updateWeightSchedule(SECOND_WEIGHINT);
				updateGUIForScaleState(mWeightLayout, R.string.baby_weight_again);
				startBLEScanning();
				break;
			case SECOND_WEIGHT_RESULT_MESSAGE_CODE:
				// The second-result message carries the computed difference in a ScaleResultBean.
				ScaleResultBean scaleBean = (ScaleResultBean) msg.obj;
				handleMeasurement(
						scaleBean.getMac(), 
						scaleBean.getWeight(),
						scaleBean.getImp(), 
						scaleBean.getScaleMode(),
						scaleBean.getScaleImpFlag());
				break;
			case EXPANSION_BABY_WEIGHT_VIEW_MESSAGE_CODE:
				babySwitchLL.setVisibility(View.VISIBLE);
				childContainer.expand();
				break;
			default:
				break;
			}
		}
	};
	
	private void showInputAntenatalDialog() {
		DialogTool.showMeasureInputAntenatalDialog(getActivity(), true,
				new CommonDialog2.OnClosedClickListener() {
					@Override
					public void onDialogClosed(
							View v,
							boolean isChecked) {
						// Ticking the box tells the server to stop asking for antenatal data; the
						// button opens the input screen.
						if (isChecked) {
							ignoreInputAntenatalCheckData();
						}
					}
				}, 
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(
							DialogInterface dialog,
							int which) {
						jumpActivityToInputAntenanatal();
					}
				});
	}

	/**
	 * Both outcomes are ignored; nothing local changes.
	 */
	private void ignoreInputAntenatalCheckData() {
		RestApi.get().ignoreInputAntenatalCheckData(mEntity, edc, new RequestCallback<BaseObject>() {
			@Override
			public void onSuccess(Object tag,
					BaseObject t) {

			}

			@Override
			public void onResponseError(int errorCode, String error) {

			}
		});
	}

	/**
	 * Copies the stored family member, sets the new date and saves it; nothing happens without a
	 * local record.
	 */
	private void changeTrusteeshipState(long edc) {
		DTOFamilyMember mUserBaseInfo = FamilyMememberController.queryFamilyMemberByEntityId(mEntity.getId());
		if (mUserBaseInfo != null) {
			FamilyMemberSaveRequest request = mUserBaseInfo.copyToFamilyMember();
			request.setPreDate(edc);
			// The date saved locally afterwards is read back from the request, not taken from the
			// edc argument.
			saveFamilyMember(request, request.getEdc());
		}
	}

	private void saveFamilyMember(FamilyMemberSaveRequest request, final long edc) {
		alertLoadingProgress();
		RestApi.get().saveFamilyMember(request, new RequestCallback<Object>() {
			@Override
			public void onSuccess(Object tag, Object t) {
				DTOFamilyMember mDto = FamilyMememberController.queryFamilyMemberByEntityId(mEntity.getId());
				// On success the local record is updated and the activity notified. Without a
				// local record the loading dialog stays.
				if (mDto != null) {
					mDto.updateEdcDate(edc);
					FamilyMememberController.addOrUpdateFamilyMember(mDto);
					((HomeActivity) getHostActivity()).onFamilyMamberChanged();
					dismissLoadingDialog();
				}
			}

			@Override
			public void onResponseError(int errorCode,
					String error) {
				dismissLoadingDialog();
				ToastUtil.showToast(getActivity(), error);
			}
		});
	}

	private void onPregnantChange() {
		DatePickerFragment fm = DatePickerFragment.newInstance();
		fm.setMinDate(System.currentTimeMillis());
		// Latest pickable date is 280 days ahead: 280*24*60*60*1000 = 24,192,000,000 ms, which
		// needs the long literal since it exceeds the int range.
		fm.setMaxDate(System.currentTimeMillis() + (280L * 24 * 60 * 60 * 1000));
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(edc);
		fm.setUpInitValues(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
		fm.setOnDatePickerListener(new DatePickerFragment.OnDatePickerListener() {
			@Override
			public void onDatePicked(int year, int monthOfYear, int dayOfMonth) {
				long edc = TimeUtil.fromYYYYMMDDToMillionsRresh(year, monthOfYear, dayOfMonth);
				changeTrusteeshipState(edc);
			}
		});
		fm.show(getHostActivity().getSupportFragmentManager(), null);
	}

	private void showGestationalAbnormalDialog() {
		DialogPregnantStateChangeFragment.show(getHostActivity(), this);
	}

	private boolean pregnantStateChangeCondition() {
		// True when pregnant, the first gestational-age value is over 40, and the entity is a
		// family member or the signed-in user.
		return mIsPregnantState
				&& Utils.getGestationalAge(edc)[0] > 40
				&& (mEntity.getType() == Entity.EntityType.FAMILY_MEMBER || TextUtils.equals(mEntity
						.getId(), UserProfileService.getCurrentUserId()));
	}
	
	private boolean weightAbnormalStateChangeCondition() {
		return mIsPregnantState && (mEntity.getType() == Entity.EntityType.FAMILY_MEMBER || TextUtils.equals(mEntity
				.getId(), UserProfileService.getCurrentUserId())) ;
	}



	/**
	 * Uploads a measurement. Abnormal results that are not yet confirmed open
	 * a dialog; otherwise the result is stored locally and shown.
	 * 
	 * @param request
	 */
	private void measurement(final MeasurementRequest request) {
		// mRequest holds the upload so onDestroyView and onPreStopped can cancel it.
		mRequest = RestApi.get().measurement(request,
				new RequestCallback<DTOPersonalAnalyticsData>() {
					@Override
					public void onSuccess(Object tag, final DTOPersonalAnalyticsData t) {
						// cachedData takes the reply even when it belongs to another target.
						cachedData = t;
						// An unconfirmed abnormal result is not stored; the dialog decides whether
						// it is saved, moved or deleted.
						if (t.isAbnormal() && !request.isConfirmed()) {
							checkAbnormalData(request, t.getMeasureTime());
						} else {
							DTOPersonalAnalyticsDataController.save(t, request.getTarget().getId());
							// A result saved to a different person switches the home screen to
							// that person instead of repainting this panel.
							if (EntityUtils.deepEquals(request.getTarget(),	mEntity)) {
								showLatestUserMeasurementFromCache(true, t, true);
								checkViewStatusForHugBabyMode(false, 0L);
	
								if (isNeedSaveToGoogleFit()) {
									saveToGoogleFit(t);
								}
							} else {
								getHomeFragment().onConfirmUserChanged(request.getTarget());
							}
	
	
							// Only one follow-up dialog is shown: the pregnancy change first, then
							// the antenatal prompt, then the error check for non-babies.
							if (pregnantStateChangeCondition()) {
								showGestationalAbnormalDialog();
							} else if (t.isNotifyInputAntenatalCheckData() && (mIsPregnantState) ) {
								showInputAntenatalDialog();
							} else if (!isBaby){
								checkErrorConditions(getWeightErrorCode(), false, true);
							}
						}
						mRequest = null;
					}
	
					@Override
					public void onResponseError(int errorCode, String error) {
						ToastUtil.showToast(
								MoApplication.getApplication(), error);
						mRequest = null;
					}
				});
	}

	private void deleteAbnormalData(Entity delEntity, long time) {
		alertLoadingProgress(false);
		RestApi.get().deleteHistoryRecord(delEntity, time,
				new RequestCallback<BaseObject>() {
					@Override
					public void onSuccess(Object tag, BaseObject t) {
						dismissLoadingDialog();
						ToastUtil
								.showToast(
										MoApplication
												.getApplication(),
										R.string.msg_detete_success);
						// After a delete the panel reloads 500 ms later, preferring the local
						// store.
						new Handler().postDelayed(new Runnable() {
							@Override
							public void run() {
								boolean showDataMode = !getHomeFragment()
										.isRefreshingMode();
								retrievePersonalAnalyticsData(mEntity,
										false, showDataMode);
							}
						}, 500);
					}

					@Override
					public void onResponseError(
							int errorCode,
							String error) {
						dismissLoadingDialog();
						ToastUtil
								.showToast(
										MoApplication
												.getApplication(),
										error);
					}
				});
	}

	private void showPregnantWeightAbnormalDialog(
			MeasurementRequest request) {
		DialogPregnantWeightAbnormalFragment mDialogPregnantWeightAbnormalFragment = DialogPregnantWeightAbnormalFragment
				.newInstance(
						getActivity(),
						request,
						getHomeFragment()
								.getTopBar()
								.getTitle());
		mDialogPregnantWeightAbnormalFragment
				.show(getHostActivity(),
						this);
	}

	protected void checkAbnormalData(
			final MeasurementRequest request, long time) {
		// The dialog is skipped if the fragment is no longer active.
		if (isUIActive()) {
			String value = getHostActivity().getString(R.string.home_weight_error_thredshold);
			final DialogWeightAbnormalFragment fragment = DialogWeightAbnormalFragment
					.getInstance(
							getHomeFragment()
									.getTopBar()
									.getTitle(),
							mEntity,
							value,
							time);
			fragment.show(getHomeFragment()
					.getChildFragmentManager(),
					null);
			fragment.setWeightAbnormalListener(new DialogWeightAbnormalFragment.WeightAbnormalListener() {
				@Override
				public void onSaveTo(
						Entity target,
						Entity newTarget,
						long time) {
					// For pregnant entities saving goes through the pregnant dialog, which calls
					// saveTo; otherwise the request is resent confirmed for the chosen target.
					if (weightAbnormalStateChangeCondition()) {
						showPregnantWeightAbnormalDialog(request);
					} else {
						request.setTarget(newTarget);
						request.setConfirmed(true);
						measurement(request);
					}
				}

				@Override
				public void onDelete(Entity target,
						long time) {
					deleteAbnormalData(target, time);
				}

				@Override
				public void cancel() {
					enalbeClickEvents(true);
					// Cancelling also ends the session's UI lock and collapses the baby view.
					checkViewStatusForHugBabyMode(false, 0L);
				}
			});
		}
	}

	/**
	 * Shows the dialog matching a weighing error code.
	 * 
	 * @param errorCode
	 * @param manual
	 *            whether the check was triggered by the user tapping a value
	 * @param weighting
	 *            whether the check follows a weighing
	 */
	protected void checkErrorConditions(int errorCode, boolean manual, boolean weighting) {
		// Manual checks from taps pass false here; checks after weighing pass true to the dialogs.
		boolean notFirstTimeUsing = !manual;
		if (errorCode < 0) {
			switch (errorCode) {
			case -4:
				// The antenatal error dialog appears only for taps, not right after a weighing.
				if (!weighting) {
					DialogTool.showWeightingInputAntenatalErrorDialog(getActivity(), new CommonDialog2.OnClosedClickListener() {
						@Override
						public void onDialogClosed(View v, boolean isChecked) {
							jumpActivityToInputAntenanatal();
						}
					});
				}
				break;
			case -2:
			case -1:
				// -1 and -2 share one warning, gated by the "no_outfeet_warning" opt-out stored
				// when the dialog closes.
				if (UserProfileService.allowMeasureDialog("no_outfeet_warning")) {
					DialogTool.showWeightingAbnormalErrorDialog(getActivity(),	notFirstTimeUsing, new CommonDialog2.OnClosedClickListener() {
						@Override
						public void onDialogClosed(View v, boolean isChecked) {
							UserProfileService.updateMeasureDialog("no_outfeet_warning", isChecked);
						}
					});
				}
				break;
			case -6:
				if (UserProfileService.allowMeasureDialog("no_switch_normal_mode")) {
					DialogTool.showNormalStateSwithModeDialog(getActivity(),	notFirstTimeUsing, new CommonDialog2.OnClosedClickListener() {
						@Override
						public void onDialogClosed(View v, boolean isChecked) {
							UserProfileService.updateMeasureDialog("no_switch_normal_mode", isChecked);
						}
					});
				}
				break;
			default:
				break;
			}
		}

	}

	private void jumpActivityToInputAntenanatal() {
		Bundle args = new Bundle();
		args.putBoolean("param_target_ishomeweight", true);
		args.putSerializable("param_target_user", mEntity);
		((BaseActivity) getActivity()).launchScreen(InputAntenatalActivity.class, args);
	}

	/**
	 * The parameter shadows the field; showDataMode chooses between data and the weighing prompt,
	 * and clicks are enabled only with data.
	 */
	private void showLatestUserMeasurementFromCache(final boolean playAnim, DTOPersonalAnalyticsData cachedData, boolean showDataMode) {
		if (cachedData != null) {
			boolean isPregnantState = mIsPregnantState;
			if (showDataMode) {
				updateGUIWeightingData(mWeightLayout, cachedData, isPregnantState, isBaby);
			} else {
				updateGUIForScaling(
						mWeightLayout,
						isPregnantState, 
						isBaby, 
						R.string.vistor_weight_begin);
			}
			enalbeClickEvents(showDataMode);
			updateHealthCurve(mLinesChartLayout, isPregnantState, isBaby, cachedData);
			upadteGUIAnalyticsData(mHealthTargetView, cachedData, playAnim, isPregnantState, false);
		}
	}

	@Override
	public void onDestroyView() {
		// The upload and any queued Google Fit task are cancelled before the view goes away.
		cancelNetworkCallback();
		PendingDataPointHandlerForGoogleFit.cancelTask();
		super.onDestroyView();
	}
	

	private void cancelNetworkCallback() {
		if (mRequest != null) {
			mRequest.cancel();
			mRequest = null;
		}
	}

	private boolean isFristTimeUsing() {
		return UserProfileService.isFristTimeUsingPtrWeight();
	}

	protected boolean isNeedSaveToGoogleFit() {
		boolean isUserSelf = isCurrentUser();
		return isUserSelf && UserProfileService.isGoogleFitToggleOn();
	}

	private boolean isCurrentUser() {
		String id = UserProfileService.getCurrentUserId();
		boolean isUserSelf = mEntity.getId().equals(id);
		return isUserSelf;
	}

	private void saveToGoogleFit(DTOPersonalAnalyticsData t) {
		GoogleAuthManager.sychronizeFitnessData(getActivity(), t, new GoogleAuthManager.OnFitnessOperationListener() {
			@Override
			public void onSyncSuccess() {
			}

			@Override
			public void onSyncFailed(int errorCode) {
			}
		});
	}

	private void checkContentModuleStatus() {
		boolean visible = !GlobalSettings.isGlobal() && isCurrentUser();
		// The parent fragment is cast to HomeFragment and shows the content segment only for the
		// signed-in user outside the global build.
		HomeFragment mfragment = (HomeFragment) getParentFragment();
		mfragment.onUpdateContentSegmentVisibility(visible);
	}

	@Override
	public void changePregnant(View view) {
		// The signed-in user edits the state in the profile screen; family members use the date
		// picker here.
		if (TextUtils.equals(mEntity.getId(), UserProfileService.getCurrentUserId())) {
			Bundle mBundle = new Bundle();
			mBundle.putBoolean("extra:chage_pregnant", true);
			((BaseActivity) getActivity()).launchScreen(
					UserProfileActivity.class, mBundle);
		} else {
			onPregnantChange();
		}
	}

	@Override
	public void changeState(View v) {
		if (TextUtils.equals(mEntity.getId(), UserProfileService.getCurrentUserId())) {
			Bundle mBundle = new Bundle();
			mBundle.putBoolean("extra:change_state", true);
			((BaseActivity) getActivity()).launchScreen(
					UserProfileActivity.class, mBundle);
		} else {
			// A family member's state is changed by saving 0 as the date.
			changeTrusteeshipState(0);
		}
	}

	@Override
	public void cancel(View v) {
		ignoreInputAntenatalCheckData();
	}

	@Override
	public void saveTo(View v, MeasurementRequest request) {
		// Saves the pregnant measurement for the current entity as confirmed, so measurement skips
		// the abnormal dialog.
		request.setTarget(mEntity);
		request.setConfirmed(true);
		measurement(request);
	}

}
