/*
 * Shows the user's payment records in a pull-to-refresh list, fetching them page by page with POST
 * requests that carry an offset and a page size. Pull-down resets the offset to zero and pull-up
 * advances it by one page. Each response is parsed in resolveJson, which either replaces the rows
 * (offset 0) or appends them to the single list the adapter shares. A failure or empty reply shows
 * an error background and turns off pull-up until a page with rows switches it back on; tapping a
 * row opens the play detail screen for that record.
 */
package com.selnetor.logistics.affordable;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.selnetor.logistics.R;
import com.selnetor.logistics.main.BaseActivity;
import com.selnetor.logistics.play.PlayDetailPayActivity;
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

public class PayListActivity extends BaseActivity {

	PullToRefreshListView my_pay_list;
	int offset= 0;
	
	PayListAdapter adapter;
	List<PayBean> data;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to come before setContentView, which Android enforces by
		// throwing once content is set.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		this.setContentView(R.layout.activity_my_pay_list);
		super.setDefaultTitle();
		initTitle();
		initView();
	}
	
	private void initView(){
		// This list object is the one the adapter keeps, so later code clears and refills it
		// rather than replacing it.
		data = new ArrayList<PayBean>();
		my_pay_list = (PullToRefreshListView) this.findViewById(R.id.my_pay_list);
		// BOTH allows both pull-down refresh and pull-up paging. The error paths narrow this to
		// PULL_FROM_START, and a page with rows in resolveJson enables pull-up again.
		my_pay_list.setMode(PullToRefreshBase.Mode.BOTH);
		my_pay_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(PayListActivity.this,PlayDetailPayActivity.class);
				// The position counts a header row ahead of the data, so the first record arrives
				// as position 1 and maps to index 0.
				intent.putExtra("playBean", data.get(position - 1).getPlay());
				startActivity(intent);
			}
		});
		my_pay_list.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase refreshView) {
				offset = 0;
				getDataFromServer();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase refreshView) {
				// Offsets step through 0, PERPAGE, 2*PERPAGE and so on; the request reads offset
				// when it is built, so it must change before getDataFromServer runs.
				offset += Constants.PERPAGE;
				getDataFromServer();
			}
		});
		//将刷新的动画设置为显示状态
		my_pay_list.setRefreshing();
	}
	
	protected void getDataFromServer() {
		RequestParams requestParams = new RequestParams();
		requestParams.addBodyParameter("source", "2");
		requestParams.addBodyParameter("token", CiSharedPreferences
				.gettoken(getApplicationContext()));
		requestParams.addBodyParameter("offset",offset+"");
		requestParams.addBodyParameter("perpage", Constants.PERPAGE+"");
		HttpUtils httpUtils = new HttpUtils();
		httpUtils.send(HttpRequest.HttpMethod.POST, Constants.BENEFIT_PAY_LIST,
				requestParams, new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException exception, String msg) {
						//如果数据加载出错，ListView加载失败的效果
						my_pay_list.setFailureLoadBg(
								R.drawable.pub_fauseload_icon,
								getString(R.string.load_error_txt));
						my_pay_list.setMode(PullToRefreshBase.Mode.PULL_FROM_START);//禁止上拉加载更多的功能
						my_pay_list.onRefreshComplete();
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						// The refresh indicator is closed before the reply is checked, so a
						// non-zero code or a JSON parse error leaves the list idle without
						// changing its mode.
						my_pay_list.onRefreshComplete();//刷新完成，隐藏刷新的UI图标
						String result = responseInfo.result;
						//json串为空则说明加载失败，反之则是加载成功
						System.out.println("BENEFIT_PAY_LIST:"+result);
						if (Utils.StringIsNull(result)) {
							my_pay_list.setFailureLoadBg(
									R.drawable.pub_fauseload_icon,
									getString(R.string.load_error_txt));
							my_pay_list.setMode(PullToRefreshBase.Mode.PULL_FROM_START);//禁止上拉加载更多的功能
							my_pay_list.onRefreshComplete();
						} else {
							try {
								JSONObject jsonObject = new JSONObject(result);
								int code = jsonObject.getInt("code");
								//等于0的时候为正常情况
								if(code==0){
									String jsonData = jsonObject.getString("data");
									resolveJson(jsonData);
								}else{
									CIToast.makeText(PayListActivity.this, Utils.getcontentByCode(PayListActivity.this,code), Toast.LENGTH_SHORT);
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}
				});

	}
	protected void resolveJson(String jsonData) {
		my_pay_list.onRefreshComplete();//刷新完成，隐藏刷新的UI图标
		// A length below three treats an empty array such as "[]" (two characters) as no data.
		if(Utils.StringIsNull(jsonData)||jsonData.length()<3){//data为空
			my_pay_list.setFailureLoadBg(
					R.drawable.pub_fauseload_icon,
					getString(R.string.load_error_txt));
			my_pay_list.setMode(PullToRefreshBase.Mode.PULL_FROM_START);//禁止上拉加载更多的功能
			return;
		}
		Gson gson = new Gson();//将json串解析为具体的bean
		if(data!=null){
			List<PayBean> temdata = gson.fromJson(jsonData, new TypeToken<List<PayBean>>(){}.getType());
			if(temdata.size()==0){
				CIToast.makeText(this, getString(R.string.no_more_data), Toast.LENGTH_SHORT);
			}else{
				// Offset 0 means a pull-down or the first load, so the old rows are dropped and
				// the reply replaces them; later pages are appended.
				if(offset == 0)
					data.clear();
				data.addAll(temdata);
				my_pay_list.setMode(PullToRefreshBase.Mode.BOTH);//有数据时恢复上拉加载更多
			}
		}
		
		System.out.println("data.size():"+data.size());
		// The adapter is created once, on the first reply that gets this far, and bound to the
		// shared list; later replies only notify it.
		if(adapter==null){//判断是否为第一次请求
			adapter = new PayListAdapter(PayListActivity.this, data);
			my_pay_list.setAdapter(adapter);//如果为首次请求，则要将adapter和ListView绑定起来
			//当前集合为空的时候，即第一次请求就没数据的时候，则显示全部加载完毕
			if(data == null||data.size() == 0){
				my_pay_list.setFailureLoadBg(
						R.drawable.pub_fauseload_icon,
						getString(R.string.no_more_data));
				my_pay_list.setMode(PullToRefreshBase.Mode.PULL_FROM_START);//禁止上拉加载更多的功能
			}
		}else{
			adapter.notifyDataSetChanged();//通知刷新Adapter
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
		txt_title.setText("支付记录");
		btn_title_right.setVisibility(View.INVISIBLE);
	}
}
