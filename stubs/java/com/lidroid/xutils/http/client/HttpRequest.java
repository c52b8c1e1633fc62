// Stand-in for xUtils' HttpRequest (com.lidroid.xutils), written for this project:
// only its nested HttpMethod enum is used by the app.
package com.lidroid.xutils.http.client;

public class HttpRequest {

	/** The request methods HttpUtils.send supports. */
	public enum HttpMethod {
		/**
		 * Only GET and POST; xUtils' HttpMethod also lists others such as PUT and DELETE.
		 */
		GET, POST
	}
}
