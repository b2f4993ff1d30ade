package com.zalsarel.android.mo.domain.dto;

import com.google.gson.annotations.SerializedName;

/**
 * WeChat's OAuth access-token reply; its keys are snake case.
 */
public class DTOWeiXin extends BaseObject {

	private static final long serialVersionUID = 1L;
	@SerializedName("access_token")
	private String accessToken;
	@SerializedName("openid")
	private String openId;

	public String getAccessToken() {
		return accessToken;
	}

	public String getOpenId() {
		return openId;
	}
}
