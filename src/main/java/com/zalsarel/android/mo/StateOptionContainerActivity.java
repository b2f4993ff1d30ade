/*
 * Shows a fragment that matches the physical state passed in the launch bundle, then on completion
 * stores that fragment's picked goal data points in the cached register parameter and either
 * registers an account or submits a state change, depending on the indicator flag.
 * onReceiveArguments fills the fields before onInitilizeView uses them to build the fragment, and
 * openFragment keeps the fragment as mGoalDataPointListener, which saveInputValue and
 * jumpInputAntenatal later read. A static flag set after a successful registration makes later
 * completion clicks go straight to the next screen while login is available, and onDestroy clears
 * it. After registering, the logged profile's state picks the next screen: antenatal input for
 * pregnant users, device scan otherwise.
 */
package com.zalsarel.android.mo;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalsarel.android.mo.domain.common.GoalDataPoint;
import com.zalsarel.android.mo.domain.dto.rest.DTOAuthentication;
import com.zalsarel.android.mo.domain.dto.rest.DTOFamilyMemberInfoList;
import com.zalsarel.android.mo.domain.dto.rest.DTORegisterParameter;
import com.zalsarel.android.mo.domain.dto.rest.DTOUserProfile;
import com.zalsarel.android.mo.domain.dto.rest.DTOUserProfile.PhysicalState;
import com.zalsarel.android.mo.fragment.BaseFragment;
import com.zalsarel.android.mo.fragment.StateNormalFragment;
import com.zalsarel.android.mo.fragment.StatePostpartumFragment;
import com.zalsarel.android.mo.fragment.StatePregnantFragment;
import com.zalsarel.android.mo.framework.BaseActivity;
import com.zalsarel.android.mo.framework.GlobalSettings;
import com.zalsarel.android.mo.framework.MoApplication;
import com.zalsarel.android.mo.net.api.CommonCheckJPushRegister;
import com.zalsarel.android.mo.net.api.RequestCallback;
import com.zalsarel.android.mo.net.api.RestApi;
import com.zalsarel.android.mo.profile.PrefAccessor;
import com.zalsarel.android.mo.profile.UserProfileService;
import com.zalsarel.android.mo.repository.db.controller.FamilyMememberController;
import com.zalsarel.android.mo.repository.notify.DataSetNotification;
import com.zalsarel.android.mo.util.EntityUtils;
import com.zalsarel.android.mo.util.StatisticsAnalizer;
import com.zalsarel.android.mo.util.ToastUtil;
import com.zalsarel.android.mo.widget.IndicatorDot;

import java.util.List;

/**
 * State chooser container activity, it retrieved require state and shows the
 * corresponding ui for user to choose again.
 */
public class StateOptionContainerActivity extends BaseActivity {

	/**
	 * Read in onReceiveArguments; when true the indicator dots are drawn and a completion click
	 * registers an account instead of requesting a state change.
	 */
	@Deprecated
	public final static String PARAM_SHOW_INDICATOR = "param_show_indicator";

	public final static String PARAM_CURRENT_STATE = "param_current_state";

	public final static String PARAM_SCREEN_TITLE = "param_screen_title";

	@Deprecated
	private boolean mShowIndicator;

	/**
	 * Comes from the launch bundle and drives the switch in createFragmentWithState, so a missing
	 * value makes that switch throw NullPointerException.
	 */
	private DTOUserProfile.PhysicalState mState;

	private String mPageTitle;

	/**
	 * Holds the opened fragment cast to this listener, so every fragment built by
	 * createFragmentWithState must implement GoalDataPointListener.
	 */
	private GoalDataPoint.GoalDataPointListener mGoalDataPointListener;

	/**
	 * Static, so it is shared by every instance of this activity; set true after a successful
	 * registration so a repeat completion click skips registering, and reset to false in
	 * onDestroy.
	 */
	private static boolean checkDuplicatedRegistering = false;

	@Override
	protected void onSetContentView() {
		setContentView(R.layout.act_state_container);
	}

	@Override
	protected void onReceiveArguments(Bundle arguments) {
		super.onReceiveArguments(arguments);
		mShowIndicator = arguments.getBoolean(PARAM_SHOW_INDICATOR);
		// get returns Object, so the stored value is cast; an absent key yields null.
		mState = (PhysicalState) arguments.get(PARAM_CURRENT_STATE);
		mPageTitle = arguments.getString(PARAM_SCREEN_TITLE);
	}

