/*
 * Carries the same user profile and registration-complete flag as DTOAuthentication, without the
 * registration token.
 */
package com.zalsarel.android.mo.domain.dto.rest;

import com.zalsarel.android.mo.domain.dto.BaseObject;

public class DTOAuthenticationForMail extends BaseObject {

	private static final long serialVersionUID = 1L;
	private DTOUserProfile userProfile;
	/**
	 * Defaults to true until setRegisterCompleted changes it.
	 */
	private boolean registerCompleted = true;

	public DTOAuthenticationForMail() {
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


}
