// Stand-in for ProgressBar_util of the androidwidgetlibrary project, written for this project:
// shows one modal progress dialog with a message at a time, and hides it again.
package com.example.androidwidgetlibrary.dialog;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;

public class ProgressBar_util {

	/** The dialog now showing, if any. Used on the main thread only. */
	private static ProgressDialog progressDialog;

	/** Shows a progress dialog with message that the user cannot cancel. */
	public static void startProgressDialog(Context context, String message) {
		startProgressDialog(context, message, false);
	}

	/** Shows a progress dialog with message, replacing the one showing. */
	public static void startProgressDialog(Context context, String message, boolean cancelable) {
		stopProgressDialog();
		if (context instanceof Activity && ((Activity) context).isFinishing()) {
			return;
		}
		ProgressDialog dialog = new ProgressDialog(context);
		dialog.setMessage(message);
		dialog.setIndeterminate(true);
		dialog.setCancelable(cancelable);
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
		progressDialog = dialog;
	}

	/** Hides the progress dialog, if one is showing. */
	public static void stopProgressDialog() {
		ProgressDialog dialog = progressDialog;
		progressDialog = null;
		if (dialog != null && dialog.isShowing()) {
			try {
				dialog.dismiss();
			} catch (IllegalArgumentException e) {
				// its activity's window is already gone, and the dialog with it
			}
		}
	}
}
