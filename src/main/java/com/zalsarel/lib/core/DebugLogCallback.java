package com.zalsarel.lib.core;

/**
 * Receives the connection log lines of IntentServiceCompat.
 */
public interface DebugLogCallback {

	void onConenctionMessage(String message);
}
