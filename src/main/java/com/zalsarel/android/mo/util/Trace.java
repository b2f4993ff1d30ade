/*
 * Provides v, d, i, w and e logging entry points with empty bodies, so every call does nothing;
 * both flags are constant false.
 */
package com.zalsarel.android.mo.util;

/**
 * Log tools; all output is disabled.
 */
public class Trace {

	private static final String LOG_KEY = "miya";

	public static final boolean DEBUG_MODE = false;

	public static final boolean CRASH_EXIT_EXCEPTION_MODE = false;

	public static void v(String msg) {
	}

	public static void d(String msg) {
	}

	public static void i(String msg) {
	}

	public static void w(String msg) {
	}

	public static void e(String msg) {
	}
}
