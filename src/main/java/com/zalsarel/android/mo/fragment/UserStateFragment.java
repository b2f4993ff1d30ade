/*
 * Lists the physical states offered for one gender, inside a parent that must be a
 * DialogUserStateFragment, since every parent access casts to it. Tapping a row marks it as the
 * only selected row and hands its state to the parent. Confirm either calls the state listener
 * with step 2 or, for a male whose parent state is PREPARE, sends the change-state request itself.
 * On success it saves the returned profile to storage and memory, flags the home data points and
 * cards for refresh, launches UserProfileActivity and stores the register parameter.
 */
package com.zalsarel.android.mo.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.zalsarel.android.mo.R;
import com.zalsarel.android.mo.UserProfileActivity;
import com.zalsarel.android.mo.adatper.UserStateAdapter;
import com.zalsarel.android.mo.domain.dto.UserStateBean;
import com.zalsarel.android.mo.domain.dto.rest.DTORegisterParameter;
import com.zalsarel.android.mo.domain.dto.rest.DTOUserProfile;
import com.zalsarel.android.mo.fragment.dialog.DialogUserStateFragment;
import com.zalsarel.android.mo.framework.MoApplication;
import com.zalsarel.android.mo.module.register.StateChangedListener;
import com.zalsarel.android.mo.net.api.RequestCallback;
import com.zalsarel.android.mo.net.api.RestApi;
import com.zalsarel.android.mo.profile.UserProfileService;
import com.zalsarel.android.mo.repository.notify.DataSetNotification;
import com.zalsarel.android.mo.util.ToastUtil;

import java.util.ArrayList;

/**
 * 用户状态选择Fragment
 */
