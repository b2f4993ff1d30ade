/*
 * Abstract IntentService base that gives subclasses shared error codes, connection-state constants
 * and two mutable fields, mConnectionState and mError. The logging hooks have empty bodies, so
 * sendLogBroadcast only prefixes the message and hands it to logi, where it is dropped.
 */
package com.zalsarel.android.mo.module.device.dfu.screen;

import android.app.IntentService;

public abstract class BaseIntentService extends IntentService {

	public BaseIntentService(String name) {
		super(name);
	}

	public static final int ERROR_DISCONNECTED = 1;
	public static final int ERROR_SERVICE_DISCOVERY_NOT_STARTED = 2;
	public static final int ERROR_SERVICE_NOT_FOUND = 3;
	public static final int ERROR_WRITE_BLOCK_FAILED = 4;

	public static final int ERROR_SERVICE_DISCOVERY_FAILED = 5;
	public static final int ERROR_BLE_NOT_OPENED = 6;
	public static final int ERROR_ABORT_OR_ERROR = 7;
	/**
	 * Same value as ERROR_ABORT_OR_ERROR, so a comparison against either constant matches the same
	 * code.
	 */
	public static final int ERROR_WRITE_FAILED = 7;
	public static final int ERROR_FILE_IO_EXCEPTION = 8;

	protected final static int STATE_DISCONNECTED = 0;
	protected final static int STATE_CONNECTING = -1;
	protected final static int STATE_CONNECTED = -2;
	protected final static int STATE_DISCONNECTING = -4;
	protected final static int STATE_CLOSED = -5;
	protected final static int STATE_CONNECTED_AND_READY = -3;// indicates that services has been discovered


	protected final static String TAG = "OTABaseService";

	protected int mConnectionState;
	/**
	 * Starts at 0, a value none of the ERROR_ constants use.
	 */
	protected int mError = 0;


	// Logging is disabled in this build.
	protected void loge(final String message, final Throwable e) {
	}

	protected void logi(final String message) {
	}


	protected void logd(final String message) {
	}


	protected void loge(final String message) {
	}
	protected void logw(String message) {
	}
	/**
	 * Builds the prefixed text but has no effect while logi stays empty.
	 */
	protected void sendLogBroadcast(final String message) {
		final String fullMessage = "[DFU] " + message;
		logi(fullMessage);
	}
}
