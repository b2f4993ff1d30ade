// Stand-in for the JPush SDK's JPushInterface (push service client): registration gives a random id,
// made once per install and kept in SharedPreferences; no push connection is opened.
package cn.jpush.android.api;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.security.SecureRandom;

public class JPushInterface {
	private static final String PREFS = "jpush_standin";
	private static final String KEY_ID = "registration_id";
	private static boolean sDebug;

	public static void setDebugMode(boolean debug) {
		sDebug = debug;
	}

	/** Registers this install: makes its registration id if it has none yet. */
	public static void init(Context context) {
		String id = getRegistrationID(context);
		if (sDebug) {
			Log.d("JPush", "registered: " + id);
		}
	}

	/** Session statistics are not kept by the stand-in. */
	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}

	public static synchronized String getRegistrationID(Context context) {
		SharedPreferences prefs = context.getApplicationContext()
				.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		String id = prefs.getString(KEY_ID, null);
		if (id == null) {
			id = String.format("%016x", new SecureRandom().nextLong());
			prefs.edit().putString(KEY_ID, id).apply();
		}
		return id;
	}
}
