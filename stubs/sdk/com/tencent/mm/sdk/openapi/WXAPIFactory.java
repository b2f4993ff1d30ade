// Stand-in for the WeChat SDK's WXAPIFactory: makes the IWXAPI, here backed by WXAppStandIn.
package com.tencent.mm.sdk.openapi;

import android.content.Context;

public class WXAPIFactory {
	private WXAPIFactory() {
	}

	public static IWXAPI createWXAPI(Context context, String appId) {
		return new WXAppStandIn(context, appId);
	}
}
