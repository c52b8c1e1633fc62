// Stand-in for xUtils' RequestCallBack (com.lidroid.xutils), written for this project:
// receives the progress and outcome of a request; every method is called on the main thread.
package com.lidroid.xutils.http.callback;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;

/**
 * xUtils' RequestCallBack also has onCancelled and a settable rate for onLoading; this one has
 * neither.
 */
public abstract class RequestCallBack<T> {

	/** Called before the request is sent. */
	public void onStart() {
	}

	/**
	 * Called while the request body is sent (isUploading true) and while the
	 * response is read (isUploading false); total is -1 when the size is unknown.
	 */
	public void onLoading(long total, long current, boolean isUploading) {
	}

	public abstract void onSuccess(ResponseInfo<T> responseInfo);

	public abstract void onFailure(HttpException error, String msg);
}
