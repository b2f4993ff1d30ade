/*
 * Runs the home screen. A pull-to-refresh frame has a header listing the family members with a
 * guest entry last. Below it sit a container for the selected person's child fragment and a paged
 * list of recommended documents grouped by day. A pull that passes the threshold puts the screen
 * into measuring mode (top bar hidden; scrolling, drawer and tabs disabled; exit header shown),
 * but only when devices are bound and Bluetooth is on; switchGUIMode(true) restores normal mode.
 * Header user switches arrive in onUserChanged, which stops the current child and swaps in a new
 * one through openFragment, the only place mCurrentFragment is assigned. Recommendations are
 * fetched ten at a time from the mLastPageTimestamp cursor, accumulated, cached per user, and read
 * back from that cache on error when nothing is loaded yet.
 */
package com.zalsarel.android.mo.fragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalsarel.android.mo.DetailDocumentActivity;
import com.zalsarel.android.mo.HomeActivity;
import com.zalsarel.android.mo.R;
import com.zalsarel.android.mo.adatper.HomeContentListAdapter;
import com.zalsarel.android.mo.domain.common.Entity;
import com.zalsarel.android.mo.domain.common.Name;
import com.zalsarel.android.mo.domain.dto.DTOContentDetail;
import com.zalsarel.android.mo.domain.dto.DTOFamilyMember;
import com.zalsarel.android.mo.domain.dto.rest.DTODocument;
import com.zalsarel.android.mo.fragment.dialog.ShareWeinXinDialogFragment;
import com.zalsarel.android.mo.framework.GlobalSettings;
import com.zalsarel.android.mo.framework.MoApplication;
import com.zalsarel.android.mo.module.device.scanner.voltage.VoltageHandler;
import com.zalsarel.android.mo.net.api.RequestCallback;
import com.zalsarel.android.mo.net.api.RestApi;
import com.zalsarel.android.mo.profile.UserProfileService;
import com.zalsarel.android.mo.repository.db.controller.DeviceController;
import com.zalsarel.android.mo.repository.db.controller.FamilyMememberController;
import com.zalsarel.android.mo.repository.file.FileCache;
import com.zalsarel.android.mo.repository.file.FileUtil;
import com.zalsarel.android.mo.util.CollectionUtil;
import com.zalsarel.android.mo.util.DialogTool;
import com.zalsarel.android.mo.util.EntityUtils;
import com.zalsarel.android.mo.util.ResourceReader;
import com.zalsarel.android.mo.util.StatisticsAnalizer;
import com.zalsarel.android.mo.util.TextUtil;
import com.zalsarel.android.mo.util.TimeUtil;
import com.zalsarel.android.mo.util.Trace;
import com.zalsarel.android.mo.util.Utils;
import com.zalsarel.android.mo.widget.HomePtrView;
import com.zalsarel.android.mo.widget.HomeScrollView;

import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;
import in.srain.cube.views.ptr.indicator.PtrIndicator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * Acts as the header's user-change listener, the refresh frame's handler, the share dialog's click
 * listener and the document list's item listener, so these callbacks all share this fragment's
 * state.
 */
