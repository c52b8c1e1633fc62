/*
 * Shows one key-escrow record passed in through the intent extra "keyScrowBean" and lets the user
 * cancel it while its status is "0". onCreate reads the bean, then initView wires the cancel
 * button and calls setValueToView, which sets the button visibility and state colour from the
 * status and formats the creation time. Cancelling posts status "3" through cancleKeyScrow, and on
 * success getDetailFromServer sets the static KeyScrowListActivity.ischange flag, refetches the
 * record, relabels it and redraws the view. The back button returns the current bean as a result
 * only when that flag is set, so the list can replace its copy.
 */
package com.selnetor.logistics.callservice.keyescrow;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.selnetor.logistics.R;
import com.selnetor.logistics.main.BaseActivity;
import com.selnetor.logistics.util.CiSharedPreferences;
import com.selnetor.logistics.util.Constants;
import com.selnetor.logistics.util.Utils;
import com.selnetor.logistics.view.CIToast;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;

import org.json.JSONException;
import org.json.JSONObject;

public class KeyScrowDetailActivity extends BaseActivity {
	/**
	 * The record on screen. It is replaced by the bean parsed in getDetailFromServer.
	 */
	KeyScrowBean keyScrowBean;
	Button key_escrow_detail_handler_bt;
	TextView key_escrow_detail_reason_tv,key_escrow_detail_state_tv,key_escrow_detail_time_tv;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.activity_key_escrow_detail);
		super.setDefaultTitle();
		initTitle();
		// Read before initView because initView calls setValueToView, which reads this bean. A
		// missing extra leaves it null, and setValueToView then fills nothing.
		keyScrowBean=(KeyScrowBean) getIntent().getSerializableExtra("keyScrowBean");
		initView();
	}
	private void initView(){
		key_escrow_detail_time_tv=(TextView) findViewById(R.id.key_escrow_detail_time_tv);
		key_escrow_detail_state_tv=(TextView) findViewById(R.id.key_escrow_detail_state_tv);
		key_escrow_detail_reason_tv=(TextView) findViewById(R.id.key_escrow_detail_reason_tv);
		key_escrow_detail_handler_bt=(Button) findViewById(R.id.key_escrow_detail_handler_bt);
		key_escrow_detail_handler_bt.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// setValueToView shows the button only for status "0", so cancel is offered only
				// for records still in that state.
				cancleKeyScrow();
			}
		});
		setValueToView();//把数据填充到view上
	}
	/**
	 * Reloads this record after a cancel. ischange is set before the request is sent, so the back
	 * button returns a result even if this reload fails; the list then gets whatever bean this
	 * activity holds.
	 */
	private void getDetailFromServer() {
		KeyScrowListActivity.ischange=true;
		RequestParams params = new RequestParams();
		params.addBodyParameter("source", "2");
		params.addBodyParameter("token", CiSharedPreferences.gettoken(getApplicationContext()));
		params.addBodyParameter("trusteeship_id", keyScrowBean.getTrusteeship_id());
		HttpUtils httpUtils = new HttpUtils();
		httpUtils.send(HttpMethod.POST, Constants.APPLY_KEY_DETAIL,
				params, new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException exception, String arg1) {
						CIToast.makeText(KeyScrowDetailActivity.this,
								getString(R.string.request_fail), Toast.LENGTH_SHORT);
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String jsonData = responseInfo.result;
						System.out.println("APPLY_KEY_DETAIL:"+jsonData);
						if (Utils.StringIsNull(jsonData)) {
							CIToast.makeText(KeyScrowDetailActivity.this,
									getString(R.string.request_null),
									Toast.LENGTH_SHORT);
						}
						else {
							try {
								JSONObject obj = new JSONObject(jsonData);
								if (obj.getInt("code") == 0) {
									String data = obj.getString("data");
									// A data string of three characters or fewer is ignored and
									// the current bean is kept. For example, "{}" has length 2.
									if (!Utils.StringIsNull(data) && data.length() > 3) {
										Gson gson = new Gson();
										keyScrowBean = gson.fromJson(data,
												KeyScrowBean.class);
										// Maps the server status to the label kept in step_str:
										// "0" to "3" each have their own label, and any other code
										// gets the last one. KeyScrowListActivity.resolveJson uses
										// the same mapping.
										if(keyScrowBean .getStatus().equals("0")){
											keyScrowBean.setStep_str("等待托管");
										}else if(keyScrowBean .getStatus().equals("1")){
											keyScrowBean.setStep_str("托管中");
										}else if(keyScrowBean .getStatus().equals("2")){
											keyScrowBean.setStep_str("已完成");
										}else if(keyScrowBean .getStatus().equals("3")){
											keyScrowBean.setStep_str("已取消");
										}else {
											keyScrowBean.setStep_str("已关闭");
										}
										setValueToView();//把数据填充到view上
									}
								} else {
									CIToast.makeText(KeyScrowDetailActivity.this,
											Utils.getcontentByCode(KeyScrowDetailActivity.this, obj.getInt("code")),Toast.LENGTH_SHORT);
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}
				});
	}
	/**
	 * Only status "0" shows the cancel button, with the state text in red. "1" uses the title
	 * colour, and every other status hides the button and uses gray.
	 */
	protected void setValueToView(){
		if(keyScrowBean!=null){
			if(keyScrowBean.getStatus().equals("0")){
				key_escrow_detail_handler_bt.setVisibility(View.VISIBLE);
				key_escrow_detail_state_tv.setTextColor(getResources().getColor(R.color.red));
			}else if(keyScrowBean.getStatus().equals("1")){
				key_escrow_detail_handler_bt.setVisibility(View.GONE);
				key_escrow_detail_state_tv.setTextColor(getResources().getColor(R.color.title_color));
			}else if(keyScrowBean.getStatus().equals("2")){
				key_escrow_detail_handler_bt.setVisibility(View.GONE);
				key_escrow_detail_state_tv.setTextColor(getResources().getColor(R.color.gray));
			}else if(keyScrowBean.getStatus().equals("3")){
				key_escrow_detail_handler_bt.setVisibility(View.GONE);
				key_escrow_detail_state_tv.setTextColor(getResources().getColor(R.color.gray));
			}else {
				key_escrow_detail_handler_bt.setVisibility(View.GONE);
				key_escrow_detail_state_tv.setTextColor(getResources().getColor(R.color.gray));
			}
			// create_time is parsed as a number and multiplied by 1000 before formatting; for
			// example, "1500000000" becomes 1500000000000. The last three characters of the
			// formatted string are dropped before display.
			String dateFormat = Utils.DateFormat(Long.parseLong(keyScrowBean.getCreate_time())* 1000 + "");
			key_escrow_detail_time_tv.setText(dateFormat.substring(0, dateFormat.length()-3));
			
			key_escrow_detail_reason_tv.setText(keyScrowBean.getDescription());
			key_escrow_detail_state_tv.setText(keyScrowBean.getStep_str());
		}
	}
	/**
	 * Posts status "3" for this trusteeship_id. That is the code the status mapping labels as
	 * cancelled.
	 */
	private void cancleKeyScrow() {
		RequestParams params = new RequestParams();
		params.addBodyParameter("source", "2");
		params.addBodyParameter("token", CiSharedPreferences.gettoken(getApplicationContext()));
		params.addBodyParameter("status", "3");
		params.addBodyParameter("trusteeship_id", keyScrowBean.getTrusteeship_id());
		HttpUtils httpUtils = new HttpUtils();
		httpUtils.send(HttpMethod.POST, Constants.APPLY_KEY_STATUS,
				params, new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException exception, String arg1) {
						CIToast.makeText(KeyScrowDetailActivity.this,
								getString(R.string.request_fail), Toast.LENGTH_SHORT);
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String jsonData = responseInfo.result;
						System.out.println("APPLY_KEY_STATUS:"+jsonData);
						if (Utils.StringIsNull(jsonData)) {
							CIToast.makeText(KeyScrowDetailActivity.this,
									getString(R.string.request_null),
									Toast.LENGTH_SHORT);
						}
						else {
							try {
								JSONObject obj = new JSONObject(jsonData);
								if (obj.getInt("code") == 0) {
									CIToast.makeText(KeyScrowDetailActivity.this,
											getString(R.string.cancle_scrow_succ), Toast.LENGTH_SHORT);
									// The reload is asynchronous, so the three lines below show
									// the cancelled look at once. When the reload's setValueToView
									// runs later, it overwrites them with the server's values.
									getDetailFromServer();
									key_escrow_detail_handler_bt.setVisibility(View.GONE);
									key_escrow_detail_state_tv.setTextColor(getResources().getColor(R.color.gray));
									key_escrow_detail_state_tv.setText("已取消");
								} else {
									CIToast.makeText(KeyScrowDetailActivity.this,
											Utils.getcontentByCode(KeyScrowDetailActivity.this, obj.getInt("code")),Toast.LENGTH_SHORT);
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}
				});
	}
	private void initTitle() {
		super.initDefaultTitle();
		btn_title_left.setVisibility(View.VISIBLE);
		btn_title_left.setBackgroundResource(R.drawable.top_but_back);
		btn_title_left_txt.setVisibility(View.GONE);
		btn_title_left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only after a reload has set ischange is the bean returned with RESULT_OK under
				// "keyScrowBean". Otherwise the activity finishes with no result data, and the
				// list keeps its copy.
				if(KeyScrowListActivity.ischange){
					Intent intent=new Intent();
					Bundle bundle=new Bundle();
					bundle.putSerializable("keyScrowBean", keyScrowBean);
					intent.putExtras(bundle);
					setResult(Activity.RESULT_OK, intent);
					finish();
				}else {
					finish();
				}
			}
		});
		txt_title.setText("详情");
		btn_title_right.setVisibility(View.INVISIBLE);
		btn_title_right_txt.setVisibility(View.GONE);
	}
}
