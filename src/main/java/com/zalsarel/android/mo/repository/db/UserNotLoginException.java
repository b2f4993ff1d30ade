/*
 * Checked exception with the four standard Exception constructors, so callers can pass a message,
 * a cause, both, or neither.
 */
package com.zalsarel.android.mo.repository.db;

public class UserNotLoginException extends Exception {
	private static final long serialVersionUID = -6298810080942905180L;

	public UserNotLoginException() {
		super();
	}

	public UserNotLoginException(String detailMessage, Throwable throwable) {
		super(detailMessage, throwable);
	}

	public UserNotLoginException(String detailMessage) {
		super(detailMessage);
	}

	public UserNotLoginException(Throwable throwable) {
		super(throwable);
	}

}
