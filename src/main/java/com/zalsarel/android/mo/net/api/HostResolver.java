/*
 * Picks server hosts from an environment number and the global flag in GlobalSettings. The
 * environment is read from preferences once, when get() first builds the singleton, and defaults
 * to production. updateHostEnvironment changes the environment in memory and saves it. The URL
 * methods map the environment to string resources, and the image host depends only on the global
 * flag.
 */
package com.zalsarel.android.mo.net.api;

import com.zalsarel.android.mo.R;
import com.zalsarel.android.mo.framework.GlobalSettings;
import com.zalsarel.android.mo.profile.PrefAccessor;
import com.zalsarel.android.mo.util.TextUtil;

public class HostResolver {

	public static final int ENV_DEVELOP = 0;

	public static final int ENV_PRODUCTION = 1;
	
	public static final int ENV_SHANGHAI = 2;
	
	private static final String PHOTO_SERVER_URL = "http://photos-cn.example/";
	private static final String PHOTO_SERVER_URL_US = "http://photos-us.example/";

	private static final String PREF_SESSION_HOST_TYPE = "pref_session_host_type";

	private int mEnvironment = ENV_PRODUCTION;

	private static HostResolver sInstance;

	public static HostResolver get() {
		if (sInstance == null) {
			sInstance = new HostResolver();
			int enviroment = getHostEnvironment();
			sInstance.mEnvironment = enviroment;
		}
		return sInstance;
	}

	public int getEnvironment() {
		return mEnvironment;
	}

	public static void updateHostEnvironment(int environment) {
		// Writes to sInstance directly, so get() must have run earlier, or this throws a
		// NullPointerException.
		sInstance.mEnvironment = environment;
		// Persist environment
		PrefAccessor.getInstance().saveInt(PREF_SESSION_HOST_TYPE, environment);
	}

	private static int getHostEnvironment() {
		// Default API is production.
		int env = PrefAccessor.getInstance().getInt(PREF_SESSION_HOST_TYPE, ENV_PRODUCTION);
		return env;
	}

	public String getBaseHostUploadUrl() {
		String host = null;
		switch (mEnvironment) {
		case ENV_DEVELOP:
			if (GlobalSettings.isGlobal()) {
				host = TextUtil.trans(R.string.BASE_HOST_UPLOAD_DEVELOP_US);
			} else {
				host = TextUtil.trans(R.string.BASE_HOST_UPLOAD_DEVELOP);
			}
			break;
		case ENV_PRODUCTION:
			if (GlobalSettings.isGlobal()) {
				host = TextUtil.trans(R.string.BASE_HOST_UPLOAD_PRODUCTION_US);
			} else {
				host = TextUtil.trans(R.string.BASE_HOST_UPLOAD_PRODUCTION);
			}
			break;
		// Any value other than develop or production, ENV_SHANGHAI included, gets the Shanghai
		// upload host.
		default:
			host = TextUtil.trans(R.string.BASE_HOST_UPLOAD_SHANGHAI);
			break;
		}
		return host;
	}

	public String getBaseHostRestUrl() {
		String host = null;
		switch (mEnvironment) {
		case ENV_PRODUCTION:
		// Unknown values share the production branch. For example, a stored 5 gives the production
		// REST host but the Shanghai upload host.
		default:
			if (GlobalSettings.isGlobal()) {
				host = TextUtil.trans(R.string.BASE_HOST_REST_PRODUCTION_US);
			} else {
				host = TextUtil.trans(R.string.BASE_HOST_REST_PRODUCTION);
			}
			break;
		case ENV_DEVELOP:
			if (GlobalSettings.isGlobal()) {
				host = TextUtil.trans(R.string.BASE_HOST_REST_DEVELOP_US);
			} else {
				host = TextUtil.trans(R.string.BASE_HOST_REST_DEVELOP);
			}
			break;

		case ENV_SHANGHAI:
			host = TextUtil.trans(R.string.BASE_HOST_REST_SHANGHAI);
			break;
		}
		return host;
	}

	public static String getBaseImageStoreHost() {
		String host = null;
		if (GlobalSettings.isGlobal()) {
			host = PHOTO_SERVER_URL_US;
		} else {
			host = PHOTO_SERVER_URL;
		}
		return host;
	}
}
