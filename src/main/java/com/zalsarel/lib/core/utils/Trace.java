/*
 * Forwards messages to Android Log under one fixed tag, only while DEBUG_MODE is true.
 */
package com.zalsarel.lib.core.utils;

import android.util.Log;

public class Trace {
	public static final String LOG_KEY = "mo_ble";
	/**
	 * Public and mutable, so setting it false silences all five methods.
	 */
	public static boolean DEBUG_MODE = true;
	
	public static void v(String msg) {
		if (DEBUG_MODE)
			Log.v(LOG_KEY, msg);
	}
	
	public static void d(String msg) {
		if (DEBUG_MODE)
			Log.d(LOG_KEY, msg);
	}
	
	public static void i(String msg) {
		if (DEBUG_MODE)
			Log.i(LOG_KEY, msg);
	}
	
	public static void w(String msg) {
		if (DEBUG_MODE)
			Log.w(LOG_KEY, msg);
	}
	
	public static void e(String msg) {
		if (DEBUG_MODE)
			Log.e(LOG_KEY, msg);
	}
}
