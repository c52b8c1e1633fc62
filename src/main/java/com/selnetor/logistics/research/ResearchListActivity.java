/*
 * Shows a paged list of surveys from the server and opens the detail screen for the one tapped.
 * initView turns on both pull directions and calls setRefreshing, which runs the pull-down
 * callback and so the first load. Each pull sets offset, getDataFromServer posts it with the page
 * size and token, and a successful reply passes its data array to resolveJson. resolveJson clears
 * the list only on a reload from offset zero and otherwise appends, creating the adapter on its
 * first run. Failures and empty results switch to pull-down only and show a no-data image.
 */
package com.selnetor.logistics.research;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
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

public class ResearchListActivity extends BaseActivity {

	PullToRefreshListView research_list;
	List<ResearchBean> data;
	ResearchListAdapter adapter;
	/**
	 * The refresh callbacks set this value and getDataFromServer sends it, so it must be updated
	 * before each request.
	 */
	int offset = 0;//查询偏移量,初始值为0

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.activity_research_list);
		super.setDefaultTitle();
		initTitle();
		initView();

	}

	private void initView() {
		data = new ArrayList<ResearchBean>();
		research_list = (PullToRefreshListView) findViewById(R.id.research_list);
		// BOTH allows a pull down to reload and a pull up to load the next page; the failure paths
		// narrow this to PULL_FROM_START.
		research_list.setMode(Mode.BOTH);
		research_list.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(ResearchListActivity.this, ResearchDetailActivity.class);
				// Subtracting one skips the pull-to-refresh header row; the detail screen reads
				// the bean back as a Serializable under the same key.
				intent.putExtra("researchBean", data.get(position - 1));
				startActivity(intent);
			}
		});
		
		research_list.setOnRefreshListener(new OnRefreshListener2() {
            
			@Override
			public void onPullDownToRefresh(PullToRefreshBase refreshView) {
				offset = 0;
                getDataFromServer();
			}
			
			@Override
			public void onPullUpToRefresh(PullToRefreshBase refreshView) {
				// Each pull-up moves ahead one page, e.g. with a page size of 10 the offsets run
				// 0, 10, 20, and a pull-down resets to the first page.
				offset = offset + Constants.PERPAGE;
                getDataFromServer();
			}
		});
		// Entering the refreshing state triggers onPullDownToRefresh, which makes the first load
		// with offset 0.
		research_list.setRefreshing();
		
	}
	
	protected void getDataFromServer() {
		RequestParams requestParams = new RequestParams();
		// The request sends a fixed source value of 2, the saved login token, and the page window
		// as offset plus perpage.
		requestParams.addBodyParameter("source", "2");
		requestParams.addBodyParameter("token", CiSharedPreferences.gettoken(getApplicationContext()));
		requestParams.addBodyParameter("offset", offset+"");
		requestParams.addBodyParameter("perpage", Constants.PERPAGE+"");
		HttpUtils httpUtils = new HttpUtils();
		httpUtils.send(HttpRequest.HttpMethod.POST, Constants.SURVEY_LIST, requestParams,
				new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException exception, String msg) {
						// A network failure shows the no-research image, turns off pull-up and
						// stops the refresh spinner.
						research_list.setFailureLoadBg(R.drawable.pub_fauseload_icon, getString(R.string.no_research));
						research_list.setMode(Mode.PULL_FROM_START);
						research_list.onRefreshComplete();
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String result = responseInfo.result;
						System.out.println("SURVEY_LIST:" + result);
						if(Utils.StringIsNull(result)){
							research_list.setFailureLoadBg(R.drawable.pub_fauseload_icon, getString(R.string.no_research));
							research_list.setMode(Mode.PULL_FROM_START);
							research_list.onRefreshComplete();
						}else{
							try {
								JSONObject jsonObject = new JSONObject(result);
								// Only code 0 counts as success. Any other code stops the refresh
								// and shows a message looked up from that code, and the list is
								// left as it was.
								if (jsonObject.getInt("code") == 0) {
									String jsonData = jsonObject.getString("data");
									resolveJson(jsonData);
								} else {
									research_list.onRefreshComplete();
									CIToast.makeText(ResearchListActivity.this, Utils
											.getcontentByCode(ResearchListActivity.this,
													jsonObject.getInt("code")),
											Toast.LENGTH_SHORT);
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
						
					}
				});
	}

	protected void resolveJson(String jsonData) {
		research_list.onRefreshComplete();
		// Fewer than three characters includes an empty array "[]", so an empty payload is treated
		// as no data without being parsed.
		if(Utils.StringIsNull(jsonData) || jsonData.length() < 3){
			research_list.setFailureLoadBg(R.drawable.pub_fauseload_icon, getString(R.string.no_research));
			research_list.setMode(Mode.PULL_FROM_START);
		}else{
			Gson gson = new Gson();
			if (data != null) {
				List<ResearchBean> temdata = gson.fromJson(jsonData, new TypeToken<List<ResearchBean>>() {}.getType());
				// An empty page keeps the rows already shown and only reports that there is no
				// more data.
				if(temdata.size() == 0){
					CIToast.makeText(ResearchListActivity.this, getString(R.string.no_more_data), Toast.LENGTH_SHORT);
				}else{
					if(offset == 0){//列表偏移量为0,代表下拉刷新,清空原有列表缓存
						data.clear();
					}
					// The list is cleared only when the new page has items, so a reload that
					// returns nothing keeps the old rows. Pull-up pages are appended, so the list
					// grows by one page per successful pull.
					data.addAll(temdata);
				}
			} 
			System.out.println("data.size():"+data.size());
			// The adapter is created once, on the first parsed reply, and later replies only
			// notify it; the no-data image is applied only on that first run.
			if(adapter == null){
				adapter = new ResearchListAdapter(ResearchListActivity.this, data);
				research_list.setAdapter(adapter);
				if(data == null || data.size() ==0){//加载不到数据,展示无数据图片
					research_list.setFailureLoadBg(R.drawable.pub_fauseload_icon, getString(R.string.no_more_data));
					research_list.setMode(Mode.PULL_FROM_START);//加载完不可上拉
				}
			}else{
				adapter.notifyDataSetChanged();
			}
			
		}
	}

	/**
	 * 初始化标题
	 */
	private void initTitle() {
		super.initDefaultTitle();
		btn_title_left.setVisibility(View.VISIBLE);
		btn_title_left.setBackgroundResource(R.drawable.top_but_back);
		btn_title_left_txt.setVisibility(View.GONE);
		btn_title_left.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				ResearchListActivity.this.finish();
			}
		});
		txt_title.setText("有奖调研");
		btn_title_right.setVisibility(View.INVISIBLE);
	}

}
