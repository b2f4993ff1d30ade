package com.zalsarel.android.mo.profile;

import com.zalsarel.android.mo.R;
import com.zalsarel.android.mo.domain.dto.ClientInfo;
import com.zalsarel.android.mo.net.api.HostResolver;
import com.zalsarel.android.mo.net.api.RequestCallback;
import com.zalsarel.android.mo.net.api.RestApi;
import com.zalsarel.android.mo.net.error.ErrorCode;
import com.zalsarel.android.mo.util.TextUtil;
import com.zalsarel.android.mo.util.Trace;

/**
 * The client token that requests made before login carry. It is fetched from the REST host with
 * the app's client credentials and kept, with that host, until cleared.
 */
public class ClientTokenManager {

	private static final String CLIENT_ID = "YOUR_CLIENT_ID";
	private static final String CLIENT_SECRET = "YOUR_CLIENT_SECRET";

	private static final String KEY_CLIENT_INFO = "client_info";
	private static final String KEY_CLIENT_HOST = "client_host";

	/**
	 * onTokenAvailable runs once a client token is held; onTokenInvalid when none could be had.
	 */
	public abstract static class OnClientTokenExpirationListener {
		public abstract void onTokenAvailable();

		public void onTokenInvalid(int errorCode, String message) {
			Trace.e("client token unavailable: " + errorCode + " " + message);
		}
	}

	/**
	 * Calls back at once when a token is held, otherwise after asking the host for one.
	 */
	public static void checkClientToken(final OnClientTokenExpirationListener listener) {
		if (TextUtil.isValidate(getClientToken())) {
			listener.onTokenAvailable();
			return;
		}
		RestApi.get().authenticateClient(CLIENT_ID, CLIENT_SECRET, new RequestCallback<ClientInfo>() {
			@Override
			public void onSuccess(Object tag, ClientInfo info) {
				if (info == null || !TextUtil.isValidate(info.getAccessToken())) {
					listener.onTokenInvalid(ErrorCode.CLIENT_AUTHENTICATION_ERROR,
							TextUtil.trans(R.string.error_client_authenticate_error));
					return;
				}
				PrefAccessor.getInstance().saveObject(KEY_CLIENT_INFO, info);
				PrefAccessor.getInstance().saveString(KEY_CLIENT_HOST, HostResolver.get().getBaseHostRestUrl());
				listener.onTokenAvailable();
			}

			@Override
			public void onResponseError(int errorCode, String message) {
				listener.onTokenInvalid(errorCode, message);
			}
		});
	}

	/**
	 * null when none is held.
	 */
	public static String getClientToken() {
		Object info = PrefAccessor.getInstance().getObject(KEY_CLIENT_INFO);
		return info instanceof ClientInfo ? ((ClientInfo) info).getAccessToken() : null;
	}

	public static void clearClientToken() {
		PrefAccessor.getInstance().saveObject(KEY_CLIENT_INFO, null);
	}

	/**
	 * True when the token was fetched from another REST host than the current one.
	 */
	public static boolean isHostUrlChanged() {
		String host = PrefAccessor.getInstance().getString(KEY_CLIENT_HOST);
		return host != null && !host.equals(HostResolver.get().getBaseHostRestUrl());
	}
}
