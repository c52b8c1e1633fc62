/*
 * A bottom-anchored dialog that shows a date picker and, when showTime is true, a 24-hour time
 * picker. When the positive button is pressed, it hands both picker widgets to the listener. The
 * constructor inflates the layout, chooses which parts are visible and the title text, and wires
 * the two buttons. setDatePicker and setTimePicker can preset values afterwards. In time mode both
 * pickers are narrowed by walking their view trees for NumberPicker columns and giving each one a
 * fixed width. The listener receives the widgets themselves, so it reads the chosen values from
 * them.
 */
package com.selnetor.logistics.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;
import android.widget.TimePicker;

import com.selnetor.logistics.R;

import java.util.ArrayList;
import java.util.List;

public class DateTimePicker extends Dialog {

	private Context mContext;
	private OnPositiveButtonClickListener mPositiveListener;
	private DatePicker mDatePicker;
	private TimePicker mTimePicker;
	LinearLayout timePicker_ll;
	TextView pub_dialog_title;
	TextView time_date;
	/**
	 * Passing null to init means date changes fire no callback; monthOfYear is zero-based as
	 * DatePicker expects, so 0 is January.
	 */
	public void setDatePicker(int year,int monthOfYear,int dayOfMonth){
		mDatePicker.init(year, monthOfYear, dayOfMonth, null);
	}
	/**
	 * hh is an hour from 0 to 23, which matches the 24-hour view turned on in time mode.
	 */
	public void setTimePicker(int hh,int mm){
		mTimePicker.setCurrentHour(hh);
		mTimePicker.setCurrentMinute(mm);
	}
	public DateTimePicker(Context context,OnPositiveButtonClickListener listener,boolean showTime) {
		super(context, R.style.M_dialog);
		mContext = context;
		mPositiveListener = listener;

		LayoutInflater inflater = LayoutInflater.from(mContext);
		View rootView = inflater.inflate(R.layout.datetime_picker, null);
		
		mDatePicker = (DatePicker) rootView.findViewById(R.id.datePicker);

		mTimePicker = (TimePicker) rootView.findViewById(R.id.timePicker);
		timePicker_ll = (LinearLayout) rootView.findViewById(R.id.timePicker_ll);
		pub_dialog_title = (TextView) rootView.findViewById(R.id.pub_dialog_title);
		time_date = (TextView)rootView.findViewById(R.id.time_date);
		// Resizing only happens in time mode, where the date and time pickers share the dialog's
		// width.
		if(showTime){
			resizePicker(mDatePicker);
			resizePicker(mTimePicker);
			mTimePicker.setIs24HourView(true);
			timePicker_ll.setVisibility(View.VISIBLE);
			time_date.setVisibility(View.VISIBLE);
			pub_dialog_title.setText("选择时间");
		}else{
			timePicker_ll.setVisibility(View.GONE);
			pub_dialog_title.setText("选择日期");
			time_date.setVisibility(View.GONE);
		}
		rootView.findViewById(R.id.lay_button).setVisibility(View.VISIBLE);
		
		rootView.findViewById(R.id.btn_positive).setOnClickListener(
				new android.view.View.OnClickListener() {

					@Override
					public void onClick(View v) {
						dismiss();
						// mPositiveListener must be non-null, or this click throws after the
						// dialog has closed.
						mPositiveListener.onStartDatePositiveClick(mDatePicker, mTimePicker);
					}
				});
		rootView.findViewById(R.id.btn_negative).setOnClickListener(
				new android.view.View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// The negative button only closes the dialog; the listener is not called.
						dismiss();
					}
				});
		// The window sits at the bottom of the screen and stretches across its full width.
		this.getWindow().setGravity(Gravity.BOTTOM | Gravity.FILL_HORIZONTAL);
		this.setContentView(rootView);
	}
	public interface OnPositiveButtonClickListener {
		void onStartDatePositiveClick(DatePicker datepicker ,TimePicker timePicker);
	}

	/**
	 * Collects NumberPicker children of viewGroup in order, descending only into LinearLayout
	 * children. As soon as a nested LinearLayout yields any pickers, that nested list is returned,
	 * and pickers found earlier at this level are not included. A null group gives an empty list.
	 * For example, a LinearLayout wrapping the year, month and day columns returns those three.
	 */
	private List<NumberPicker> findNumberPicker(ViewGroup viewGroup) {

		List<NumberPicker> npList = new ArrayList<NumberPicker>();
		View child = null;
		if (null != viewGroup) {
			for (int i = 0; i < viewGroup.getChildCount(); i++) {
				child = viewGroup.getChildAt(i);
				if (child instanceof NumberPicker) {
					npList.add((NumberPicker) child);
				} else if (child instanceof LinearLayout) {
					List<NumberPicker> result = findNumberPicker((ViewGroup) child);
					if (result.size() > 0) {
						return result;
					}
				}
			}
		}
		return npList;
	}

	/**
	 * Returns the first direct EditText child of the picker, or null when the picker is null or
	 * has none.
	 */
	private EditText findEditText(NumberPicker np) {
		if (null != np) {
			for (int i = 0; i < np.getChildCount(); i++) {
				View child = np.getChildAt(i);
				if (child instanceof EditText) {
					return (EditText) child;
				}
			}
		}
		return null;
	}

	/**
	 * Gives every NumberPicker found a fixed width from datetimepicker_width and wrap-content
	 * height.
	 */
	private void resizePicker(ViewGroup picker) {
		int width = getContext().getResources().getDimensionPixelSize(
				R.dimen.datetimepicker_width);
		List<NumberPicker> npList = findNumberPicker(picker);
		for (NumberPicker np : npList) {
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					width, ViewGroup.LayoutParams.WRAP_CONTENT);
			// These margins are raw pixels, not dp.
			params.setMargins(10, 0, 10, 0);
			np.setLayoutParams(params);
		}
	}
}
