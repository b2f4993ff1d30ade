/*
 * Builds the settings screen at run time, currently a version row followed by a divider, and
 * handles two actions. Tapping the version row starts a version check, and its listener callbacks
 * close the loading dialog. A long press on the header image opens a server-environment picker.
 * Choosing a different entry logs out on the server first, then clears local account data,
 * restarts at the guide screen in a new task, switches the host and clears the client token.
 */
package com.zalsarel.android.mo;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.zalsarel.android.mo.domain.dto.DTOCardsInformation;
import com.zalsarel.android.mo.domain.dto.DTOLatestMeasurement;
import com.zalsarel.android.mo.fragment.dialog.EnumItemsPickerDiaglogFragment;
import com.zalsarel.android.mo.framework.BaseActivity;
import com.zalsarel.android.mo.net.api.HostResolver;
import com.zalsarel.android.mo.net.api.RequestCallback;
import com.zalsarel.android.mo.net.api.RestApi;
import com.zalsarel.android.mo.profile.ClientTokenManager;
import com.zalsarel.android.mo.profile.UserProfileService;
import com.zalsarel.android.mo.repository.db.DBController;
import com.zalsarel.android.mo.repository.file.FileCache;
import com.zalsarel.android.mo.util.ResourceReader;
import com.zalsarel.android.mo.util.ToastUtil;
import com.zalsarel.android.mo.util.Utils;
import com.zalsarel.android.mo.util.VersionUpdateManager;
import com.zalsarel.android.mo.widget.LongPressImageView;
import com.zalsarel.android.mo.widget.SimpleRowView;

public class ModuleSettingsActivity extends BaseActivity implements
		LongPressImageView.LongPressListener, View.OnClickListener,
		VersionUpdateManager.VersionUpdateListener {

	/**
	 * Rows and dividers are appended here in call order, so configSettingItems decides the visual
	 * order.
	 */
	private LinearLayout mSettingItemContainer;

	@Override
	protected void onSetContentView() {
		setContentView(R.layout.act_settings);
	}

	@Override
	protected void onReceiveArguments(Bundle extras) {
	}

	@Override
	protected void onConfigNavigationMenu(boolean topBarEnabled,
			int leftdrawable, int title, int rightDrawable) {
		super.onConfigNavigationMenu(true, 0, R.string.common_menu_settings, 0);
	}

	@Override
	protected void onInitilizeView() {
		mSettingItemContainer = (LinearLayout) findViewById(R.id.mSettingItemContainer);
		LongPressImageView longPressImageView = (LongPressImageView) findViewById(R.id.mEnvSwitchHeaderImg);
		longPressImageView.setLongPressListener(this);
		configSettingItems();
	}

	@SuppressLint("ResourceAsColor")
	private void configSettingItems() {
		// The summary is the app's current version string, shown on the row.
		SimpleRowView versionItem = obtainChildRowView(
				R.drawable.icon_setting_version, R.string.settings_version,
				Utils.getCurrentVersion(getApplicationContext()));
		versionItem.setUnitTextColor(R.color.gray);

		appendDeviderLine();
	}

	private SimpleRowView obtainChildRowView(int drawable, int title,
			String summary) {

		SimpleRowView child = new SimpleRowView(this);
		child.setValue(ResourceReader.transDrawable(drawable),
				getString(title), null, summary);
		child.setBackgroundResource(R.drawable.bg_white_selector);
		// The drawable id doubles as the view id, which is how onClick tells rows apart.
		child.setId(drawable);
		child.setOnClickListener(this);

		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		// Rows take the full width and only the height they need.
		mSettingItemContainer.addView(child, params);
		return child;
	}

	private void appendDeviderLine() {

		// The divider is two pixels high and full width.
		LinearLayout.LayoutParams op = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT, 2);
		View divider = getLayoutInflater().inflate(
				R.layout.component_devider_line, null);
		mSettingItemContainer.addView(divider, op);
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		// Matches the id given to the version row in obtainChildRowView.
		case R.drawable.icon_setting_version:
			checkVersionUpdate();
			break;
		default:
			break;
		}
	}

	private void checkVersionUpdate() {
		// Whichever VersionUpdateListener callback runs closes the dialog opened here.
		alertLoadingProgress();
		VersionUpdateManager mVersionManager = new VersionUpdateManager(this,
				Utils.getVersionCode(this));
		mVersionManager.setVersionUpdate(this);
		mVersionManager.checkVersionUpdate();
	}

	@Override
	public void onCheckVersionSuccess() {
		dismissLoadingDialog();
	}

	@Override
	public void onCheckVersionFailed(int errorCode, String msg) {
		ToastUtil.showToast(getApplicationContext(),
				R.string.msg_version_check_fail);
		dismissLoadingDialog();
	}

	// =========================================================================
	// Switch network host related
	// =========================================================================
	@Override
	public void onLongPress() {

		String[] tranlations = ResourceReader
				.transStringArray(R.array.arr_env_host);
		// The current environment index serves both as the picker's initial selection and as the
		// check for a real change.
		final int selection = HostResolver.get().getEnvironment();
		EnumItemsPickerDiaglogFragment fragment = EnumItemsPickerDiaglogFragment
				.newInstance(tranlations, selection);

		fragment.setOnEnumSelectedListener(new EnumItemsPickerDiaglogFragment.OnEnumSelectListener() {
			@Override
			public void onEnumItemSelected(int which) {
				// Picking the entry that is already active does nothing, so no logout happens.
				if (selection != which) {
					logoutFromCloud(which);
				}
			}
		});
		fragment.show(getSupportFragmentManager(), null);
	}

	private void logoutFromCloud(final int selection) {
		alertLoadingProgress();
		String jpushClientId = UserProfileService.getJPushRegisterId();
		// The server logout runs first, with the stored register id; local state changes only on
		// its success, so a failure leaves the old environment and login in place after a toast.
		RestApi.get().logout(jpushClientId, new RequestCallback<String>() {
			@Override
			public void onResponseError(int errorCode, String message) {
				dismissLoadingDialog();
				ToastUtil.showToast(getApplicationContext(), message);
			}

			@Override
			public void onSuccess(Object tag, String t) {
				logout();
				// This is reached only after a successful server logout; selection is the index
				// picked in the dialog.
				HostResolver.updateHostEnvironment(selection);
				ClientTokenManager.clearClientToken();
				dismissLoadingDialog();
			}
		});
	}

	/**
	 * Clears the stored register parameters and the current account, closes the database, opens
	 * the guide screen in a new task, then empties the cached card and measurement entries.
	 */
	private void logout() {
		UserProfileService.saveOrUpdateInitializedRegisterParameter(null);
		UserProfileService.clearCurrentLoggedAccount();
		DBController.closeDB();
		launchScreenInNewTask(GuideActivity.class);
		FileCache.saveSerialbe(null, DTOCardsInformation.CACHE_KEY);
		FileCache.saveSerialbe(null, DTOLatestMeasurement.CACHE_KEY);
	}
}
