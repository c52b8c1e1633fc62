/*
 * Shows a paged, pull-to-refresh list of visit applications fetched from the server and opens a
 * detail screen for a tapped row. Pulling down resets offset to 0 and pulling up advances it by
 * one page; both then call getDataFromServer, which POSTs offset and page size and hands the
 * response's data field to resolveJson. resolveJson replaces the list on the first page, appends
 * on later pages, fills each row's status label and creates the adapter lazily on first use. A
 * detail screen that reports a change sends back an updated bean, which replaces matching rows in
 * place.
 */
package com.selnetor.logistics.callservice.visitoraccess;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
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
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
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

@SuppressLint("ShowToast")
public class VisitorAccessListByVisitorActivity extends BaseActivity {

	
	/**
	 * Row offset of the next page to request; pull-down sets it to 0 and pull-up adds
	 * Constants.PERPAGE before the request is sent.
	 */
	int offset = 0;
	PullToRefreshListView maintancelist;
	VisitByVisitorAdapter adapter;
	/**
	 * Backing list shared with the adapter; it is created in initView and then cleared or extended
	 * in place, never reassigned, so the adapter keeps seeing the same list.
	 */
	List<VisitBean> data;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.activity_maintance_list);
		super.setDefaultTitle();
		initTitle();
		initView();
	}
	
	private void initView() {
		data = new ArrayList<VisitBean>();
		maintancelist = (PullToRefreshListView) findViewById(R.id.maintancelist);
		// Both directions start enabled; the failure and empty paths narrow this to pull-down
		// only, and a page with rows turns both back on.
		maintancelist.setMode(Mode.BOTH);
		maintancelist.setOnRefreshListener(new OnRefreshListener2<ListView>() {
			/**
			 * Description:下拉刷新，请求第一页的数据（最新的数据）
			 * 
			 * @param refreshView
			 * @see com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener#onPullDownToRefresh(com.handmark.pulltorefresh.library.PullToRefreshBase)
			 * 
			 */
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				offset = 0;
				getDataFromServer();
			}

			/**
			 * Description:上拉加载刷新，请求下一页数据
			 * 
			 * @param refreshView
			 * @see com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener#onPullUpToRefresh(com.handmark.pulltorefresh.library.PullToRefreshBase)
			 * 
			 */
			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				offset = offset + Constants.PERPAGE;
				getDataFromServer();
			}
		});
		maintancelist.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(VisitorAccessListByVisitorActivity.this,VisitorAccessDetailActivity.class);
				// List positions are one ahead of data indexes, so tapping position 1 opens data
				// index 0.
				VisitBean visitBean = data.get(position - 1);
				Bundle bundle = new Bundle();
				bundle.putSerializable("visitBean", visitBean);
				intent.putExtras(bundle);
				// Request code 1 is the value onActivityResult checks before it applies a returned
				// bean.
				startActivityForResult(intent, 1);
			}
		});
		// Starting a refresh here triggers the first load, because the refresh callbacks are what
		// call getDataFromServer.
		maintancelist.setRefreshing();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The changed "visitBean" the detail returns replaces the row with its visitor_id.
		if (resultCode == RESULT_OK && requestCode == 1 && data.getBooleanExtra("ischange", false)) {
			VisitBean visitBean = (VisitBean) data.getSerializableExtra("visitBean");
			// The parameter named data hides the field, hence this.data; every row with a matching
			// visitor_id is replaced, not only the first.
			for (int i = 0; i < this.data.size(); i++) {
				if (this.data.get(i).getVisitor_id().equals(visitBean.getVisitor_id())) {
					this.data.set(i, visitBean);
				}
			}
			adapter.notifyDataSetChanged();
		}
	}
	
	protected void getDataFromServer() {
		RequestParams params = new RequestParams();
		// Each request sends source "2", type "1", the stored token and the paging pair, so page n
		// (from 0) asks for rows starting at n times PERPAGE.
		params.addBodyParameter("source", "2");
		params.addBodyParameter("token", CiSharedPreferences.gettoken(getApplicationContext()));
		params.addBodyParameter("offset", offset + "");
		params.addBodyParameter("perpage", Constants.PERPAGE + "");
		params.addBodyParameter("type", "1");
		HttpUtils httpUtils = new HttpUtils();
		httpUtils.send(HttpRequest.HttpMethod.POST, Constants.APPLY_LIST, params, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException error, String msg) {
				maintancelist.onRefreshComplete();
				maintancelist.setFailureLoadBg(R.drawable.pub_fauseload_icon, getString(R.string.load_error_txt));
				// After a failure only pull-down stays enabled, so the user can only retry from
				// the first page, until a page with rows comes in.
				maintancelist.setMode(Mode.PULL_FROM_START);
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				maintancelist.onRefreshComplete();
				String response = responseInfo.result;
				System.out.println("APPLY_LIST:" + response);
				if (Utils.StringIsNull(response)) {
					maintancelist.setFailureLoadBg(R.drawable.pub_fauseload_icon, getString(R.string.load_error_txt));
					maintancelist.setMode(Mode.PULL_FROM_START);
				} else {
					try {
						JSONObject json = new JSONObject(response);
						if (json.getInt("code") == 0) {// 访问成功
							String jsonData = json.getString("data");
							// Only code 0 reaches resolveJson; a JSONException here is just
							// printed, and the refresh spinner has already been stopped above.
							resolveJson(jsonData);
						} else {
							// A failed pull-up asks for the same page again next time.
							offset = Math.max(0, offset - Constants.PERPAGE);
							CIToast.makeText(VisitorAccessListByVisitorActivity.this, Utils.getcontentByCode(VisitorAccessListByVisitorActivity.this, json.getInt("code")), Toast.LENGTH_SHORT);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

			}
		});
	}
	
	protected void resolveJson(String jsonData) {
		maintancelist.onRefreshComplete();

		// An empty JSON array "[]" is two characters, so any payload shorter than 3 counts as no
		// data. An empty first page drops the rows listed before it.
		if (Utils.StringIsNull(jsonData) || jsonData.length() < 3) {
			if (offset == 0 && adapter != null) {
				data.clear();
				adapter.notifyDataSetChanged();
			}

			maintancelist.setFailureLoadBg(R.drawable.pub_fauseload_icon, getString(R.string.load_error_txt));
			maintancelist.setMode(Mode.PULL_FROM_START);
		} else {
			// Rows are parsed with Gson into a list of VisitBean, so field names in the JSON must
			// match the bean's properties.
			Gson gson = new Gson();
			if (data != null) {
				List<VisitBean> temdata = gson.fromJson(jsonData, new TypeToken<List<VisitBean>>() {
				}.getType());
				if (temdata.size() == 0) {
					// An empty page leaves the rows and the refresh mode as they were, and offset
					// stays on the page that was asked for.
					CIToast.makeText(getApplicationContext(), getString(R.string.no_more_data), Toast.LENGTH_SHORT);
				} else {
					if (offset == 0) {
						data.clear();
					}
					data.addAll(temdata);
					maintancelist.setMode(Mode.BOTH);
					if (data.size() > 0) {
						// Labels are recomputed for every row, including rows from earlier pages:
						// status "0", "1" and "2" each get their own text, and any other value
						// gets the fourth.
						for (int i = 0; i < data.size(); i++) {
							if (data.get(i).getStatus().equals("0")) {
								data.get(i).setStep_str("等待授权");
							} else if (data.get(i).getStatus().equals("1")) {
								data.get(i).setStep_str("已授权");
							} else if (data.get(i).getStatus().equals("2")) {
								data.get(i).setStep_str("未授权");
							} else {
								data.get(i).setStep_str("已取消");
							}
						}
					}
				}
			}
			// The adapter is built on the first successful parse and reused afterwards; if the
			// list is still empty at that moment, the no-more-data background is shown and only
			// pull-down stays enabled.
			if (adapter == null) {
				adapter = new VisitByVisitorAdapter(VisitorAccessListByVisitorActivity.this, data);
				maintancelist.setAdapter(adapter);
				if (data == null || data.size() == 0) {
					maintancelist.setFailureLoadBg(R.drawable.pub_fauseload_icon, getString(R.string.no_more_data));
					maintancelist.setMode(Mode.PULL_FROM_START);
				}
			} else {
				adapter.notifyDataSetChanged();
			}

		}
	}
	
	private void initTitle() {
		super.initDefaultTitle();
		btn_title_left.setVisibility(View.VISIBLE);
		btn_title_left.setBackgroundResource(R.drawable.top_but_back);
		btn_title_left_txt.setVisibility(View.GONE);
		btn_title_left.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// The back button finishes the screen; the right-hand title controls are hidden.
		txt_title.setText("申请记录");
		btn_title_right.setVisibility(View.INVISIBLE);
		btn_title_right_txt.setVisibility(View.GONE);
	}
}