	@Override
	protected void onConfigNavigationMenu(boolean should, int leftdrawable,
			int title, int rightDrawable) {
		// Ignores the passed values and always shows the bar with no icons or title; the title is
		// set later by overrideTitle in createFragmentWithState.
		super.onConfigNavigationMenu(true, 0, 0, 0);
	}

	@Override
	protected void onInitilizeView() {
		if (mShowIndicator) {
			LinearLayout mIndicator = (LinearLayout) this
					.findViewById(R.id.llIndicator);
			IndicatorDot.obtainDotView(this, mIndicator, 7, 6);
		}
		BaseFragment fragment = createFragmentWithState(mState, mPageTitle);
		openFragment(fragment);
	}

	@Override
	protected void onActivityViewCreated() {
		super.onActivityViewCreated();
	}

	private BaseFragment createFragmentWithState(PhysicalState state,
			String pageTitle) {
		// The title is overridden before the fragment is chosen, for every state.
		overrideTitle(pageTitle);
		BaseFragment fragment;
		switch (state) {
		// The pregnant branch leaves the mDataUnit text as the layout gives it.
		case PREGNANT:
			fragment = StatePregnantFragment.newInstance(false, state);
			break;
		case NORMAL:
		// NORMAL and PREPARE share the normal fragment and the weight hint.
		case PREPARE:
			((TextView) findViewById(R.id.mDataUnit))
					.setText(R.string.choose_state_hint_weight);
			fragment = StateNormalFragment.newInstance(false, state);
			break;
		case POSTPARTUM:
		// Any state other than the three named ones also gets the postpartum fragment and hint.
		default:
			((TextView) findViewById(R.id.mDataUnit))
			.setText(R.string.choose_state_hint_postpartum);
			fragment = StatePostpartumFragment.newInstance(false, state);

			break;
		}
		return fragment;
	}

	private void openFragment(BaseFragment fragment) {
		startFragment(fragment, R.id.mStateContainer, false);
		// The cast runs after startFragment, so a fragment not implementing the listener is
		// already started when ClassCastException is thrown.
		mGoalDataPointListener = (GoalDataPoint.GoalDataPointListener) fragment;
	}

	public void onCompleteClicked(View v) {

		// Once a registration has succeeded and login is still available, saving and registering
		// are skipped and the user goes straight to the next screen.
		if (checkDuplicatedRegistering && UserProfileService.isLoginAvailable()) {
			jumpInputAntenatal();
		} else {
			saveInputValue();
			if (mShowIndicator) {
				registerAccountFromCloud();
			} else {
				requestChangeState();
			}

			// The event is logged only on the save path, not on the direct jump.
			StatisticsAnalizer.onEvent(this, 210601);
		}

	}

	@Override
	protected void onNavigationLeftClicked(View v) {
		super.onNavigationLeftClicked(v);

		StatisticsAnalizer.onEvent(this, 210602);
	}

	private void jumpInputAntenatal() {

		// Reads the state from the in-memory logged profile rather than mState; the pregnant
		// branch requires the opened fragment to be a StatePregnantFragment to read its EDC.
		if (MoApplication.getLoggedUserProfile().getState() == PhysicalState.PREGNANT) {
			Bundle data = new Bundle();
			data.putBoolean("param_target_isregister", true);
			data.putLong("param_target_edc",
					((StatePregnantFragment) mGoalDataPointListener).getEDC());
			data.putSerializable("param_target_user",
					EntityUtils.getCurrentUserEntity());

			launchScreen(InputAntenatalActivity.class, data);
		} else {

			Bundle data = new Bundle();
			data.putBoolean("param_target_isregister", true);
			launchScreen(RadarDeviceScanActivity.class, data);
		}

	}

