package com.zalsarel.android.mo.module.device.dfu.screen;

/**
 * Exception thrown when remote device has disconnected during the DFU operation.
 */
public class DfuDisconnectException extends Exception {
	private static final long serialVersionUID = 1L;
	private int mConnectionState;

	/**
	 * Keeps the connection state at the moment of disconnect so the catcher can inspect it.
	 */
	public DfuDisconnectException(final String message, final int state) {
		super(message);
		mConnectionState = state;
	}
	public int getConnectionState() {
		return mConnectionState;
	}
}
