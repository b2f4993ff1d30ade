/*
 * Checked exception for Bluetooth LE connection failures that carries either a text message or an
 * integer error code.
 */
package com.zalsarel.lib.core.exception;

/**
 * BluetoothLe连接异常
 * 
 * 
 */

public class BleException extends Exception {
	private static final long serialVersionUID = 1L;
	
	private int mError;

	public BleException(String msg) {
		super(msg);
	}
	
	public BleException(int errorCode) {
		this.mError =  errorCode;
	}
	
	/**
	 * Returns 0 when the exception was built from a message.
	 */
	public int getError() {
		return mError;
	}
}
