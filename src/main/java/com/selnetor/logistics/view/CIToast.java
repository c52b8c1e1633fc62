/*
 * Shows a short-lived toast built from the custom_toast layout, placed at the bottom centre of the
 * screen. The message goes into its toast_text view. Both static methods run the same steps and
 * differ only in how the text is set: makeTextShow parses the string as HTML, while makeText sets
 * it as plain text. Before showing, each call logs the message and the caller's class name at
 * error level.
 */
package com.selnetor.logistics.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.Html;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.selnetor.logistics.R;

public class CIToast {

    /**
     * These mirror Toast's duration constants so callers can pass them as the time argument to
     * either method.
     */
    public final static int LENGTH_SHORT = Toast.LENGTH_SHORT;
    public final static int LENGTH_LONG = Toast.LENGTH_LONG;

    @SuppressLint("InflateParams")
	public static void makeTextShow(Context ctx, String textString, int time) {
		
		LayoutInflater inflater = (LayoutInflater)ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.custom_toast, null);

		TextView text = (TextView) view.findViewById(R.id.toast_text);
		Toast toast = new Toast(ctx);
		
		Log.e("QXTOAST", textString + "-----------" + ctx.getClass().getName());
			// Html.fromHtml renders markup tags, whereas the plain setText in makeText shows them
			// literally.
			text.setText(Html.fromHtml(textString));
		    // The toast's own default offsets are passed back, so only the gravity changes.
		    toast.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, toast.getXOffset(), toast.getYOffset());
		    toast.setDuration(time);
		    toast.setView(view);
		    toast.show();
	}
    
    @SuppressLint("InflateParams")
    public static void makeText(Context ctx, String textString, int time){
    	
    	LayoutInflater inflater = (LayoutInflater)ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.custom_toast, null);

		TextView text = (TextView) view.findViewById(R.id.toast_text);
		Toast toast = new Toast(ctx);
		
		Log.e("QXTOAST", textString + "-----------" + ctx.getClass().getName());
			text.setText(textString);
		    toast.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, toast.getXOffset(), toast.getYOffset());
		    toast.setDuration(time);
		    toast.setView(view);
		    toast.show();
	}
    
}
