package com.zalsarel.android.mo.module.device.dfu.screen;

/**
 * Exception thrown when error during the DFU operation.
 */
public class DfuException extends Exception {
	private static final long serialVersionUID = 1L;

	/**
	 * Message-only. No cause or error code is attached.
	 */
	public DfuException(final String message) {
		super(message);
	}

}
