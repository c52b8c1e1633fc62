/*
 * Shows one property-fee bill fetched from the server and, while the bill is unpaid, lets the user
 * offset it with points and pay through the base pay activity. onCreate takes the bill from the
 * intent, and initView wires the views and starts getDetail. A successful reply replaces feeBean
 * and fills the views through setValueToView. The points checkbox and the unpaid branch recompute
 * real_pay in usePointJudge, and onClick reads real_pay and trade_type to start a payment. After
 * payment, onPaySuccess hands the bill, pay way, amount and point flag to insertPay, and
 * onPayRecorded fetches the detail again so the paid layout appears.
 */
package com.selnetor.logistics.onlinepay;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.androidwidgetlibrary.dialog.ProgressBar_util;
import com.google.gson.Gson;
import com.selnetor.logistics.R;
import com.selnetor.logistics.main.BasePayActivity;
import com.selnetor.logistics.util.CiSharedPreferences;
import com.selnetor.logistics.util.Constants;
import com.selnetor.logistics.util.PayEntity;
import com.selnetor.logistics.util.PayHelper;
import com.selnetor.logistics.util.Utils;
import com.selnetor.logistics.view.CIToast;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class PropertyFeeDetailActivity extends BasePayActivity implements View.OnClickListener{
	TextView property_detail_fault_msg_tv;
	TextView property_detail_community_tv;
	TextView property_detail_build_tv;
	TextView property_detail_area_tv;
	TextView property_detail_unit_price_tv;
	TextView property_detail_begin_time_tv;
	TextView property_detail_end_time_tv;
	RelativeLayout property_fee_is_use_score_ll;
	TextView property_detail_score_for_tv;
	RelativeLayout property_detail_basic_message_rl;
	TextView property_fee_is_use_score_tv;
	TextView property_detail_should_pay_tv;
	TextView property_detail_points_for_tv;
	TextView property_detail_real_pay_tv;
	RadioButton property_detail_pay_treasure_pay_rb;
	RadioButton property_detail_wechat_pay_rb;
	RadioButton property_detail_offline_pay_rb;
	
	RadioGroup property_detail_pay_way_rg;
	TextView property_detail_offline_pay_tv;
	Button property_detail_pay_now_bt;
	CheckBox property_fee_is_use_score_cb;
	
	LinearLayout choose_pay_way_ll;
	LinearLayout property_pay_result_ll;		
	TextView property_detail_trade_no_tv;
	TextView property_detail_pay_way_tv;
	TextView property_detail_pay_time_tv;
	
	/**
	 * Starts as the list's bill from the intent, which must carry a bill id because getDetail
	 * sends it; each successful detail reply replaces it with the newly parsed object.
	 */
	FeeBean feeBean;
	String trade_type = "0";// 支付方式 0：alipay 1：wx; 2:线下支付 
	/**
	 * Amount left to pay after points. Only usePointJudge writes it, and the pay button and
	 * onPaySuccess read it; it stays 0 until a calculation has run.
	 */
	float real_pay;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Android needs the custom title feature requested before setContentView and throws if it
		// is requested afterwards.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.activity_property_fee_detail);
		// Read before initView, because initView starts getDetail, which needs this bean's bill
		// id.
		feeBean = (FeeBean) getIntent().getSerializableExtra("feeBean");
		super.setDefaultTitle();

		// initTitle runs before initView, so the title bar is already set up while the detail
		// loads.
		initTitle();
		initView();
	}

	private void initView() {
		property_detail_fault_msg_tv = (TextView) findViewById(R.id.property_detail_fault_msg_tv);
		property_detail_community_tv = (TextView) findViewById(R.id.property_detail_community_tv);
		property_detail_build_tv = (TextView) findViewById(R.id.property_detail_build_tv);
		property_detail_area_tv = (TextView) findViewById(R.id.property_detail_area_tv);
		property_detail_unit_price_tv = (TextView) findViewById(R.id.property_detail_unit_price_tv);
		property_detail_begin_time_tv = (TextView) findViewById(R.id.property_detail_begin_time_tv);
		property_detail_end_time_tv = (TextView) findViewById(R.id.property_detail_end_time_tv);
		property_fee_is_use_score_ll = (RelativeLayout) findViewById(R.id.property_fee_is_use_score_ll);
		property_detail_score_for_tv = (TextView) findViewById(R.id.property_detail_score_for_tv);
		property_detail_basic_message_rl = (RelativeLayout) findViewById(R.id.property_detail_basic_message_rl);
		property_fee_is_use_score_tv = (TextView) findViewById(R.id.property_fee_is_use_score_tv);
		property_detail_should_pay_tv = (TextView) findViewById(R.id.property_detail_should_pay_tv);
		property_detail_points_for_tv = (TextView) findViewById(R.id.property_detail_points_for_tv);
		property_detail_real_pay_tv = (TextView) findViewById(R.id.property_detail_real_pay_tv);
		property_detail_offline_pay_tv = (TextView) findViewById(R.id.property_detail_offline_pay_tv);
		property_detail_pay_way_rg = (RadioGroup) findViewById(R.id.property_detail_pay_way_rg);
		property_detail_pay_now_bt = (Button) findViewById(R.id.property_detail_pay_now_bt);
		property_fee_is_use_score_cb = (CheckBox) findViewById(R.id.property_fee_is_use_score_cb);
		property_detail_pay_treasure_pay_rb = (RadioButton) findViewById(R.id.property_detail_pay_treasure_pay_rb);
		property_detail_wechat_pay_rb = (RadioButton) findViewById(R.id.property_detail_wechat_pay_rb);
		property_detail_offline_pay_rb = (RadioButton) findViewById(R.id.property_detail_offline_pay_rb);
		choose_pay_way_ll = (LinearLayout) findViewById(R.id.choose_pay_way_ll);
		property_pay_result_ll = (LinearLayout) findViewById(R.id.property_pay_result_ll);
		property_detail_trade_no_tv = (TextView) findViewById(R.id.property_detail_trade_no_tv);
		property_detail_pay_way_tv = (TextView) findViewById(R.id.property_detail_pay_way_tv);
		property_detail_pay_time_tv = (TextView) findViewById(R.id.property_detail_pay_time_tv);
		// The three radio buttons go through onClick rather than the RadioGroup; onClick sets
		// trade_type and swaps the background drawables that mark the choice.
		property_detail_pay_treasure_pay_rb.setOnClickListener(this);
		property_detail_wechat_pay_rb.setOnClickListener(this);
		property_detail_offline_pay_rb.setOnClickListener(this);
		property_detail_pay_now_bt.setOnClickListener(this);
		
		// Alipay starts marked so the look matches the default trade_type of "0".
		property_detail_pay_treasure_pay_rb.setBackgroundResource(R.drawable.fee_choose);
		property_detail_wechat_pay_rb.setBackgroundResource(R.drawable.fee_not_choose);
		property_detail_offline_pay_rb.setBackgroundResource(R.drawable.fee_not_choose);
		
		property_fee_is_use_score_cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// The bean from the list, before the detail is loaded, holds no points; bad numbers
				// leave the views as they are.
				try {
					usePointJudge(isChecked);
				} catch (NumberFormatException | NullPointerException e) {
					e.printStackTrace();
				}
			}
		});
		
		// The dialog opened here is closed in each callback of getDetail, including failures and
		// empty replies.
		ProgressBar_util.startProgressDialog(PropertyFeeDetailActivity.this, getString(R.string.loading));
		getDetail();	
	}

	private void getDetail() {
		RequestParams requestParams = new RequestParams();
		// Sends the fixed source "2", the stored token and this bill's id. A reply code of 0 means
		// success, and any other code is turned into a message by Utils.getcontentByCode.
		requestParams.addBodyParameter("source", "2");
		requestParams.addBodyParameter("token", CiSharedPreferences.gettoken(getApplicationContext()));
		requestParams.addBodyParameter("bill_id", feeBean.getBill_id());
		HttpUtils httpUtils = new HttpUtils();
		httpUtils.send(HttpRequest.HttpMethod.POST, Constants.JIAOFEI_DETAIL, requestParams, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException exception, String msg) {
				CIToast.makeText(PropertyFeeDetailActivity.this, getString(R.string.request_fail), Toast.LENGTH_SHORT);
				ProgressBar_util.stopProgressDialog();
			}

			@Override
			public void onSuccess(ResponseInfo<String> info) {
				String result = info.result;
				System.out.println("JIAOFEI_DETAIL:"+result);
				if (Utils.StringIsNull(result)) {
					CIToast.makeText(PropertyFeeDetailActivity.this, getString(R.string.request_null), Toast.LENGTH_SHORT);
				} else {
					// A non-numeric or missing time, point or amount read in setValueToView is
					// caught here too, so the dialog below is still closed.
					try {
						JSONObject jsonObject = new JSONObject(result);
						if (jsonObject.getInt("code") == 0) {
							String dataString = jsonObject.getString("data");
							boolean isEmpty = Utils.StringIsNull(dataString);
								// A data string of three characters or fewer, such as "{}" or
								// "[]", counts as no detail, so the previous bean and views stay
								// as they are.
								boolean hasContent = dataString.length() > 3;
							if (! isEmpty & hasContent) {
								feeBean = new Gson().fromJson(dataString, FeeBean.class);
								setValueToView();
							}
						} else {
							CIToast.makeText(PropertyFeeDetailActivity.this, Utils
									.getcontentByCode(PropertyFeeDetailActivity.this,
											jsonObject.getInt("code")), Toast.LENGTH_SHORT);
						}
					} catch (JSONException | NumberFormatException | NullPointerException e) {
						e.printStackTrace();
					}

				}
				ProgressBar_util.stopProgressDialog();
			}
		});		
	}

	private void setValueToView() {
		property_detail_community_tv.setText(feeBean.getCommunity_name());
		property_detail_build_tv.setText(feeBean.getBuilding_unit_room());
		property_detail_area_tv.setText(feeBean.getCommon()+"㎡");
		property_detail_unit_price_tv.setText(feeBean.getUnit_price()+"㎡/月");
		// Times arrive in seconds, and multiplying by 1000 gives the millisecond string passed to
		// Utils.DateFormat; for example, "1500000000" becomes "1500000000000".
		String starttime = Utils.DateFormat((Long.parseLong(feeBean.getStart_time())*1000L)+"");
		String endtime = Utils.DateFormat((Long.parseLong(feeBean.getEnd_time())*1000L)+"");
		// Dropping the last eight characters keeps only the leading part of the formatted text for
		// the begin and end dates, while the paid time below keeps the full string.
		property_detail_begin_time_tv.setText(starttime.substring(0, starttime.length()-8));
		property_detail_end_time_tv.setText(endtime.substring(0, endtime.length()-8));
		property_detail_should_pay_tv.setText("￥"+feeBean.getAmount());
		// Status "0" is the unpaid case, which shows the basic info, points row, pay ways and pay
		// button. Any other status shows the result panel with the points already used.
		if (feeBean.getStatus().equals("0")) {
			property_detail_basic_message_rl.setVisibility(View.VISIBLE);
			property_fee_is_use_score_ll.setVisibility(View.VISIBLE);
			choose_pay_way_ll.setVisibility(View.VISIBLE);
			property_pay_result_ll.setVisibility(View.GONE);
			property_detail_pay_now_bt.setVisibility(View.VISIBLE);
			property_detail_offline_pay_tv.setVisibility(View.GONE);
			// Fills the totals as if points are used, so real_pay is set before the pay button can
			// be pressed.
			usePointJudge(true);
		} else {
			property_detail_basic_message_rl.setVisibility(View.GONE);
			property_fee_is_use_score_ll.setVisibility(View.GONE);
			findViewById(R.id.property_fee_is_use_score_view).setVisibility(View.GONE);
			findViewById(R.id.property_fee_is_use_score2_view).setVisibility(View.GONE);
			choose_pay_way_ll.setVisibility(View.GONE);
			property_pay_result_ll.setVisibility(View.VISIBLE);
			property_detail_pay_now_bt.setVisibility(View.GONE);
			
			String timeString = Utils.DateFormat((Long.parseLong(feeBean.getUpdate_time())*1000L)+"");
			property_detail_pay_time_tv.setText(timeString);
			property_detail_offline_pay_tv.setVisibility(View.GONE);
			usedPointJudge();
		}
		
	}

	private void usedPointJudge() {
		// Points times scale give the money they cover, cut to a whole number by the int cast. For
		// example, 7 used points at scale 0.5 give 3.5, shown as ￥3, and with an amount of 120 the
		// real pay reads ￥117.0.
		float scale = Float.parseFloat(feeBean.getScale());
		int point_money = (int) (Integer.parseInt(feeBean.getUsed_point())*scale);
		float amount = Float.parseFloat(feeBean.getAmount());
		property_detail_points_for_tv.setText("- ￥"+point_money);
		property_detail_score_for_tv.setText(feeBean.getUsed_point()+"积分抵 ￥"+point_money);
		property_detail_real_pay_tv.setText("￥"+(amount-point_money));
	}

	/**
	 * Works from the user's available points rather than the used ones; real_pay first holds
	 * points money minus amount only to choose the branch below.
	 */
	private void usePointJudge(boolean isChecked) {
		float scale = Float.parseFloat(feeBean.getScale());
		int point_money = (int) (Integer.parseInt(feeBean.getUser_point())*scale);
		float amount = Float.parseFloat(feeBean.getAmount());
		real_pay = point_money-amount;
		if (isChecked) {			
			// Zero or below means the points do not cover the bill. For example, 100 points at
			// scale 0.5 give 50 against an amount of 120, so real_pay is -70 here, becomes 70, and
			// the views show "- ￥50" and "￥70.0".
			if (real_pay <= 0) {
				real_pay = amount-point_money;
				property_detail_points_for_tv.setText("- ￥"+point_money);
				property_fee_is_use_score_tv.setText("可用"+feeBean.getUser_point() +"积分抵 ￥"+point_money);
				property_detail_score_for_tv.setText(feeBean.getUser_point()+"积分抵 ￥"+point_money);
				property_detail_real_pay_tv.setText("￥"+(amount-point_money));
			} else {
				real_pay = 0;
				property_detail_points_for_tv.setText("- ￥"+amount);
				float money = amount/scale;
				money= new Double(Math.ceil(money)).floatValue() ;
				property_fee_is_use_score_tv.setText("可用"+money+"积分抵 ￥"+amount);
				property_detail_score_for_tv.setText(money+"积分抵 ￥"+amount);
				property_detail_real_pay_tv.setText("0");
			}
		} else {
			// Unchecked means the full amount is due and the points line shows zero.
			real_pay = amount;
			property_detail_points_for_tv.setText("- ￥0.0");
			property_detail_real_pay_tv.setText("￥"+amount);
		}
		
	}


	@Override
	public void onClick(View v) {
		// Only the three radio buttons and the pay button are registered with this listener in
		// initView.
		switch (v.getId()) {
		case R.id.property_detail_pay_treasure_pay_rb:
			trade_type = "0";
			property_detail_pay_treasure_pay_rb.setBackgroundResource(R.drawable.fee_choose);
			property_detail_wechat_pay_rb.setBackgroundResource(R.drawable.fee_not_choose);
			property_detail_offline_pay_rb.setBackgroundResource(R.drawable.fee_not_choose);
			break;
		case R.id.property_detail_wechat_pay_rb:
			trade_type = "1";
			property_detail_pay_treasure_pay_rb.setBackgroundResource(R.drawable.fee_not_choose);
			property_detail_wechat_pay_rb.setBackgroundResource(R.drawable.fee_choose);
			property_detail_offline_pay_rb.setBackgroundResource(R.drawable.fee_not_choose);
			break;
		case R.id.property_detail_offline_pay_rb:
			trade_type = "2";
			property_detail_pay_treasure_pay_rb.setBackgroundResource(R.drawable.fee_not_choose);
			property_detail_wechat_pay_rb.setBackgroundResource(R.drawable.fee_not_choose);
			property_detail_offline_pay_rb.setBackgroundResource(R.drawable.fee_choose);
			break;
		case R.id.property_detail_pay_now_bt:
			// The helper is initialised for this activity, then only trade_type "0" and "1" start
			// a payment, each with real_pay times 100; for example, 70 becomes 7000.0. For "2",
			// the click does nothing further here.
			PayHelper payHelper = PayHelper.getInstance().init(PropertyFeeDetailActivity.this);
			if (trade_type.equals("0")) {
				PayEntity payEntity = new PayEntity("alipay", real_pay*100);
				payDemoMethod(payEntity);
			} else if (trade_type.equals("1")){
				PayEntity payEntity = new PayEntity("wx", real_pay*100);
				payDemoMethod(payEntity);
			}
			break;
		default:
			break;
		}		
	}

	@Override
	protected void onPaySuccess() {
		// Called by the base activity after a payment succeeds. pay_type maps trade_type "0" to
		// "1" and anything else to "2", amount is real_pay as text, and use_point follows the
		// checkbox.
		RequestParams params = new RequestParams();
		params.addBodyParameter("bill_id", feeBean.getBill_id());
		params.addBodyParameter("pay_type", trade_type.equals("0") ? "1" : "2");
		params.addBodyParameter("amount", real_pay + "");
		params.addBodyParameter("use_point", property_fee_is_use_score_cb.isChecked() ? "1" : "0");
		insertPay(params);
	}

	@Override
	protected void onPayRecorded() {
		// 重新加载，显示已缴的结果
		getDetail();
	}

	/**
	 * The left button closes the activity, and the right button is hidden but still takes its
	 * space because it is INVISIBLE rather than GONE.
	 */
	private void initTitle() {
		super.initDefaultTitle();
		btn_title_left.setVisibility(View.VISIBLE);
		btn_title_left.setBackgroundResource(R.drawable.top_but_back);
		btn_title_left_txt.setVisibility(View.GONE);
		btn_title_left.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				PropertyFeeDetailActivity.this.finish();
			}
		});
		txt_title.setText("物业费");
		btn_title_right.setVisibility(View.INVISIBLE);
		btn_title_right_txt.setVisibility(View.GONE);

	}

}
