/*
 * Builds a focusable PopupWindow holding a list of the given menu strings, with its height worked
 * out once at construction from a measured row. Callers get the window and list through the
 * getters and show the window themselves. Item clicks go straight to the supplied listener.
 * selectedItem is only stored and returned here; nothing in this class reads it or marks a row
 * from it.
 */
package com.selnetor.logistics.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.selnetor.logistics.R;
import com.selnetor.logistics.util.DisplayUtil;

@SuppressLint("InflateParams")
public class CustomPopupWindowList {
	private ListView lvPopupList;
	private PopupWindow myPopupWindow;
	/**
	 * Starts at position 0 and changes only through setSelectedItem.
	 */
	private int selectedItem = 0;

	public CustomPopupWindowList(Context context, String[] menuList,
			boolean isSingleSelectMode,
			AdapterView.OnItemClickListener myClickListener, int wigth, int height) {
		View ppwView = LayoutInflater.from(context).inflate(
				R.layout.popup_list_view, null);
		lvPopupList = (ListView) ppwView.findViewById(R.id.lv_popup);
		ArrayAdapter<String> myAdapter ;
		// Single-select mode uses the platform's single-choice row layout; otherwise rows use
		// popup_list_item with the text placed in its tv_msg view.
		if(isSingleSelectMode){
			myAdapter = new ArrayAdapter<String>(context, android.R.layout.simple_list_item_single_choice);
		}else{
			myAdapter = new ArrayAdapter<String>(context,R.layout.popup_list_item,R.id.tv_msg);
		}
		myAdapter.clear();
		for(String tmp:menuList){
			myAdapter.add(tmp);
		}
		lvPopupList.setAdapter(myAdapter);	
		lvPopupList.setOnItemClickListener(myClickListener);
		// Measured without bounds, the list is one row high. Height is (that height + the 1px
		// divider) times the item count, plus 9dp. For example, rows of 40 with 3 items give
		// 123 px plus 9dp.
		lvPopupList.measure(0, 0);
		int hight = (lvPopupList.getMeasuredHeight() + 1) * lvPopupList.getCount()+
				DisplayUtil.dip2px(context, 9);	
		myPopupWindow = new PopupWindow(ppwView);
		// The width is used as given, in pixels, with no conversion.
		myPopupWindow.setWidth(wigth);
		myPopupWindow.setHeight(hight);
		myPopupWindow.setFocusable(true);
		// A background drawable combined with outside-touchable lets a touch outside the window
		// dismiss it.
		myPopupWindow.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.popup_bg));
		myPopupWindow.setOutsideTouchable(true);
	}

	public ListView getLvPopupList() {
		return lvPopupList;
	}

	public PopupWindow getMyPopupWindow() {
		return myPopupWindow;
	}

	public int getSelectedItem() {
		return selectedItem;
	}

	public void setSelectedItem(int selectedItem) {
		this.selectedItem = selectedItem;
	}
}
