package com.zalsarel.android.mo.domain.dto.rest;

import com.zalsarel.android.mo.domain.dto.BaseObject;

/**
 * The user's access token returned by login and registration.
 */
public class DTOAuthToken extends BaseObject {

	private static final long serialVersionUID = 1L;
	private String accessToken;

	public String getAccessToken() {
		return accessToken;
	}
}
