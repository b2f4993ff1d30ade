/*
 * Reads Wi-Fi and connectivity state from system services obtained through the application
 * context. Each method returns null or false when a service or the information it needs is
 * missing.
 */
package com.zalsarel.android.mo.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

/**
 * Network state.
 */
public final class NetWorkUtil {

	/**
	 * Text the system reports instead of an SSID when the name is not available to the app;
	 * handled as if there were no connection.
	 */
	private static final String UNKNOWN_SSID = "<unknown ssid>";

	private NetWorkUtil() {
	}

	/**
	 * SSID of the connected Wi-Fi as the system reports it (possibly in quotes), null when none.
	 */
	public static String readWifiConnectionName(Context c) {
		WifiManager wm = (WifiManager) c.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		// With Wi-Fi switched off there is no SSID, so the connection is not queried.
		if (wm == null || !wm.isWifiEnabled()) {
			return null;
		}
		WifiInfo info = wm.getConnectionInfo();
		String ssid = info == null ? null : info.getSSID();
		if (ssid == null || ssid.length() == 0 || UNKNOWN_SSID.equals(ssid)) {
			return null;
		}
		return ssid;
	}

	public static boolean isNetworkAvailable(Context c) {
		NetworkInfo info = activeNetwork(c);
		// Only a network that is connected, not one still connecting, counts as available.
		return info != null && info.isConnected();
	}

	public static boolean isWifi(Context c) {
		NetworkInfo info = activeNetwork(c);
		// True only when the active network is connected Wi-Fi; mobile data in use while Wi-Fi is
		// on gives false.
		return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
	}

	private static NetworkInfo activeNetwork(Context c) {
		ConnectivityManager cm = (ConnectivityManager) c.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
		return cm == null ? null : cm.getActiveNetworkInfo();
	}
}
