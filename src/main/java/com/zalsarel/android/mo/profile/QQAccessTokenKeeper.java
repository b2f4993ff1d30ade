package com.zalsarel.android.mo.profile;

import org.json.JSONObject;

import android.content.Context;
import android.content.SharedPreferences;

import com.zalsarel.android.mo.util.TextUtil;

/**
 * The QQ login session: openid, access token and its expiry (seconds, as QQ gives it).
 */
public class QQAccessTokenKeeper {

	private static final String PREF_FILE = "qq_access_token";
	private static final String KEY_OPENID = "openid";
	private static final String KEY_ACCESS_TOKEN = "access_token";
	private static final String KEY_EXPIRES_IN = "expires_in";

	private final SharedPreferences mPrefs;

	private QQAccessTokenKeeper(Context context) {
		mPrefs = context.getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE);
	}

	/**
	 * A keeper over the preferences of context's application; all keepers share them.
	 */
	public static QQAccessTokenKeeper getInstance(Context context) {
		return new QQAccessTokenKeeper(context.getApplicationContext());
	}

	/**
	 * Keeps the session of a QQ login reply ("openid", "access_token", "expires_in").
	 */
	public void keepAccessToken(JSONObject data) {
		saveData(data.optString(KEY_OPENID, null), data.optString(KEY_ACCESS_TOKEN, null),
				data.optString(KEY_EXPIRES_IN, null));
	}

	public void saveData(String openid, String accessToken, String expireTime) {
		mPrefs.edit().putString(KEY_OPENID, openid).putString(KEY_ACCESS_TOKEN, accessToken)
				.putString(KEY_EXPIRES_IN, expireTime).apply();
	}

	/**
	 * {openid, access token, expires in}, or null when no complete session is kept.
	 */
	public String[] readAccessToken() {
		String[] session = { mPrefs.getString(KEY_OPENID, null), mPrefs.getString(KEY_ACCESS_TOKEN, null),
				mPrefs.getString(KEY_EXPIRES_IN, null) };
		return TextUtil.isValidate(session) ? session : null;
	}
}
