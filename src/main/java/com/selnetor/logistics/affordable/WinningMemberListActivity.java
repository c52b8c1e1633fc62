/*
 * Shows the paged list of winners for one benefit, whose id, name and merchant name arrive as
 * intent extras. Pulling down resets the offset to zero and pulling up advances it by one page;
 * both then call getDataFromServer, which posts the paging request. resolveJson parses the
 * returned array into the data list, which the adapter also reads. The adapter is created on the
 * first successful response and only notified after that. The pull mode narrows to pull-down after
 * errors or empty results and widens to both directions when a page brings rows.
 */
package com.selnetor.logistics.affordable;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;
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

public class WinningMemberListActivity extends BaseActivity {

	PullToRefreshListView all_winning_member_list;
	TextView all_winning_member_name_tv;
	TextView all_winning_member_juan_name_tv;
	String merchant_name;
	String name;
	List<WinnerMemberBean> data;
	WinnerMemberListAdapter adapter;
	/**
	 * Row offset sent with the next request. With PERPAGE set to 10, successive pull-ups ask for
	 * offsets 10, 20 and 30.
	 */
	int offset = 0;
	String benefit_id;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.activity_all_winning_member);

		// The extras are read before initView runs, because initView writes merchant_name and name
		// into the header text views.
		benefit_id = getIntent().getStringExtra("benefit_id");
		name = getIntent().getStringExtra("name");
		merchant_name = getIntent().getStringExtra("merchant_name");
		super.setDefaultTitle();
		initTitle();
		initView();
	}
	
	private void initView() {
		// The list is created before any adapter exists, so the adapter and resolveJson work on
		// the same instance.
		data = new ArrayList<WinnerMemberBean>();
		all_winning_member_list = (PullToRefreshListView) findViewById(R.id.all_winning_member_list);
		all_winning_member_name_tv = (TextView) findViewById(R.id.all_winning_member_name_tv);
		all_winning_member_juan_name_tv = (TextView) findViewById(R.id.all_winning_member_juan_name_tv);
		all_winning_member_name_tv.setText(merchant_name);
		all_winning_member_juan_name_tv.setText("提供的" + name);
		all_winning_member_list.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase refreshView) {
				offset = 0;
				getDataFromServer();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase refreshView) {
				offset = offset + Constants.PERPAGE;
				getDataFromServer();
			}
		});
		// Puts the list into its refreshing state, so the first page loads through the listener
		// above without a manual pull.
		all_winning_member_list.setRefreshing();
	}
	
	protected void getDataFromServer() {
		RequestParams requestParams = new RequestParams();
		requestParams.addBodyParameter("source", "2");
		requestParams.addBodyParameter("token", CiSharedPreferences.gettoken(getApplicationContext()));
		// Concatenating with "" turns a missing extra into the text "null" rather than a null
		// parameter.
		requestParams.addBodyParameter("benefit_id", benefit_id + "");
		requestParams.addBodyParameter("offset", offset + "");
		requestParams.addBodyParameter("perpage", Constants.PERPAGE + "");
		HttpUtils httpUtils = new HttpUtils();
		httpUtils.send(HttpRequest.HttpMethod.POST, Constants.WINNING_LIST, requestParams, new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException arg0, String arg1) {
				all_winning_member_list.onRefreshComplete();
				System.out.println("WINNING_LIST onFailure:" + arg1);
				all_winning_member_list.setFailureLoadBg(R.drawable.pub_fauseload_icon, getString(R.string.load_error_txt));
				// After a failed load only pull-down stays available. Paging further needs a fresh
				// reload that brings rows first.
				all_winning_member_list.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				all_winning_member_list.onRefreshComplete();
				String result = responseInfo.result;
				System.out.println("WINNING_LIST:" + result);
				if (Utils.StringIsNull(result)) {
					all_winning_member_list.setFailureLoadBg(R.drawable.pub_fauseload_icon, getString(R.string.load_error_txt));
					all_winning_member_list.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
				} else {
					try {
						JSONObject jsonObject = new JSONObject(result);
						// Code 0 means success. Any other code is shown as a toast with the
						// message Utils.getcontentByCode maps it to, and data stays unchanged.
						if (jsonObject.getInt("code") == 0) {
							String jsonData = jsonObject.getString("data");
							resolveJson(jsonData);
						} else {
							CIToast.makeText(WinningMemberListActivity.this,
											Utils.getcontentByCode(
													WinningMemberListActivity.this,
													jsonObject.getInt("code")), Toast.LENGTH_SHORT);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				// This runs after every success callback, including error codes and JSON parse
				// failures. The adapter is therefore attached on the first response even when no
				// rows came, and an empty list then gets the no-more-data background.
				if (adapter == null) {
					adapter = new WinnerMemberListAdapter(WinningMemberListActivity.this,data);
					all_winning_member_list.setAdapter(adapter);
					if (data == null || data.size() == 0) {
						all_winning_member_list.setFailureLoadBg(R.drawable.pub_fauseload_icon, getString(R.string.no_more_data));
						all_winning_member_list.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
					}
				} else {
					adapter.notifyDataSetChanged();
				}
			}
		});
	}
	
	protected void resolveJson(String sJson) {
		all_winning_member_list.onRefreshComplete();
		// A body under three characters counts as empty. An empty JSON array "[]" is two
		// characters long, so it shows the load-error background instead of being parsed.
		if (Utils.StringIsNull(sJson) || sJson.length() < 3) {
			all_winning_member_list.setFailureLoadBg(R.drawable.pub_fauseload_icon, getString(R.string.load_error_txt));
			all_winning_member_list.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
			return;
		}
		Gson gson = new Gson();
		if (data != null) {
			List<WinnerMemberBean> temdata = gson.fromJson(sJson, new TypeToken<List<WinnerMemberBean>>(){}.getType());
			// An empty page only shows a toast; the rows and the pull mode stay as they were.
			if (temdata.size() == 0) {
				CIToast.makeText(this, getString(R.string.no_more_data), Toast.LENGTH_SHORT);
			} else {
				// Offset zero means a pull-down reload, so the old rows are cleared before the new
				// page is added. Any other offset appends to the rows already shown.
				if (offset == 0) {
					data.clear();
				}
				data.addAll(temdata);
				all_winning_member_list.setMode(PullToRefreshBase.Mode.BOTH);
			}
		}
		System.out.println("data.size():" + data.size());
	}

	private void initTitle() {
		super.initDefaultTitle();
		btn_title_left.setVisibility(View.VISIBLE);
		btn_title_left.setBackgroundResource(R.drawable.top_but_back);
		btn_title_left_txt.setVisibility(View.GONE);
		// 返回
		btn_title_left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// 标题名称
		txt_title.setText("中奖名单");
		// INVISIBLE hides the right button but keeps its space in the title bar.
		btn_title_right.setVisibility(View.INVISIBLE);
		btn_title_right_txt.setVisibility(View.GONE);
	}

}
