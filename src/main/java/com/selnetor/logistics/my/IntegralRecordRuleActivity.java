/*
 * Shows the point rules as a description text above a list, loaded in one request to
 * POINT_RULE_LIST with the stored token. The list sits inside a pull-to-refresh scroll view that
 * allows only pull-down, and each pull reloads the whole rule set. On a code 0 reply the
 * description is set and resolveJson rebuilds the data list with a header entry followed by the
 * parsed rules, then creates or notifies IntegralRecordRuleAdapter, which renders position 0 as
 * the header row.
 */
package com.selnetor.logistics.my;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ScrollView;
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
import com.selnetor.logistics.view.ListViewForScrollView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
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

public class IntegralRecordRuleActivity extends BaseActivity {

	PullToRefreshScrollView integral_record_rule_info_sv;
	ListViewForScrollView integral_record_rule_info_lv;
	IntegralRecordRuleAdapter adapter;
	/**
	 * Handed to the adapter as the same list; after each rebuild in resolveJson, index 0 holds the
	 * header entry and rules follow from index 1.
	 */
	List<IntegralRecordRuleBean> data;
	TextView integral_record_rule_infotv;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.activity_integral_record_rule);
		super.setDefaultTitle();
		initTitle();
		initView();
	}

	private void initView() {
		data = new ArrayList<IntegralRecordRuleBean>();
		integral_record_rule_info_sv = (PullToRefreshScrollView) findViewById(R.id.integral_record_rule_info_sv);
		integral_record_rule_info_lv = (ListViewForScrollView) findViewById(R.id.integral_record_rule_info_lv);
		integral_record_rule_infotv = (TextView) findViewById(R.id.integral_record_rule_infotv);
		// Only pull-down is enabled; the rule list is not paged, so there is nothing to load on
		// pull-up.
		integral_record_rule_info_sv.setMode(Mode.PULL_DOWN_TO_REFRESH);
		integral_record_rule_info_sv
				.setOnRefreshListener(new OnRefreshListener2<ScrollView>() {

					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ScrollView> refreshView) {
						getDataFromServer();

					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ScrollView> refreshView) {
						
					}
				});
		// Starts a refresh from code so the rules load when the screen opens.
		integral_record_rule_info_sv.setRefreshing();
	}

	/**
	 * 获取数据
	 */
	private void getDataFromServer() {
		// Unlike the record list, no paging fields are sent, and each accepted reply replaces the
		// shown rules.
		RequestParams params = new RequestParams();
		params.addBodyParameter("source", "2");
		params.addBodyParameter("token",
				CiSharedPreferences.gettoken(getApplicationContext()));
		HttpUtils http = new HttpUtils();
		http.send(HttpMethod.POST, Constants.POINT_RULE_LIST, params,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						integral_record_rule_info_sv.onRefreshComplete();
						CIToast.makeText(IntegralRecordRuleActivity.this,
								getString(R.string.request_fail), Toast.LENGTH_SHORT);
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						integral_record_rule_info_sv.onRefreshComplete();
						String result = responseInfo.result;
						System.out.println("POINT_RULE_LIST:" + result);
						// An empty body is dropped without any message and the previous rules stay
						// on screen.
						if (!Utils.StringIsNull(result)) {
							JSONObject jsonObject;
							try {
								jsonObject = new JSONObject(result);
								if (jsonObject.getInt("code") == 0) {
									String jsonData = jsonObject
											.getString("data");
									// description is read after data, so if it is missing the
									// JSONException skips resolveJson and the list is not updated.
									String description = jsonObject.getString("description");
									integral_record_rule_infotv.setText(description);
									resolveJson(jsonData);
								} else {
									// Any non-zero code only shows the message from
									// Utils.getcontentByCode; description and list keep their old
									// content.
									CIToast.makeText(
											IntegralRecordRuleActivity.this,
											Utils.getcontentByCode(
													IntegralRecordRuleActivity.this,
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

	/**
	 * 解析json
	 * 
	 * @param jsonData
	 */
	protected void resolveJson(String jsonData) {
		integral_record_rule_info_sv.onRefreshComplete();
		// A body shorter than 3 characters, such as "[]", is ignored and the previous rows stay.
		if (!Utils.StringIsNull(jsonData) && jsonData.length() >= 3) {
			Gson gson = new Gson();
			if (data != null) {
				List<IntegralRecordRuleBean> temdata = gson.fromJson(jsonData,
						new TypeToken<List<IntegralRecordRuleBean>>() {
						}.getType());
				// The list is cleared and the header entry added on every reply that passes the
				// length test, before the rules are appended.
				data.clear();
				// This bean's texts are not displayed; the adapter writes its own header labels
				// for position 0.
				IntegralRecordRuleBean integralRecordRuleBean = new IntegralRecordRuleBean();
				integralRecordRuleBean.setPoint_name("积分项");
				integralRecordRuleBean.setPoint_value("积分");
				data.add(integralRecordRuleBean);
				// With no parsed rules only the header row remains, and a toast says there is no
				// more data.
				if (temdata.size() == 0) {
					CIToast.makeText(getApplicationContext(),
							getString(R.string.no_more_data), Toast.LENGTH_SHORT);
				} else {
					data.addAll(temdata);
				}
			}
			// Created once; later replies reuse it since it holds the same list.
			if (adapter == null) {
				adapter = new IntegralRecordRuleAdapter(this, data);
				integral_record_rule_info_lv.setAdapter(adapter);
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
			public void onClick(View view) {
				// RESULT_OK is set before finishing when the title bar's back button is used.
				IntegralRecordRuleActivity.this.setResult(RESULT_OK);
				IntegralRecordRuleActivity.this.finish();
			}
		});
		txt_title.setText("积分规则");
		btn_title_right.setVisibility(View.INVISIBLE);
		btn_title_right_txt.setVisibility(View.GONE);
	}

}
