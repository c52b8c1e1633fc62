/*
 * Shows one kind of unpaid bill, chosen by the intent extra "type", as a paged pull-to-refresh
 * list. A pull down resets offset to 0, and a pull up advances it by Constants.PERPAGE. Both then
 * call getDataFromServer, which POSTs the query and passes the "data" field of a successful reply
 * to resolveJson. resolveJson parses it with Gson into FeeBean objects, then replaces or extends
 * the shared data list that FeeNotHandAdapter displays. The list mode switches between BOTH and
 * PULL_FROM_START to turn loading more on or off. Tapping a row opens a detail screen with the
 * bean put in the intent extras.
 */
package com.selnetor.logistics.onlinepay;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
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

public class FeeNotHandListActivity extends BaseActivity {
	TextView fee_content_front_tv;
	PullToRefreshListView propertylist_lv;
	FeeNotHandAdapter adapter;
	List<FeeBean> data;
	/**
	 * Index of the first record requested; 0 means the first page, whose results replace the list
	 * instead of being appended.
	 */
	int offset = 0;
	//type:1 停车费   0:物业费
	String type,status;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, so this order is required.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.activity_property_feelist);
		// Must be read before initTitle and initView, which both call type.equals; a missing extra
		// leaves type null and those calls throw.
		type = getIntent().getStringExtra("type");
		super.setDefaultTitle();
		initTitle();
		initView();
	}
	private void initView() {
		data = new ArrayList<FeeBean>();
		fee_content_front_tv = (TextView)findViewById(R.id.fee_content_front_tv);
		propertylist_lv = (PullToRefreshListView)findViewById(R.id.propertylist_lv);
		
		// Any value other than "1", including "0", gets the property-fee text.
		if(type.equals("1")){
			fee_content_front_tv.setText(getString(R.string.stopcar_fee_msg));
		}else{
			fee_content_front_tv.setText(getString(R.string.property_fee_msg));
		}
		
		propertylist_lv.setMode(PullToRefreshBase.Mode.BOTH);
		propertylist_lv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				offset = 0;
				getDataFromServer();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// The offset moves before the request is sent, so with a page size of 10
				// successive pull-ups ask for offsets 10, 20, 30.
				offset += Constants.PERPAGE;
				getDataFromServer();

			}
		});
		
		propertylist_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The position counts the pull-to-refresh header row, so the index into data is
				// one less.
				FeeBean feeBean = data.get(position-1);
				// 物业费详情
				if(type.equals("0")){
					// Only type "0" opens the property detail screen; every other type value falls
					// to the stop-car detail screen below.
					Intent intent = new Intent(FeeNotHandListActivity.this , PropertyFeeDetailActivity.class);
					Bundle bundle = new Bundle();
					bundle.putSerializable("feeBean", feeBean);
					intent.putExtras(bundle);
					startActivity(intent);
				}else{//停车费详情
					Intent intent = new Intent(FeeNotHandListActivity.this , StopCarDetailActivity.class);
					Bundle bundle = new Bundle();
					bundle.putSerializable("feeBean", feeBean);
					intent.putExtras(bundle);
					startActivity(intent);
					
				}
			}

		});
		// Called after the refresh listener is attached, so the refresh it starts triggers the
		// first load with offset 0.
		propertylist_lv.setRefreshing();
	}

	protected void getDataFromServer() {
		RequestParams requestParams = new RequestParams();
		requestParams.addBodyParameter("source", "2");
		// The session token is read from shared preferences on every request.
		requestParams.addBodyParameter("token", CiSharedPreferences.gettoken(getApplicationContext()));
		requestParams.addBodyParameter("offset",String.valueOf(offset));
		requestParams.addBodyParameter("perpage",String.valueOf(Constants.PERPAGE));
		requestParams.addBodyParameter("status","0");  //0：未交的
		requestParams.addBodyParameter("type",type);  //物业费type=0    停车费type=1
		System.out.println("type:"+type);
		

		HttpUtils httpUtils = new HttpUtils();
		httpUtils.send(HttpRequest.HttpMethod.POST, Constants.JIAOFEI_LIST, requestParams, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException exception, String msg) {
				// On failure the spinner stops, a failure background shows, and only pull-down
				// stays enabled so the user can retry from the first page.
				propertylist_lv.onRefreshComplete();
				propertylist_lv.setFailureLoadBg(R.drawable.pub_fauseload_icon, getString(R.string.load_error_txt));
				propertylist_lv.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				propertylist_lv.onRefreshComplete();
				String result = responseInfo.result;
				System.out.println("JIAOFEI_LIST:"+result);
				// An empty response body is handled the same way as a network failure.
				if (Utils.StringIsNull(result)) {
					propertylist_lv.setFailureLoadBg(R.drawable.pub_fauseload_icon, getString(R.string.load_error_txt));
					propertylist_lv.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
				}else {
					JSONObject jsonObject;
					try {
						jsonObject = new JSONObject(result);
						// Code 0 means success. Any other code is turned into a message by
						// Utils.getcontentByCode and shown as a toast, and the list is left
						// unchanged.
						if(jsonObject.getInt("code") == 0){
								String jsonData = jsonObject.getString("data");
								resolveJson(jsonData);
							}else{
								CIToast.makeText(FeeNotHandListActivity.this, Utils.getcontentByCode(FeeNotHandListActivity.this, jsonObject.getInt("code")), Toast.LENGTH_SHORT);
							}
					} catch (JSONException e) {
						// Malformed JSON or a missing key is only printed; the spinner has already
						// stopped and the list stays as it was.
						e.printStackTrace();
					}
				}
			}
		});
	}

	protected void resolveJson(String jsonData) {
		propertylist_lv.onRefreshComplete();
		// Payloads under 3 characters, e.g. "[]", count as no data and turn off pull-up. An empty
		// first page drops the rows listed before it.
		if (Utils.StringIsNull(jsonData) || jsonData.length() < 3) {
			if (offset == 0 && adapter != null) {
				data.clear();
				adapter.notifyDataSetChanged();
			}
			propertylist_lv.setFailureLoadBg(R.drawable.pub_fauseload_icon, getString(R.string.load_error_txt));
			propertylist_lv.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
			return;
		}
		Gson gson = new Gson();
		// initView always sets data before any load, so this branch runs on every call.
		if (data != null) {
			// The payload must be a JSON array whose objects match FeeBean's fields.
			List<FeeBean> temdata = gson.fromJson(jsonData, new TypeToken<List<FeeBean>>() {}.getType());

			// An empty array that passes the length check, such as "[ ]" at 3 characters, keeps
			// the current rows and mode and only shows a toast.
			if (temdata.size() == 0) {
				CIToast.makeText(getApplicationContext(), getString(R.string.no_more_data),Toast.LENGTH_SHORT);
			} else {
				if (offset == 0) {
					data.clear();
				}
				data.addAll(temdata);
				// Restores pull-up after an earlier empty or failed load had limited the list to
				// pull-down.
				propertylist_lv.setMode(PullToRefreshBase.Mode.BOTH);
			}
		}
		if (adapter == null) {
			// The adapter is created on the first response and wraps the same data list; later
			// responses only notify it.
			adapter = new FeeNotHandAdapter(FeeNotHandListActivity.this,data);
			propertylist_lv.setAdapter(adapter);

			// A first response with no rows shows the no-more-data background and disables
			// pull-up.
			if (data == null || data.size() == 0) {
				propertylist_lv.setFailureLoadBg(R.drawable.pub_fauseload_icon, getString(R.string.no_more_data));
				propertylist_lv.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
			}
		} else {
			adapter.notifyDataSetChanged();
		}
	}

	private void initTitle() {
		// initDefaultTitle must run first, because the title button and text fields used below
		// come from it.
		super.initDefaultTitle();
		btn_title_left.setVisibility(View.VISIBLE);
		btn_title_left.setBackgroundResource(R.drawable.top_but_back);
		btn_title_left_txt.setVisibility(View.GONE);
		btn_title_left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		// The title uses the same rule as the header text: "1" means stop-car fee, and anything
		// else means property fee.
		if(type.equals("1")){
			txt_title.setText(getString(R.string.stopcar_fee));
		}else{
			txt_title.setText(getString(R.string.property_fee));
		}
		// INVISIBLE hides the right button but keeps its space in the title bar.
		btn_title_right.setVisibility(View.INVISIBLE);
		btn_title_right_txt.setVisibility(View.GONE);
	}
	
}
