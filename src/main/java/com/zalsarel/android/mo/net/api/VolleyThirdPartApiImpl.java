/*
 * Builds the WeChat OAuth access-token GET request and submits it through BaseClientApi.
 * retrieveWXAccessToken turns its four arguments into query pairs. WXGsonRequest turns those pairs
 * into a URL and parses the JSON reply as DTOWeiXin. The caller's callback then receives either
 * the result or the error.
 */
package com.zalsarel.android.mo.net.api;

import com.zalsarel.android.mo.R;
import com.zalsarel.android.mo.domain.dto.DTOWeiXin;
import com.zalsarel.android.mo.util.TextUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class VolleyThirdPartApiImpl extends BaseClientApi {
	private static VolleyThirdPartApiImpl mInstance = null;
	
	/**
	 * Creates the single instance on the first call and returns that same object on every later
	 * call.
	 */
	public static VolleyThirdPartApiImpl get() {
		if (mInstance == null) {
			mInstance = new VolleyThirdPartApiImpl();
		}
		return mInstance;
	}
	
	public <T> void retrieveWXAccessToken(String appid, String secret,
			String code, String grant_type, RequestCallback<T> callback) {
		// The list keeps insertion order, so the query string always lists appid, secret, code and
		// grant_type in that order.
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		BasicNameValuePair nameValuePair = new BasicNameValuePair("appid",appid);
		params.add(nameValuePair);
		nameValuePair = new BasicNameValuePair("secret",secret);
		params.add(nameValuePair);
		nameValuePair = new BasicNameValuePair("code",code);
		params.add(nameValuePair);
		nameValuePair = new BasicNameValuePair("grant_type",grant_type);
		params.add(nameValuePair);
		
		String mUrl = WXGsonRequest.paraserHttpGetParameters(TextUtil.trans(R.string.BASE_HOST_WEIXIN_OAUTH) + "sns/oauth2/access_token?", params);
		WXGsonRequest<DTOWeiXin> mRequest = new WXGsonRequest<DTOWeiXin>(mUrl,DTOWeiXin.class);
        // The request is typed for DTOWeiXin, so the caller's callback is cast to match before it
        // is attached.
        mRequest.setRequestCallback((RequestCallback<DTOWeiXin>) callback);
        submitRequest(mRequest);
	}
	
	@Override
	protected boolean isSSLRequired() {
		return false;
	}
}
