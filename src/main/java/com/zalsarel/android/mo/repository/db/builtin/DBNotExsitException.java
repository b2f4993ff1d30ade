/*
 * Checked exception InternalDBController raises when the built-in database file is still missing
 * after the copy from assets.
 */
package com.zalsarel.android.mo.repository.db.builtin;

public class DBNotExsitException extends Exception {

	private static final long serialVersionUID = 1L;

	public DBNotExsitException(String detailMessage, Throwable throwable) {
		super(detailMessage, throwable);
	}

	public DBNotExsitException(String detailMessage) {
		super(detailMessage);
	}

	public DBNotExsitException(Throwable throwable) {
		super(throwable);
	}

}
