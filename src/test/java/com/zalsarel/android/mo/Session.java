package com.zalsarel.android.mo;

import com.google.gson.Gson;
import com.zalsarel.android.mo.domain.dto.rest.DTOAuthentication;
import com.zalsarel.android.mo.profile.UserProfileService;

import stub.server.Accounts;
import stub.server.RestServer;

/**
 * Leaves the app as a completed login leaves it, for tests of the jobs behind the login: the
 * server account's profile and a new access token kept by UserProfileService.
 */
public final class Session {

	public static Accounts.Account signIn(RestServer server, Accounts.Account account) {
		UserProfileService.getInstance().setAppFirstInstalled(false);
		UserProfileService.saveOrUpdateUserAuthentication(
				new Gson().fromJson(server.accounts.authentication(account), DTOAuthentication.class));
		return account;
	}
}
