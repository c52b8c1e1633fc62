// Stand-in for xUtils' HttpException (com.lidroid.xutils), written for this project:
// the error handed to RequestCallBack.onFailure when a request or download fails.
package com.lidroid.xutils.exception;

/**
 * xUtils' HttpException also carries an exception code; this one has only a message and a cause.
 */
public class HttpException extends Exception {

	private static final long serialVersionUID = 1L;

	public HttpException(String message) {
		super(message);
	}

	public HttpException(String message, Throwable cause) {
		super(message, cause);
	}
}
