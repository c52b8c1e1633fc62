// Stand-in for xUtils' RequestParams (com.lidroid.xutils), written for this project:
// the body parameters of a request, text values and files, kept in the order added.
package com.lidroid.xutils.http;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/**
 * Only body parameters: xUtils' RequestParams also takes headers and query-string parameters,
 * which this one cannot.
 */
public class RequestParams {

	/** Parameter names, parallel to values. */
	final List<String> names = new ArrayList<String>();
	/** Each value is a String or a File. */
	final List<Object> values = new ArrayList<Object>();

	public void addBodyParameter(String name, String value) {
		names.add(name);
		values.add(value == null ? "" : value);
	}

	public void addBodyParameter(String name, File file) {
		names.add(name);
		values.add(file);
	}

	/** Whether a file was added, so the body has to be sent as multipart/form-data. */
	boolean hasFile() {
		for (Object value : values) {
			if (value instanceof File) {
				return true;
			}
		}
		return false;
	}

	/** The text parameters as application/x-www-form-urlencoded (UTF-8). */
	String encodeForm() throws UnsupportedEncodingException {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < names.size(); i++) {
			if (!(values.get(i) instanceof String)) {
				continue;
			}
			if (sb.length() > 0) {
				sb.append('&');
			}
			sb.append(URLEncoder.encode(names.get(i), "UTF-8"));
			sb.append('=');
			sb.append(URLEncoder.encode((String) values.get(i), "UTF-8"));
		}
		return sb.toString();
	}
}
