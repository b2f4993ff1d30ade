/*
 * Checked exception InternalDBController.getDB throws when its database helper was not created;
 * DTOUSTimezoneController catches and prints it instead of propagating.
 */
package com.zalsarel.android.mo.repository.db.builtin;

public class DBOpenException extends Exception {

	private static final long serialVersionUID = 1L;

	public DBOpenException() {
		super();
	}

	public DBOpenException(String detailMessage, Throwable throwable) {
		super(detailMessage, throwable);
	}

	public DBOpenException(String detailMessage) {
		super(detailMessage);
	}

	public DBOpenException(Throwable throwable) {
		super(throwable);
	}

}
