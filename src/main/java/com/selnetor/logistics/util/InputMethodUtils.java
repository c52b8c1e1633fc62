/*
 * Hides or shows the soft keyboard through the system InputMethodManager. Hiding needs a window
 * token, which comes either from the activity's focused view or from a view the caller passes.
 */
package com.selnetor.logistics.util;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

public class InputMethodUtils {

	public static void closeInputMethod(Activity context) {
		InputMethodManager imm = (InputMethodManager) context
				.getSystemService(Context.INPUT_METHOD_SERVICE);

		View focus = context.getCurrentFocus();
		// 没有获得焦点的控件时无需关闭
		if (focus == null) {
			return;
		}
		// HIDE_NOT_ALWAYS leaves a keyboard up if it was shown with SHOW_FORCED, as
		// showInputMethod does. Use the two-argument overload to close one opened there.
		imm.hideSoftInputFromWindow(focus.getWindowToken(),
				InputMethodManager.HIDE_NOT_ALWAYS);
	}
	public static void closeInputMethod(Context context,View view) {
		InputMethodManager imm = (InputMethodManager) context
				.getSystemService(Context.INPUT_METHOD_SERVICE);

		// Flag 0 hides the keyboard however it was opened.
		imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}
	
	public static void showInputMethod(Context context,View view){
		InputMethodManager imm = (InputMethodManager) context
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(view, InputMethodManager.SHOW_FORCED);
	}
}
