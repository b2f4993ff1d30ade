package com.midenor.fc.http;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import java.util.ArrayList;
import java.util.List;

/**
 * Form fields of a POST, sent url-encoded in the order they were put.
 */
public class RequestParams {

	private final List<NameValuePair> params = new ArrayList<NameValuePair>();

	public RequestParams() {
	}

	public void put(String key, String value) {
		params.add(new BasicNameValuePair(key, value));
	}

	List<NameValuePair> getParamsList() {
		return params;
	}
}
