/*
 * Registers the device's push client id with the server once per login, but only when a user is
 * logged in and UserProfileService reports no earlier registration. A successful reply sets that
 * flag, so later calls return at once. An error leaves the flag unset, so a later call tries
 * again.
 */
package com.zalsarel.android.mo.net.api;

import android.text.TextUtils;

import com.zalsarel.android.mo.domain.dto.BaseObject;
import com.zalsarel.android.mo.profile.UserProfileService;

public class CommonCheckJPushRegister {
	public static void checkIfRegiterJpushService() {
		boolean isLogin = UserProfileService.isLoginAvailable();
		if (isLogin) {
			boolean isJpushRegister = UserProfileService.isJpushRegister();
			if (isJpushRegister) {
				return;
			} else {
				String clientId = UserProfileService.getJPushRegisterId();
				String userId = UserProfileService.getCurrentUserId();
				// An empty id means there is nothing to register yet, so no request is sent.
				if (!TextUtils.isEmpty(clientId)) {
					RestApi.get().registerPushClient(clientId, userId, new RequestCallback<BaseObject>() {

						@Override
						public void onSuccess(Object tag, BaseObject t) {
							UserProfileService.setIsJpushRegister(true);
						}

						@Override
						public void onResponseError(int errorCode, String message) {

						}
					});
				}
			}
		} else {
			return;
		}
	}
}
