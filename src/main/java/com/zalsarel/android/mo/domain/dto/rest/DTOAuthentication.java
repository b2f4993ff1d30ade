/*
 * Carries the result of an authentication call: the user profile, a registration-complete flag and
 * the registration token response.
 */
package com.zalsarel.android.mo.domain.dto.rest;

import com.zalsarel.android.mo.domain.dto.BaseObject;

public class DTOAuthentication extends BaseObject {

	private static final long serialVersionUID = 1L;
	private DTOUserProfile userProfile;
	/**
	 * Defaults to true, so a response that never sets it reports registration as complete.
	 */
	private boolean registerCompleted = true;
	/**
	 * Null until setUserRegistrationResponse is called.
	 */
	private DTOAuthToken userRegistrationResponse;

	public DTOAuthentication() {
	}

	public DTOUserProfile getUserProfile() {
		return userProfile;
	}

	public void setUserProfile(DTOUserProfile userProfile) {
		this.userProfile = userProfile;
	}

	public boolean isRegisterCompleted() {
		return registerCompleted;
	}

	public void setRegisterCompleted(boolean registerCompleted) {
		this.registerCompleted = registerCompleted;
	}

	public DTOAuthToken getUserRegistrationResponse() {
		return userRegistrationResponse;
	}

	public void setUserRegistrationResponse(DTOAuthToken userRegistrationResponse) {
		this.userRegistrationResponse = userRegistrationResponse;
	}

}
