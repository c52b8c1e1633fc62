/*
 * Shows one visitor pass request received in the Intent and lets the right user change its status.
 * setValueToView paints the fields and decides which buttons appear by comparing the stored mobile
 * and user id with the request; each button calls updateStatus with a new code. On a code 0 reply
 * the same VisitBean is updated in place, the view is repainted, which hides every button because
 * the status is no longer 0, and a result is set, but the screen stays open until the user leaves.
 */
package com.selnetor.logistics.callservice.visitoraccess;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.androidwidgetlibrary.dialog.ProgressBar_util;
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

/**
 * 访客通行-详情：被访业主授权或拒绝申请，申请人取消自己的申请。
 * 状态改变后把新的VisitBean（"visitBean"）和"ischange"返回给列表。
 */
public class VisitorAccessDetailActivity extends BaseActivity implements View.OnClickListener {
	VisitBean visitBean;
	TextView visitor_access_detail_step_tv, visitor_access_detail_visitor_name_tv, visitor_access_detail_gender_tv,
			visitor_access_detail_visit_time_tv, visitor_access_detail_is_car_tv, visitor_access_detail_car_number_tv,
			visitor_access_detail_accredit_tv, visitor_access_detail_accredit_mobile_tv;
	RelativeLayout visitor_access_detail_car_number_rl;
	Button visitor_access_detail_auth_bt, visitor_access_detail_refuse_bt, visitor_access_detail_cancel_bt;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.activity_visitor_access_detail);
		super.setDefaultTitle();
		initTitle();
		// The request arrives as a serialized copy, so changes made here reach the list only
		// through the result Intent.
		visitBean = (VisitBean) getIntent().getSerializableExtra("visitBean");
		// Must run after visitBean is read, since initView ends by filling the views from it.
		initView();
	}

	private void initView() {
		visitor_access_detail_step_tv = (TextView) findViewById(R.id.visitor_access_detail_step_tv);
		visitor_access_detail_visitor_name_tv = (TextView) findViewById(R.id.visitor_access_detail_visitor_name_tv);
		visitor_access_detail_gender_tv = (TextView) findViewById(R.id.visitor_access_detail_gender_tv);
		visitor_access_detail_visit_time_tv = (TextView) findViewById(R.id.visitor_access_detail_visit_time_tv);
		visitor_access_detail_is_car_tv = (TextView) findViewById(R.id.visitor_access_detail_is_car_tv);
		visitor_access_detail_car_number_tv = (TextView) findViewById(R.id.visitor_access_detail_car_number_tv);
		visitor_access_detail_accredit_tv = (TextView) findViewById(R.id.visitor_access_detail_accredit_tv);
		visitor_access_detail_accredit_mobile_tv = (TextView) findViewById(R.id.visitor_access_detail_accredit_mobile_tv);
		visitor_access_detail_car_number_rl = (RelativeLayout) findViewById(R.id.visitor_access_detail_car_number_rl);
		visitor_access_detail_auth_bt = (Button) findViewById(R.id.visitor_access_detail_auth_bt);
		visitor_access_detail_refuse_bt = (Button) findViewById(R.id.visitor_access_detail_refuse_bt);
		visitor_access_detail_cancel_bt = (Button) findViewById(R.id.visitor_access_detail_cancel_bt);

		visitor_access_detail_auth_bt.setOnClickListener(this);
		visitor_access_detail_refuse_bt.setOnClickListener(this);
		visitor_access_detail_cancel_bt.setOnClickListener(this);
		setValueToView();
	}

	/**
	 * 填充数据；只有等待授权的申请可以操作：被访人（授权人电话是自己）授权或拒绝，申请人取消
	 */
	private void setValueToView() {
		visitor_access_detail_step_tv.setText(visitBean.getStep_str());
		// Colour by code: 0 waiting and 2 refused are red, 1 authorized is green, and any other
		// code, such as 3 cancelled, is gray.
		if (visitBean.getStatus().equals("0")) {
			visitor_access_detail_step_tv.setTextColor(getResources().getColor(R.color.red));
		} else if (visitBean.getStatus().equals("1")) {
			visitor_access_detail_step_tv.setTextColor(getResources().getColor(R.color.state_green_color));
		} else if (visitBean.getStatus().equals("2")) {
			visitor_access_detail_step_tv.setTextColor(getResources().getColor(R.color.red));
		} else {
			visitor_access_detail_step_tv.setTextColor(getResources().getColor(R.color.gray));
		}
		visitor_access_detail_visitor_name_tv.setText(visitBean.getVisitor_name());
		visitor_access_detail_gender_tv.setText(visitBean.getGender());
		visitor_access_detail_visit_time_tv.setText(visitBean.getVisitor_time());
		visitor_access_detail_is_car_tv.setText(visitBean.getIs_car());
		// The car number row appears only when is_car holds exactly the yes text shown just above;
		// any other value, including null, hides it.
		if ("是".equals(visitBean.getIs_car())) {
			visitor_access_detail_car_number_rl.setVisibility(View.VISIBLE);
			visitor_access_detail_car_number_tv.setText(visitBean.getCar_number());
		} else {
			visitor_access_detail_car_number_rl.setVisibility(View.GONE);
		}
		// Name and company joined by three spaces in one text view.
		visitor_access_detail_accredit_tv.setText(visitBean.getAccredit_name() + "   " + visitBean.getAccredit_com_name());
		visitor_access_detail_accredit_mobile_tv.setText(visitBean.getAccredit_mobile());

		// Example: status 0 with the stored mobile equal to accredit_mobile shows authorize and
		// refuse; if the stored user id also equals user_id, cancel shows too, so one user can see
		// all three.
		boolean waiting = visitBean.getStatus().equals("0");
		boolean isAccredit = CiSharedPreferences.getmobile(getApplicationContext()).equals(visitBean.getAccredit_mobile());
		boolean isApplicant = CiSharedPreferences.getuser_id(getApplicationContext()).equals(visitBean.getUser_id());
		visitor_access_detail_auth_bt.setVisibility(waiting && isAccredit ? View.VISIBLE : View.GONE);
		visitor_access_detail_refuse_bt.setVisibility(waiting && isAccredit ? View.VISIBLE : View.GONE);
		visitor_access_detail_cancel_bt.setVisibility(waiting && isApplicant ? View.VISIBLE : View.GONE);
	}

	@Override
	public void onClick(View v) {
		// The button ids map to the codes listed on updateStatus; these three buttons are the only
		// views registered with this listener.
		switch (v.getId()) {
		case R.id.visitor_access_detail_auth_bt:// 授权
			updateStatus("1");
			break;
		case R.id.visitor_access_detail_refuse_bt:// 拒绝
			updateStatus("2");
			break;
		case R.id.visitor_access_detail_cancel_bt:// 取消申请
			updateStatus("3");
			break;
		}
	}

	/**
	 * 更新状态：1已授权，2未授权，3已取消
	 */
	private void updateStatus(final String status) {
		// The dialog is stopped in onFailure and at the end of onSuccess, so every path, a JSON
		// error included, closes it.
		ProgressBar_util.startProgressDialog(this, getString(R.string.submitting));
		RequestParams params = new RequestParams();
		// source 2 and the stored token go with the request; visitor_id picks the pass and status
		// is the new code.
		params.addBodyParameter("source", "2");
		params.addBodyParameter("token", CiSharedPreferences.gettoken(getApplicationContext()));
		params.addBodyParameter("visitor_id", visitBean.getVisitor_id());
		params.addBodyParameter("status", status);
		HttpUtils httpUtils = new HttpUtils();
		httpUtils.send(HttpMethod.POST, Constants.UPDATE_STATUS, params, new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException error, String msg) {
				CIToast.makeText(VisitorAccessDetailActivity.this, getString(R.string.request_fail), Toast.LENGTH_SHORT);
				ProgressBar_util.stopProgressDialog();
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				String result = responseInfo.result;
				System.out.println("UPDATE_STATUS:" + result);
				// An empty reply only shows the empty-response message; the status stays as it
				// was.
				if (Utils.StringIsNull(result)) {
					CIToast.makeText(VisitorAccessDetailActivity.this, getString(R.string.request_null), Toast.LENGTH_SHORT);
				} else {
					try {
						JSONObject jsonObject = new JSONObject(result);
						if (jsonObject.getInt("code") == 0) {
							// The server accepted the change, so the local copy takes the new code
							// and a matching label before the view is repainted.
							visitBean.setStatus(status);
							if (status.equals("1")) {
								visitBean.setStep_str("已授权");
							} else if (status.equals("2")) {
								visitBean.setStep_str("未授权");
							} else {
								visitBean.setStep_str("已取消");
							}
							setValueToView();
							// 返回列表：列表用visitor_id替换这一行
							Intent intent = new Intent();
							Bundle bundle = new Bundle();
							bundle.putSerializable("visitBean", visitBean);
							intent.putExtras(bundle);
							intent.putExtra("ischange", true);
							// The result is only recorded here; the caller receives it when the
							// user leaves, and a failed request sets no result.
							setResult(RESULT_OK, intent);
							// Code 3 shows the cancel message; 1 and 2 share the change message.
							if (status.equals("3")) {
								CIToast.makeText(VisitorAccessDetailActivity.this, getString(R.string.cancle_succ), Toast.LENGTH_SHORT);
							} else {
								CIToast.makeText(VisitorAccessDetailActivity.this, getString(R.string.change_succ), Toast.LENGTH_SHORT);
							}
						} else {
							// A non-zero code is turned into a readable message by
							// Utils.getcontentByCode; bean and view stay unchanged.
							CIToast.makeText(VisitorAccessDetailActivity.this, Utils.getcontentByCode(VisitorAccessDetailActivity.this, jsonObject.getInt("code")), Toast.LENGTH_SHORT);
						}
					} catch (JSONException e) {
						// A malformed reply is only logged; the user sees no message and the
						// dialog still closes below.
						e.printStackTrace();
					}
				}
				ProgressBar_util.stopProgressDialog();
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
				finish();
			}
		});
		txt_title.setText("详情");
		// Hidden but still takes up its space in the title bar.
		btn_title_right.setVisibility(View.INVISIBLE);
		btn_title_right_txt.setVisibility(View.GONE);
	}
}
