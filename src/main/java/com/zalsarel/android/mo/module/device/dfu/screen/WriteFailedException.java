/*
 * Checked exception that writeCharacteristic throws when a block write times out before
 * completing.
 */
package com.zalsarel.android.mo.module.device.dfu.screen;

public class WriteFailedException extends Exception {

	private static final long serialVersionUID = 1L;

	public WriteFailedException() {
	}

	public WriteFailedException(String detailMessage) {
		super(detailMessage);
	}

}
