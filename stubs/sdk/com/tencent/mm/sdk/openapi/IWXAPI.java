// Stand-in for the WeChat SDK's IWXAPI: the app's link to the WeChat app.
package com.tencent.mm.sdk.openapi;

import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;

public interface IWXAPI {
	boolean registerApp(String appId);

	boolean isWXAppInstalled();

	boolean isWXAppSupportAPI();

	/** Hands a request to WeChat; its reply comes back to the app's wxapi.WXEntryActivity. */
	boolean sendReq(BaseReq req);

	/** Reads a WeChat reply from an Intent that started WXEntryActivity; false if it holds none. */
	boolean handleIntent(Intent intent, IWXAPIEventHandler handler);
}
