// Stand-in for xUtils' ResponseInfo (com.lidroid.xutils), written for this project:
// the outcome of a successful request (the response body, or the downloaded file).
package com.lidroid.xutils.http;

/**
 * Only result is kept; xUtils' ResponseInfo also carries the status code, reason phrase and
 * headers.
 */
public class ResponseInfo<T> {

	public final T result;

	ResponseInfo(T result) {
		this.result = result;
	}
}
