/*
 * Wraps a Volley request that sends an optional string body as UTF-8 and uses Gson to turn the
 * response JSON into an instance of the class given to the constructor. Headers live in one map
 * per request: addHeader adds entries, and each getHeaders call then writes the content type and
 * API version over them. Results and errors go to the RequestCallback set with setRequestCallback.
 * deliverError sorts a failure into one of three cases: no network, a 401 answered by at most one
 * retry with a cleared client token, or an application error that is also reported as a text
 * summary.
 */
package com.zalsarel.android.mo.net.api;

import com.google.gson.Gson;
import com.zalsarel.android.mo.R;
import com.zalsarel.android.mo.framework.MoApplication;
import com.zalsarel.android.mo.net.error.NetErrorParser;
import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.HttpHeaderParser;
import com.zalsarel.android.mo.profile.ClientTokenManager;
import com.zalsarel.android.mo.profile.UserProfileService;
import com.zalsarel.android.mo.util.NetWorkUtil;
import com.zalsarel.android.mo.util.StatisticsAnalizer;
import com.zalsarel.android.mo.util.TextUtil;
import com.zalsarel.android.mo.util.Trace;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

public class GsonRequest<T> extends Request<T> {

	/**
	 * Sent as the Accept-Version header on every request through getHeaders.
	 */
	protected static final String PROTOCAL_HEADER_API_VERSION = "2.1";

	private static final String PROTOCAL_HEADER_TYPE = "application/json";

	private static final String PROTOCOL_CHARSET = "utf-8";

	/**
	 * Resolves to "application/json; charset=utf-8" and is used as the body content type when no
	 * header type is set.
	 */
	private static final String PROTOCOL_CONTENT_TYPE = String.format("application/json; charset=%s", PROTOCOL_CHARSET);

	private Gson mGson;

	private Class<T> mClass;

	/**
	 * getHeaders returns this same map. Entries added through addHeader stay, but a Content-Type
	 * or Accept-Version added that way is overwritten on each getHeaders call.
	 */
	private Map<String, String> mHeaders = new HashMap<String, String>();

	private RequestCallback<T> mCallback;

	/**
	 * Counts client-token retries after an HTTP 401. deliverError compares it with
	 * UNAHTHENTICATE_TOKEN_RETRY_TIMES and raises it only on the path where no user is logged in.
	 */
	private int mAuthTokenRetryTime = 0;

	private static final int UNAHTHENTICATE_TOKEN_RETRY_TIMES = 1;

	/**
	 * May be null; getBody then returns null, and the error report shows "null".
	 */
	private final String mRequestBody;

	/**
	 * When non-null and non-empty, it replaces application/json both in the Content-Type header
	 * and in getBodyContentType.
	 */
	private String mHeaderType;

	public GsonRequest(String url, String requestBody, Class<T> clazz) {
		this(Method.POST, url, requestBody, clazz);
	}

	public GsonRequest(int method, String url, String requestBody, Class<T> clazz) {
		// Volley gets a null error listener, so failures reach the caller only through mCallback
		// in deliverError.
		super(method, url, null);
		mGson = new Gson();
		mClass = clazz;
		mRequestBody = requestBody;
	}

	/**
	 * Get post body bytes
	 */
	@Override
	public final byte[] getBody() {
		byte[] body = null;
		try {
			// Every Java platform must support UTF-8, so the catch only logs, and null is
			// returned.
			body = mRequestBody == null ? null : mRequestBody.getBytes(PROTOCOL_CHARSET);
		} catch (UnsupportedEncodingException uee) {
			VolleyLog.wtf("Unsupported Encoding while trying to get the bytes of %s using %s", mRequestBody, PROTOCOL_CHARSET);
		}
		return body;
	}

	/***
	 * Access json request entity body.
	 */
	public String getRequestBody() {
		return mRequestBody;
	}

	public void setHeaderType(String headerType) {
		mHeaderType = headerType;
	}

	public String getHeaderType() {
		return mHeaderType;
	}

	@Override
	public final Map<String, String> getHeaders() throws AuthFailureError {
		// A null or empty header type falls back to application/json with no charset, unlike
		// getBodyContentType, which always appends one.
		if(mHeaderType != null && mHeaderType.length() > 0) 
			mHeaders.put("Content-Type", mHeaderType);
		else 
			mHeaders.put("Content-Type", PROTOCAL_HEADER_TYPE);
		// Add product version in header.
		mHeaders.put("Accept-Version", PROTOCAL_HEADER_API_VERSION);
		return mHeaders;
	}
	
	public void addHeader(String name, String value) {
		mHeaders.put(name, value);
	}

