package com.zalsarel.android.mo.net.error;

/**
 * One entry of an error body, e.g. {"error":{"code":1002}}; the code is one of ErrorCode.
 */
public class DTOApiError {
	private int code;

	public int getCode() {
		return code;
	}
}
