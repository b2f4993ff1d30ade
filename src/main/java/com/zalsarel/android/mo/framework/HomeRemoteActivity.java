/*
 * Adds a current-fragment hook and three remote fetches to the base screen: user profile, bound
 * devices and family members. Each fetch calls RestApi and passes the result to an abstract
 * callback that the subclass implements. Device and family results are delivered only while a
 * login is available, and their errors are ignored. Activity results are also forwarded to the
 * active fragment.
 */
package com.zalsarel.android.mo.framework;

import android.content.Intent;

import com.zalsarel.android.mo.GuideActivity;
import com.zalsarel.android.mo.domain.dto.DTOFamilyMember;
import com.zalsarel.android.mo.domain.dto.DTOUserDevice;
import com.zalsarel.android.mo.domain.dto.rest.DTOFamilyMemberInfoList;
import com.zalsarel.android.mo.domain.dto.rest.DTOUserProfile;
import com.zalsarel.android.mo.fragment.BaseFragment;
import com.zalsarel.android.mo.net.api.RequestCallback;
import com.zalsarel.android.mo.net.api.RestApi;
import com.zalsarel.android.mo.profile.ClientTokenManager;
import com.zalsarel.android.mo.profile.UserProfileService;
import com.zalsarel.android.mo.repository.db.DBController;
import com.zalsarel.android.mo.util.ToastUtil;
import com.zalsarel.android.mo.util.Trace;

import java.util.List;

public abstract class HomeRemoteActivity extends BaseActivity {
	/**
	 * May return null, in which case onActivityResult does not forward.
	 */
	public abstract BaseFragment getCurrentFragment();

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		Trace.e("onActivityResult.." + this.getClass().getSimpleName());
		super.onActivityResult(requestCode, resultCode, data);
		BaseFragment activeFragment = getCurrentFragment();
		// Forwarded only while the fragment's UI is active.
		if (activeFragment != null && activeFragment.isUIActive()) {
			activeFragment.onActivityResult(requestCode, resultCode, data);
		}
	}

	/****************************************** 数据获取及处理 *********************************************************/
	protected void updateUserProfileFromRemote() {
		RestApi.get().retrieveUserProfile(new RequestCallback<DTOUserProfile>() {
			@Override
			public void onSuccess(Object tag, DTOUserProfile t) {
				onUserPorfileUpdated(t);
			}

			@Override
			public void onResponseError(int errorCode, String message) {
				// Shows the server's message as a toast.
				ToastUtil.showToast(HomeRemoteActivity.this, message);
			}

			@Override
			public void onInValidAuthSession() {
				// An invalid session clears the stored account, client token and database. It then
				// starts GuideActivity in a new task, which clears the back stack, and finishes
				// this screen.
				super.onInValidAuthSession();
				UserProfileService.clearCurrentLoggedAccount();
				ClientTokenManager.clearClientToken();
				DBController.closeDB();
				launchScreenInNewTask(GuideActivity.class);
				finish();
			}
		});
	}

	protected void updateBindedDevicesFromRemote() {
		RestApi.get().retrieveBindedDevices(new RequestCallback<DTOUserDevice[]>() {
			@Override
			public void onSuccess(Object tag, DTOUserDevice[] t) {
				// A null body becomes an empty array, so the subclass callback never receives null
				// here.
				if (t == null) {
					t = new DTOUserDevice[0];
				}
				Trace.d("updated binded devices size = " + t.length);
				// Delivery is skipped once no login is available, for example after a logout
				// during the request.
				if (UserProfileService.isLoginAvailable()) {
					onBindedDevicesUpdated(t);
				}
			}

			// Failures are silent and the subclass callback is not called.
			@Override
			public void onResponseError(int errorCode, String message) {
			}
		});
	}

	protected void updateFamilyMembersFromRemote() {
		RestApi.get().retrieveFamilyMemberBaseInformationList(new RequestCallback<DTOFamilyMemberInfoList>() {
			@Override
			public void onSuccess(Object tag, DTOFamilyMemberInfoList t) {
				if (UserProfileService.isLoginAvailable()) {
					onFamilyMembersUpdated(t.getFamilyMemberInfoList());
				}
			}

			@Override
			public void onResponseError(int errorCode, String message) {
			}
		});
	}

	/*****************************************
	 * 数据获取及处理回调 *********************************************************
	 */
	protected abstract void onUserPorfileUpdated(DTOUserProfile result);

	protected abstract void onBindedDevicesUpdated(DTOUserDevice[] result);

	protected abstract void onFamilyMembersUpdated(List<DTOFamilyMember> result);
}
