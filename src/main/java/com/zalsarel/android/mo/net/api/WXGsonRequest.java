/*
 * Wraps a Volley GET request that uses Gson to decode a JSON reply into a given class. It reports
 * the outcome through a RequestCallback rather than through Volley listeners. Callers build the
 * URL with paraserHttpGetParameters, construct the request, attach the callback and then submit
 * it. On failure, the callback gets an application code and a message from NetErrorParser.
 */
package com.zalsarel.android.mo.net.api;

import com.google.gson.Gson;
import com.zalsarel.android.mo.net.error.NetErrorParser;
import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.zalsarel.android.mo.util.Trace;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;

public class WXGsonRequest<T> extends Request<T> {

	/** Gson parser for T */
	private Gson mGson;

	/** Target Class type */
	private Class<T> mClass;

	/** Set request headers */
	private Map<String, String> mHeaders;

	/** Used to delivery response/error event */
	private RequestCallback<T> mCallback;

	// protocol constant
	private static final String PROTOCOL_CHARSET = "utf-8";
	private static final String PROTOCAL_HEADER_TYPE = "application/json";
	private static final String PROTOCOL_CONTENT_TYPE = String.format("%s; charset=%s", PROTOCAL_HEADER_TYPE, PROTOCOL_CHARSET);

	/**
	 * Make a Gson GET request and return a parsed object from JSON.
	 * 
	 * @param fullUrl -
	 *            URL of the request to make
	 * @param clz -
	 *            Relevant class object, for Gson's reflection
	 */
	public WXGsonRequest(String fullUrl, Class<T> clz) {
		// The error listener is null, so errors reach callers only through mCallback in
		// deliverError.
		super(Method.GET, fullUrl, null);
		mGson = new Gson();		
		mHeaders = new HashMap<String, String>();
		mClass = clz;
	}

	@Override
	public Map<String, String> getHeaders() throws AuthFailureError {
		// set content-type header
		mHeaders.put("Content-Type", PROTOCAL_HEADER_TYPE);
		return mHeaders;
	}
	
	@Override
    public String getBodyContentType() {
        return PROTOCOL_CONTENT_TYPE;
    }

	@Override
	protected Response<T> parseNetworkResponse(NetworkResponse response) {
		try {
			// The charset comes from the Content-Type response header; Volley's parser falls back
			// to ISO-8859-1 when no charset is given.
			String jsonString = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
			Trace.v("Response:" + jsonString);
			return Response.success(mGson.fromJson(jsonString, mClass), HttpHeaderParser.parseCacheHeaders(response));
		} catch (UnsupportedEncodingException e) {
			// Only an unknown charset name becomes a ParseError here; Gson exceptions are not
			// caught in this method.
			return Response.error(new ParseError(e));
		}
	}

	@Override
	protected void deliverResponse(T response) {
		// When no callback has been set, the parsed result is dropped.
		if (mCallback != null) {
			mCallback.onSuccess(getUrl(), response);
		}

	}

	@Override
	public void deliverError(VolleyError error) {
		super.deliverError(error);
		if (mCallback != null) {
			// For a 400 reply, both calls parse the same error body. With no response or no
			// readable code, the code is 0.
			int applicationErrorCode = NetErrorParser.parseApplicationErrorCode(error);
			String message = NetErrorParser.parseMessageWithVolleyError(error);
			mCallback.onResponseError(applicationErrorCode, message);
		}

	}
	
	public void setRequestCallback(RequestCallback<T> callback) {
		mCallback = callback;
	}
	
	/**
	 * 将http get方式请求参数组装成url
	 * 
	 */
	public static String paraserHttpGetParameters(String url, List<NameValuePair> nameValuePairs) {
		if (!url.endsWith("?")) {
			url += "?";
		}
		// The pairs are form-encoded in UTF-8 and joined with &: for example, appid=a and code=x y
		// give appid=a&code=x+y. A base URL without a trailing ? gets one added first.
		String params = URLEncodedUtils.format(nameValuePairs, PROTOCOL_CHARSET);
		url += params;
		return url;
	}
}
