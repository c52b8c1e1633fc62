/*
 * Loads one merchant's details, chosen by the merchant_id extra, with a single POST request, then
 * fills the header texts, the banner and logo images and a list of the merchant's offers. A
 * progress dialog is started just before the request and closed in both callbacks. On code 0, Gson
 * turns the reply's data object into a ProviderBean, while its benefit array is read field by
 * field into AffordableBean rows. Only after both are ready does setValueToView bind them, and
 * tapping an offer opens one of two detail screens depending on its type.
 */
package com.selnetor.logistics.affordable;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.androidwidgetlibrary.dialog.ProgressBar_util;
import com.google.gson.Gson;
import com.selnetor.logistics.R;
import com.selnetor.logistics.main.BaseActivity;
import com.selnetor.logistics.util.CiSharedPreferences;
import com.selnetor.logistics.util.Constants;
import com.selnetor.logistics.util.Utils;
import com.selnetor.logistics.view.CIToast;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProviderDetailActivity extends BaseActivity {
	
	String merchant_id;
	PullToRefreshListView provider_detail_list;
	TextView provider_detail_name_tv,provider_detail_addr_tv,provider_detail_time_tv;
	ImageView provider_detail_bg_iv,provider_detail_icon_bg_iv,provider_detail_call_iv;
	ProviderBean providerBean;
	List<AffordableBean> data;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature must come before setContentView.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		this.setContentView(R.layout.activity_provider_detail);
		super.setDefaultTitle();
		initTitle();
		initView();
	}
	
	private void initView() {
		// getStringExtra returns null when the extra is absent.
		merchant_id = getIntent().getStringExtra("merchant_id");
		provider_detail_list = (PullToRefreshListView) this.findViewById(R.id.provider_detail_list);
		provider_detail_name_tv = (TextView) this.findViewById(R.id.provider_detail_name_tv);
		provider_detail_addr_tv = (TextView) this.findViewById(R.id.provider_detail_addr_tv);
		provider_detail_time_tv = (TextView) this.findViewById(R.id.provider_detail_time_tv);
		provider_detail_bg_iv = (ImageView) this.findViewById(R.id.provider_detail_bg_iv);
		provider_detail_icon_bg_iv = (ImageView) this.findViewById(R.id.provider_detail_icon_bg_iv);
		provider_detail_call_iv = (ImageView) this.findViewById(R.id.provider_detail_call_iv);
		provider_detail_call_iv.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Dials only when a phone number is present. ACTION_DIAL opens the dialer with the
				// number filled in and does not place the call. Before a successful load there is
				// no merchant to call.
				if(providerBean != null && !Utils.StringIsNull(providerBean.getPhone())){
                	Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:"+providerBean.getPhone()));
                	startActivity(intent);
                }
			}
		});
		// The dialog is stopped in onFailure and at the end of onSuccess, so every reply path
		// closes it, including parse errors caught below.
		ProgressBar_util.startProgressDialog(this,
				getString(R.string.loading));
		getProviderDetail();
	}

	private void getProviderDetail() {
		RequestParams requestParams = new RequestParams();
		requestParams.addBodyParameter("source", "2");
		requestParams.addBodyParameter("token", CiSharedPreferences
				.gettoken(getApplicationContext()));
		requestParams.addBodyParameter("merchant_id",merchant_id);
		HttpUtils httpUtils = new HttpUtils();
		httpUtils.send(HttpRequest.HttpMethod.POST, Constants.MERCHANT_DETAIL,
				requestParams, new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException exception, String msg) {
						// A failed request shows a toast only; the screen keeps its empty views
						// and nothing retries.
						CIToast.makeText(ProviderDetailActivity.this,
								getString(R.string.request_fail),
								Toast.LENGTH_SHORT);
						ProgressBar_util.stopProgressDialog();
						System.out.println("MERCHANT_DETAIL onFailure:"+msg);
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String result = responseInfo.result;
						System.out.println("MERCHANT_DETAIL:"+result);
						if (Utils.StringIsNull(result)) {
							CIToast.makeText(ProviderDetailActivity.this,
									getString(R.string.request_null),
									Toast.LENGTH_SHORT);
						} else {
							try {
								JSONObject jsonObject = new JSONObject(result);
								int code = jsonObject.getInt("code");
								//等于0的时候为正常情况
								if(code==0){
									// A new list is made for each successful reply, so the list
									// given to the adapter in setValueToView belongs to that
									// reply.
									data = new ArrayList<AffordableBean>();
									// 清空当前集合
									data.clear();

									String dataString = jsonObject.getString("data");
										// A data string of three characters or fewer, such as
										// "{}", is skipped, leaving the screen empty without a
										// message.
										if (!Utils.StringIsNull(dataString)
												&&dataString.length() > 3) {
											Gson gson = new Gson();
											providerBean = gson
													.fromJson(dataString,
															ProviderBean.class);
											// The benefit value is read as a string and parsed
											// again as an array. A missing benefit key, or a
											// missing bid, image_path, name, value or type field,
											// throws JSONException, which skips setValueToView for
											// the whole reply.
											String benefit = new JSONObject(dataString).getString("benefit");
											JSONArray jsonArray = new JSONArray(benefit);
											for(int i = 0;i < jsonArray.length(); i++){
												JSONObject benefitJson = jsonArray.getJSONObject(i);
												AffordableBean affordableBean = new AffordableBean();
												affordableBean.setBid(benefitJson.getString("bid"));
												affordableBean.setImage_path(benefitJson.getString("image_path"));
												affordableBean.setName(benefitJson.getString("name"));
												affordableBean.setValue(benefitJson.getString("value"));
												affordableBean.setType(benefitJson.getString("type"));
												data.add(affordableBean);
											}
											setValueToView();
										}
								}else{
									CIToast.makeText(ProviderDetailActivity.this, Utils.getcontentByCode(ProviderDetailActivity.this,code), Toast.LENGTH_SHORT);
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
						ProgressBar_util.stopProgressDialog();
					}
				});
	}

	/**
	 * Requires providerBean and data to be filled first; it is called only from onSuccess after
	 * both are parsed.
	 */
	protected void setValueToView() {
		provider_detail_name_tv.setText(providerBean.getName());
		provider_detail_addr_tv.setText(providerBean.getAddress());
		provider_detail_time_tv.setText(providerBean.getWorkday());
		//设置顶部图片
		BitmapUtils bitmapUtils = new BitmapUtils(ProviderDetailActivity.this,
				Constants.fileName);
		// The regex removes each backslash from the path, so "img\/a.jpg" becomes "img/a.jpg"
		// before it is appended to the image server address.
		bitmapUtils.display(provider_detail_bg_iv,Constants.getIMageSERVERADDRESS()
				+ providerBean.getBanner().replaceAll("\\\\", ""));
		bitmapUtils.display(provider_detail_icon_bg_iv,Constants.getIMageSERVERADDRESS()
				+ providerBean.getLogo_img().replaceAll("\\\\", ""));
		//设置列表数据
		ProviderDetailListAdapter adapter = new ProviderDetailListAdapter(getApplicationContext(), data, true);
		provider_detail_list.setAdapter(adapter);
		provider_detail_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {

				// Position minus one skips the header row of the pull-to-refresh list. Type "1"
				// opens AffordableDetailActivityActivity and any other type opens
				// AffordableDetailShakeActivity, both given bid and name.
				if (data.get(position - 1).getType().equals("1")) {
					Intent intent = new Intent(ProviderDetailActivity.this,AffordableDetailActivityActivity.class);
					intent.putExtra("bid", data.get(position - 1).getBid());
					intent.putExtra("name", data.get(position - 1).getName());
					startActivity(intent);
				} else {
					Intent intent = new Intent(ProviderDetailActivity.this,AffordableDetailShakeActivity.class);
					intent.putExtra("bid", data.get(position - 1).getBid());
					intent.putExtra("name", data.get(position - 1).getName());
					startActivity(intent);
				}
			}
		});
	}
	/**
	 * Uses title views set up by initDefaultTitle, so it must run after setDefaultTitle in
	 * onCreate; the left button closes the screen and the right one is hidden.
	 */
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
		txt_title.setText("商户详情");
		btn_title_right.setVisibility(View.INVISIBLE);
	}
}
