package com.zalsarel.android.mo.net.api;

/**
 * Callbacks to host while performing a request.
 *
 * @param <T> Response object class
 */
public abstract class RequestCallback<T> {

	/**
	 * Notifies when the access token is expired or invalid.
	 */
	public void onInValidAuthSession() {}

	/**
	 * Successful response.
	 */
	public abstract void onSuccess(Object url, T result);

	/**
	 * Fail with error.
	 */
	public abstract void onResponseError(int errorCode, String errorMsg);

}
