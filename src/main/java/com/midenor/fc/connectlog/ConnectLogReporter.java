/*
 * Builds a flat request from a connect-log JSON object and posts it through one HttpSender shared
 * by every instance. A single synchronized, lazily created instance keeps the Context from its
 * first getInstance call, and later calls ignore their argument.
 */
package com.midenor.fc.connectlog;

import android.content.Context;
import android.os.Build;

import com.midenor.fc.http.ConnectListener;
import com.midenor.fc.http.HttpSender;
import com.midenor.fc.http.RequestParams;
import com.midenor.fc.util.udp.VersionHelper;

import org.json.JSONObject;

public final class ConnectLogReporter {
	private Context context;
	private final static HttpSender sender = new HttpSender();
	private static ConnectLogReporter instance;

	private ConnectLogReporter(Context context) {
		this.context = context;
	}

	public static synchronized ConnectLogReporter getInstance(Context context) {
		if (instance == null)
			instance = new ConnectLogReporter(context);
		return instance;
	}

	/**
	 * Does nothing for a null log. Missing keys fall back to defaults, so an empty object sends
	 * state failure and -1 for duration, retry_num and SDK_duration. The device fields come from
	 * Build and the version helper, not from the log.
	 */
	public final void sendConnectLog(JSONObject log, ConnectListener listener) {
		if (log != null) {
			RequestParams params = new RequestParams();
			params.put("uuid", log.optString("uuid", ""));
			params.put("duration", log.optString("duration", "-1"));
			params.put("retry_num", log.optString("retry_num", "-1"));
			params.put("ssid", log.optString("ssid", ""));
			params.put("activity", log.optString("activity", ""));
			params.put("state", log.optString("state", "failure"));
			params.put("SDK_duration", log.optString("SDK_duration", "-1"));
			params.put("os", "Android");
			params.put("model", Build.MODEL);
			params.put("os_version", Build.VERSION.RELEASE);
			params.put("version", VersionHelper.getVersionName(context));
			// the system property fc.log.url names another address (runs use 127.0.0.1)
			sender.send(System.getProperty("fc.log.url", "http://firmware.example:9999/sdk/flash/connect/log/"), params, listener);
		}
	}
}
