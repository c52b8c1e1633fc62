/*
 * Lists the activities the user signed up for, page by page, in a pull-to-refresh list. Pulling
 * down resets offset to 0 and reloads; pulling up advances offset by one page. Both gestures call
 * getDataFromServer, which passes a successful data array to resolveJson. resolveJson replaces or
 * appends rows in the shared data list that the adapter wraps, and tapping a row opens
 * PlayDetailPayActivity with that PlayBean.
 */
package com.selnetor.logistics.play;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.selnetor.logistics.R;
import com.selnetor.logistics.main.BaseActivity;
import com.selnetor.logistics.util.CiSharedPreferences;
import com.selnetor.logistics.util.Constants;
import com.selnetor.logistics.util.Utils;
import com.selnetor.logistics.view.CIToast;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的活动：我报名的活动（PLAY_LISY_MY），点击打开活动详情
 */
public class MyPlayListActivity extends BaseActivity {
	PullToRefreshListView my_play_list;
	PlayListAdapter adapter;
	List<PlayBean> data;
	/**
	 * The row offset sent to the server, so pages go 0, PERPAGE, 2×PERPAGE; resolveJson treats 0
	 * as a fresh first page.
	 */
	int offset = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.activity_my_play_list);
		super.setDefaultTitle();
		initTitle();
		initView();
	}

	private void initView() {
		data = new ArrayList<PlayBean>();
		my_play_list = (PullToRefreshListView) findViewById(R.id.my_play_list);
		// BOTH enables pull-down reload and pull-up paging; the failure and empty paths narrow
		// this to PULL_FROM_START, which stops pull-up paging.
		my_play_list.setMode(PullToRefreshBase.Mode.BOTH);
		my_play_list.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				offset = 0;
				getDataFromServer();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				offset += Constants.PERPAGE;
				getDataFromServer();
			}
		});
		my_play_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// 下拉刷新的头占了第 0 行
				Intent intent = new Intent(MyPlayListActivity.this, PlayDetailPayActivity.class);
				intent.putExtra("playBean", data.get(position - 1));
				startActivity(intent);
			}
		});
		// Starts the first load by firing the refresh listener's pull-down path, with offset still
		// 0.
		my_play_list.setRefreshing();
	}

	/**
	 * Posts the token, offset and page size; a code of 0 hands the data array to resolveJson,
	 * while any other code ends the refresh and shows the message mapped by
	 * Utils.getcontentByCode.
	 */
	protected void getDataFromServer() {
		RequestParams params = new RequestParams();
		params.addBodyParameter("source", "2");
		params.addBodyParameter("token", CiSharedPreferences.gettoken(getApplicationContext()));
		params.addBodyParameter("offset", offset + "");
		params.addBodyParameter("perpage", Constants.PERPAGE + "");
		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST, Constants.PLAY_LISY_MY, params, new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException error, String msg) {
				my_play_list.onRefreshComplete();
				// On failure, shows an error background in the list and leaves only pull-down
				// enabled, so the user retries from the top.
				my_play_list.setFailureLoadBg(R.drawable.pub_fauseload_icon, getString(R.string.load_error_txt));
				my_play_list.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
			}

			@Override
			public void onSuccess(ResponseInfo<String> info) {
				String result = info.result;
				System.out.println("PLAY_LISY_MY:" + result);
				if (Utils.StringIsNull(result)) {
					my_play_list.onRefreshComplete();
					my_play_list.setFailureLoadBg(R.drawable.pub_fauseload_icon, getString(R.string.load_error_txt));
					my_play_list.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
				} else {
					try {
						JSONObject jsonObject = new JSONObject(result);
						if (jsonObject.getInt("code") == 0) {
							resolveJson(jsonObject.getString("data"));
						} else {
							my_play_list.onRefreshComplete();
							CIToast.makeText(MyPlayListActivity.this, Utils.getcontentByCode(MyPlayListActivity.this, jsonObject.getInt("code")), Toast.LENGTH_SHORT);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		});
	}

	/**
	 * Ends the refresh. An empty page keeps the existing rows and shows "no more data". Otherwise,
	 * offset 0 clears the old rows before appending, so a pull-down replaces the list while a
	 * pull-up adds to it. For example, 10 rows followed by an empty pull-up leaves 10 rows.
	 */
	protected void resolveJson(String jsonData) {
		my_play_list.onRefreshComplete();
		List<PlayBean> temdata = new Gson().fromJson(jsonData, new TypeToken<List<PlayBean>>() {
		}.getType());
		if (temdata.size() == 0) {
			CIToast.makeText(this, getString(R.string.no_more_data), Toast.LENGTH_SHORT);
		} else {
			if (offset == 0) {
				data.clear();
			}
			data.addAll(temdata);
		}
		// The adapter is created on the first response and wraps the same data list, so later
		// calls only notify it; an empty first page also shows the no-data background and disables
		// pull-up.
		if (adapter == null) {
			adapter = new PlayListAdapter(this, data);
			my_play_list.setAdapter(adapter);
			if (data.size() == 0) {
				my_play_list.setFailureLoadBg(R.drawable.pub_fauseload_icon, getString(R.string.no_more_data));
				my_play_list.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
			}
		} else {
			adapter.notifyDataSetChanged();
		}
	}

	private void initTitle() {
		super.initDefaultTitle();
		btn_title_left.setVisibility(View.VISIBLE);
		btn_title_left.setBackgroundResource(R.drawable.top_but_back);
		btn_title_left_txt.setVisibility(View.GONE);
		btn_title_left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		txt_title.setText("我的活动");
		btn_title_right.setVisibility(View.INVISIBLE);
		btn_title_right_txt.setVisibility(View.GONE);
	}
}
