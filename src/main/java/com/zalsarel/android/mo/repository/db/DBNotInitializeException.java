/*
 * Checked exception DBController.getDB throws before login or when no database exists.
 */
package com.zalsarel.android.mo.repository.db;

public class DBNotInitializeException extends Exception {

	private static final long serialVersionUID = 5502128780973894350L;

	public DBNotInitializeException(String msg) {
		super(msg);
	}
}
