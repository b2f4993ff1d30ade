package com.midenor.fc.util.udp;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * The app's version for the connect log.
 */
public class VersionHelper {

	/**
	 * The version name of the app, or "" when it cannot be read.
	 */
	public static String getVersionName(Context context) {
		try {
			String name = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
			return name != null ? name : "";
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}
}
