/*
 * Checked exception that carries a message and no other state.
 */
package com.zalsarel.android.mo.module.device.dfu.screen;

public class AbortException extends Exception {
	private static final long serialVersionUID = 1L;

	public AbortException(final String message) {
		super(message);
	}
}
