/*
 * Hosts the state-specific goal picker inside a state-change dialog and submits the change.
 * onCreateView reads the state and back mode from the arguments, sets the title and places a
 * picker child fragment in mStateContainer, keeping it as the goal source. Confirm first copies
 * the picked points into the parent dialog's register parameter and persists it.
 * requestChangeState then reads that persisted parameter and calls changeState. On success it
 * saves the profile, syncs the user's family-member record, posts refresh notifications and
 * relaunches UserProfileActivity. The parent must be a DialogUserStateFragment and the activity a
 * UserProfileActivity, because both are cast.
 */
package com.zalsarel.android.mo.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zalsarel.android.mo.R;
import com.zalsarel.android.mo.UserProfileActivity;
import com.zalsarel.android.mo.domain.common.GoalDataPoint;
import com.zalsarel.android.mo.domain.dto.DTOFamilyMember;
import com.zalsarel.android.mo.domain.dto.rest.DTOFamilyMemberInfoList;
import com.zalsarel.android.mo.domain.dto.rest.DTORegisterParameter;
import com.zalsarel.android.mo.domain.dto.rest.DTOUserProfile;
import com.zalsarel.android.mo.fragment.dialog.DialogUserStateFragment;
import com.zalsarel.android.mo.framework.MoApplication;
import com.zalsarel.android.mo.module.register.StateChangedListener;
import com.zalsarel.android.mo.net.api.RequestCallback;
import com.zalsarel.android.mo.net.api.RestApi;
import com.zalsarel.android.mo.profile.UserProfileService;
import com.zalsarel.android.mo.repository.db.controller.FamilyMememberController;
import com.zalsarel.android.mo.repository.notify.DataSetNotification;
import com.zalsarel.android.mo.util.ToastUtil;

import java.util.List;

/**
 * 根据当前状态显示对应目标选择Fragment的容器
 */
