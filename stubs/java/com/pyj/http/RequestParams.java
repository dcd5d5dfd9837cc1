/*
 * Stands in for com.pyj.http.RequestParams, outside code that is not shipped with the project:
 * the key/value parameters of a request, url-encoded by AsyncHttpClient.
 */
package com.pyj.http;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

public class RequestParams {
	private final LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();

	/** A null key or value is not sent. */
	public void put(String key, String value) {
		if (key != null && value != null) {
			params.put(key, value);
		}
	}

	public void clear() {
		params.clear();
	}

	/** "k1=v1&k2=v2", UTF-8 url-encoded, in the order the keys were first put. */
	String toQueryString() {
		StringBuilder sb = new StringBuilder();
		try {
			for (Map.Entry<String, String> e : params.entrySet()) {
				if (sb.length() > 0) {
					sb.append('&');
				}
				sb.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
						.append(URLEncoder.encode(e.getValue(), "UTF-8"));
			}
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
		return sb.toString();
	}
}
