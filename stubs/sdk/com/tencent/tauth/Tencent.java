// Stand-in for the QQ Connect SDK's Tencent (QQ login client). It plays the QQ app too: login grants
// at once, with an open id that stays the same for an app id on this install and a fresh token.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class Tencent {
	private static final long EXPIRES_IN_SECONDS = 90L * 24 * 3600;
	private static final Map<String, Tencent> sInstances = new HashMap<String, Tencent>();

	private final String mAppId;
	private final Context mContext;
	private String mOpenId;
	private String mAccessToken;
	private long mExpiresAt;

	private Tencent(String appId, Context context) {
		mAppId = appId;
		mContext = context.getApplicationContext();
	}

	public static synchronized Tencent createInstance(String appId, Context context) {
		Tencent tencent = sInstances.get(appId);
		if (tencent == null) {
			tencent = new Tencent(appId, context);
			sInstances.put(appId, tencent);
		}
		return tencent;
	}

	/** The user grants the scope at once; the reply carries openid, access_token and expires_in. */
	public void login(Activity activity, String scope, IUiListener listener) {
		String openId = makeOpenId();
		byte[] token = new byte[16];
		new SecureRandom().nextBytes(token);
		StringBuilder accessToken = new StringBuilder();
		for (byte b : token) {
			accessToken.append(String.format("%02X", b));
		}
		JSONObject reply = new JSONObject();
		try {
			reply.put("openid", openId);
			reply.put("access_token", accessToken.toString());
			reply.put("expires_in", EXPIRES_IN_SECONDS);
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
		setOpenId(openId);
		setAccessToken(accessToken.toString(), String.valueOf(EXPIRES_IN_SECONDS));
		listener.onComplete(reply);
	}

	private String makeOpenId() {
		SharedPreferences prefs = mContext.getSharedPreferences("tencent_standin", Context.MODE_PRIVATE);
		String device = prefs.getString("device", null);
		if (device == null) {
			device = UUID.randomUUID().toString();
			prefs.edit().putString("device", device).apply();
		}
		String key = mAppId + "/" + device;
		return UUID.nameUUIDFromBytes(key.getBytes(StandardCharsets.UTF_8)).toString().replace("-", "").toUpperCase();
	}

	public void setOpenId(String openId) {
		mOpenId = openId;
	}

	/** expiresIn: seconds from now. */
	public void setAccessToken(String accessToken, String expiresIn) {
		mAccessToken = accessToken;
		try {
			mExpiresAt = System.currentTimeMillis() + Long.parseLong(expiresIn) * 1000;
		} catch (NumberFormatException e) {
			mExpiresAt = 0;
		}
	}

	public boolean isSessionValid() {
		return mAccessToken != null && System.currentTimeMillis() < mExpiresAt;
	}

	public String getOpenId() {
		return mOpenId;
	}

	public void logout(Context context) {
		mOpenId = null;
		mAccessToken = null;
		mExpiresAt = 0;
	}
}
