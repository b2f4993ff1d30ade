package com.zalsarel.android.mo.domain.dto.rest;

import com.zalsarel.android.mo.domain.dto.BaseObject;

/**
 * Credentials sent whole to log in, reset the password or bind an account: a user name
 * (phone or mail) with password or code, or a third party's open id and token.
 */
public class DTOLoginInfo extends BaseObject {

	private static final long serialVersionUID = 1L;

	public static enum AccountType {
		EMAIL, PASSWORD, QQ, WEIXIN
	}

	private AccountType accountType;
	private String userName;
	private String password;
	private String code;
	private String openId;
	private String QQAccessToken;
	private String weixinAccessToken;
	private String udid;

	public void setAccountType(AccountType accountType) {
		this.accountType = accountType;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public void setOpenId(String openId) {
		this.openId = openId;
	}

	public void setQQAccessToken(String QQAccessToken) {
		this.QQAccessToken = QQAccessToken;
	}

	public void setWeixinAccessToken(String weixinAccessToken) {
		this.weixinAccessToken = weixinAccessToken;
	}

	public void setUdid(String udid) {
		this.udid = udid;
	}
}