public class StateOptionContainerFragment extends Fragment implements
        View.OnClickListener {

    public static final String PARAM_CURRENT_STATE = "param_current_state";
    
    /**
     * When true, cancel reports 1 to mStateChangedListener instead of dismissing the parent
     * dialog.
     */
    public static final String PARAMETER_MODE_ISBACK = "parameter_mode_isback";

    private TextView titleText;

    private DTOUserProfile.PhysicalState mState;

    /**
     * The embedded picker, viewed as a goal source; set by openFragment and read on confirm.
     */
    private GoalDataPoint.GoalDataPointListener mGoalDataPointListener;
    
    private boolean isCanBack;
    
    /**
     * Called without a null check on cancel in back mode, so it must be set before then.
     */
    private StateChangedListener mStateChangedListener;
    
    public void setStateChangedListener(StateChangedListener mStateChangedListener) {
        this.mStateChangedListener = mStateChangedListener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_state_container,
                container, false);
        initView(view);
        return view;
    }

    private void initView(View view) {
        // The state must be present, because the switch in createFragmentWithState cannot take
        // null.
        mState = (DTOUserProfile.PhysicalState) getArguments().get(PARAM_CURRENT_STATE);
        isCanBack = getArguments().getBoolean(PARAMETER_MODE_ISBACK);
        view.findViewById(R.id.confirmText).setOnClickListener(this);
        view.findViewById(R.id.cancelText).setOnClickListener(this);
        titleText = (TextView) view.findViewById(R.id.titleText);
        // titleText is looked up first because createFragmentWithState sets the title.
        final BaseFragment fragment = createFragmentWithState(view, mState);
        openFragment(fragment);

    }

    private BaseFragment createFragmentWithState(View view,
            DTOUserProfile.PhysicalState state) {
        BaseFragment fragment;
        // NORMAL and PREPARE share the weight picker; POSTPARTUM and any other state get the
        // birthday picker, and each picker receives true.
        switch (state) {
        case PREGNANT:
            titleText.setText(R.string.goal_pre_period);
            fragment = StatePregnantFragment.newInstance(true, state);
            break;
        case NORMAL:
        case PREPARE:
            titleText.setText(R.string.ideal_weight);
            fragment = StateNormalFragment.newInstance(true, state);
            break;
        case POSTPARTUM:
        default:
            titleText.setText(R.string.goal_set_baby_birthday);
            fragment = StatePostpartumFragment.newInstance(true, state);
            break;
        }
        return fragment;
    }

    private void openFragment(BaseFragment fragment) {
        startFragment(fragment, R.id.mStateContainer, false);
        // The cast requires whichever picker was chosen to implement GoalDataPointListener.
        mGoalDataPointListener = (GoalDataPoint.GoalDataPointListener) fragment;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.cancelText:
            if(isCanBack) {
                mStateChangedListener.changed(1);
            }else {
                ((DialogUserStateFragment) getParentFragment()).dismiss();
            }
            
            break;
        case R.id.confirmText:
            // Saving comes first because requestChangeState loads the register parameter from
            // UserProfileService, not from the dialog.
            saveInputValue();
            requestChangeState();

            break;

        default:
            break;
        }

    }

    /**
     * Replaces the container's content through the child fragment manager, adding to the back
     * stack only when the flag is true.
     */
    protected void startFragment(Fragment newFragment, int mFrameConatiner,
            boolean addStackTrace) {
        final FragmentTransaction ft = this.getChildFragmentManager()
                .beginTransaction();
        ft.replace(mFrameConatiner, newFragment);
        ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        if (addStackTrace)
            ft.addToBackStack(null);
        ft.commit();
    }

    /**
     * 切换状态请求
     */
    private void requestChangeState() {
        ((UserProfileActivity) getActivity()).alertLoadingProgress();
        final DTORegisterParameter parameter = UserProfileService
                .getInitializedRegisterParameter();
        // The persisted parameter must exist; its user information is cleared before its state and
        // goal are sent.
        parameter.clearUserInformation();
        RestApi.get().changeState(parameter.getState(), parameter.getGoal(),
                new RequestCallback<DTOUserProfile>() {

                    @Override
                    public void onSuccess(Object tag, DTOUserProfile t) {
                        ((UserProfileActivity) getActivity()).dismissLoadingDialog();
                        // The returned profile is stored both persistently and in memory.
                        UserProfileService.saveOrUpdateLoggedUserProfile(t);
                        MoApplication
                                .updateLoggedUserProfileFromMemory(t);
                        // 同时修改家庭成员的状态
                        final DTOFamilyMember familyMember = FamilyMememberController
                                .queryFamilyMemberByEntityId(UserProfileService
                                        .getCurrentUserId());
                        // Assumes the current user has a family-member record; it takes the new
                        // state and is saved back.
                        familyMember.setState(t.getState());
                        FamilyMememberController
                                .addOrUpdateFamilyMember(familyMember);
                        DataSetNotification
                                .addDataSetUpdated(DataSetNotification.NotificationType.REFRESH_DATAPOINT_HOME);
                        DataSetNotification
                                .addDataSetUpdated(DataSetNotification.NotificationType.REFRESH_CARDS_HOME);
                        DataSetNotification
                                .addDataSetUpdated(DataSetNotification.NotificationType.REFRESH_FAMILYMEMBER_STATE_CHANGED);
                        // Pregnant and postpartum changes also reload every family member's base
                        // information from the server.
                        if (parameter.getState() == DTOUserProfile.PhysicalState.POSTPARTUM
                                || parameter.getState() == DTOUserProfile.PhysicalState.PREGNANT) {
                            updateFamilyMembersFromRemote();
                        }
                        if (parameter.getState() == DTOUserProfile.PhysicalState.POSTPARTUM) {
                            DataSetNotification
                                    .addDataSetUpdated(DataSetNotification.NotificationType.REFRESH_CARDS_HOME);
                        }
                        
                        ((UserProfileActivity) getActivity()).launchScreen(UserProfileActivity.class);
                    }

                    @Override
                    public void onResponseError(int errorCode, String message) {
                        ((UserProfileActivity) getActivity()).dismissLoadingDialog();
                        // On failure the loading dialog closes, the server message is shown, and
                        // the state dialog stays open.
                        ToastUtil.showToast(getActivity(), message);

                    }

                });

    }

    /**
     * 更新所有的基本家庭成员信息
     */
    private void updateFamilyMembersFromRemote() {
        // Success replaces local family members with the returned list; errors are ignored.
        RestApi.get().retrieveFamilyMemberBaseInformationList(
                new RequestCallback<DTOFamilyMemberInfoList>() {

                    @Override
                    public void onSuccess(Object tag,
                            DTOFamilyMemberInfoList t) {
                        FamilyMememberController.updateAll(t
                                .getFamilyMemberInfoList());
                    }

                    @Override
                    public void onResponseError(int errorCode, String message) {

                    }
                });
    }

    /**
     * 保存输入的值到RegisterParameter中去
     */
    private void saveInputValue() {
        // The goal goes onto the parent dialog's register parameter, which is then persisted for
        // requestChangeState to load.
        final List<GoalDataPoint> goal = mGoalDataPointListener.getPickedGoalDataPoints();
        ((DialogUserStateFragment) getParentFragment()).getRegisterParameter()
                .setGoal(goal);
        UserProfileService
                .saveOrUpdateInitializedRegisterParameter(((DialogUserStateFragment) getParentFragment()).getRegisterParameter());
    }
}
