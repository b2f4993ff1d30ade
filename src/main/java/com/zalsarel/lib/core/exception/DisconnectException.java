/*
 * Checked exception for a disconnect that carries only a detail message.
 */
package com.zalsarel.lib.core.exception;

public class DisconnectException extends Exception {
	private static final long serialVersionUID = 1L;

	public DisconnectException(String detailMessage) {
		super(detailMessage);
	}

}