public class UserStateFragment extends Fragment implements AdapterView.OnItemClickListener, View.OnClickListener {
	/**
	 * Arguments key whose value is cast to DTOUserProfile.Gender in initView.
	 */
	public static final String PARAMETER_MODE_GENDER = "parameter_mode_gender";
	private ListView listView;
	private UserStateAdapter adapter;
	/** 状态改变监听器 */
	private StateChangedListener mStateChangedListener;
	/**
	 * The MALE default is replaced in initView by the gender from the arguments.
	 */
	public DTOUserProfile.Gender mTargetGender = DTOUserProfile.Gender.MALE;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_set_goal, container,false);
		initView(view);
		return view;
	}

	/**
	 * Must be set before confirm is pressed, because onNextStepClicked calls it without a null
	 * check.
	 */
	public void setStateChangedListener(StateChangedListener stateChangedListener) {
		this.mStateChangedListener = stateChangedListener;
	}

	private void initView(View view) {
		adapter = new UserStateAdapter(getActivity());
		listView = (ListView) view.findViewById(R.id.listView);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		// getArguments() is used without a check, so the fragment must be created with arguments.
		mTargetGender = (DTOUserProfile.Gender) getArguments().get(PARAMETER_MODE_GENDER);
		adapter.setDataResource(getUserStates(mTargetGender));

		view.findViewById(R.id.cancelText).setOnClickListener(this);
		view.findViewById(R.id.confirmText).setOnClickListener(this);
	}

	/**
	 * MALE gets one NORMAL row from string index 0. FEMALE gets PREGNANT, POSTPARTUM and NORMAL
	 * from indices 0 to 2. Any other gender yields an empty list. Each row also receives the
	 * parent's current state.
	 */
	private ArrayList<UserStateBean> getUserStates(DTOUserProfile.Gender gender) {
		ArrayList<UserStateBean> dataResource = new ArrayList<UserStateBean>();

		switch (gender) {
		case MALE:
			String[] mMaleOpenings = getActivity().getResources().getStringArray(R.array.choose_state_options_male);
			dataResource.add(new UserStateBean(DTOUserProfile.PhysicalState.NORMAL, ((DialogUserStateFragment) getParentFragment()).getUserState(), mMaleOpenings[0]));
			break;
		case FEMALE:
			String[] mFemaleOpenings = getActivity().getResources().getStringArray(R.array.choose_state_options_female);
			dataResource.add(new UserStateBean(DTOUserProfile.PhysicalState.PREGNANT, ((DialogUserStateFragment) getParentFragment()).getUserState(), mFemaleOpenings[0]));
			dataResource.add(new UserStateBean(DTOUserProfile.PhysicalState.POSTPARTUM, ((DialogUserStateFragment) getParentFragment()).getUserState(), mFemaleOpenings[1]));
			dataResource.add(new UserStateBean(DTOUserProfile.PhysicalState.NORMAL, ((DialogUserStateFragment) getParentFragment()).getUserState(), mFemaleOpenings[2]));
			break;
		}

		return dataResource;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.cancelText:
			((DialogUserStateFragment) getParentFragment()).dismiss();
			break;
		case R.id.confirmText:
			onNextStepClicked();
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
		// Clearing every row before marking one keeps a single selection.
		adapter.resetSelectState();
		adapter.getDataResource().get(position).isSelected = true;
		adapter.notifyDataSetChanged();

		((DialogUserStateFragment) getParentFragment()).updateUserState(adapter.getDataResource().get(position).state);
	}

	/**
	 * 监听点击"下一步"
	 */
	private void onNextStepClicked() {
		if (isMaleWithPrepareState()) {
			return;
		}

		// 切换到目标设置步骤
		mStateChangedListener.changed(2);
	}

	/**
	 * 请求更改状态到 "备孕中"
	 * 如果当前更新的是：备孕中, 则直接请求；否则显示下一步
	 */
	private boolean isMaleWithPrepareState() {
		// The male list only offers NORMAL, so PREPARE here is not a state this fragment's list
		// sets.
		if (mTargetGender == DTOUserProfile.Gender.MALE && ((DialogUserStateFragment) getParentFragment()).getUserState() == DTOUserProfile.PhysicalState.PREPARE) {
			requestChangeState();
			return true;
		}

		return false;
	}

	/** 请求更改状态 */
	private void requestChangeState() {
		((UserProfileActivity) getActivity()).alertLoadingProgress();
		// The parameter is taken from the parent and stripped by clearUserInformation before its
		// state and goal are sent.
		DTORegisterParameter parameter = ((DialogUserStateFragment) getParentFragment()).getRegisterParameter();
		parameter.clearUserInformation();
		// Both callbacks close the loading dialog that alertLoadingProgress opened.
		RestApi.get().changeState(parameter.getState(), parameter.getGoal(), new RequestCallback<DTOUserProfile>() {
			@Override
			public void onSuccess(Object tag, DTOUserProfile response) {
				((UserProfileActivity) getActivity()).dismissLoadingDialog();
				// 直接保存远程返回的用户信息
				UserProfileService.saveOrUpdateLoggedUserProfile(response);
				// 同步缓存
				MoApplication.updateLoggedUserProfileFromMemory(response);
				
				// 设置状态发生变更
				DataSetNotification.addDataSetUpdated(DataSetNotification.NotificationType.REFRESH_DATAPOINT_HOME);
				// 设置卡片发生变更
				DataSetNotification.addDataSetUpdated(DataSetNotification.NotificationType.REFRESH_CARDS_LOACAL);

				((UserProfileActivity) getActivity()).launchScreen(UserProfileActivity.class);
				// Runs after the launch and reads the parameter from the parent again to persist
				// it.
				saveInputValue(); //保存登陆输入值
			}

			@Override
			public void onResponseError(int errorCode, String message) {
				((UserProfileActivity) getActivity()).dismissLoadingDialog();
				// On failure the state is unchanged and the server's message is shown as a toast.
				ToastUtil.showToast(getActivity(), message);
			}
		});
	}

	/** 保存登陆注册输入框中当前用户录入的值 */
	private void saveInputValue() {
		// Persists the parent's current register parameter through UserProfileService.
		DTORegisterParameter parameter = ((DialogUserStateFragment) getParentFragment()).getRegisterParameter();
		UserProfileService.saveOrUpdateInitializedRegisterParameter(parameter);
	}
}
