/*
 * Shows a paged list of repair records fetched from the server, with pull-to-refresh in both
 * directions. Pull-down resets offset to 0 and replaces the list; pull-up advances offset by one
 * page and appends. resolveJson turns each response into beans, fills their status labels and
 * updates the shared data list behind the adapter. Tapping a row opens the detail screen for a
 * result, and onActivityResult swaps the returned bean into the list when the static ischange flag
 * is set.
 */
package com.selnetor.logistics.callservice.maintance;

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
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 维修记录
 * 
 */
public class MaintanceListActivity extends BaseActivity {
	MaintanceAdapter adapter;
	List<MaintanceBean> data;
	/**
	 * Mode switches between BOTH and PULL_FROM_START: any failure or empty response drops pull-up
	 * paging until a non-empty page restores BOTH.
	 */
	PullToRefreshListView maintancelist;
	int offset = 0;
	List<MaintanceBean> data_change;
	/**
	 * Static, so the detail screen can read and write it without a reference to this activity.
	 */
	public static boolean ischange = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.activity_maintance_list);
		super.setDefaultTitle();
		initTitle();
		initView();
	}

	/**
	 * setRefreshing at the end starts a pull-down refresh, which runs the first request with
	 * offset 0.
	 */
	private void initView() {
		data = new ArrayList<MaintanceBean>();
		maintancelist = (PullToRefreshListView) findViewById(R.id.maintancelist);
		maintancelist.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Cleared before each launch so onActivityResult only replaces a row if ischange
				// has become true by the time the result arrives.
				ischange = false;
				Intent intent = new Intent(MaintanceListActivity.this,
						MaintanceDetailActivity.class);
				// The click position counts one leading row before the first bean, so position 1
				// maps to data index 0.
				intent.putExtra("repaire_id", data.get(position - 1)
						.getRepair_id());
				startActivityForResult(intent, 1);
			}
		});
		maintancelist.setMode(PullToRefreshBase.Mode.BOTH);
		maintancelist
				.setOnRefreshListener(new OnRefreshListener2<ListView>() {
					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						offset = 0;
						getDataFromServer();
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// Offset is advanced before the request; with PERPAGE of 10, the third
						// pull-up asks for offset 30.
						offset += Constants.PERPAGE;

						getDataFromServer();
					}
				});
		maintancelist.setRefreshing();
	}

	private void getDataFromServer() {
		RequestParams params = new RequestParams();
		params.addBodyParameter("source", "2");
		params.addBodyParameter("token",
				CiSharedPreferences.gettoken(getApplicationContext()));
		params.addBodyParameter("offset", offset + "");
		params.addBodyParameter("perpage", Constants.PERPAGE + "");
		System.out.println("offset:"+offset);
		HttpUtils httpUtils = new HttpUtils();
		httpUtils.send(HttpMethod.POST, Constants.REPIRE_INDEX, params,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						// On failure offset keeps its advanced value and only pull-down stays
						// enabled.
						maintancelist.onRefreshComplete();
						maintancelist.setFailureLoadBg(
								R.drawable.pub_fauseload_icon,
								getString(R.string.load_error_txt));
						maintancelist.setMode(Mode.PULL_FROM_START);
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						maintancelist.onRefreshComplete();
						String result = responseInfo.result;
						System.out.println("REPIRE_INDEX:" + result);
						if (Utils.StringIsNull(result)) {
							maintancelist
									.setFailureLoadBg(
											R.drawable.pub_fauseload_icon,
											getString(R.string.load_error_txt));
							maintancelist.setMode(Mode.PULL_FROM_START);
						} else {
							try {
								JSONObject jsonObject = new JSONObject(result);
								// Only code 0 carries a list in "data"; any other code is shown as
								// a message from Utils.getcontentByCode and the list is left as it
								// is.
								if (jsonObject.getInt("code") == 0) {
									String jsonData = jsonObject
											.getString("data");
									resolveJson(jsonData);
								} else {
									CIToast.makeText(
											MaintanceListActivity.this,
											Utils.getcontentByCode(
													MaintanceListActivity.this,
													jsonObject.getInt("code")),
											Toast.LENGTH_SHORT);
								}
							} catch (JSONException e) {
								// A malformed body is only logged; the refresh indicator was
								// already stopped above.
								e.printStackTrace();
							}
						}
					}

				});
	}

	protected void resolveJson(String jsonData) {
		maintancelist.onRefreshComplete();
		// Anything shorter than three characters, such as "[]", counts as no data and shows the
		// load-error background.
		if (Utils.StringIsNull(jsonData) || jsonData.length() < 3) {
			maintancelist.setFailureLoadBg(R.drawable.pub_fauseload_icon,
					getString(R.string.load_error_txt));
			maintancelist.setMode(Mode.PULL_FROM_START);
		} else {
			Gson gson = new Gson();
			if (data != null) {
				List<MaintanceBean> temdata = gson.fromJson(jsonData,
						new TypeToken<List<MaintanceBean>>() {
						}.getType());
				// An empty page only shows a toast; the list and mode stay unchanged.
				if (temdata.size() == 0) {
					CIToast.makeText(getApplicationContext(),
							getString(R.string.no_more_data),
							Toast.LENGTH_SHORT);
				} else {
					// Offset 0 means a pull-down refresh, so old rows are dropped; otherwise the
					// page is appended.
					if (offset==0) {
						// The list is cleared and refilled in place rather than reassigned, so the
						// same object handed to the adapter stays current and notifyDataSetChanged
						// is enough.
						data.clear();
					} 
					data.addAll(temdata);
					maintancelist.setMode(PullToRefreshBase.Mode.BOTH);
					// Every row is relabelled, not just the new page: status "0" to "3" map to
					// fixed labels and any other value gets the last one.
					for (int i = 0; i < data.size(); i++) {
						if (data.get(i).getStatus().equals("0")) {
							data.get(i).setStatus_str("等待维修");
						} else if (data.get(i).getStatus().equals("1")) {
							data.get(i).setStatus_str("正在处理");
						} else if (data.get(i).getStatus().equals("2")) {
							data.get(i).setStatus_str("已完成");
						} else if (data.get(i).getStatus().equals("3")) {
							data.get(i).setStatus_str("已评价");
						}else {
							data.get(i).setStatus_str("已取消");
						}
					}
				}
			}
			// The adapter is created on the first response that passes the length check; after
			// that only a redraw is requested.
			if (adapter == null) {
				adapter = new MaintanceAdapter(this, data);
				maintancelist.setAdapter(adapter);
				if (data == null || data.size() == 0) {
					maintancelist.setFailureLoadBg(
							R.drawable.pub_fauseload_icon,
							getString(R.string.no_more_data));
					maintancelist.setMode(Mode.PULL_FROM_START);
				}
			} else {
				adapter.notifyDataSetChanged();
			}
		}
	}

	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The parameter named data is the result Intent, so the list field is reached through
		// this.data.
		if (resultCode == RESULT_OK && this.data != null) {
			if (requestCode == 1) {
				if (ischange)
				{
					data_change = new ArrayList<MaintanceBean>();
					MaintanceBean maintanceBean=(MaintanceBean) data.getSerializableExtra("maintanceBean");
					// A new list is built with every entry whose repair_id matches the returned
					// bean replaced by it, then copied back into the same list object the adapter
					// uses.
					for (int i = 0; i < this.data.size(); i++) {
						if (this.data.get(i).getRepair_id()
								.equals(maintanceBean.getRepair_id())) {
							data_change.add(maintanceBean);
						} else {
							data_change.add(this.data.get(i));
						}
					}
					this.data.clear();
					this.data.addAll(data_change);
					adapter.notifyDataSetChanged();

				}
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
				// RESULT_OK tells the screen that opened this list that the user returned through
				// the back button.
				MaintanceListActivity.this.setResult(RESULT_OK);
				MaintanceListActivity.this.finish();
			}
		});
		txt_title.setText("维修记录");
		btn_title_right.setVisibility(View.INVISIBLE);
	}
}
