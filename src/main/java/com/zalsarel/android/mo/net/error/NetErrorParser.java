/*
 * Turns a failed Volley request into a user-facing message and an application error code. For a
 * 400 reply, parseApplicationErrorCode reads the code from the JSON error body and ErrorCodeParser
 * supplies the matching text. Failures in these steps fall back to a generic message or to code 0.
 */
package com.zalsarel.android.mo.net.error;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.zalsarel.android.mo.R;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.zalsarel.android.mo.util.ResourceReader;
import com.zalsarel.android.mo.util.TextUtil;
import com.zalsarel.android.mo.util.Trace;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

import org.apache.http.HttpStatus;

public class NetErrorParser {

	/**
	 * Checks run in this order: an IOException cause, then a timeout, then a server response. An
	 * IOException cause wins even when a response is also present. A null error or no match gives
	 * the generic message. For statuses other than 400, 401, 404 and 502, parseInvalidResponse
	 * returns null, and the generic message is returned instead.
	 */
	public static String parseMessageWithVolleyError(VolleyError error) {
		try {
			if (error != null && error.getCause() != null) {
				// error log
				Trace.e("Volley Request Error Caused By: " + error.getCause().getClass().getSimpleName()
						+ ", message: " + error.getMessage());
			
				error.printStackTrace();
			}

			// Network error
			if (error != null && error.getCause() != null && error.getCause() instanceof IOException) {
				// The cause's class name, with "Exception" replaced by "Error", fills the message
				// placeholder; for example, UnknownHostException becomes UnknownHostError.
				return ResourceReader.trans(R.string.net_error_host_not_resolved, error.getCause().getClass()
						.getSimpleName().replace("Exception", "Error"));
			}

			// Connection Timeout
			if (error != null && error instanceof TimeoutError) {
				return ResourceReader.trans(R.string.net_error_connection_timeout);
			}

			// 1. Invalid response(4xx, 5xx) 2. Known network error included in
			// VolleyError
			if (error != null && error.networkResponse != null) { 
				String message = parseInvalidResponse(error);
				if (message != null) {
					return message;
				}
			}
		} catch (Exception e) {
			// Any exception from resource lookup or parsing is logged and swallowed, so the caller
			// still gets the generic message.
			e.printStackTrace();
		} 
		// Default and Unknown Error
		return TextUtil.trans(R.string.net_error_message_without_code);
	}

	/**
	 * For a 400 reply, a nonzero code in the body selects the message through ErrorCodeParser. A
	 * code of 0 gives the generic text without a code.
	 */
	private static String parseInvalidResponse(VolleyError error) throws Exception {
		if (error != null && error.networkResponse != null) {
			int statusCodeOfResponse = error.networkResponse.statusCode;
			switch (statusCodeOfResponse) {
				case HttpStatus.SC_BAD_REQUEST :
					int applicationErrorCode = parseApplicationErrorCode(error);
					if (applicationErrorCode != 0) {
						int messageResourceId = ErrorCodeParser.getI18NMessageResourceWithErrorCode(applicationErrorCode);
						return TextUtil.trans(messageResourceId);
					} else {
						return TextUtil.trans(R.string.net_error_message_without_code);
					}
				case HttpStatus.SC_UNAUTHORIZED :
					return TextUtil.trans(R.string.unauthorized_error);
				case HttpStatus.SC_NOT_FOUND :
					return TextUtil.trans(R.string.net_error_resouce_not_found);
				case HttpStatus.SC_BAD_GATEWAY :
					return TextUtil.trans(R.string.net_error_service_not_accessable);
			}
		}
		return null;
	}

	public static int parseHttpResponseStatusCode(VolleyError error) {
		// 0 means "no HTTP response", for example after a timeout or an I/O failure that left
		// networkResponse null.
		return ((error != null && error.networkResponse != null) ? error.networkResponse.statusCode : 0);
	}

	/**
	 * Inner Rest API error code
	 * 
	 */
	public static int parseApplicationErrorCode(VolleyError error) {
		try {
			if (error != null && error.networkResponse != null) {
				byte[] errorData = error.networkResponse.data;
				if (errorData != null) {
					String strResponse = new String(errorData, HttpHeaderParser.parseCharset(error.networkResponse.headers));
					Gson gson = new Gson();
					// TypeToken keeps the generic HashMap<String, DTOApiError> type at runtime,
					// which Gson needs to build DTOApiError values rather than plain maps.
					Type type = new TypeToken<HashMap<String, DTOApiError>>() {
					}.getType();
					HashMap<String, DTOApiError> dto = gson.fromJson(strResponse, type);

					// Only one entry is read, because the loop returns on its first pass. For a
					// one-entry object, the code is that entry's code. With several entries,
					// HashMap iteration order decides which one counts. An empty object skips the
					// loop and gives 0.
					Set<String> keySet = dto.keySet();
					for (Iterator<String> iterator = keySet.iterator(); iterator.hasNext();) {
						String key = iterator.next();
						DTOApiError apiError = dto.get(key);
						return apiError.getCode();
					}
				}
			}
		} catch (JsonSyntaxException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (Exception e) {
		}
		// 0 covers a missing response or body, an empty JSON object and any caught exception. That
		// includes the null Gson returns for an empty body, which makes keySet throw.
		return 0;
	}
}
