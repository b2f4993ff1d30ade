/*
 * Runs the signed-in home screen: a side drawer menu, a content area that switches between the
 * home fragment and the document library fragment, and background checks for Bluetooth scales and
 * screens. onInitilizeView builds the views and requests the profile; onUserPorfileUpdated stores
 * it and requests family members and bound devices, which come back through onFamilyMembersUpdated
 * and onBindedDevicesUpdated. The device handler prompts for Bluetooth, asks the cloud about
 * failed screen firmware upgrades and starts a voltage scan that can also report screens in DFU
 * mode. Both DFU paths share mScreenDFUDialogLock, and the scan path reads mPairedScreens, which
 * the voltage check fills. Most callbacks use mHomeFragment, so openContentWithFragment must run
 * first.
 */
package com.zalsarel.android.mo;

import android.bluetooth.BluetoothAdapter;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.DrawerLayout.DrawerListener;
import android.support.v4.widget.DrawerLayout.LayoutParams;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.zalsarel.android.mo.adatper.SlidingMenuAdapter;
import com.zalsarel.android.mo.adatper.SlidingMenuAdapter.MenuOptions;
import com.zalsarel.android.mo.adatper.SlidingMenuAdapter.SlidingMenuItem;
import com.zalsarel.android.mo.domain.common.Entity;
import com.zalsarel.android.mo.domain.dto.DTOAppStartResponse;
import com.zalsarel.android.mo.domain.dto.DTOFamilyMember;
import com.zalsarel.android.mo.domain.dto.DTOFwUpgradeFailureResponse;
import com.zalsarel.android.mo.domain.dto.DTOUserDevice;
import com.zalsarel.android.mo.domain.dto.rest.DTOUserProfile;
import com.zalsarel.android.mo.fragment.BaseFragment;
import com.zalsarel.android.mo.fragment.HomeFragment;
import com.zalsarel.android.mo.fragment.dialog.ScreenDFUWarningDialog.OnDFUDialogListener;
import com.zalsarel.android.mo.framework.GlobalSettings;
import com.zalsarel.android.mo.framework.GlobalSettings.ConfigUnit;
import com.zalsarel.android.mo.framework.HomeRemoteActivity;
import com.zalsarel.android.mo.framework.MoApplication;
import com.zalsarel.android.mo.framework.NetStateReceiver.NetWorkChangeListener;
import com.zalsarel.android.mo.framework.ScreenManager;
import com.zalsarel.android.mo.module.content.DocumentLibFragment;
import com.zalsarel.android.mo.module.device.scanner.voltage.VoltageHandler;
import com.zalsarel.android.mo.module.device.scanner.voltage.VoltageScanner.ScreenDfuScanListener;
import com.zalsarel.android.mo.net.api.RequestCallback;
import com.zalsarel.android.mo.net.api.RestApi;
import com.zalsarel.android.mo.profile.PrefAccessor;
import com.zalsarel.android.mo.profile.UserProfileService;
import com.zalsarel.android.mo.repository.db.controller.DTOVoltageController;
import com.zalsarel.android.mo.repository.db.controller.DeviceController;
import com.zalsarel.android.mo.repository.db.controller.FamilyMememberController;
import com.zalsarel.android.mo.repository.file.ImageLoaderManager;
import com.zalsarel.android.mo.repository.notify.DataSetNotification.NotificationType;
import com.zalsarel.android.mo.util.CollectionUtil;
import com.zalsarel.android.mo.util.DialogTool;
import com.zalsarel.android.mo.util.NetWorkUtil;
import com.zalsarel.android.mo.util.PendingDataPointHandler;
import com.zalsarel.android.mo.util.StatisticsAnalizer;
import com.zalsarel.android.mo.util.TextUtil;
import com.zalsarel.android.mo.util.Trace;
import com.zalsarel.android.mo.util.Utils;
import com.zalsarel.android.mo.util.VersionUpdateManager;
import com.zalsarel.android.mo.widget.CircleImageView;
import com.zalsarel.android.mo.widget.HomePagerButton;
import com.zalsarel.android.mo.widget.HomePagerButton.ButtonClickListener;
import com.zalsarel.android.mo.widget.HomeScrollView.ScrollChangeListener;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HomeActivity extends HomeRemoteActivity implements
		AdapterView.OnItemClickListener, OnClickListener, NetWorkChangeListener,
		ScrollChangeListener, ButtonClickListener {

	/**
	 * When false, onBackPressed does nothing after the fragment check. setBackpressedIntercept
	 * changes it.
	 */
	private boolean isBackpressedIntercept = true;

	private DrawerLayout mDrawerlayout;

	private CircleImageView mProfileAvatarImg; //用户个人照片

	private HomePagerButton mTabPanelLayout;
	
	private HomeFragment mHomeFragment;
	
	/**
	 * onCreate sets this to whether the network was up. If it was down, the first
	 * onNetWorkConnected fetches the profile and sets it true, so later reconnects do not fetch
	 * again.
	 */
	private boolean mIsFirstCreated = true;
	
	/**
	 * No method here sets this back to false, so at most one DFU warning dialog, from either the
	 * scan path or the cloud path, is shown per activity instance.
	 */
	private boolean mScreenDFUDialogLock = false;
	
	/**
	 * Maps a cached scale MAC (the key) to the address of its paired screen (the value). Each
	 * voltage check replaces the whole map, and findScaleAddressFromCache looks it up in reverse.
	 */
	private Map<String, String> mPairedScreens = new HashMap<String, String>();
	
	/**
	 * Records the class last passed to openContentWithFragment. onBackPressed reads it to decide
	 * whether back should return to the home tab.
	 */
	private Class<? extends BaseFragment> mActiveChildFragment = HomeFragment.class;
	
	/**
	 * Handed to VoltageHandler so that screens found in DFU mode during a voltage scan raise the
	 * upgrade warning.
	 */
	private ScreenDfuScanListener mPublicScreenDfuScanListener = new ScreenDfuScanListener() {
		
		@Override
		public void onDFUScreenScanned(final String screenAddress, final String name) {
			// new Handler() binds to the looper of the thread that calls onDFUScreenScanned, and
			// the dialog work runs later on that thread's queue.
			new Handler().post(new Runnable() {
				
				@Override
				public void run() {
					/**
					 * Shows popup to inform users to update screen firmware.
					 * Note only one dialog is allowed at a time.
					 */
						
					if (!mScreenDFUDialogLock) {
						mScreenDFUDialogLock = true;
						
						// The scanned address is the screen's, but the upgrade page is given the
						// scale MAC. The result is null when the screen is not in mPairedScreens.
						String scaleAddress = findScaleAddressFromCache(screenAddress);
						OnDFUDialogListener sScreenDFUListener = new OnDFUDialogListenerImpl(scaleAddress);
						DialogTool.showScaleDFUWarningDialog(HomeActivity.this, sScreenDFUListener);
					}
					
				}
			});
			
		}
	};
	
	

	/**
	 * Tells the home fragment about drawer open and close, but only while its UI is active: false
	 * is passed on open and true on close.
	 */
	private DrawerListener mDrawerListener = new DrawerListener() {

		@Override
		public void onDrawerStateChanged(int newState) {}

		@Override
		public void onDrawerSlide(View drawerView, float slideOffset) {}

		@Override
		public void onDrawerOpened(View drawerView) {
			if(mHomeFragment != null && mHomeFragment.isUIActive()) {
				mHomeFragment.lockScrollingDelayedForDrawerClosed(false);
			}
		}

		@Override
		public void onDrawerClosed(View drawerView) {
			if(mHomeFragment != null && mHomeFragment.isUIActive()) {
				mHomeFragment.lockScrollingDelayedForDrawerClosed(true);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		/* Close all previously opened activities. */
		ScreenManager.getScreenManager().popAllActivity();
		
		super.onCreate(savedInstanceState);
		UserProfileService.setSignedInApplication(true);
		// If this is false, the profile request made in onInitilizeView is repeated once when the
		// network comes back, in onNetWorkConnected.
		mIsFirstCreated = NetWorkUtil.isNetworkAvailable(getApplicationContext());
		// onNeedRefreshDataSet handles the local-change, member-state, abnormal-weight and
		// unit-config types. The three data point and card types get no handling here beyond the
		// super call.
		registerNotification(
				NotificationType.REFRESH_DATAPOINT_HOME,
				NotificationType.REFRESH_CARDS_HOME,
				NotificationType.REFRESH_CARDS_LOACAL,
				NotificationType.REFRESH_LOCAL_DEVICE_CHANGED,
				NotificationType.REFRESH_LOCAL_FAMILY_MEMBER_CHANGED,
				NotificationType.REFRESH_FAMILYMEMBER_STATE_CHANGED,
				NotificationType.ABNORMAL_WEIGHT_DATA_DELETED,
				NotificationType.REFRESH_UNIT_CONFIG_CHANGED);
		
		// Registers this activity so that onNetWorkConnected and onNetWorkConnectionLost are
		// called.
		enableNetWorkChangeListenerner(this);
		
		VersionUpdateManager mVersionManager = new VersionUpdateManager(this, Utils.getVersionCode(this));
		mVersionManager.checkVersionUpdate();
		
		// Starts pending data point sync. onDestroy cancels it through
		// PendingDataPointHandler.cancelTask.
		PendingDataPointHandler.checkPendingDataSynchonisation(60000);
		
		MoApplication.checkDeviceActivation(30000);
	}
	
	@Override
	public BaseFragment getCurrentFragment() {
		// Returns the fragment shown inside the home fragment, or null before
		// openContentWithFragment has set mHomeFragment.
		return mHomeFragment == null ? null : mHomeFragment.getCurrentFragment();
	}
	
	/**
	 * Returns true only when LE is usable, the Bluetooth setting is off and at least one device
	 * MAC is cached. onBindedDevicesUpdated uses the result to defer the cloud DFU check until
	 * onBlueToothOpened.
	 */
	private boolean checkBlueToothState() {
		boolean dialogShown = false;
		if (MoApplication.checkLeUsable() && 
				!MoApplication.isBleSettingsOn()) {
			/*
			 * Only ask to open BLE when the user has devices in local cache
			 */
			List<String> macAddress = DeviceController.queryAllMacAddresses();
			if (CollectionUtil.isValidate(macAddress)) {
				DialogTool.showOpenBLESettingDialog(this, new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						BluetoothAdapter ba = BluetoothAdapter.getDefaultAdapter();
                        // Checks again on click, because Bluetooth may have been turned on while
                        // the dialog was open. The enable request is sent only when it is still
                        // off.
                        if (!ba.isEnabled()) {
                            Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                            startActivity(enableBtIntent);
                        }
					}
				});
				dialogShown = true;
			}
		}
		
		return dialogShown;
	}
	
	/**
	 * Does nothing unless LE is usable, Bluetooth is on and devices are cached. The scan list is
	 * the cached devices with unsynced voltage plus every paired screen address.
	 */
	private void checkVoltageAndScreenDFUSynchronisation() {

		if (MoApplication.checkLeUsable() && MoApplication.isBleSettingsOn()) {
			
			/*
			 * Get all devices of current user from local cache.
			 */
			List<String> devices = DeviceController.queryAllMacAddresses();
			if (CollectionUtil.isValidate(devices)) {
				
				/*
				 * Check if there are devices need synchronisation
				 */
				List<String> unSyncDevices = DTOVoltageController.queryUnsyncedDevices(devices);
				
				/*
				 * Check if there are screen devices paired to current user account
				 * and add them to the devices to scan.
				 */
				Map<String, String> pairedScreens = fetchPairedScreenDevices(devices);
				// Kept in the field so that a screen later reported in DFU mode can be traced back
				// to its scale.
				mPairedScreens = pairedScreens;
				// Screen addresses are the map values. For example, cached [A, B] with unsynced
				// [A] and a preference entry B→S gives the scan list [A, S].
				unSyncDevices.addAll(pairedScreens.values());
				
				VoltageHandler voltageHandler = VoltageHandler.getInstance();
				
				/*
				 * Scan the devices for voltage information and screens in DFU mode.
				 */
				voltageHandler.setPublicScreenDfuScanListener(mPublicScreenDfuScanListener);
				voltageHandler.checkVoltage(unSyncDevices);
				
			}
		}
	}
	
	/**
	 * Uses each device MAC as a preference key. A value that passes TextUtil.isValidate is taken
	 * as the address of that device's paired screen.
	 */
	private Map<String, String> fetchPairedScreenDevices(List<String> devices) {
		Map<String, String> screenMacs = new HashMap<String, String>();
		for (String device : devices) {
			String value = PrefAccessor.getInstance().getString(device);
			if (TextUtil.isValidate(value)) {
				screenMacs.put(device, value);
			}
		}
		
		return screenMacs;
	}
	
	/**
	 * Returns the key of the first entry whose value matches the screen address, ignoring case, so
	 * "aa:01" matches a stored "AA:01". Returns null for an invalid address or when nothing
	 * matches.
	 */
	private String findScaleAddressFromCache(String screenAddress) {
		if (TextUtil.isValidate(screenAddress)) {
			
			for (Map.Entry<String, String> entry : mPairedScreens.entrySet()) {
				if (screenAddress.equalsIgnoreCase(entry.getValue())) {
					return entry.getKey();
				}
			}
		}
		
		return null;
	}

	@Override
	protected void onSetContentView() {
		setContentView(R.layout.act_home);
	}

	@Override
	protected void onInitilizeView() {
		initViewsForVersionDiff();
		openContentWithFragment(HomeFragment.class);
		initializeSlidingMenu();
		initializeSlidingMenuWidgets();
		updateUserProfileFromRemote();
	}

	/**
	 * The tab bar is looked up only when GlobalSettings.isGlobal() is false. Otherwise
	 * mTabPanelLayout stays null, which updateTabsPanelEnabled and onBackPressed check.
	 */
	private void initViewsForVersionDiff() {
		if(!GlobalSettings.isGlobal()) {
			mTabPanelLayout = (HomePagerButton) findViewById(R.id.mHomeContentControPanel);
			mTabPanelLayout.setOnButtClickListener(this);
		}
	}

	@Override
	public void onScrollPagingDown() {
		if(!GlobalSettings.isGlobal() && mHomeFragment.isContentPanelEnabled()) {
			// Slides the tab bar down by its own height over 300 ms, moving it off the bottom
			// edge.
			mTabPanelLayout.animate()
			.setDuration(300)
			.translationY(mTabPanelLayout.getHeight()).start();
			Trace.e("onScrollPagingDown");
		}
	}

	@Override
	public void onScrollPagingUp() {
		if(!GlobalSettings.isGlobal() && mHomeFragment.isContentPanelEnabled()) {
			// Moves the tab bar back to its resting position and makes it visible again in case
			// updateTabsPanelEnabled hid it.
			mTabPanelLayout.animate()
			.setDuration(300)
			.translationY(0).start();
			mTabPanelLayout.setVisibility(View.VISIBLE);
			Trace.e("onScrollPagingUp");
		}
	}

	@Override
	public void onBottom() {
		// Reaching the bottom of the scroll view asks the home fragment to load more content.
		mHomeFragment.pullToRefreshMore();
		Trace.e("onBottom");
	}	

	@Override
	protected void onUserPorfileUpdated(DTOUserProfile profile) {
		//Store into local database
		UserProfileService.saveOrUpdateLoggedUserProfile(profile);
		// The in-memory profile must be updated before loadProfileAvatar, which reads
		// MoApplication.getLoggedUserProfile.
		MoApplication.updateLoggedUserProfileFromMemory(profile);
		//Update global weight unit
		ConfigUnit weightUnitCfg = profile.getConfigUnit();
		GlobalSettings.updateGlobalWeightUnit(weightUnitCfg);
		//Refresh profile UI
		loadProfileAvatar();
		//Refresh family members from remote
		updateFamilyMembersFromRemote();
		//Refresh binded devices from remote
		updateBindedDevicesFromRemote();
	}

	@Override
	protected void onBindedDevicesUpdated(DTOUserDevice[] devices) {
		// The cached MAC list is read before updateAll overwrites the cache, so the comparison
		// below can see whether the set of bound devices changed.
		List<String> localDevices = DeviceController.queryAllMacAddresses();
		List<DTOUserDevice> newDevices = Arrays.asList(devices);
		DeviceController.updateAll(newDevices);
		DTOVoltageController.updateFromDeviceList(newDevices);
		if(!CollectionUtil.deviceEquals(localDevices, newDevices)) {
			// Reloads the device part of the home data only when the remote list differs from the
			// cached one.
			mHomeFragment.onLocalDataSetChanged(true, false);
		}
		
		/*
		 * Show alert dialog to remind user to open BLE, all further operation
		 * will be done when BLE is open.
		 */
		boolean shownBLEOpenDialog = checkBlueToothState();
		
		/*
		 * If BLE open dialog is not shown, do further check here.
		 * Otherwise, further check will be done when BLE is open.
		 */
		if (!shownBLEOpenDialog) {
			// If the Bluetooth dialog was shown, onBlueToothOpened later runs this cloud check and
			// the voltage scan. The voltage scan below also returns early while Bluetooth is off.
			checkScreenDFUStatusFromCloud();
		}
		
		/*
		 * Check if there are devices need to synchronise voltage.
		 */
		checkVoltageAndScreenDFUSynchronisation();
	}

	@Override
	protected void onFamilyMembersUpdated(List<DTOFamilyMember> familyMembers) {
		// Snapshot taken before updateAll, so listEquals compares the old cached members with the
		// remote ones.
		List<DTOFamilyMember> fms = FamilyMememberController.queryAll();
		FamilyMememberController.updateAll(familyMembers);
		//Compare if family member changed
		if(!CollectionUtil.listEquals(fms, familyMembers)) {
			mHomeFragment.onLocalDataSetChanged(false, true);
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		loadProfileAvatar();
	}
	
	public boolean isDrawerOpen() {
		return mDrawerlayout.isDrawerOpen(Gravity.START);
	}

	/**
	 * Reloads the member data, updates the home header with the current entity's displayed name
	 * and pregnant state, and then returns the content area to the home tab.
	 */
	public void onFamilyMamberChanged() {
		mHomeFragment.onLocalDataSetChanged(false, true);
		Entity curEntity = mHomeFragment.getCurrentEntity();
		DTOFamilyMember mDTOFamilyMember = FamilyMememberController.queryFamilyMemberByEntityId(curEntity.getId());
		mHomeFragment.onUserStateChanged(curEntity, mDTOFamilyMember.getDisplayedName(), mDTOFamilyMember.isPregnantState());
		refreshContentModuleForUserStateChanged();
	}

	@Override
	protected void onNeedRefreshDataSet(List<NotificationType> types) {
		super.onNeedRefreshDataSet(types);	
		boolean deviceChanged = types.contains(NotificationType.REFRESH_LOCAL_DEVICE_CHANGED);
		boolean familyMemberChanged = types.contains(NotificationType.REFRESH_LOCAL_FAMILY_MEMBER_CHANGED);
		// Both local-change flags are cleared together. For example, if only the device type
		// arrived, the family member flag is still marked updated.
		if(deviceChanged || familyMemberChanged){
			mHomeFragment.onLocalDataSetChanged(deviceChanged, familyMemberChanged);
			setNotificationUpdated(NotificationType.REFRESH_LOCAL_DEVICE_CHANGED);
			setNotificationUpdated(NotificationType.REFRESH_LOCAL_FAMILY_MEMBER_CHANGED);
		}
		if(types.contains(NotificationType.REFRESH_FAMILYMEMBER_STATE_CHANGED)) {
			// The flag is marked updated before the home fragment is refreshed.
			setNotificationUpdated(NotificationType.REFRESH_FAMILYMEMBER_STATE_CHANGED);
			onFamilyMamberChanged();
		}
		if(types.contains(NotificationType.ABNORMAL_WEIGHT_DATA_DELETED)) {
			setNotificationUpdated(NotificationType.ABNORMAL_WEIGHT_DATA_DELETED);
			mHomeFragment.refreshContentData();
		}
		if(types.contains(NotificationType.REFRESH_UNIT_CONFIG_CHANGED)) {
			setNotificationUpdated(NotificationType.REFRESH_UNIT_CONFIG_CHANGED);
			mHomeFragment.onAppUnitConfigChanged();
		}
	}

	private void initializeSlidingMenuWidgets() {
		//用户头像
		mProfileAvatarImg = (CircleImageView) findViewById(R.id.mItemUserInfoFragmentProfileAvatarImg);
		mProfileAvatarImg.setOnClickListener(this);
		
		// Shows the default avatar until loadProfileAvatar replaces it with the profile picture.
		ImageLoaderManager.displayDefaultUserAvatarByGender(mProfileAvatarImg);
	}

	/**
	 * Replaces the avatar only when the profile has a valid picture URL, but sets the user name
	 * whenever a profile is in memory. Called on every resume and after each profile update.
	 */
	private void loadProfileAvatar() {
		DTOUserProfile profile = MoApplication.getLoggedUserProfile();
	
		if (profile != null) {
			/*
			 * Display user profile picture
			 */
			if (TextUtil.isValidate(profile.getProfilePicture())) {
				ImageLoaderManager.displayImageWithoutStub(profile.getProfilePicture(), mProfileAvatarImg, false);
			}
						
			/*
			 * Set display user name
			 */
			((TextView)findViewById(R.id.mProfileUser)).setText(profile.getDisplayedName());
		}
	}

	private void initializeSlidingMenu() {
		mDrawerlayout = (DrawerLayout) findViewById(R.id.drawerlayout);
		mDrawerlayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
		ListView listView = (ListView) findViewById(R.id.menu_list);
		SlidingMenuAdapter adapter = new SlidingMenuAdapter(this);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		mDrawerlayout.setDrawerListener(mDrawerListener);
		adjustDrawerLayoutParams();
	}
	
	private void adjustDrawerLayoutParams() {
		LinearLayout mMenu = ((LinearLayout) findViewById(R.id.menu));
		// Index 0 of Utils.getScreenSize is used as the screen width.
		int screenWeight = Utils.getScreenSize(getApplicationContext())[0];
		LayoutParams params = (LayoutParams) mMenu.getLayoutParams();

		// The drawer menu takes 67% of the screen width, truncated. For example, 1080 px gives 723
		// px (723.6 truncated).
		params.width = (int) (0.67f * screenWeight);
		mMenu.setLayoutParams(params);
		mMenu.invalidate();
	}

	public void updateDrawerlayoutEnabled(boolean b) {
		// true unlocks the drawer; false locks it closed so that it cannot be swiped open.
		int lockMode = b ? DrawerLayout.LOCK_MODE_UNLOCKED : DrawerLayout.LOCK_MODE_LOCKED_CLOSED;
		mDrawerlayout.setDrawerLockMode(lockMode);
	}

	public void updateTabsPanelEnabled(boolean enabled) {
		if (mTabPanelLayout != null) {
			mTabPanelLayout.setVisibility(enabled ? View.VISIBLE : View.GONE);
		}
	}

	public void onNavigationLeftClicked() {
		mDrawerlayout.openDrawer(Gravity.START);
	}
	
	/**
	 * Only the home and document library classes change what is visible. Any other class only
	 * updates mActiveChildFragment, and mHomeFragment is reassigned only when the home class is
	 * shown.
	 */
	private void openContentWithFragment(Class<? extends BaseFragment> clz) {
		mActiveChildFragment = clz;
		
		if(clz == HomeFragment.class) {
			mHomeFragment = (HomeFragment) switchFragmentVisibility(clz, DocumentLibFragment.class);
		} else if(clz == DocumentLibFragment.class) {
			switchFragmentVisibility(clz, HomeFragment.class);
		}
	}
		
	/**
	 * Fragments are tagged with their class simple name. The first time a class is shown it is
	 * added with a back stack entry, and later it is only shown. Once both fragments exist the
	 * back stack holds two entries, which onBackPressed checks.
	 */
	private BaseFragment switchFragmentVisibility(Class<? extends BaseFragment> visibleClz, Class<? extends BaseFragment> hideClz) {
		FragmentManager fragmentManager = getSupportFragmentManager();
		FragmentTransaction beginTransaction = fragmentManager.beginTransaction();
		//find visible fragment (show)
		String visibleTag = visibleClz.getSimpleName();
		//check if needs to add to backstack
		BaseFragment visibleFragment = (BaseFragment) fragmentManager.findFragmentByTag(visibleTag);
		if(visibleFragment == null) {
			try {
				visibleFragment = visibleClz.newInstance();
			} catch (InstantiationException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			}
			beginTransaction
			.add(R.id.mHomeContainer, visibleFragment, visibleTag)
			.addToBackStack(null)
			.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
		} else {
			beginTransaction.show(visibleFragment);
		}
		//try find exist fragment (hide) and hide
		String hideTag = hideClz.getSimpleName();
		Fragment hideStack = fragmentManager.findFragmentByTag(hideTag);
		// The home fragment is never hidden; the document library fragment is shown over it in the
		// same container.
		if(hideStack != null && hideClz != HomeFragment.class) {
			beginTransaction.hide(hideStack);
		}
		
		// commit only schedules the transaction, so a newly created fragment returned below may
		// not be attached yet.
		beginTransaction.commit();
		
		return visibleFragment;
	}
	
	private void refreshContentModuleForUserStateChanged() {
		// Reuses the tab 0 handler to reset the drawer lock and show the home content.
		onButtonClick(null, 0);
		if(getSupportFragmentManager().getBackStackEntryCount() > 1) {
			// Pops the most recent back stack transaction when more than one is stacked.
			getSupportFragmentManager().popBackStackImmediate();
		}
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		SlidingMenuAdapter adapter = (SlidingMenuAdapter) parent.getAdapter();
		SlidingMenuItem adaptItem = (SlidingMenuItem) adapter.getItem(position);
		MenuOptions tag = adaptItem.getTag();
		
		// Each menu tag opens its own module screen. Any tag not listed opens the settings screen,
		// and AppSetting records no statistics event.
		switch (tag) {
		case MESSAGE:
			launchScreen(ModuleMessageActivity.class);
			StatisticsAnalizer.onEvent(HomeActivity.this, 230002);
			break;
		case FAMILY:
			launchScreen(ModuleFamilyMemberActivity.class);
			StatisticsAnalizer.onEvent(HomeActivity.this, 230003);
			break;
		case DEVICES:
			launchScreen(ModuleDeviceManagerActivity.class);
			updateGuideIconStatus();	
			StatisticsAnalizer.onEvent(HomeActivity.this, 230004);
			break;
		case AppSetting:
			launchScreen(ModuleAppSettingActivity.class);
			break;
		default: 
			launchScreen(ModuleSettingsActivity.class);
			StatisticsAnalizer.onEvent(HomeActivity.this, 230005);
			break;
		}
	}
	
	/**
	 * Runs its body at most once: it clears the guide flag, redraws the menu and removes the guide
	 * icon from home.
	 */
	private void updateGuideIconStatus(){
		boolean needToGuideDevice = UserProfileService.isNeedToGuideDevice();
		if(needToGuideDevice) {
			UserProfileService.setNeedToGuideDevice(false);
			((SlidingMenuAdapter)(((ListView)findViewById(R.id.menu_list)).getAdapter())).notifyDataSetChanged();
			mHomeFragment.removeGuideIcon();
		}
	}
	

	public void setBackpressedIntercept(boolean intercept) {
		isBackpressedIntercept = intercept;
	}

	@Override
	public void onBackPressed() {
		// The home fragment gets the back press first. When its check returns true, nothing else
		// runs.
		if(canBackPressedExit()) {
			return;
		}
		if (isBackpressedIntercept) {
			// With both content fragments created and a non-home tab active, back returns to tab
			// 0. Otherwise back opens the drawer, or shows the exit dialog if the drawer is
			// already open. super.onBackPressed is never called.
			if (getSupportFragmentManager().getBackStackEntryCount() == 2
					&& mTabPanelLayout != null && mActiveChildFragment != HomeFragment.class) {
				mTabPanelLayout.clickSpecificChild(0);
			} else {
				if (!mDrawerlayout.isDrawerOpen(Gravity.START)) {
					mDrawerlayout.openDrawer(Gravity.START);
				} else {
					MoApplication.showExitDialog(this);
				}
			}
			
		}
	}
	
	private boolean canBackPressedExit() {
		return mHomeFragment != null && mHomeFragment.isUIActive() && 
				mHomeFragment.checkCanBackPressedExit();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the voltage scan and the pending data point task that this activity started.
		VoltageHandler.getInstance().cancel();
		PendingDataPointHandler.cancelTask();
	}

	@Override
	public void onClick(View v) {		
		switch (v.getId()) {
		case R.id.mItemUserInfoFragmentProfileAvatarImg:
			launchScreen(UserProfileActivity.class);
			StatisticsAnalizer.onEvent(HomeActivity.this, 230001);
			break;
		default:
			break;
		}
	}

	@Override
	public void onButtonClick(View view, int childIndex) {
		
		DTOFamilyMember member = FamilyMememberController.queryFamilyMemberByEntityId(mHomeFragment.getCurrentEntity().getId());
		// Uses an empty string as the "user_state" statistics value when the member has no state.
		String userState = member.getState() == null ? "" : member.getState().name();

		Map<String, String> state = StatisticsAnalizer.obtainMapParameter("user_state", userState);
		
		switch (childIndex) {
			case 0:
					// The drawer stays locked while the home fragment is in refreshing mode, and
					// is always locked on the document library tab.
					updateDrawerlayoutEnabled(!mHomeFragment.isRefreshingMode());
					openContentWithFragment(HomeFragment.class);
					StatisticsAnalizer.onEvent(HomeActivity.this, 220016, state);
					break;
			case 1:
					updateDrawerlayoutEnabled(false);
					openContentWithFragment(DocumentLibFragment.class);		
					StatisticsAnalizer.onEvent(HomeActivity.this, 220015, state);	
					break;
			default:
					break;
		}
	}

	@Override
	public void onNetWorkConnected() {
		// Only the first reconnect after an offline start refetches the profile.
		if(!mIsFirstCreated) {
			mIsFirstCreated = true;
			//When network reconnected update user profile from remote
			updateUserProfileFromRemote();
		}
	}

	@Override
	public void onNetWorkConnectionLost() {	}
	
	@Override
	protected boolean isBlueToothRequired() {
		return true;
	}
	
	@Override
	protected void onBlueToothOpened() {
		// Turning Bluetooth on runs the checks that onBindedDevicesUpdated deferred while its
		// Bluetooth dialog was shown.
		mHomeFragment.onBLEStateChanged(true);
		checkScreenDFUStatusFromCloud();
		
		/*
		 * Check if synchronisation needed.
		 */
		checkVoltageAndScreenDFUSynchronisation();
	}
	
	@Override
	protected void onBlueToothClosed() {
		mHomeFragment.onBLEStateChanged(false);
	}
	
	@Override
	public void showBleRequiredGUI() {}
	
	private void checkScreenDFUStatusFromCloud() {
		// The lock is checked before the request and again in onSuccess, because the scan path may
		// show a dialog while the request is in flight. Error responses are ignored.
		if (!mScreenDFUDialogLock) {
			RestApi.get().start(new RequestCallback<DTOAppStartResponse>() {
				
				DTOFwUpgradeFailureResponse mFailureInfo = null;

				@Override
				public void onSuccess(Object tag, DTOAppStartResponse response) {
					
					if (response != null && response.getFwUpgradeFailure() != null) {

						/*
						 * Shows popup to inform users to update screen firmware.
						 * Note only one dialog is allowed at a time.
						 */
							
						if (!mScreenDFUDialogLock) {
							mScreenDFUDialogLock = true;
							
							mFailureInfo = response.getFwUpgradeFailure();
							OnDFUDialogListener sScreenDFUListener = new OnDFUDialogListenerImpl(mFailureInfo.getScaleMac());
							DialogTool.showScaleDFUWarningDialog(HomeActivity.this, sScreenDFUListener);
						}
					}
				}
				
				@Override
				public void onResponseError(int errorCode, String message) {
				}
			});
		}
	}
	
	/**
	 * Carries the scale MAC for the upgrade page, which may be null after a failed cache lookup.
	 * Only a "yes" answer opens FirmwareUpgradeActivity, with is_youth_device set to false.
	 */
	private class OnDFUDialogListenerImpl implements OnDFUDialogListener {
		private String btMacAddress = null;
		private OnDFUDialogListenerImpl(String btMac) {
			btMacAddress = btMac; 
		}

		@Override
		public void onDialogClosed(View v, boolean checked, boolean yes) {

			if (yes) {
				// go to screen upgrade page
				Bundle args = new Bundle();
				args.putBoolean("is_youth_device", false);
				args.putString("extra:mac_address", btMacAddress);
				launchScreen(FirmwareUpgradeActivity.class, args);
			}
		}
	}
}