public class HomeFragment extends BaseFragment implements HomePtrView.OnUserChangeListener,
        PtrHandler, ShareWeinXinDialogFragment.ShareOnClickListener, AdapterView.OnItemClickListener {
    /**
     * Id given to the guest member that getEnsuredFamilyMembers appends; entity ids are compared
     * with it case-insensitively to detect the guest.
     */
    public static final String GUEST_ENTITY_ID = "guestEntityId";
    /**
     * Makes onNotifyScalingStarted and onNotifiScalingDown each act once per transition; it is
     * cleared again when switchGUIMode returns to normal mode.
     */
    private boolean isScalingNotified = false;

    /**
     * Paging cursor for recommendations: the time of the last loaded document, or the current time
     * when a fresh first page is requested.
     */
    private long mLastPageTimestamp;
    /**
     * Created lazily by the first onScreenshots call and reused after that.
     */
    private ShareWeinXinDialogFragment mShareWeinXinDialogFragment;
    private PtrFrameLayout mSwipeRefreshLayout;
    private HomeScrollView mHomeScrollView;
    private HomePtrView mHeaderView;
    private View mExitLayout;
    private View mScreenShotContainerLayout;
    private View mHomeContentContainer;
    /**
     * The child fragment currently in the container. Several methods cast it to
     * HomeContentFragment or HomeGuestContentFragment and only work while it is of that type.
     */
    private HomeRefreshListener mCurrentFragment;
    /**
     * MAC addresses of bound devices; when this holds no valid entries, onRefreshBegin goes
     * straight back to normal mode.
     */
    private List<String> mBindedDevices;
    private Entity mCurrentUser;
    private ListView mContentListView;

    private HomeContentListAdapter mListAdapter;
    /**
     * Every page loaded so far, in arrival order and without date headers; the adapter holds the
     * grouped copy built from this list.
     */
    private List<DTODocument> mRecommendDocuments = new ArrayList<DTODocument>();
    /**
     * Share payload, built once with only a title; onClick later adds the screenshot as its cover
     * image.
     */
    private DTOContentDetail mContentDetailResponse;

    /**
     * Contract that each child fragment placed in the container must meet: the host asks it to
     * approve user changes, start measuring, report whether it intercepts back presses, and stop.
     */
    public interface HomeRefreshListener {
        boolean canChangeUser(HomePtrView.OnUserApproveListener approveListener);

        void onPtrRefreshStart();

        boolean isContentPanelEnabled();

        boolean isBackPressIntercept();
        
        /**
         * Called before the host replaces the child or leaves measuring mode; the flag is true
         * when switching users and false when exiting or when Bluetooth turns off.
         */
        void onPreStopped(boolean deliverValue);
    }

    /**
     * The drawables passed in are ignored. The left icon depends on whether device guidance is
     * still needed, and the share icon on the right is shown only outside the global build.
     */
    @Override
    protected void onConfigNavigationMenu(boolean topBarEnabled,
                                          int leftdrawable, int title, int rightDrawable) {
        int leftDrawable;
        if (UserProfileService.isNeedToGuideDevice()) {
            leftDrawable = R.drawable.nav_menu_guide;
        } else {
            leftDrawable = R.drawable.nav_menu;
        }

        if (GlobalSettings.isGlobal()) {
            super.onConfigNavigationMenu(true, leftDrawable, 0, 0);
        } else {
            super.onConfigNavigationMenu(true, leftDrawable, 0,
                    R.drawable.physique_share_icon);
        }
    }

    @Override
    protected void onNavigationRightClicked(View v) {
        super.onNavigationRightClicked(v);
        onScreenshots();
        StatisticsAnalizer.onEvent(getActivity(), 220012);
    }


    /**
     * The content and dialog are built only on the first call, so mContentDetailResponse is always
     * set before the dialog can call back into onClick.
     */
    private void onScreenshots() {
        if (mShareWeinXinDialogFragment == null) {
            createShareContent();

            mShareWeinXinDialogFragment = ShareWeinXinDialogFragment
                    .newInstance(mContentDetailResponse);
            mShareWeinXinDialogFragment.setShareOnClickListener(this);
        }
        mShareWeinXinDialogFragment.show(getActivity()
                .getSupportFragmentManager(), null);
    }

    @Override
    public void onClick(View view, int type) {

        boolean isScreenshotsOk = Utils
                .screenshots(mScreenShotContainerLayout);
        if (isScreenshotsOk) {

            mContentDetailResponse.getContent().setCoverImage(
                    FileUtil.getScreenshotsFile());

            mShareWeinXinDialogFragment.shareImageToWeiXin(type);
        }
    }

    private void createShareContent() {
        mContentDetailResponse = new DTOContentDetail();
        DTOContentDetail.ContentItem content = new DTOContentDetail.ContentItem();
        content.setTitle("称一称秀出健康，健康生活从了解自己开始。");
        mContentDetailResponse.setContent(content);

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created once per fragment instance, so the adapter and its documents outlive view
        // recreation; onCreateView attaches it to each new list view.
        mListAdapter = new HomeContentListAdapter(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View mView = inflater.inflate(R.layout.f_home_sliding_panel_swipe,
                null);
        mExitLayout = mView.findViewById(R.id.mExitControlView);
        mScreenShotContainerLayout = mView
                .findViewById(R.id.contentContainerLayout);
        mHomeContentContainer = mView.findViewById(R.id.mHomeContentContainer);
        mHomeScrollView = (HomeScrollView) mView
                .findViewById(R.id.mHomeScrollView);
        mHomeScrollView.setFooterView(mView
                .findViewById(R.id.refreshFooterView));
        mHeaderView = new HomePtrView(getActivity());
        mHeaderView.setOnUserChangeListener(this);

        mSwipeRefreshLayout = (PtrFrameLayout) mView
                .findViewById(R.id.mSuperSwipeRefreshLayout);
        // Pull is disabled until the delayed runnable in onViewCreated enables it, so early
        // touches cannot start a refresh.
        mSwipeRefreshLayout.setEnabled(false);
        mSwipeRefreshLayout.setHeaderView(mHeaderView);
        // A refresh fires once the header is pulled to 80% of its height; the slider indicator
        // below can also force one on release.
        mSwipeRefreshLayout.setRatioOfHeaderHeightToRefresh(0.8f);
        mSwipeRefreshLayout.setPtrIndicator(slider);
        mSwipeRefreshLayout.setResistance(1.2f);
        mSwipeRefreshLayout.setPtrHandler(this);

        mContentListView = (ListView) mView.findViewById(android.R.id.list);
        mContentListView.setOnItemClickListener(this);
        mContentListView.setEmptyView(mView.findViewById(android.R.id.empty));
        mContentListView.setAdapter(mListAdapter);
        // Scroll position changes go to the host activity, which uses them for its own panels.
        mHomeScrollView.setScrollChangeListener(getHostActivity());

        setupMenuLeftIcon(mView);

        return mView;
    }

    /**
     * Shrinks the top bar back icon to a 20 dp square. This assumes its parent is a
     * RelativeLayout, because the layout params are cast to that type.
     */
    private void setupMenuLeftIcon(View view) {
        ImageView backImage = (ImageView) view.findViewById(R.id.topbar_back);
        RelativeLayout.LayoutParams leftParams = (RelativeLayout.LayoutParams) backImage
                .getLayoutParams();
        leftParams.width = Utils.dp2px(getActivity(), 20.0f);
        leftParams.height = Utils.dp2px(getActivity(), 20.0f);
        backImage.setLayoutParams(leftParams);
    }

    @Override
    public void onViewCreated(View view, Bundle arg1) {
        super.onViewCreated(view, arg1);
        // Opens the logged-in user's content without an animation choice and sets mCurrentUser,
        // which later header events compare against.
        openGuiWithCurrentUser(null);
        fillHeaderWithLocalData();

        //延迟启用下拉刷新
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                mSwipeRefreshLayout.setEnabled(true);
            }
        }, 1500);
    }

    /**
     * Fills the header with the ensured member list, selecting index 0, then passes it the
     * device-presence flag and the Bluetooth-on flag.
     */
    private void fillHeaderWithLocalData() {
        List<DTOFamilyMember> familyMembers = getEnsuredFamilyMembers();
        mHeaderView.fillHeaderWithFamilyMembers(familyMembers, 0);

        mBindedDevices = DeviceController.queryAllMacAddresses();
        boolean hasDevices = CollectionUtil.isValidate(mBindedDevices);
        mHeaderView.setNoneDeviceError(hasDevices);
        mHeaderView.setBleNotOpenError(MoApplication.isBleSettingsOn());
    }

    /**
     * Builds the first content fragment from the logged-in profile; a null EDC becomes 0, the
     * fragment is not scannable, and its scale is 1. The page title then becomes the profile's
     * displayed name.
     */
    private void openGuiWithCurrentUser(Boolean leftAnim) {
        mCurrentUser = EntityUtils.getCurrentUserEntity();

        boolean crtUserState = MoApplication.getLoggedUserProfile()
                .isPregnantState();
        long edc = MoApplication.getLoggedUserProfile().getEdc() == null ? 0
                : MoApplication.getLoggedUserProfile().getEdc();
        boolean isBaby = MoApplication.getLoggedUserProfile().isBaby();
        openFragment(HomeContentFragment.newInstance(mCurrentUser, false,
                crtUserState, edc, isBaby, 1, true), leftAnim);

        String crtUserName = MoApplication.getLoggedUserProfile()
                .getDisplayedName();
        updatePageTitle(crtUserName);
    }

    /**
     * Also fades the top bar and header as the header scrolls up. Example: height 200 and top -50
     * give scale 150/200 = 0.75, so the header alpha is 0.75 and the top bar alpha 0.25. Refresh
     * is allowed while top <= 240.
     */
    @Override
    public boolean checkCanDoRefresh(PtrFrameLayout frame, View content,
                                     View header) {
        int top = header.getTop();
        int height = header.getHeight();
        float alpha = 1.0f;
        if (top < 0) {
            float scale = (float) Math.abs(height + top) / height;
            alpha = scale;
        }
        getTopBar().setAlpha(1.0f - alpha);
        header.setAlpha(alpha);
        return top <= height * 1.2;
    }

    @Override
    public void onRefreshBegin(PtrFrameLayout frame) {
        if (!CollectionUtil.isValidate(mBindedDevices)) {
            switchGUIMode(true);
        } else if (!MoApplication.isBleSettingsOn()) {
            switchGUIMode(true);
        } else {
            switchGUIMode(false);
            VoltageHandler.getInstance().cancel();
            mCurrentFragment.onPtrRefreshStart();
        }
    }

    public boolean isRefreshingMode() {
        return mSwipeRefreshLayout.isRefreshing();
    }

    /**
     * Shows or hides the exit header and copies the current top bar title into it. A click
     * listener is attached only when clickable; otherwise the exit view is just disabled.
     */
    private void updateExitControlHeader(boolean visible, final boolean clickable) {
        mExitLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
        if (visible) {
            String pageTitle = getTopBar().getTitle();
            ((TextView) getView().findViewById(R.id.mFMTitle)).setText(pageTitle);

            View exitView = getView().findViewById(R.id.mFMExit);
            exitView.setEnabled(clickable);
            if (clickable) {
                exitView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        checkCanBackPressedExit();
                    }

                });
            }
        }
    }

    /**
     * Leaves measuring mode first, then tells the child it is stopping without delivering a value.
     */
    private void updateExitControlHeader() {
        switchGUIMode(true);
        mCurrentFragment.onPreStopped(false);
    }

    /**
     * True restores normal mode: opaque top bar, hidden exit header, drawer and scrolling enabled,
     * tabs state taken from the scroll view, pull enabled and finished, scaling flag cleared.
     * False enters measuring mode and disables all of those.
     */
    public void switchGUIMode(boolean normal) {
        if (normal) {
            getTopBar().setAlpha(1.0f);
            updateExitControlHeader(false, true);
            getHostActivity().updateDrawerlayoutEnabled(true);
            getHostActivity().updateTabsPanelEnabled(
                    mHomeScrollView.checkShouldShowPanelStatus());
            mHomeScrollView.setScrollingEnabled(true);
            mSwipeRefreshLayout.setEnabled(true);
            mSwipeRefreshLayout.refreshComplete();
            getHostActivity().setBackpressedIntercept(true);
            isScalingNotified = false;
        } else {
            getTopBar().setAlpha(0f);
            updateExitControlHeader(true, true);
            mHomeScrollView.setScrollingEnabled(false);
            mSwipeRefreshLayout.setEnabled(false);
            getHostActivity().updateDrawerlayoutEnabled(false);
            getHostActivity().updateTabsPanelEnabled(false);
            getHostActivity().setBackpressedIntercept(false);
        }
    }

    /**
     * The first call after a reset ends the pull animation, dims the header to half opacity over
     * 100 ms, and shows the exit header as not clickable. Repeat calls do nothing until
     * onNotifiScalingDown or a return to normal mode.
     */
    public void onNotifyScalingStarted() {
        if (!isScalingNotified) {
            isScalingNotified = true;
            mSwipeRefreshLayout.refreshComplete();
            mHeaderView.animate().alpha(0.5f).setDuration(100).start();
            updateExitControlHeader(true, false);
        }
    }

    /**
     * The mac argument is not used; the method only re-enables the exit control after a scaling
     * start.
     */
    public void onNotifiScalingDown(String mac) {
        if (isScalingNotified) {
            isScalingNotified = false;
            updateExitControlHeader(true, true);
        }
    }

    /**
     * When the database returns no members, a copy of the logged-in profile becomes the only real
     * member. The guest is always added last, so its index is size - 1; with 3 members the guest
     * sits at index 3.
     */
    private List<DTOFamilyMember> getEnsuredFamilyMembers() {
        List<DTOFamilyMember> familyMembers = FamilyMememberController
                .queryAllSupportedFamilyMemembers();

        if (!CollectionUtil.isValidate(familyMembers)) {
            DTOFamilyMember member = MoApplication.getLoggedUserProfile()
                    .copyToFamilyMember();
            familyMembers.add(member);
        }

        DTOFamilyMember guestInfo = new DTOFamilyMember();
        guestInfo.setEntity(new Entity(Entity.EntityType.FAMILY_MEMBER,
                GUEST_ENTITY_ID));
        guestInfo.setName(
                new Name(getString(R.string.scale_role_guest), null, null, null));
        familyMembers.add(guestInfo);

        return familyMembers;
    }

    /**
     * Rebuilds the header while keeping the selection: the guest is reselected at the last index,
     * a found member at its index (and the title and child are updated), and a member that is no
     * longer present falls back to index 0, reopening the logged-in user. A device change
     * refreshes the address list and clears the scale mode cache.
     */
    @Override
    public void onLocalDataSetChanged(boolean deviceChanged,
                                      boolean familyMemberChanged) {
        Trace.e("onLocalDataSetChanged... deviceChanged: " + deviceChanged
                + ", familyMemberChanged: " + familyMemberChanged);
        if (familyMemberChanged) {
            List<DTOFamilyMember> familyMembers = getEnsuredFamilyMembers();

            String currentEntityId = mCurrentUser.getId();
            boolean isGuestInfo = GUEST_ENTITY_ID
                    .equalsIgnoreCase(currentEntityId);
            int index = CollectionUtil.checkFamilyContains(familyMembers,
                    currentEntityId);
            if (isGuestInfo) {
                mHeaderView.fillHeaderWithFamilyMembers(familyMembers,
                        familyMembers.size() - 1);
            } else if (index != -1) {
                mHeaderView.fillHeaderWithFamilyMembers(familyMembers, index);

                DTOFamilyMember member = familyMembers.get(index);
                updatePageTitle(member.getDisplayedName());
                ((HomeContentFragment) mCurrentFragment).isBaby(member
                        .isBaby());
                ((HomeContentFragment) mCurrentFragment).setupHugBabyMode(true);
                ((HomeContentFragment) mCurrentFragment).setEdc(member
                        .getEdc());
            } else {
                mHeaderView.fillHeaderWithFamilyMembers(familyMembers, 0);
                openGuiWithCurrentUser(null);
            }
        }
        if (deviceChanged) {
            mBindedDevices = DeviceController.queryAllMacAddresses();
            boolean hasDevice = CollectionUtil.isValidate(mBindedDevices);
            mHeaderView.setNoneDeviceError(hasDevice);
            BaseBleScanFragment.clearScalesModeCache();
        }
    }

    /**
     * Uses an exact class match. When the child is a HomeContentFragment with unfinished baby
     * weighing, the state change is applied only after the user clicks the interrupt dialog.
     */
    @Override
    public void onBLEStateChanged(final boolean enable) {
        if ((mCurrentFragment.getClass() == HomeContentFragment.class)
                && ((HomeContentFragment) mCurrentFragment)
                .isBabyWeightUnFinished()) {
            showBabyWeightInterruptDialog(new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    bleStateChanged(enable);
                }
            });
        } else {
            bleStateChanged(enable);
        }
    }

    /**
     * Bluetooth turning off during measuring stops the child and returns to normal mode; turning
     * it on only updates the header error.
     */
    private void bleStateChanged(boolean enable) {
        mHeaderView.setBleNotOpenError(enable);
        if (!enable && isRefreshingMode()) {
            mCurrentFragment.onPreStopped(false);
            switchGUIMode(true);
        }
    }

    private void showBabyWeightInterruptDialog(
            DialogInterface.OnClickListener listener) {
        DialogTool.showBabyWeightInterruptDialog(getActivity(), listener);
    }

    @Override
    public void onAskChangeUserApprove(HomePtrView.OnUserApproveListener approveListener) {
        if (mCurrentFragment.canChangeUser(approveListener)) {
            approveListener.onApproved();
        }
    }

    @Override
    public void onUserChanged(Entity entity, String name,
                              boolean isPregnantState, long edc, boolean isBaby,
                              boolean animRightEnter, boolean isUpdate) {

        boolean isGuest = GUEST_ENTITY_ID
                .equalsIgnoreCase(entity.getId());

        if (!isUpdate) {
            if (EntityUtils.deepEquals(mCurrentUser, entity) && !isGuest) {
                return;
            }
        }
        mCurrentUser = entity;

        updatePageTitle(name);
        mCurrentFragment.onPreStopped(true);
        boolean isVistorSettingPageOpened = mCurrentFragment.getClass() == VistorFragment.class ? true
                : false;
        if (isGuest) {
            if (!isVistorSettingPageOpened) {
                openFragment(VistorFragment.newInstance(), !animRightEnter);
                updateExitControlHeader(true, false);
            }
        } else {
            if (Entity.EntityType.USER == entity.getType()
                    || Entity.EntityType.FAMILY_MEMBER == entity.getType()) {
                boolean scannable = isRefreshingMode();
                openFragment(HomeContentFragment.newInstance(entity,
                        scannable, isPregnantState, edc, isBaby,
                        isRefreshingMode() ? 0.25f : 1, false), !animRightEnter);
                updateExitControlHeader(isRefreshingMode(),
                        isRefreshingMode());
            }
        }
        if (!isUpdate) {
            // Statistics are logged only for real switches, not updates, with separate event ids
            // for guest and member.
            StatisticsAnalizer.onEvent(getActivity(),
                    isGuest ? 220201 : 220101);
        }
    }

    /**
     * Swaps in the given child and shows a clickable exit header so the user can leave guest
     * weighing.
     */
    public void onGuestWeightingStarted(HomeRefreshListener target) {
        openFragment(target, null);
        updateExitControlHeader(true, true);
    }

    /**
     * An empty name is replaced by the nickname hint. Both the top bar and the exit header title
     * are set, so the fragment's view must already exist.
     */
    private void updatePageTitle(String name) {
        if (!TextUtil.isValidate(name)) {
            name = ResourceReader.trans(R.string.hint_input_nick);
        }
        getTopBar().titleText(name);
        ((TextView) getView().findViewById(R.id.mFMTitle)).setText(name);
    }

    /**
     * Scrolls to the top and resets gesture state before the swap. mCurrentFragment is assigned
     * before startFragment, and the cast means each implementer must also be a Fragment.
     */
    private final void openFragment(HomeRefreshListener fragment,
                                    Boolean leftAnimate) {
        mHomeScrollView.smoothScrollTo(0, 0);
        mHomeScrollView.resetGestureStatus();

        mCurrentFragment = fragment;
        startFragment((Fragment) mCurrentFragment, R.id.mFragmentContainer,
                leftAnimate);
    }

    public BaseFragment getCurrentFragment() {
        return (BaseFragment) mCurrentFragment;
    }

    public List<String> getBindedDevices() {
        return mBindedDevices;
    }

    /**
     * The drawer button is ignored while the exit header is visible or a refresh is running.
     */
    @Override
    protected void onNavigationLeftClicked(View v) {
        if (mExitLayout.getVisibility() != View.VISIBLE && !isRefreshingMode()) {
            getHostActivity().onNavigationLeftClicked();
            StatisticsAnalizer.onEvent(getActivity(), 220011);
        }
    }

    /**
     * Custom indicator that can force a refresh on release, whatever the pull distance.
     */
    private final PtrIndicator slider = new PtrIndicator() {
        private boolean forceRefresh;

        @Override
        public boolean isOverOffsetToRefresh() {
            // Reports the refresh offset as reached when the last release forced it.
            return forceRefresh || super.isOverOffsetToRefresh();
        }

        @Override
        public void onRelease() {
            super.onRelease();
            // Makes the top bar opaque again unless the frame is already refreshing.
            if (!isRefreshingMode()) {
                getTopBar().setAlpha(1f);
            }
            final View header = mHeaderView;
            int top = header.getTop();

            // Any header still below the top edge on release requests a refresh: the frame checks
            // isOverOffsetToRefresh right after this call.
            forceRefresh = top > 0;
        }
    };

    public void removeGuideIcon() {
        getTopBar().setLeftMenuDrawable(R.drawable.nav_menu);
    }

    @Override
    public HomeActivity getHostActivity() {
        return (HomeActivity) super.getHostActivity();
    }

    /**
     * Finds the entity's index in a freshly built member list and hands the switch to the header
     * by performing a click at that index.
     */
    public void onConfirmUserChanged(Entity entity) {
        List<DTOFamilyMember> familyMembers = getEnsuredFamilyMembers();
        int index = CollectionUtil.checkFamilyContains(familyMembers,
                entity.getId());
        mHeaderView.performClicked(index);
    }

    public Entity getCurrentEntity() {
        return mCurrentUser;
    }

    /**
     * Acts only when the entity equals the current one. It updates the title and pregnancy state,
     * reloads analytics, and outside the global build reloads recommendations from the first page.
     */
    public void onUserStateChanged(Entity entity, String name,
                                   boolean isPregnantState) {
        if (EntityUtils.deepEquals(mCurrentUser, entity)) {
            mCurrentUser = entity;

            updatePageTitle(name);

            ((HomeContentFragment) mCurrentFragment)
                    .setIsPregnantState(isPregnantState);
            ((HomeContentFragment) mCurrentFragment)
                    .retrievePersonalAnalyticsData(mCurrentUser, true, true);

            if (!GlobalSettings.isGlobal()) {
                refreshReocommendDocuments();
            }
        }
    }

    /**
     * Assumes the child is a HomeContentFragment and forces its analytics to reload for the
     * current user.
     */
    public void refreshContentData() {
        ((HomeContentFragment) mCurrentFragment)
                .retrievePersonalAnalyticsData(mCurrentUser, true, true);
    }

    private boolean isGuestUser() {
        String currentEntityId = mCurrentUser.getId();
        return GUEST_ENTITY_ID.equalsIgnoreCase(currentEntityId);
    }

    /**
     * For the guest, the cached guest measurement is redrawn so new units apply; for anyone else,
     * the analytics are fetched again.
     */
    public void onAppUnitConfigChanged() {
        if (isGuestUser()) {
            HomeGuestContentFragment mHomeGuestContentFragment = (HomeGuestContentFragment) mCurrentFragment;
            mHomeGuestContentFragment
                    .showLatestUserMeasurementFromCache(true,
                            mHomeGuestContentFragment.getCachedData(), true);
        } else {
            ((HomeContentFragment) mCurrentFragment)
                    .retrievePersonalAnalyticsData(mCurrentUser, true, true);
        }
    }

    /**
     * Exit is allowed only when the exit header is visible, a child exists, it is not the visitor
     * fragment, and it does not intercept the press. Unfinished baby weighing asks for
     * confirmation first, yet the method returns true while the dialog is pending.
     */
    public boolean checkCanBackPressedExit() {
        boolean exitEnabled = mExitLayout.getVisibility() == View.VISIBLE
                && mCurrentFragment != null
                && mCurrentFragment.getClass() != VistorFragment.class
                && !mCurrentFragment.isBackPressIntercept();

        if (exitEnabled) {
            if (mCurrentFragment.getClass() == HomeContentFragment.class
                    && ((HomeContentFragment) mCurrentFragment)
                    .isBabyWeightUnFinished()) {
                showBabyWeightInterruptDialog(new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        updateExitControlHeader();
                    }
                });
            } else {
                updateExitControlHeader();
            }
        }
        return exitEnabled;
    }
    
    /**
     * Showing the section always fetches. The cursor is reset to now only when nothing is loaded
     * yet, so showing it again requests the page after the last one loaded.
     */
    public void onUpdateContentSegmentVisibility(boolean visible) {
        if (!visible) {
            mHomeContentContainer.setVisibility(View.GONE);
        } else {
            mHomeContentContainer.setVisibility(View.VISIBLE);
            if (!CollectionUtil.isValidate(mRecommendDocuments)) {
                /* 刷新取最新的推荐 */
                mLastPageTimestamp = System.currentTimeMillis();
            }
            retrieveRecommendContents(mLastPageTimestamp);
        }
    }

    public void pullToRefreshMore() {
        retrieveRecommendContents(mLastPageTimestamp);
    }

    /**
     * Requests 10 documents from the given cursor time. Fewer than 10 (or null) marks the list
     * fully loaded; an empty page returns early and hides the empty view when nothing has been
     * loaded. Otherwise the page is appended, everything is regrouped and cached under the user's
     * folder key, and the cursor moves to the page's last time. Example: a 7-document page marks
     * all loaded and moves the cursor to the 7th document's time.
     */
    private void retrieveRecommendContents(long time) {
        RestApi.get().retrievePagingRecommendContents(null, time,
                10, new RequestCallback<DTODocument[]>() {

                    @Override
                    public void onSuccess(Object tag,
                                          final DTODocument[] t) {

                        mHomeScrollView.loadMoreCompleted();
                        boolean isLoadAll = t == null
                                || t.length < 10;
                        if (isLoadAll) {
                            mHomeScrollView.dataLoadAll();
                            if (t == null || t.length == 0) {
                                if (!CollectionUtil
                                        .isValidate(mRecommendDocuments)) {
                                    getView().findViewById(android.R.id.empty)
                                            .setVisibility(View.GONE);
                                }
                                return;
                            }
                        }
                        List<DTODocument> newPageDocuments = Arrays.asList(t);
                        mRecommendDocuments.addAll(newPageDocuments);
                        ArrayList<DTODocument> combinedArray = appendRecommendDocumentsOnGUI(mRecommendDocuments);
                        FileCache.saveUserFolder(combinedArray,
                                UserProfileService.getCurrentUserId(),
                                "Home_recommend_list");

                        mLastPageTimestamp = newPageDocuments.get(t.length - 1)
                                .getTime();
                    }

                    @Override
                    public void onResponseError(int errorCode, String message) {
                        mHomeScrollView.loadMoreCompleted();
                        if (!CollectionUtil
                                .isValidate(mRecommendDocuments)) {
                            @SuppressWarnings("unchecked")
                            List<DTODocument> cacheDocs = (List<DTODocument>) FileCache
                                    .readUserFolder(
                                            UserProfileService
                                                    .getCurrentUserId(),
                                            "Home_recommend_list");
                            if (CollectionUtil.isValidate(cacheDocs)) {
                                mListAdapter.setDocuments(cacheDocs);
                                mListAdapter.notifyDataSetChanged();
                                mLastPageTimestamp = cacheDocs
                                        .get(cacheDocs.size() - 1)
                                        .getTime();
                            }
                        }
                    }
                });
    }

    /**
     * Starts over: the cursor becomes now and both the raw list and the adapter are emptied before
     * the first page is requested.
     */
    private void refreshReocommendDocuments() {
        mLastPageTimestamp = System.currentTimeMillis();
        mRecommendDocuments.clear();
        mListAdapter.clear();
        retrieveRecommendContents(mLastPageTimestamp);
    }

    /**
     * Collects distinct days in first-seen order, then emits for each day a header document whose
     * time is the day value, followed by that day's documents. Example: days 100, 100, 99 give
     * [header 100, d1, d2, header 99, d3]. The result replaces the adapter contents.
     */
    private ArrayList<DTODocument> appendRecommendDocumentsOnGUI(
            List<DTODocument> documents) {
        List<Long> allDays = new ArrayList<Long>();
        for (DTODocument document : documents) {
            long time = document.getTime();
            long days = TimeUtil.toDays(time);
            if (!allDays.contains(days)) {
                allDays.add(days);
            }
        }

        ArrayList<DTODocument> transArray = new ArrayList<DTODocument>();
        for (Long day : allDays) {
            DTODocument mDateTitle = new DTODocument();
            mDateTitle.setTime(day);

            List<DTODocument> docs = findDocsWithDate(documents, day);
            transArray.add(mDateTitle);
            transArray.addAll(docs);
        }

        mListAdapter.setDocuments(transArray);
        mListAdapter.notifyDataSetChanged();
        return transArray;
    }

    /**
     * The Long day is unboxed because the other side is a primitive long, so the values are
     * compared numerically rather than by reference.
     */
    private List<DTODocument> findDocsWithDate(List<DTODocument> documents, Long day) {
        List<DTODocument> docs = new ArrayList<DTODocument>();
        for (DTODocument d : documents) {
            if (TimeUtil.toDays(d.getTime()) == day) {
                docs.add(d);
            }
        }
        return docs;
    }
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        DTODocument item = (DTODocument) ((Adapter) parent.getAdapter()).getItem(position);
        String docId = item.getId();
        if (TextUtil.isValidate(docId)) {
            Intent intent = new Intent(getActivity(), DetailDocumentActivity.class);
            intent.putExtra("parameter_id", docId);
            intent.putExtra("parameter_type", item.getType());
            startActivity(intent);
            
            Map<String, String> state = StatisticsAnalizer.obtainMapParameter("user_state",
                    FamilyMememberController.queryFamilyMemberByEntityId(mCurrentUser.getId()).getState()
                            .name());
                    
            switch (item.getType()) {
            case KNOWLEDGE:
                StatisticsAnalizer.onEvent(getActivity(), 220013, state);
                break;
            case RECIPE:
                StatisticsAnalizer.onEvent(getActivity(), 220014, state);
                break;
            default:
                break;
            }
        }
    }
    
    /**
     * Passes the flag through to the scroll view's layout requests while the drawer closes.
     */
    public void lockScrollingDelayedForDrawerClosed(boolean scrollEnabled) {
        mHomeScrollView.setRequestLayoutEnabled(scrollEnabled);
    }

    public boolean isContentPanelEnabled() {
        return mCurrentFragment.isContentPanelEnabled();
    }

    /**
     * Asks the refresh frame to lay out again after the child has finished loading data, so its
     * size matches the new content.
     */
    public void onFetchDataFinished() {
        mSwipeRefreshLayout.requestLayout();
    }
}
