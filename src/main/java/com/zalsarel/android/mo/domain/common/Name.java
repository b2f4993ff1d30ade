package com.zalsarel.android.mo.domain.common;

import com.zalsarel.android.mo.domain.dto.BaseObject;

/**
 * A person's name. The app fills only the first and last name; the middle name and nickname come
 * as the server sends them.
 */
public class Name extends BaseObject {

	private static final long serialVersionUID = 1L;

	private String firstName;
	private String lastName;
	private String middleName;
	private String nickName;

	public Name(String firstName, String lastName, String middleName, String nickName) {
		this.firstName = firstName;
		this.lastName = lastName;
		this.middleName = middleName;
		this.nickName = nickName;
	}

	public String getFirstName() {
		return firstName;
	}

	public String getLastName() {
		return lastName;
	}
}
