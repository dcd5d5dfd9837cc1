/*
 * Stands in for com.pyj.http.AsyncHttpResponseHandler, outside code that is not shipped with the
 * project: receives the outcome of an AsyncHttpClient request on the main thread.
 */
package com.pyj.http;

public class AsyncHttpResponseHandler {

	/** A 2xx reply; content is its body. */
	public void onSuccess(String content) {
	}

	/** No reply, or one that is not 2xx; content is its body, or the error's message. */
	public void onFailure(Throwable error, String content) {
	}
}
