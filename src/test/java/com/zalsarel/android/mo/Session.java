package com.zalsarel.android.mo;

import com.google.gson.Gson;
import com.zalsarel.android.mo.domain.dto.rest.DTOAuthentication;
import com.zalsarel.android.mo.framework.MoApplication;
import com.zalsarel.android.mo.net.api.RestApi;
import com.zalsarel.android.mo.profile.ClientTokenManager;
import com.zalsarel.android.mo.profile.UserProfileService;
import com.zalsarel.android.mo.repository.db.DBController;

import java.lang.reflect.Field;

import stub.server.Accounts;
import stub.server.RestServer;

/**
 * Leaves the app as a completed login leaves it, for tests of the jobs behind the login: the
 * server account's profile and a new access token kept by UserProfileService, and a client
 * token.
 */
public final class Session {

	/**
	 * Drops RestApi's request queue: Volley holds back a request while one to the same address is
	 * in flight, and the reply to a request an earlier test left behind is never delivered.
	 */
	public static void fresh() {
		try {
			Field instance = RestApi.class.getDeclaredField("instance");
			instance.setAccessible(true);
			instance.set(null, null);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	public static Accounts.Account signIn(RestServer server, Accounts.Account account) {
		fresh();
		// The cached profile and the per-user database are static: drop the previous test's user.
		MoApplication.updateLoggedUserProfileFromMemory(null);
		DBController.closeDB();
		UserProfileService.getInstance().setAppFirstInstalled(false);
		UserProfileService.saveOrUpdateUserAuthentication(
				new Gson().fromJson(server.accounts.authentication(account), DTOAuthentication.class));
		// A login first fetches the client token, which later calls such as the version check carry.
		ClientTokenManager.checkClientToken(new ClientTokenManager.OnClientTokenExpirationListener() {
			@Override
			public void onTokenAvailable() {
			}
		});
		Wait.until(() -> ClientTokenManager.getClientToken() != null);
		return account;
	}
}
