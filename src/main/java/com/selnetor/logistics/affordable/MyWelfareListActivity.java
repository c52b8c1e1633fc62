/*
 * Lists the user's welfare records from a server page by page and lets the user delete the checked
 * ones. Pull-down resets offset to 0 and pull-up advances it by Constants.PERPAGE; both call
 * getDataFromServer, whose success handler passes the data array to resolveJson. resolveJson
 * replaces or extends the shared data list that the adapter displays. The title's edit button
 * toggles the adapter's edit mode and shows or hides the delete button. deleteWelfare splits data
 * into checked and unchecked lists, posts the checked ids, and on success keeps only the unchecked
 * rows. Tapping a row opens MyWelfareDetailActivity with that bean.
 */
package com.selnetor.logistics.affordable;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.selnetor.logistics.R;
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
 * 我的福利列表
 *
 */
public class MyWelfareListActivity extends Activity {
	PullToRefreshListView my_welfare_list;
	MyWelfareListAdapter adapter;
	/**
	 * Backs the adapter: the same list instance is handed to MyWelfareListAdapter, so it is
	 * changed in place and then notifyDataSetChanged is called.
	 */
	List<MyWelfareBean> data;
	/**
	 * Start index of the page sent to the server; 0 means a fresh load, which clears data before
	 * the page is added.
	 */
	int offset = 0;

	RelativeLayout btn_title_left;
	TextView btn_title_left_txt;
	TextView btn_title_right_txt;
	TextView btn_title_right_cancle_txt;
	
	private boolean isOP;
	
	Button	   my_welfare_list_delete_bt;
	
	/**
	 * Both lists and checkedIds are rebuilt by splitCheckedItems on each delete.
	 */
	List<MyWelfareBean> checkedList;// 勾选的item
	List<MyWelfareBean> unCheckedList;// 未勾选的item
	
