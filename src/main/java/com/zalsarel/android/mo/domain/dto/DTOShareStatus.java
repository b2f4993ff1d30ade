package com.zalsarel.android.mo.domain.dto;

/**
 * Whether a user a to-do task was shared with has accepted it.
 */
public class DTOShareStatus extends BaseObject {

	private static final long serialVersionUID = 1L;

	public static enum ShareStatus {
		PENDING, ACCEPT, REJECT
	}

	private String userId;
	private ShareStatus shareStatus;

	public String getUserId() {
		return userId;
	}

	public ShareStatus getShareStatus() {
		return shareStatus;
	}

	public void setShareStatus(ShareStatus shareStatus) {
		this.shareStatus = shareStatus;
	}
}
