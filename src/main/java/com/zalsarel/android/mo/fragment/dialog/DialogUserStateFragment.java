/*
 * A full-screen dialog fragment that hosts two child pages in R.id.frameLayout: a
 * UserStateFragment and a StateOptionContainerFragment. On start it reads a gender and an
 * isCanBack flag from its arguments. It then takes a register parameter from UserProfileService,
 * sets its state to the logged-in user's state, and opens the state page if isCanBack is true or
 * the option page otherwise. The child pages call changed(tabId). When the child back stack has
 * two or more entries this pops one entry, otherwise it pushes the requested page. The back key
 * pops the same way and does nothing special when only one page is stacked. The register parameter
 * is shared through getRegisterParameter and the state accessors.
 */
package com.zalsarel.android.mo.fragment.dialog;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zalsarel.android.mo.R;
import com.zalsarel.android.mo.domain.dto.rest.DTORegisterParameter;
import com.zalsarel.android.mo.domain.dto.rest.DTOUserProfile;
import com.zalsarel.android.mo.fragment.StateOptionContainerFragment;
import com.zalsarel.android.mo.fragment.UserStateFragment;
import com.zalsarel.android.mo.framework.MoApplication;
import com.zalsarel.android.mo.module.register.StateChangedListener;
import com.zalsarel.android.mo.profile.UserProfileService;

import java.util.List;

public class DialogUserStateFragment extends BaseDialogFragment implements StateChangedListener {
    //Fragments
    public static final int TAB_STATE = 1;
    /**
     * These values are the tab ids that replaceView and changed accept. Any other value commits an
     * empty transaction.
     */
    public static final int TAB_STATE_OPTION = 2;
    private UserStateFragment mUserStateFragment;
    private StateOptionContainerFragment mStateOptionContainerFragment;
    /**
     * Defaults to MALE, but onActivityCreated overwrites it from the arguments.
     */
    public DTOUserProfile.Gender mTargetGender = DTOUserProfile.Gender.MALE;
    private DTORegisterParameter registerParameter;
    private boolean isCanBack;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(R.style.common_dialog_style, android.R.style.Theme_Translucent_NoTitleBar);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_user_state, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The key listener is set here because getDialog() returns the dialog only after it has
        // been created.
        getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                boolean result = false;
                // Back is consumed only when a page can be popped. Otherwise false is returned and
                // the dialog handles back itself.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    if (hasSecondStack()) {
                        //可以用这个方法实现立即退出
                        getChildFragmentManager().popBackStackImmediate();
                        result = true;
                    }
                }
                return result;
            }
        });
        // getArguments() must not be null, and it must carry a Gender under
        // "parameter_mode_gender"; a missing boolean under "parameter_mode_isback" reads as false.
        mTargetGender = (DTOUserProfile.Gender) getArguments().get("parameter_mode_gender");
        isCanBack = getArguments().getBoolean("parameter_mode_isback");
        registerParameter = UserProfileService.getInitializedRegisterParameter();
        // The state from the service's parameter is replaced right away with the logged-in user's
        // current state.
        updateUserState(MoApplication.getLoggedUserProfile().getState());

        // When the fragment is restored, the child manager has already recreated the pages, so
        // only their listeners are attached again. Adding new pages here would stack duplicates.
        if (savedInstanceState != null) {
            List<Fragment> fragments = getChildFragmentManager().getFragments();
            // getFragments() can return null in the support library when the manager has no
            // fragments.
            if (fragments != null) {
                for (Fragment f : fragments) {
                    if (f instanceof UserStateFragment) {
                        ((UserStateFragment) f).setStateChangedListener(this);
                    } else if (f instanceof StateOptionContainerFragment) {
                        ((StateOptionContainerFragment) f).setStateChangedListener(this);
                    }
                }
            }
        } else if(isCanBack){
            replaceView(TAB_STATE);
        }else{
            replaceView(TAB_STATE_OPTION);
        }
    }

    /**
     * The first page is also on the back stack, so one entry means only the starting page is
     * shown. Popping it would leave the frame empty.
     */
    private boolean hasSecondStack() {
        return getChildFragmentManager().getBackStackEntryCount() >= 2;
    }

    public void updateUserState(DTOUserProfile.PhysicalState state) {
        registerParameter.setState(state);
    }

    public DTOUserProfile.PhysicalState getUserState() {
        return registerParameter.getState();
    }

    public DTORegisterParameter getRegisterParameter() {
        return registerParameter;
    }

    /**
     * Each call creates a new page, replaces whatever the frame holds and adds one back-stack
     * entry. The listener is set directly on the new object, because it is not part of the
     * arguments.
     */
    private synchronized void replaceView(int currItem) {
        FragmentTransaction mTransaction = getChildFragmentManager().beginTransaction();
        switch (currItem) {
            case TAB_STATE:
                mUserStateFragment = new UserStateFragment();
                Bundle param = new Bundle();
                param.putSerializable("parameter_mode_gender", mTargetGender);
                mUserStateFragment.setArguments(param);

                // In order, these are the enter, exit, pop-enter and pop-exit animations: slide in
                // from the right and slide back out to the right when popped.
                mTransaction.setCustomAnimations(
                        R.anim.v4_fragment_slide_right_enter,
                        R.anim.v4_fragment_slide_left_exit,
                        R.anim.v4_fragment_slide_left_enter,
                        R.anim.v4_fragment_slide_right_exit);
                mTransaction.replace(R.id.frameLayout, mUserStateFragment);
                mTransaction.addToBackStack(null);
                mUserStateFragment.setStateChangedListener(this);
                break;
            case TAB_STATE_OPTION:
                mStateOptionContainerFragment = new StateOptionContainerFragment();
                Bundle p = new Bundle();
                // The option page receives the current state and the isCanBack flag through its
                // arguments.
                p.putSerializable("param_current_state", registerParameter.getState());
                p.putBoolean("parameter_mode_isback", isCanBack);
                mStateOptionContainerFragment.setArguments(p);

                mTransaction.setCustomAnimations(
                        R.anim.v4_fragment_slide_right_enter,
                        R.anim.v4_fragment_slide_left_exit,
                        R.anim.v4_fragment_slide_left_enter,
                        R.anim.v4_fragment_slide_right_exit);
                mTransaction.replace(R.id.frameLayout, mStateOptionContainerFragment);
                mTransaction.addToBackStack(null);
                mStateOptionContainerFragment.setStateChangedListener(this);
                break;
        }
        // commit is asynchronous, so the new entry shows up in getBackStackEntryCount only after
        // the transaction has run.
        mTransaction.commit();
    }

    @Override
    public void changed(int tabId) {
        // Example: the dialog opens on options (1 entry), so changed(TAB_STATE) pushes the state
        // page and the count becomes 2. The next changed call pops back to options, whatever tabId
        // it passes.
        if (hasSecondStack()) {
            getChildFragmentManager().popBackStackImmediate();
        } else {
            replaceView(tabId);
        }
    }
}