	/**
	 * Each id is followed by a comma, e.g. "12,15,", and deleteWelfare trims the last one.
	 */
	StringBuilder checkedIds = new StringBuilder();// 保存勾选的Id
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_my_welfare_list);
		initTitle();
		initView();
		

	}

	private void initView() {
		data = new ArrayList<MyWelfareBean>();
		my_welfare_list_delete_bt = (Button) findViewById(R.id.my_welfare_list_delete_bt);
		my_welfare_list = (PullToRefreshListView) findViewById(R.id.my_welfare_list);
		// Failure paths switch to PULL_FROM_START, and a page with rows in resolveJson sets BOTH
		// again, so load-more comes back after a successful reload.
		my_welfare_list.setMode(Mode.BOTH);
		my_welfare_list.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(MyWelfareListActivity.this, MyWelfareDetailActivity.class);
				// List positions run one ahead of data, so position 1 opens data.get(0).
				intent.putExtra("myWelfareBean", data.get(position-1));
				startActivity(intent);
			}
		});
		my_welfare_list.setOnRefreshListener(new OnRefreshListener2() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase refreshView) {
				offset = 0;
				getDataFromServer();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase refreshView) {
				// Pages advance by PERPAGE; e.g. with PERPAGE 10 the third pull-up asks from
				// offset 30.
				offset += Constants.PERPAGE;
				getDataFromServer();
			}
		});
		my_welfare_list_delete_bt.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				deleteWelfare();// 删除福利
			}

			
		});
		// Shows the refreshing state so the first page loads without the user pulling.
		my_welfare_list.setRefreshing();// 手动刷新
	}

	/**
	 * 删除福利
	 */
	protected void deleteWelfare() {
		// Must run first. It rebuilds checkedIds, checkedList and unCheckedList from data, and onSuccess
		// relies on those lists.
		splitCheckedItems();
		RequestParams requestParams = new RequestParams();
		requestParams.addBodyParameter("source", "2");
		requestParams.addBodyParameter("token", CiSharedPreferences.gettoken(getApplicationContext()));
		String idString = checkedIds.toString();	
		// 没有勾选任何item时不发送请求
		if (idString.length() == 0) {
			return;
		}
		// Drops the trailing comma: "12,15," becomes "12,15".
		String benefit_ids = idString.substring(0, idString.length()-1);
		requestParams.addBodyParameter("benefit_id", benefit_ids);
		System.out.println("benefit_id:"+benefit_ids);
		HttpUtils httpUtils = new HttpUtils();
		httpUtils.send(HttpMethod.POST, Constants.BENEFIT_DELETE,
				requestParams ,new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException exception, String msg) {
						// On failure data, checks and edit mode stay as they were, so the user can
						// tap delete again.
						CIToast.makeText(MyWelfareListActivity.this, getString(R.string.request_fail), Toast.LENGTH_SHORT);	
					}

					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						String result = arg0.result;
						System.out.println("BENEFIT_DELETE:"+result);
						if (Utils.StringIsNull(result)) {
							CIToast.makeText(MyWelfareListActivity.this, getString(R.string.request_null), Toast.LENGTH_SHORT);
						} else {
							try {
								JSONObject jsonObject = new JSONObject(result);
								int code = jsonObject.getInt("code");
								if (code == 0) {
									System.out.println("check list:"+checkedList.size());
									System.out.println("uncheck list:"+unCheckedList.size());
									// Replaces the rows with the unchecked items captured when
									// delete was tapped, so no reload is needed; edit mode is then
									// switched off the same way the title toggle does it.
									data.clear();
									data.addAll(unCheckedList);
									
									adapter.setOP(false);								
									adapter.notifyDataSetChanged();
									my_welfare_list_delete_bt.setVisibility(View.GONE);// 删除按钮消失
									btn_title_right_cancle_txt.setText("编辑");
									btn_title_right_cancle_txt.setTextColor(getResources().getColor(R.color.black));
								} else {
									// A non-zero code is turned into a message by
									// Utils.getcontentByCode; the rows and edit mode are kept.
									CIToast.makeText(MyWelfareListActivity.this, Utils.getcontentByCode(MyWelfareListActivity.this, jsonObject.getInt("code")), Toast.LENGTH_SHORT);
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}
				});
		
		
	}

	/**
	 * 遍历数据，筛选出勾选的数据
	 */
	protected void splitCheckedItems() {
		checkedIds = new StringBuilder();
		checkedList = new ArrayList<MyWelfareBean>();
		unCheckedList = new ArrayList<MyWelfareBean>();
		for (MyWelfareBean b : data) {
			if (b.isChecked()) {
				checkedList.add(b);
				checkedIds.append(b.getBenefit_id()+",");
			} else {
				unCheckedList.add(b);
			}
		}
	}

	/**
	 * 获取我的福利列表
	 */
	protected void getDataFromServer() {
		RequestParams requestParams = new RequestParams();
		requestParams.addBodyParameter("source", "2");
		requestParams.addBodyParameter("token", CiSharedPreferences.gettoken(getApplicationContext()));
		requestParams.addBodyParameter("offset", offset + "");
		requestParams.addBodyParameter("perpage", Constants.PERPAGE + "");
		HttpUtils httpUtils = new HttpUtils();
		httpUtils.send(HttpMethod.POST, Constants.MY_BENEFIT_LIST,
				requestParams ,new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException exception, String msg) {
						my_welfare_list.onRefreshComplete();
						my_welfare_list.setFailureLoadBg(R.drawable.pub_fauseload_icon, getString(R.string.load_error_txt));
						// Limits the list to pull-down, so a reload can be tried but not another
						// page.
						my_welfare_list.setMode(Mode.PULL_FROM_START);
					}

					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						my_welfare_list.onRefreshComplete();
						String result = arg0.result;
						System.out.println("MY_BENEFIT_LIST:"+result);
						if (Utils.StringIsNull(result)) {
							my_welfare_list.onRefreshComplete();
							my_welfare_list.setFailureLoadBg(R.drawable.pub_fauseload_icon, getString(R.string.load_error_txt));
							my_welfare_list.setMode(Mode.PULL_FROM_START);
						} else {
							try {
								JSONObject jsonObject = new JSONObject(result);
								int code = jsonObject.getInt("code");
								// Only code 0 leads to parsing; the raw data string is handed to
								// resolveJson, and a JSON error is just printed after the refresh
								// indicator has already stopped.
								if (code == 0) {
									String jsonData=jsonObject.getString("data");							
									resolveJson(jsonData);	
								
								} else {
									CIToast.makeText(MyWelfareListActivity.this, Utils.getcontentByCode(MyWelfareListActivity.this, jsonObject.getInt("code")), Toast.LENGTH_SHORT);
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}
				});
		
	}

	/**
	 * 解析服务器返回的数据
	 */
	protected void resolveJson(String jsonData) {
		my_welfare_list.onRefreshComplete();
		// Anything under three characters counts as empty, so "[]" (two characters) also shows the
		// error background.
		if (Utils.StringIsNull(jsonData) || jsonData.length()<3) {
			my_welfare_list.setFailureLoadBg(R.drawable.pub_fauseload_icon, getString(R.string.load_error_txt));
			my_welfare_list.setMode(Mode.PULL_FROM_START);
		}else {			
			Gson gson = new Gson();
			List<MyWelfareBean> temdata;
			if (data != null) {
				temdata =gson.fromJson(jsonData, new TypeToken< List<MyWelfareBean> >() {}.getType());
				// An empty page leaves data and the pull mode unchanged and only tells the user
				// there is no more data.
				if (temdata.size() ==0) {
					CIToast.makeText(this, getString(R.string.no_more_data), Toast.LENGTH_SHORT);
				} else {
					// offset 0 means a pull-down reload, so old rows are dropped before the new
					// page; otherwise the page is appended to the rows already shown.
					if (offset == 0) {
						data.clear();
					}
					data.addAll(temdata);
					my_welfare_list.setMode(Mode.BOTH);
				}
			}
			System.out.println("data.size():"+data.size());
			// The adapter is built on the first response that gets this far and reused afterwards;
			// if there are no rows at that point, the no-data background is shown and pull-up is
			// turned off.
			if (adapter ==null) {
				adapter = new MyWelfareListAdapter(this,data);
				my_welfare_list.setAdapter(adapter);
				if (data == null || data.size() == 0) {
					my_welfare_list.setFailureLoadBg(R.drawable.pub_fauseload_icon, getString(R.string.no_more_data));
					my_welfare_list.setMode(Mode.PULL_FROM_START);
				}
			}else{										
				adapter.notifyDataSetChanged();
			}
		}
	
	}
	
	/**
	 * 设置标题
	 */
	private void initTitle() {
		btn_title_left = (RelativeLayout) findViewById(R.id.btn_title_left);
		btn_title_left_txt = (TextView) findViewById(R.id.btn_title_left_txt);
		btn_title_right_txt = (TextView) findViewById(R.id.btn_title_right_txt);
		btn_title_right_cancle_txt = (TextView) findViewById(R.id.btn_title_right_cancle_txt);
		
		btn_title_left.setVisibility(View.VISIBLE);
		btn_title_left.setBackgroundResource(R.drawable.top_but_back);
		btn_title_left_txt.setVisibility(View.GONE);
		btn_title_left.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				finish();
			}
		});
		btn_title_right_txt.setOnClickListener(new OnClickListener() {// 线上福利

			@Override
			public void onClick(View v) {
				// Opens PayListActivity; this screen stays underneath.
				Intent intent = new Intent(MyWelfareListActivity.this, PayListActivity.class);
				startActivity(intent);
			}
		});
		btn_title_right_cancle_txt.setOnClickListener(new OnClickListener() {//编辑

			@Override
			public void onClick(View v) {
				if (adapter !=null) {// 防止出现空指针
					// While edit mode is on, the title reads 取消 and the delete button shows;
					// turning it off restores 编辑 and hides the button.
					if (adapter.getOP()) {// 如果此时已经打开了编辑按钮
						btn_title_right_cancle_txt.setText("编辑");
						btn_title_right_cancle_txt.setTextColor(getResources().getColor(R.color.black));
						my_welfare_list_delete_bt.setVisibility(View.GONE);
						adapter.setOP(false);
					} else {
						btn_title_right_cancle_txt.setText("取消");
						btn_title_right_cancle_txt.setTextColor(getResources().getColor(R.color.title_color));
						my_welfare_list_delete_bt.setVisibility(View.VISIBLE);
						adapter.setOP(true);
					}
					// Redraws the rows so they pick up the adapter's new edit state.
					adapter.notifyDataSetChanged();
				}
				
			}

		});
			
	}
}
