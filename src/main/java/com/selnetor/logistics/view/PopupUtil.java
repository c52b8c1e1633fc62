/*
 * Builds one shared PopupWindow that lists titles with optional icons. The window, context and
 * arrays live in static fields, so the static adapter reads whatever the latest getPopupWindow
 * call passed in. As the adapter binds each row it measures the title; when a title is wider than
 * any seen so far, it records that width and posts a message. The handler then widens the window
 * to that width plus 90px. Because all this state is static, each call reuses the same window, and
 * the widest width seen carries over between calls.
 */
package com.selnetor.logistics.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.selnetor.logistics.R;

public class PopupUtil {

	static PopupWindow popupWindow;
	/**
	 * The widest measured title seen so far, in pixels; it is never reset.
	 */
	private static int width = 0;

	/** 图标 */
	private static int[] resId;
	/** 标题 */
	private static String[] titles;
	/** 传递上下文 */
	private static Context mContext;

	/**
	 * This is a message code, not a size.
	 */
	private static final int MAXWIDTH = 100;

	/**
	 * The no-argument Handler binds to the Looper of the thread that first initialises this class,
	 * so that thread must have one.
	 */
	static Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case MAXWIDTH:
				if(popupWindow!=null)
					popupWindow.setWidth(width +90);
				break;
			}
		};
	};

	public static BaseAdapter popupAdapter = new BaseAdapter() {
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			View view = LayoutInflater.from(mContext).inflate(
					R.layout.info_details_popup_item, null);
			ImageView imageView = (ImageView) view
					.findViewById(R.id.info_details_popup_item_img);
			TextView textView = (TextView) view
					.findViewById(R.id.info_details_popup_item_title);

			// A null resId hides every icon; otherwise it must have at least as many entries as
			// titles.
			if (resId == null) {
				imageView.setVisibility(View.GONE);
			} else {
				imageView.setVisibility(View.VISIBLE);
				imageView.setImageResource(resId[position]);
			}

			textView.setText(titles[position]);
			textView.measure(0, 0);
			if (width < textView.getMeasuredWidth()) {
				width = textView.getMeasuredWidth();
				// Posting defers the resize to the message queue instead of running it inside
				// getView.
				mHandler.sendEmptyMessage(MAXWIDTH);
			}

			return view;
		}

		@Override
		public long getItemId(int position) {
			// Ids and items carry no data, so click listeners must use the position to index their
			// own arrays.
			return 0;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public int getCount() {
			return titles.length;
		}
	};

	/**
	 * 
	 * @param context
	 *            上下文
	 * @param resId
	 *            图标集
	 * @param titles
	 *            标题集
	 * @param onItemClickListener
	 *            监听事件
	 * @return PopupWindow
	 */
	public static PopupWindow getPopupWindow(Context context, int[] resId,
			String[] titles, AdapterView.OnItemClickListener onItemClickListener) {

		mContext = context;
		PopupUtil.resId = resId;
		PopupUtil.titles = titles;

		// titles must not be null, though resId may be.
		if (titles == null)
			throw new IllegalArgumentException("图标和标题不能为null");

		View contentView = LayoutInflater.from(context).inflate(
				R.layout.info_details_popup, null);
		ListView mPopListView = (ListView) contentView
				.findViewById(R.id.info_details_popup_list);
		mPopListView.setAdapter(popupAdapter);
		mPopListView.setOnItemClickListener(onItemClickListener);

		// Measured without bounds, the list reports the height of one row. For example, 48px rows
		// and 4 titles give a height of 196px below.
		mPopListView.measure(0, 0);

		// The window is created once and reused, and each call replaces its content.
		if (popupWindow == null)
			popupWindow = new PopupWindow(context);

		popupWindow.setContentView(contentView);

		// The width is updated only when the list is wider than the recorded title width;
		// otherwise the earlier width stays.
		if (mPopListView.getMeasuredWidth() > width) {
			popupWindow.setWidth(mPopListView.getMeasuredWidth() +90);
		}
		
		popupWindow.setHeight((mPopListView.getMeasuredHeight()+1) * mPopListView.getCount());
		popupWindow.setOutsideTouchable(true);
		popupWindow.setFocusable(true);
		popupWindow.setBackgroundDrawable(context.getResources().getDrawable(
				R.color.transparent));
		return popupWindow;
	}

	
	public static void notifyDataChange(){
		popupAdapter.notifyDataSetChanged();
	}
	
}
