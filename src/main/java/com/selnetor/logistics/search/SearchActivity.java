/*
 * Shows a keyword search screen: a text box, a search button and a list of past keywords that
 * always ends in a clear-history row. Keywords are kept in CiSharedPreferences as one comma-joined
 * string, newest first. Searching, or tapping a history row, opens the owner or non-owner result
 * activity with request code 1, chosen by Utils.isOwner. When that activity returns,
 * onActivityResult puts a new keyword at the top of the list, guided by isrepeat, which the click
 * handlers set before launching.
 */
package com.selnetor.logistics.search;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.selnetor.logistics.R;
import com.selnetor.logistics.main.BaseFragmentActivityHome;
import com.selnetor.logistics.util.CiSharedPreferences;
import com.selnetor.logistics.util.Utils;
import com.selnetor.logistics.view.CIToast;

import java.util.ArrayList;
import java.util.List;

/**
 * 搜索关键字列表
 */
public class SearchActivity extends BaseFragmentActivityHome{

	EditText search_et;
	TextView search_search_tv;
	ImageView search_back_iv;

	ListView search_lv;
	List<String> list;
	SearchHistoryAdapter adapter;
	/**
	 * Set by the search button when the typed text is already in stored history, and by a history
	 * row. onActivityResult reads it so a repeated keyword is not added to the list a second time.
	 */
	boolean isrepeat = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_search);
		initView();
	}

	private void initView() {
		list = new ArrayList<String>();
		// The clear-history row goes in first and every later keyword is inserted at index 0, so
		// it stays the last row, which the item listener relies on to tell it apart.
		list.add(getString(R.string.clear_history_record));

		search_back_iv = (ImageView) findViewById(R.id.search_back_iv);
		search_search_tv = (TextView) findViewById(R.id.search_search_tv);
		search_et = (EditText) findViewById(R.id.search_et);
		search_lv = (ListView) findViewById(R.id.search_lv);
		//设置搜索提示
		if(Utils.isOwner(getApplicationContext())){
			search_et.setHint(getString(R.string.search_hint));
		}else{
			search_et.setHint(getString(R.string.search_hint2));
		}
		
		//返回
		search_back_iv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		
		//显示搜索内容
		search_search_tv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if(Utils.StringIsNull(search_et.getText().toString())){
					CIToast.makeText(getApplicationContext(), getString(R.string.search_not_null), Toast.LENGTH_SHORT);
				}else{
					isrepeat = false;
					String history = CiSharedPreferences.gethistoryRecord(getApplicationContext());
					// The typed text is compared with each stored keyword. A new one is put in
					// front with a trailing comma, so a stored "b," plus a typed "a" becomes
					// "a,b,".
					String[] keywords = history.split(",");
					for(int i=0; i<keywords.length; i++){
						if(keywords[i].equals(search_et.getText().toString())){
							isrepeat = true;
							break;
						}
					}
					if(!isrepeat){
						history = search_et.getText().toString() + ","+history;
						//搜索记录
						CiSharedPreferences.sethistoryRecord(getApplicationContext(),
								history);
					}
					
					if(Utils.isOwner(getApplicationContext())){
						Intent intent = new Intent(SearchActivity.this,
								SearchResultIsOwnerActivity.class);
						intent.putExtra("keywords", search_et.getText().toString());
						// Both result screens get the keyword as the "keywords" extra; request
						// code 1 is the only case onActivityResult handles.
						startActivityForResult(intent, 1);
					}else{
						Intent intent = new Intent(SearchActivity.this,
								SearchResultIsNotOwnerActivity.class);
						intent.putExtra("keywords", search_et.getText().toString());
						startActivityForResult(intent, 1);
					}
				}
			}
		});
		
		search_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position,
					long arg3) {
				// 最后一项为清除历史记录
				if(position == list.size()-1){
					// Empties the stored history, then rebuilds the list as initView starts it.
					CiSharedPreferences.sethistoryRecord(getApplicationContext(),
							"");
					list.clear();
					list.add(getString(R.string.clear_history_record));
					adapter.notifyDataSetChanged();
					return;
				}
				isrepeat = true;
				if(Utils.isOwner(getApplicationContext())){
					Intent intent = new Intent(SearchActivity.this,
							SearchResultIsOwnerActivity.class);
					intent.putExtra("keywords", list.get(position));
					startActivityForResult(intent, 1);
				}else{
					Intent intent = new Intent(SearchActivity.this,
							SearchResultIsNotOwnerActivity.class);
					intent.putExtra("keywords", list.get(position));
					startActivityForResult(intent, 1);
				}
			}
		});
		
		String history = CiSharedPreferences.gethistoryRecord(getApplicationContext());
		// Stored keywords load only when the string holds a comma. Java's split drops the trailing
		// empty piece, so "b,a," gives [b, a]. Inserting each at index 0 turns [clear] into [a, b,
		// clear], the reverse of the stored order.
		if(history.contains(",")){
			String[] keywords = history.split(",");
			for (int i=0; i<keywords.length; i++) {
				list.add(0, keywords[i]);
			}
		}
		// The adapter wraps this same list object, so later edits to list need only
		// notifyDataSetChanged.
		adapter = new SearchHistoryAdapter(SearchActivity.this, list);
		search_lv.setAdapter(adapter);

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent returnedIntent) {
		// 根据上面发送过去的请求码来区别
		super.onActivityResult(requestCode, resultCode, returnedIntent);
		switch (requestCode) {
		case 1:
			// The text box's current content was already saved to preferences by the search
			// button; here it is only shown, at index 0, so the clear row stays last.
			if(!Utils.StringIsNull(search_et.getText().toString())&&!isrepeat){
				list.add(0, search_et.getText().toString());
				adapter.notifyDataSetChanged();
			}
			break;
		}
	}
}
