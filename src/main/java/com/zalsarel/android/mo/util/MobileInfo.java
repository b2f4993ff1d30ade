package com.zalsarel.android.mo.util;

import java.util.UUID;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;

/**
 * Identity of this device.
 */
public class MobileInfo {

	/** ANDROID_ID that a batch of old devices shares. */
	private static final String SHARED_ANDROID_ID = "9774d56d682e549c";

	private static final String PREF_FILE = "mobile_info";
	private static final String KEY_UDID = "udid";

	private final Context mContext;

	public MobileInfo(Context context) {
		mContext = context.getApplicationContext();
	}

	/**
	 * The system's ANDROID_ID; where it is missing, a random id generated once and kept.
	 */
	public String getUniqueDeviceId() {
		String id = Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID);
		if (TextUtil.isValidate(id) && !SHARED_ANDROID_ID.equals(id)) {
			return id;
		}
		SharedPreferences sp = mContext.getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE);
		id = sp.getString(KEY_UDID, null);
		if (id == null) {
			id = UUID.randomUUID().toString();
			sp.edit().putString(KEY_UDID, id).apply();
		}
		return id;
	}
}
