package com.zalsarel.android.mo.domain.dto;

/**
 * The client credentials' reply: the token that requests made before login carry.
 */
public class ClientInfo extends BaseObject {

	private static final long serialVersionUID = 1L;
	private String accessToken;

	public String getAccessToken() {
		return accessToken;
	}

	public void setAccessToken(String accessToken) {
		this.accessToken = accessToken;
	}
}
