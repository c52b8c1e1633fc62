/*
 * Forwards error-level messages to android.util.Log under the given tag.
 */
package com.selnetor.logistics.util;

import android.util.Log;

/**
 * 日志输出
 */
public class LogCat {

	public static void e(String tag, String msg) {
		Log.e(tag, msg);
	}
}
