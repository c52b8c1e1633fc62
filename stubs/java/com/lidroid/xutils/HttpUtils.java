// Stand-in for xUtils' HttpUtils (com.lidroid.xutils), written for this project:
// starts form/multipart requests and file downloads; the work is done by HttpHandler.
package com.lidroid.xutils;

import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.File;

public class HttpUtils {

	private static final int DEFAULT_TIMEOUT_MS = 15 * 1000;

	/** Connect and read timeout of every request started here. */
	private final int timeoutMs;

	public HttpUtils() {
		this(DEFAULT_TIMEOUT_MS);
	}

	public HttpUtils(int timeoutMs) {
		this.timeoutMs = timeoutMs;
	}

	/**
	 * Sends params to url: for POST as an application/x-www-form-urlencoded (UTF-8) body,
	 * or multipart/form-data once a File was added; for GET in the query string.
	 * The response body is delivered as ResponseInfo.result.
	 */
	public HttpHandler<String> send(HttpRequest.HttpMethod method, String url, RequestParams params,
			RequestCallBack<String> callBack) {
		return HttpHandler.startSend(method, url, params, callBack, timeoutMs);
	}

	/**
	 * Downloads url into the file target. With autoResume an existing partial file is
	 * continued (HTTP Range); with autoRename the file takes the name the server gives
	 * it (Content-Disposition). The file is delivered as ResponseInfo.result.
	 */
	public HttpHandler<File> download(String url, String target, boolean autoResume, boolean autoRename,
			RequestCallBack<File> callBack) {
		return HttpHandler.startDownload(url, target, autoResume, autoRename, callBack, timeoutMs);
	}
}
