/*
 * Pages through the key-escrow records in a pull-to-refresh list and opens KeyScrowDetailActivity
 * for the row that is tapped. Pulling down resets offset to 0, and pulling up advances it by
 * Constants.PERPAGE. getDataFromServer posts offset and perpage, then resolveJson parses the
 * "data" array, replaces the list on the first page or appends to it otherwise, and labels each
 * record by status. The static ischange flag, which the detail screen sets, tells onActivityResult
 * to swap the returned record into the list by trusteeship_id.
 */
package com.selnetor.logistics.callservice.keyescrow;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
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

public class KeyScrowListActivity extends BaseActivity {
	PullToRefreshListView maintancelist;
	KeyScrowAdapter adapter;
	/**
	 * data is the list the adapter shows. data_change is a scratch list rebuilt in
	 * onActivityResult.
	 */
	List<KeyScrowBean> data,data_change;
	/**
	 * Row offset of the page last requested; 0 means the first page. For example, with PERPAGE 10,
	 * successive pull-ups request offsets 10, 20 and 30.
	 */
	int offset = 0;
	/**
	 * Static so that KeyScrowDetailActivity can set it. It is read here in onActivityResult and by
	 * the detail screen's back button.
	 */
	public static boolean ischange=false;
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
		data = new ArrayList<KeyScrowBean>();
		maintancelist = (PullToRefreshListView) findViewById(R.id.maintancelist);
		// BOTH allows pull-down and pull-up. The failure paths switch to PULL_FROM_START so no
		// further pages are requested until a successful load in resolveJson restores BOTH.
		maintancelist.setMode(Mode.BOTH);
		maintancelist.setOnRefreshListener(new OnRefreshListener2<ListView>() {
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

		maintancelist.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(KeyScrowListActivity.this, KeyScrowDetailActivity.class);
				// The list's refresh header takes position 0, so the first record sits at position
				// 1, which is why 1 is subtracted.
				KeyScrowBean bean=data.get(position-1);
				Bundle bundle=new Bundle();
				bundle.putSerializable("keyScrowBean", bean);
				intent.putExtras(bundle);
				startActivityForResult(intent, 1);
			}
		});
		// Starts a refresh when the screen opens, so the first page loads through the refresh
		// listener.
		maintancelist.setRefreshing();
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// this.data is the record list, while the parameter data is the result Intent.
		if (resultCode == Activity.RESULT_OK&&this.data!=null) {
			if(requestCode==1){
				if(ischange){
					data_change=new ArrayList<KeyScrowBean>();
					KeyScrowBean bean=(KeyScrowBean) data.getSerializableExtra("keyScrowBean");
					// Rebuilds the list in the same order, putting the returned bean in place of
					// every entry with the same trusteeship_id, so that row shows the reloaded
					// status.
					for(int i=0;i<this.data.size();i++){
						if(this.data.get(i).getTrusteeship_id().equals(bean.getTrusteeship_id())){
							data_change.add(bean);
						}else{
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
	private void getDataFromServer() {
		RequestParams params = new RequestParams();
		params.addBodyParameter("source", "2");
		params.addBodyParameter(
				"token",
				CiSharedPreferences.gettoken(getApplicationContext()));
		params.addBodyParameter("offset", offset + "");
		params.addBodyParameter("perpage", Constants.PERPAGE + "");
		HttpUtils httpUtils = new HttpUtils();
		httpUtils.send(HttpMethod.POST, Constants.APPLY_KEY_LIST,
				params, new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException exception, String arg1) {
						maintancelist.setFailureLoadBg(R.drawable.pub_fauseload_icon, getString(R.string.load_error_txt));
						maintancelist.setMode(Mode.PULL_FROM_START);
						maintancelist.onRefreshComplete();
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						// Refresh is marked complete before parsing, so the indicator stops on
						// every success path, including errors.
						maintancelist.onRefreshComplete();
						String jsonData = responseInfo.result;
						System.out.println("APPLY_KEY_LIST:"+jsonData);
						if (Utils.StringIsNull(jsonData)) {
							maintancelist.setFailureLoadBg(R.drawable.pub_fauseload_icon, getString(R.string.load_error_txt));
							maintancelist.setMode(Mode.PULL_FROM_START);
						}
						else {
							try {
								JSONObject obj = new JSONObject(jsonData);
								if (obj.getInt("code") == 0) {
									jsonData = obj.getString("data");
									resolveJson(jsonData);
								} else {
									CIToast.makeText(KeyScrowListActivity.this,
											Utils.getcontentByCode(KeyScrowListActivity.this, obj.getInt("code")),Toast.LENGTH_SHORT);
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}
				});
	}

	/**
	 * Parses the "data" string as a JSON array of KeyScrowBean. A string shorter than 3 characters
	 * shows the load-error background. An empty array shows a "no more data" toast and leaves the
	 * list unchanged.
	 */
	protected void resolveJson(String jsonData) {
		maintancelist.onRefreshComplete();
		if (!Utils.StringIsNull(jsonData)&&jsonData.length() >= 3) {
			Gson gson = new Gson();
			if(data!=null){
				List<KeyScrowBean> temdata = gson.fromJson(jsonData,
						new TypeToken<List<KeyScrowBean>>() {}.getType());
				if (temdata.size() == 0) {
					CIToast.makeText(getApplicationContext(),
							getString(R.string.no_more_data), Toast.LENGTH_SHORT);
				} else {
					// Offset 0 comes from a pull-down, so the previous rows are replaced; any
					// other offset appends the new page.
					if (offset == 0) {
						data.clear();
					}
					data.addAll(temdata);
					maintancelist.setMode(Mode.BOTH);
					// Relabels every row, not only the new page, using the same status mapping as
					// the detail screen.
					for(int i=0;i<data.size();i++){
						if(data.get(i).getStatus().equals("0")){
							data.get(i).setStep_str("等待托管");
						}else if(data.get(i).getStatus().equals("1")){
							data.get(i).setStep_str("托管中");
						}else if(data.get(i).getStatus().equals("2")){
							data.get(i).setStep_str("已完成");
						}else if(data.get(i).getStatus().equals("3")){
							data.get(i).setStep_str("已取消");
						}else {
							data.get(i).setStep_str("已关闭");
						}
					}
					
				}
			}
			
			// The adapter is created once, on the first response that reaches this point, and
			// bound to the data list. Later loads change that same list and only notify the
			// adapter.
			if(adapter==null){
				adapter=new KeyScrowAdapter(KeyScrowListActivity.this,data);
				maintancelist.setAdapter(adapter);
				if(data==null||data.size()==0){
					maintancelist.setFailureLoadBg(R.drawable.pub_fauseload_icon,getString(R.string.no_more_data));
					maintancelist.setMode(Mode.PULL_FROM_START);
				}
			}else{
				adapter.notifyDataSetChanged();
			}
			
		}else{
			maintancelist.setFailureLoadBg(R.drawable.pub_fauseload_icon, getString(R.string.load_error_txt));
			maintancelist.setMode(Mode.PULL_FROM_START);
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
				// The list's back button finishes without a result.
				finish();
			}
		});
		txt_title.setText("钥匙托管记录");
		btn_title_right.setVisibility(View.INVISIBLE);
		btn_title_right_txt.setVisibility(View.GONE);
	}
}