	private void registerAccountFromCloud() {
		alertLoadingProgress();

		final DTORegisterParameter parameter = UserProfileService
				.getInitializedRegisterParameter();
		// The cached parameter already holds the goal stored by saveInputValue; the current weight
		// unit setting is added before clearing user information and sending.
		parameter.setConfigUnit(GlobalSettings.getWeightUnitConfig());
		parameter.clearUserInformation();

		RestApi.get().register(parameter, new RequestCallback<DTOAuthentication>() {
			@Override
			public void onSuccess(Object t, DTOAuthentication data) {
				dismissLoadingDialog();
				// Set before the profile is saved so any further completion click jumps ahead
				// instead of registering again.
				setCheckDuplicatedRegistering(true);

				// WEIXIN and QQ registrations save the whole authentication; other types save only
				// the returned profile.
				switch (parameter.getRegisterType()) {
				case WEIXIN:
				case QQ:
					UserProfileService.saveOrUpdateUserAuthentication(data);
					break;
				default:
					UserProfileService.saveOrUpdateLoggedUserProfile(data.getUserProfile());
					break;
				}
				MoApplication.updateLoggedUserProfileFromMemory(data.getUserProfile());

				PrefAccessor.getInstance().saveBoolean("isNewUser", true);
				PrefAccessor.getInstance().saveBoolean("isBindDevice", false);

				CommonCheckJPushRegister.checkIfRegiterJpushService();

				PrefAccessor.getInstance().saveBoolean(
				        "isRegisterCompleted", data.isRegisterCompleted());

				// Called after the in-memory profile is updated, because jumpInputAntenatal reads
				// the state from it.
				jumpInputAntenatal();
			}

			@Override
			public void onResponseError(int status, String message) {
				dismissLoadingDialog();
				// The flag stays false on error, so the next completion click saves and registers
				// again.
				ToastUtil.showToast(StateOptionContainerActivity.this, message);
			}
		});
	}

	/**
	 * 提交更改后的状态和目标，成功后跳转到个人资料页
	 */
	@Deprecated
	private void requestChangeState() {
		alertLoadingProgress();

		// 获得缓存的信息
		final DTORegisterParameter parameter = UserProfileService
				.getInitializedRegisterParameter();
		parameter.clearUserInformation();

		// Sends the state and goal from the cached parameter rather than from mState.
		RestApi.get().changeState(parameter.getState(), parameter.getGoal(),
				new RequestCallback<DTOUserProfile>() {
					@Override
					public void onSuccess(Object t, DTOUserProfile data) {
						dismissLoadingDialog();
						// 保存状态值并更新UI
						UserProfileService.saveOrUpdateLoggedUserProfile(data);
						MoApplication.updateLoggedUserProfileFromMemory(data);
						DataSetNotification
						.addDataSetUpdated(DataSetNotification.NotificationType.REFRESH_DATAPOINT_HOME);
						DataSetNotification
						.addDataSetUpdated(DataSetNotification.NotificationType.REFRESH_CARDS_LOACAL);

						// The profile screen is launched before the asynchronous family member
						// refresh below.
						launchScreen(UserProfileActivity.class);
						// Only pregnant and postpartum states refresh family members; postpartum
						// additionally flags the home cards for refresh.
						if (parameter.getState() == PhysicalState.POSTPARTUM
								|| parameter.getState() == PhysicalState.PREGNANT) {
							updateFamilyMembersFromRemote();
						}
						if (parameter.getState() == PhysicalState.POSTPARTUM) {
							DataSetNotification
							.addDataSetUpdated(DataSetNotification.NotificationType.REFRESH_CARDS_HOME);
						}
					}

					@Override
					public void onResponseError(int status, String message) {
						dismissLoadingDialog();
						ToastUtil.showToast(getApplicationContext(), message);
					}
				});

	}

	private void updateFamilyMembersFromRemote() {
		RestApi.get().retrieveFamilyMemberBaseInformationList(
				new RequestCallback<DTOFamilyMemberInfoList>() {

					@Override
					public void onSuccess(Object tag,
							DTOFamilyMemberInfoList response) {
						FamilyMememberController.updateAll(response
								.getFamilyMemberInfoList());
					}

					// Errors are ignored, leaving locally stored family members as they were.
					@Override
					public void onResponseError(int code, String arg1) {

					}
				});
	}

	private void saveInputValue() {
		// Requires openFragment to have run, since the listener is set there.
		List<GoalDataPoint> goal = mGoalDataPointListener.getPickedGoalDataPoints();
		DTORegisterParameter registerParameter = UserProfileService.getInitializedRegisterParameter();
		registerParameter.setGoal(goal);
		UserProfileService.saveOrUpdateInitializedRegisterParameter(registerParameter);

	}

	static void setCheckDuplicatedRegistering(boolean isCheckDuplicatedRegistering) {
		checkDuplicatedRegistering = isCheckDuplicatedRegistering;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Because the flag is static, destroying any instance resets it for the whole process.
		setCheckDuplicatedRegistering(false);
	}
}
