// Stand-in for M_Dialog of the androidwidgetlibrary project, written for this project:
// a message dialog with an OK and a cancel button, built on android.app.AlertDialog.
package com.example.androidwidgetlibrary.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;

public class M_Dialog {

	/** Called when a button is clicked; the dialog stays open until the listener dismisses it. */
	public interface M_DialogClick {
		void click(Dialog dialog, View v);
	}

	private final Context context;
	private String title;
	private String message;
	private int okTextRes;
	private M_DialogClick okClick;
	private int cancelTextRes;
	private M_DialogClick cancelClick;

	public M_Dialog(Context context) {
		this.context = context;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public void setOK(int textRes, M_DialogClick click) {
		okTextRes = textRes;
		okClick = click;
	}

	public void setCancel(int textRes, M_DialogClick click) {
		cancelTextRes = textRes;
		cancelClick = click;
	}

	public void show() {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		if (title != null) {
			builder.setTitle(title);
		}
		if (message != null) {
			builder.setMessage(message);
		}
		if (okTextRes != 0) {
			builder.setPositiveButton(okTextRes, null);
		}
		if (cancelTextRes != 0) {
			builder.setNegativeButton(cancelTextRes, null);
		}
		AlertDialog dialog = builder.create();
		dialog.show();
		// set after show(): the buttons exist only then, and these listeners keep it open
		bind(dialog, AlertDialog.BUTTON_POSITIVE, okClick);
		bind(dialog, AlertDialog.BUTTON_NEGATIVE, cancelClick);
	}

	private static void bind(final AlertDialog dialog, int which, final M_DialogClick click) {
		Button button = dialog.getButton(which);
		if (button == null) {
			return;
		}
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (click != null) {
					click.click(dialog, v);
				} else {
					dialog.dismiss();
				}
			}
		});
	}
}
