/*
 * Shows the user's point history as a paged pull-to-refresh list plus the current point total.
 * Pulling down resets offset to 0 and pulling up advances it by Constants.PERPAGE; both then call
 * getDataFromServer, which posts the token and paging values to POINT_LIST. A code 0 reply updates
 * the total and hands the data array to resolveJson, which replaces or extends the data list and
 * refreshes the adapter bound to that same list.
 */
package com.selnetor.logistics.my;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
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

public class IntegralRecordList extends BaseActivity {

	PullToRefreshListView integral_record_lv;
	IntegralrecordAdapter adapter;
	/**
	 * Shared with IntegralrecordAdapter, which is given this same list, so changes here show after
	 * notifyDataSetChanged.
	 */
	List<IntegralRecordBean> data;
	TextView integral_record_to_rule_tv, integral_record_number_tv;
	/**
	 * Start index of the page to request; for example after two pull-ups from a fresh load it
	 * equals 2 * Constants.PERPAGE.
	 */
	int offset = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.activity_integral_recordlist);
		super.setDefaultTitle();
		initTitle();
		initView();
	}

	private void initView() {
		data = new ArrayList<IntegralRecordBean>();
		integral_record_lv = (PullToRefreshListView) findViewById(R.id.integral_record_lv);
		integral_record_to_rule_tv = (TextView) findViewById(R.id.integral_record_to_rule_tv);
		integral_record_number_tv = (TextView) findViewById(R.id.integral_record_number_tv);
		integral_record_to_rule_tv.getPaint().setFlags(
				Paint.UNDERLINE_TEXT_FLAG);
		// Shows the cached point total until a successful reply overwrites it with point_total.
		integral_record_number_tv.setText(CiSharedPreferences
				.getuser_point(getApplicationContext()));
		integral_record_to_rule_tv.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(IntegralRecordList.this,
						IntegralRecordRuleActivity.class);
				startActivity(intent);
			}
		});
		// BOTH enables pull-down and pull-up; the failure paths below narrow this to pull-down
		// only, until a page with rows comes in.
		integral_record_lv.setMode(Mode.BOTH);
		integral_record_lv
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
						// offset moves forward before the request is sent, so the request asks for
						// the page after the rows already shown.
						offset = offset + Constants.PERPAGE;
						getDataFromServer();

					}
				});
		// Starts a refresh from code so the first page loads without a gesture.
		integral_record_lv.setRefreshing();
	}

	/**
	 * 获取数据
	 */
	private void getDataFromServer() {
		RequestParams params = new RequestParams();
		params.addBodyParameter("source", "2");
		params.addBodyParameter("token",
				CiSharedPreferences.gettoken(getApplicationContext()));
		// Both paging values are sent as decimal strings in the form body.
		params.addBodyParameter("offset", offset + "");
		params.addBodyParameter("perpage", Constants.PERPAGE + "");
		HttpUtils http = new HttpUtils();
		http.send(HttpMethod.POST, Constants.POINT_LIST, params,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						integral_record_lv.onRefreshComplete();
						// After a failure only pull-down remains, until a page with rows restores
						// Mode.BOTH.
						integral_record_lv.setFailureLoadBg(
								R.drawable.pub_fauseload_icon,
								getString(R.string.load_error_txt));
						integral_record_lv
								.setMode(PullToRefreshBase.Mode.PULL_FROM_START);

					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						integral_record_lv.onRefreshComplete();
						String result = responseInfo.result;
						System.out.println("POINT_LIST:" + result);
						if (Utils.StringIsNull(result)) {
							integral_record_lv.setFailureLoadBg(
									R.drawable.pub_fauseload_icon,
									getString(R.string.load_error_txt));
							integral_record_lv
									.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
						} else {
							JSONObject jsonObject;
							try {
								jsonObject = new JSONObject(result);
								if (jsonObject.getInt("code") == 0) {
									String point_total = jsonObject
											.getString("point_total");
									integral_record_number_tv.setText(point_total);
									String jsonData = jsonObject
											.getString("data");
									resolveJson(jsonData);
								} else {
									// A non-zero code keeps the list and total as they are and
									// only shows the message Utils.getcontentByCode maps the code
									// to.
									CIToast.makeText(
											IntegralRecordList.this,
											Utils.getcontentByCode(
													IntegralRecordList.this,
													jsonObject.getInt("code")),
											Toast.LENGTH_SHORT);
								}
							} catch (JSONException e) {
								// Malformed JSON or a missing code, point_total or data field is
								// only logged; the list stays as it was.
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
		integral_record_lv.onRefreshComplete();
		// Short bodies count as no data: "[]" has length 2, fails the length test and shows the
		// failure background with pull-down only.
		if (Utils.StringIsNull(jsonData) || jsonData.length() < 3) {
			integral_record_lv.setFailureLoadBg(R.drawable.pub_fauseload_icon,
					getString(R.string.load_error_txt));
			integral_record_lv.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		} else {
			Gson gson = new Gson();
			if (data != null) {
				List<IntegralRecordBean> temdata = gson.fromJson(jsonData,
						new TypeToken<List<IntegralRecordBean>>() {
						}.getType());
				// A page that parses to no rows, such as "[ ]", keeps the shown rows and mode and
				// only toasts that there is no more data.
				if (temdata.size() == 0) {
					CIToast.makeText(getApplicationContext(),
							getString(R.string.no_more_data), Toast.LENGTH_SHORT);
				} else {
					// Offset 0 comes from a pull-down, so the old rows are replaced; any other
					// offset appends the page to the rows already held.
					if (offset == 0) {
						data.clear();
					}
					data.addAll(temdata);
					// Rows arrived, so pull-up is allowed again after any earlier narrowing.
					integral_record_lv.setMode(Mode.BOTH);
				}
			}
			// The adapter is made once, on the first parsed reply, and later replies only notify
			// it because it holds the same list.
			if (adapter == null) {
				adapter = new IntegralrecordAdapter(this, data);
				integral_record_lv.setAdapter(adapter);
				// Only on that first reply: if it brought no rows, the empty list gets the
				// no-more-data background and pull-down only.
				if (data == null || data.size() == 0) {
					integral_record_lv.setFailureLoadBg(
							R.drawable.pub_fauseload_icon,
							getString(R.string.no_more_data));
					integral_record_lv
							.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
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
			public void onClick(View view) {
				// RESULT_OK is set before finishing so the caller's onActivityResult sees it when
				// this screen is left through the title button.
				IntegralRecordList.this.setResult(RESULT_OK);
				IntegralRecordList.this.finish();
			}
		});
		txt_title.setText("积分记录");
		btn_title_right.setVisibility(View.INVISIBLE);
		btn_title_right_txt.setVisibility(View.GONE);
	}

}
