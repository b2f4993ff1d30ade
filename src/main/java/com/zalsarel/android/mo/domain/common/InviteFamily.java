/*
 * Groups a family member with its share status and a flag telling whether the entry is an
 * invitation; all three are plain fields set through setters.
 */
package com.zalsarel.android.mo.domain.common;

import com.zalsarel.android.mo.domain.dto.BaseObject;
import com.zalsarel.android.mo.domain.dto.DTOFamilyMember;
import com.zalsarel.android.mo.domain.dto.DTOShareStatus;

public class InviteFamily extends BaseObject {

	private static final long serialVersionUID = 1L;

	private boolean isInvite;
	private DTOShareStatus.ShareStatus status;
	private DTOFamilyMember user;

	public boolean isInvite() {
		return isInvite;
	}

	/**
	 * The capitalized parameter is just the new value of the isInvite flag, read back through
	 * isInvite().
	 */
	public void setInvite(boolean Invite) {
		this.isInvite = Invite;
	}

	public DTOShareStatus.ShareStatus getStatus() {
		return status;
	}

	public void setStatus(DTOShareStatus.ShareStatus status) {
		this.status = status;
	}

	public DTOFamilyMember getUser() {
		return user;
	}

	public void setUser(DTOFamilyMember user) {
		this.user = user;
	}
}
