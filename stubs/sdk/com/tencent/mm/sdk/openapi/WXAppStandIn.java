// Stand-in for the WeChat app behind the WeChat SDK's IWXAPI. An authorisation request is granted at
// once; a share is kept (getLastShared) and accepted. Each reply starts the app's
// <package>.wxapi.WXEntryActivity, as WeChat does.
// The authorisation code is "<openid>.<nonce>": the open id stays the same for an app id on this
// install, so the OAuth host stand-in can tell the user from the code; the nonce makes it single-use.
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.tencent.mm.sdk.constants.ConstantsAPI;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class WXAppStandIn implements IWXAPI {
	private static volatile SendMessageToWX.Req sLastShared;

	private final Context mContext;
	private String mAppId;

	WXAppStandIn(Context context, String appId) {
		mContext = context.getApplicationContext();
		mAppId = appId;
	}

	/** The last share WeChat accepted, or null. */
	public static SendMessageToWX.Req getLastShared() {
		return sLastShared;
	}

	@Override
	public boolean registerApp(String appId) {
		mAppId = appId;
		return true;
	}

	@Override
	public boolean isWXAppInstalled() {
		return true;
	}

	@Override
	public boolean isWXAppSupportAPI() {
		return true;
	}

	@Override
	public boolean sendReq(BaseReq req) {
		BaseResp resp;
		if (req instanceof SendAuth.Req) {
			SendAuth.Resp auth = new SendAuth.Resp();
			auth.state = ((SendAuth.Req) req).state;
			auth.code = openId() + "." + UUID.randomUUID().toString().replace("-", "");
			resp = auth;
		} else if (req instanceof SendMessageToWX.Req) {
			SendMessageToWX.Req share = (SendMessageToWX.Req) req;
			if (share.message == null || share.message.mediaObject == null) {
				return false;
			}
			sLastShared = share;
			resp = new SendMessageToWX.Resp();
		} else {
			return false;
		}
		resp.errCode = BaseResp.ErrCode.ERR_OK;
		resp.transaction = req.transaction;
		Bundle extras = new Bundle();
		resp.toBundle(extras);
		String pkg = mContext.getPackageName();
		Intent intent = new Intent().setClassName(pkg, pkg + ".wxapi.WXEntryActivity").putExtras(extras);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		mContext.startActivity(intent);
		return true;
	}

	@Override
	public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
		Bundle extras = intent == null ? null : intent.getExtras();
		if (extras == null) {
			return false;
		}
		BaseResp resp;
		switch (extras.getInt(BaseResp.EXTRA_TYPE)) {
		case ConstantsAPI.COMMAND_SENDAUTH:
			resp = new SendAuth.Resp();
			break;
		case ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX:
			resp = new SendMessageToWX.Resp();
			break;
		default:
			return false;
		}
		resp.fromBundle(extras);
		handler.onResp(resp);
		return true;
	}

	private String openId() {
		SharedPreferences prefs = mContext.getSharedPreferences("wechat_standin", Context.MODE_PRIVATE);
		String device = prefs.getString("device", null);
		if (device == null) {
			device = UUID.randomUUID().toString();
			prefs.edit().putString("device", device).apply();
		}
		byte[] key = (mAppId + "/" + device).getBytes(StandardCharsets.UTF_8);
		return "o" + UUID.nameUUIDFromBytes(key).toString().replace("-", "");
	}
}