	@Override
	public String getBodyContentType() {
		String contentType = null;
		if(mHeaderType != null && mHeaderType.length() > 0) {
			// For example, a header type of "text/plain" gives "text/plain; charset=utf-8".
			contentType = String.format("%s; charset=%s", mHeaderType, PROTOCOL_CHARSET);
		} else {
			contentType = PROTOCOL_CONTENT_TYPE;
		}
		return contentType;
	}

	@Override
	protected Response<T> parseNetworkResponse(NetworkResponse response) {
		try {
			// Decodes the bytes with the charset named in the response headers, then has Gson
			// build mClass from the text; the response's cache headers are attached to the success
			// result.
			String json = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
			return Response.success(mGson.fromJson(json, mClass), HttpHeaderParser.parseCacheHeaders(response));
		} catch (UnsupportedEncodingException e) {
			return Response.error(new ParseError(e));
		}
	}

	@Override
	protected final void deliverResponse(T response) {
		// With no callback set, the parsed result is dropped.
		if (mCallback != null) {
			mCallback.onSuccess(this.getUrl(), response);
		}
	}

	@Override
	public final void deliverError(VolleyError error) {
		// Because the constructor passed a null listener, this base call delivers nothing; the
		// branches below do the work, and only when a callback is set.
		super.deliverError(error);
		
		if (mCallback != null) {
			int httpStatusCode = NetErrorParser.parseHttpResponseStatusCode(error);
			
			// Handle client error here.
			if(!NetWorkUtil.isNetworkAvailable(MoApplication.getApplication())) {
				// Network loss is checked first, so an offline failure reports code 0 with the
				// translated warning even when the status was 401.
				mCallback.onResponseError(0, 
						TextUtil.trans(R.string.warning_network_invalid));
			}
			// Handle authenticate session error here for HTTP 401.
			else if(httpStatusCode == 401 && mAuthTokenRetryTime < UNAHTHENTICATE_TOKEN_RETRY_TIMES) {
				// With a logged-in user, the count is not raised and nothing is re-sent; the
				// callback is told the session is invalid.
				if(UserProfileService.isLoginAvailable()) {
					Trace.w("Note: Access token is invalid, please make suer to lead user to login screen.!");
					mCallback.onInValidAuthSession();
				} else {
					Trace.i("Client token is invalid, clearing and re-post the request.");
					mAuthTokenRetryTime++;
					// Execute again.
					ClientTokenManager.clearClientToken();
					RestApi.get().submitRequest(this);
				}
			} else {
				int appErrorCode = NetErrorParser.parseApplicationErrorCode(error);
				String errorMsg = NetErrorParser.parseMessageWithVolleyError(error);
				mCallback.onResponseError(appErrorCode, errorMsg);
				
				// Only this branch reports to statistics; the offline and 401 cases are not
				// reported.
				reportErrorRawTransaction(appErrorCode, errorMsg, httpStatusCode);
			}
			checkLoginStatus();
		}
	}

	/**
	 * Builds a plain-text report of the user id, method, URL, the names of the stored headers, the
	 * length of the request body and both error codes. Any method other than GET is labelled POST.
	 */
	private void reportErrorRawTransaction(int appErrorCode, String appErrorMessage, int httpErrorCode) {
		StringBuilder buff = new StringBuilder();
		String userId = UserProfileService.getCurrentUserId();
		buff.append("\nUserId: " + userId);
		
		String method;
		if(this.getMethod() == Method.GET) {
			method = "GET: ";
		} else {
			method = "POST: ";
		}
		String url = this.getOriginUrl();
		buff.append("\n").append(method).append(url);
		
		buff.append("\nHeaders: ");
		// Only header names are written; their values are left out of the report.
		for(Map.Entry<String, String> e : mHeaders.entrySet()) {
			String name = e.getKey();
			buff.append("\n").append(name);
		}
		buff.append("\nRequest Parameters: ");
		String entityBody = this.getRequestBody();
		buff.append("\n").append(entityBody == null ? "null" : entityBody.length() + " chars");
		
		buff.append("\n-------Error info-------");
		buff.append("\nHttp Status Code: ").append(httpErrorCode);
		buff.append("\nAppError Code: ").append(appErrorCode);
		buff.append("\nAppError Message: ").append(appErrorMessage);
		
		String msg = buff.toString();
		
		StatisticsAnalizer.reportCustimizedError(msg);
	}

	private void checkLoginStatus() {
		if(!UserProfileService.isLoginAvailable()) {
			Trace.e("Warning: this request is under un-login status");
		}
	}

	/**
	 * Must be set before the request delivers anything. Without it, deliverResponse and
	 * deliverError do nothing beyond the Volley base call.
	 */
	public void setRequestCallback(RequestCallback<T> callback) {
		mCallback = callback;
	}

}
