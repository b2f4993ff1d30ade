/*
 * Gives fragments a shared top bar, forwards loading and error display to the host activity, and
 * swaps child fragments. onConfigNavigationMenu only stores the top bar settings, and
 * onViewCreated builds the bar from them once the view exists. onCreate resets the bar to
 * disabled, so a subclass must configure it after super.onCreate and before onViewCreated, or no
 * bar appears. onAttach stores the host as a BaseActivity, and the loading and error methods go
 * through that field, so they need the fragment to be attached first.
 */
package com.zalsarel.android.mo.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zalsarel.android.mo.R;
import com.zalsarel.android.mo.framework.BaseActivity;
import com.zalsarel.android.mo.widget.TopBar;

/**
 * @ClassName: BaseFragment
 * @Description: Base fragment.
 */
public abstract class BaseFragment extends Fragment {
    /**
     * Turn on/off to show fragment life cycle debug.
     */
    private static final boolean FRAGMENT_LIFE_CYCLE_DEBUG = false;
    /**
     * Host activity.
     */
    private BaseActivity mHostActivity;

    /** Current action bar's state. */
    private boolean mTopBarEnabled = false;
    /**
     * Current action bar instance.
     */
    private TopBar mTopBar = null;

    /**
     * Defaults to the back icon. onConfigNavigationMenu only replaces it with a positive id, so
     * passing 0 keeps the current icon.
     */
    private int mLeftDrawable = R.drawable.icon_common_nav_back;
    /**
     * A value of 0 means no title, because initTopBar only applies positive ids.
     */
    private int mTitle;
    /**
     * Read as a string id or a drawable id depending on mRightNavMode, and 0 means no right menu.
     */
    private int mRightResource;
    private TopBar.NavMode mRightNavMode = TopBar.NavMode.RIGHT_DRAWABLE;
    /**
     * True from onCreate until the first onStart, so isViewFirstCreated tells the first start
     * apart from later restarts.
     */
    private boolean isFirstCreated = true;
    String tag = getClass().getSimpleName();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Clears any earlier configuration: the bar is disabled and the title and right menu are
        // set to 0. The left icon is kept because 0 is not positive.
        onConfigNavigationMenu(false, 0, 0, 0);
        isFirstCreated = true;
    }

    @SuppressWarnings("deprecation")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Throws ClassCastException if the host activity is not a BaseActivity.
        this.mHostActivity = (BaseActivity) activity;
    }

    /**
     * @return
     * @Title: getHostActivity
     * @Description: {@link Activity} to get host activity.
     */
    public BaseActivity getHostActivity() {
        return mHostActivity;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        /** Initialized Navigation Bar. */
        if (mTopBarEnabled)
            initTopBar();
    }

    /**
     * @return
     * @Title: getTopBar
     * @Description: {@link TopBar} for this fragment.
     */
    protected final TopBar getTopBar() {
        return this.mTopBar;
    }

    private void initTopBar() {
        mTopBar = TopBar.createTopBar(getView());
        // The left click goes to onNavigationLeftClicked, which by default calls onBackPressed on
        // the activity.
        if (mLeftDrawable > 0) {
            mTopBar.setLeftMenuDrawable(mLeftDrawable).setOnLeftClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onNavigationLeftClicked(v);
                }
            });
        }
        if (mRightResource > 0) {
            if (mRightNavMode == TopBar.NavMode.RIGHT_TEXT) {
                mTopBar.setRightMenuText(mRightResource);
            } else {
                mTopBar.setRightMenuDrawable(mRightResource);
            }
        }
        // Set even when there is no right resource, so a tap there still calls
        // onNavigationRightClicked, which does nothing unless a subclass overrides it.
        mTopBar.setOnRightClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onNavigationRightClicked(v);
            }
        });
        if (mTitle > 0)
            mTopBar.titleText(mTitle);
    }

    /**
     * @param topBarEnabled
     * @param leftdrawable
     * @param title
     * @param rightDrawable
     * @Title: onConfigNavigationMenu
     * @Description: Configure top bar.
     */
    protected void onConfigNavigationMenu(boolean topBarEnabled, int leftdrawable, int title,
                                          int rightDrawable) {
        onConfigNavigationMenu(topBarEnabled, leftdrawable, title, rightDrawable, TopBar.NavMode.RIGHT_DRAWABLE);
    }

    protected void onConfigNavigationMenu(boolean topBarEnabled, int leftdrawable, int title,
                                          int rightDrawable, TopBar.NavMode mode) {
        mTopBarEnabled = topBarEnabled;
        // For example, onConfigNavigationMenu(true, 0, titleId, 0) keeps the back icon, sets the
        // title and leaves out the right menu.
        if (leftdrawable > 0)
            this.mLeftDrawable = leftdrawable;
        this.mTitle = title;
        this.mRightResource = rightDrawable;
        this.mRightNavMode = mode;
    }

    protected void onNavigationLeftClicked(View v) {
        getActivity().onBackPressed();
    }

    /**
     * @param v
     * @Title: onNavigationRightClicked
     * @Description: Handle TopBar right-clicked-callback.
     */
    protected void onNavigationRightClicked(View v) {
    }

    /**
     * @return
     * @Title: isUIActive
     * @Description: Judge fragment UI whether active.
     */
    public boolean isUIActive() {
        // False before the fragment is added, once it is detached, and while it is being removed.
        // Check this before touching the UI from late callbacks.
        return isAdded() && !isDetached() && !isRemoving();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    protected void showProgressLoading() {
        mHostActivity.showProgressLoading();
    }

    protected void updateApiErrorGUI(String errorMessage) {
        mHostActivity.updateApiErrorGUI(errorMessage);
    }

    protected void dismissProgressLoading() {
        mHostActivity.dismissProgressLoading();
    }

    /**
     * Passes the varargs on as an array, so a call with no arguments hands over an empty array.
     */
    protected final void alertLoadingProgress(boolean... cancelable) {
        mHostActivity.alertLoadingProgress(cancelable);
    }

    protected void dismissLoadingDialog() {
        mHostActivity.dismissLoadingDialog();
    }

    /**
     * Replaces whatever fills the container in the child fragment manager, so the container id
     * must belong to this fragment's own layout.
     */
    protected final void startFragment(Fragment newFragment, int mFrameConatiner) {
        FragmentTransaction ft = getChildFragmentManager().beginTransaction();
        ft.replace(mFrameConatiner, newFragment);
        ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        ft.commit();
    }

    /**
     * @param leftDirection left in and left out to true.
     */
    protected void startFragment(Fragment newFragment, int mFrameConatiner, Boolean leftDirection) {
        FragmentTransaction ft = getChildFragmentManager().beginTransaction();
        // A null value adds no custom animations and behaves like the two-argument overload. True
        // and false pick mirror-image slide sets, given in the order enter, exit, pop enter, pop
        // exit.
        if (leftDirection != null) {
            if (leftDirection == true) {
                ft.setCustomAnimations(R.anim.v4_fragment_slide_left_enter, R.anim.v4_fragment_slide_right_exit, R.anim.v4_fragment_slide_right_enter, R.anim.v4_fragment_slide_left_exit);
            } else {
                ft.setCustomAnimations(R.anim.v4_fragment_slide_right_enter, R.anim.v4_fragment_slide_left_exit, R.anim.v4_fragment_slide_left_enter, R.anim.v4_fragment_slide_right_exit);
            }
        }

        ft.replace(mFrameConatiner, newFragment);
        ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        ft.commit();
    }

    @Override
    public void onStart() {
        super.onStart();
        isFirstCreated = false;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    public boolean isViewFirstCreated() {
        return isFirstCreated;
    }
}
