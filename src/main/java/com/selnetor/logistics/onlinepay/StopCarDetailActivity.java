/*
 * Shows one parking-fee bill and lets the user pay it using points and a chosen payment channel.
 * onCreate takes the bill passed in the intent and builds the title and views. initView then posts
 * the bill id and stored token to the detail endpoint. A successful reply replaces feeBean, and
 * setValueToView fills the screen, choosing between the payment form and the paid-result layout by
 * the bill's status. The points arithmetic in usePointJudge sets real_pay, which the pay button
 * and onPaySuccess later read together with trade_type. onPaySuccess passes the bill, channel, sum
 * and points flag to insertPay, and onPayRecorded fetches the detail again so the screen is
 * redrawn from the new status.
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

public class StopCarDetailActivity extends BasePayActivity implements View.OnClickListener {
	TextView stop_car_detail_fault_msg_tv,		//故障报警
			stop_car_detail_community_tv,		//小区
			stop_car_detail_build_tv,			//栋号单元室号
			stop_car_detail_price_tv,			//单价
			stop_car_detail_car_num_tv,			//车牌号
			stop_car_detail_begin_time_tv,		//开始时间
			stop_car_detail_end_time_tv,		//结束时间
			stop_car_detail_should_pay_tv,		//应缴费用
			stop_car_detail_points_for_tv,		//积分抵现
			stop_car_detail_real_pay_tv,		//实际支付
			stop_car_detail_offline_pay_tv,
			stop_car_detail_trade_no_tv,		//流水号
			stop_car_detail_score_for_tv,		//积分抵现
			stop_car_detail_pay_way_tv,			//支付方式
			stop_car_detail_pay_time_tv,		//支付时间
			stop_care_is_use_score_tv;
	Button stop_car_detail_pay_now_bt;			//立即缴费
	RelativeLayout stop_car_detail_basic_message_rl,
			stop_care_is_use_score_ll;
	LinearLayout stop_car_pay_result_ll,		//支付结果信息
			stop_car_detail_choose_pay_way_ll;   //选择支付方式
	/**
	 * Starts as the bill from the previous screen, which supplies the bill_id used by getDetail
	 * and onPaySuccess; each successful detail reply replaces it with a fresh FeeBean parsed from
	 * the data field.
	 */
	FeeBean feeBean;
	RadioGroup stop_car_detail_pay_way_rg;
	RadioButton stop_car_detail_pay_treasure_pay_rb,
			stop_car_detail_wechat_pay_rb,
			stop_car_detail_offline_pay_rb;

	/**
	 * Channel code: "0" matches the first radio button, "1" the second and "2" the third; the
	 * default "0" agrees with the backgrounds set in initView.
	 */
	String trade_type = "0";
	CheckBox stop_care_is_use_score_cb;
	/**
	 * Sum left to pay after the points deduction, in the same unit as the bill amount; it is
	 * written only by usePointJudge and read by the pay button and onPaySuccess.
	 */
	float real_pay;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A window feature has to be requested before setContentView, or Android throws when the
		// feature is requested.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.activity_stop_car_fee_detail);
		// The extra is cast without a check, and getDetail reads bill_id from it, so the intent
		// must carry a FeeBean under "feeBean".
		feeBean = (FeeBean) getIntent().getSerializableExtra("feeBean");
		super.setDefaultTitle();
		initTitle();
		initView();
	}

	private void initView() {
		stop_car_detail_fault_msg_tv = (TextView) findViewById(R.id.stop_car_detail_fault_msg_tv);
		stop_car_detail_community_tv = (TextView) findViewById(R.id.stop_car_detail_community_tv);
		stop_car_detail_build_tv = (TextView) findViewById(R.id.stop_car_detail_build_tv);
		stop_car_detail_price_tv = (TextView) findViewById(R.id.stop_car_detail_price_tv);
		stop_car_detail_car_num_tv = (TextView) findViewById(R.id.stop_car_detail_car_num_tv);
		stop_car_detail_begin_time_tv = (TextView) findViewById(R.id.stop_car_detail_begin_time_tv);
		stop_car_detail_end_time_tv = (TextView) findViewById(R.id.stop_car_detail_end_time_tv);
		stop_car_detail_should_pay_tv = (TextView) findViewById(R.id.stop_car_detail_should_pay_tv);
		stop_car_detail_points_for_tv = (TextView) findViewById(R.id.stop_car_detail_points_for_tv);
		stop_car_detail_real_pay_tv = (TextView) findViewById(R.id.stop_car_detail_real_pay_tv);
		stop_car_detail_offline_pay_tv = (TextView) findViewById(R.id.stop_car_detail_offline_pay_tv);
		stop_car_detail_trade_no_tv = (TextView) findViewById(R.id.stop_car_detail_trade_no_tv);
		stop_car_detail_score_for_tv = (TextView) findViewById(R.id.stop_car_detail_score_for_tv);
		stop_care_is_use_score_tv = (TextView) findViewById(R.id.stop_care_is_use_score_tv);
		stop_car_detail_pay_way_tv = (TextView) findViewById(R.id.stop_car_detail_pay_way_tv);
		stop_car_detail_pay_time_tv = (TextView) findViewById(R.id.stop_car_detail_pay_time_tv);
		stop_car_detail_pay_now_bt = (Button) findViewById(R.id.stop_car_detail_pay_now_bt);
		stop_car_detail_basic_message_rl = (RelativeLayout) findViewById(R.id.stop_car_detail_basic_message_rl);
		stop_car_pay_result_ll = (LinearLayout) findViewById(R.id.stop_car_pay_result_ll);
		stop_care_is_use_score_ll = (RelativeLayout) findViewById(R.id.stop_care_is_use_score_ll);
		stop_car_detail_choose_pay_way_ll = (LinearLayout) findViewById(R.id.stop_car_detail_choose_pay_way_ll);
		stop_car_detail_pay_way_rg = (RadioGroup) findViewById(R.id.stop_car_detail_pay_way_rg);
		stop_car_detail_pay_treasure_pay_rb = (RadioButton) findViewById(R.id.stop_car_detail_pay_treasure_pay_rb);
		stop_car_detail_wechat_pay_rb = (RadioButton) findViewById(R.id.stop_car_detail_wechat_pay_rb);
		stop_car_detail_offline_pay_rb = (RadioButton) findViewById(R.id.stop_car_detail_offline_pay_rb);
		stop_care_is_use_score_cb = (CheckBox) findViewById(R.id.stop_care_is_use_score_cb);
		// The pay button and form are shown before the bill's status is known; setValueToView
		// settles their visibility once the detail arrives.
		stop_car_detail_offline_pay_tv.setVisibility(View.GONE);
		stop_car_detail_pay_now_bt.setVisibility(View.VISIBLE);
		stop_car_detail_pay_now_bt.setOnClickListener(this);
		stop_car_detail_wechat_pay_rb.setOnClickListener(this);
		stop_car_detail_offline_pay_rb.setOnClickListener(this);
		stop_car_detail_pay_treasure_pay_rb.setOnClickListener(this);
		// Highlighting the first radio button here keeps the screen in step with trade_type's
		// default "0".
		stop_car_detail_pay_treasure_pay_rb.setBackgroundResource(R.drawable.fee_choose);
		stop_car_detail_offline_pay_rb.setBackgroundResource(R.drawable.fee_not_choose);
		stop_car_detail_wechat_pay_rb.setBackgroundResource(R.drawable.fee_not_choose);
		// Toggling the points check box recomputes the deduction through usePointJudge, using
		// whatever feeBean holds at that moment. The bean from the list, before the detail is
		// loaded, holds no points; bad numbers leave the views as they are.
		stop_care_is_use_score_cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				try {
					usePointJudge(isChecked);
				} catch (NumberFormatException | NullPointerException e) {
					e.printStackTrace();
				}
			}
		});
		// The dialog opened here is closed by getDetail's callbacks, both on failure and on
		// success.
		ProgressBar_util.startProgressDialog(this, getString(R.string.loading));
		getDetail();
	}

	/**
	 * Posts source "2", the saved token and the bill id. The reply is handled in the callbacks, so
	 * the views fill in only after the request returns. onPayRecorded also calls this to reload
	 * the bill.
	 */
	private void getDetail() {
		RequestParams params = new RequestParams();
		params.addBodyParameter("source", "2");
		params.addBodyParameter("token", CiSharedPreferences.gettoken(getApplicationContext()));
		params.addBodyParameter("bill_id", feeBean.getBill_id());
		HttpUtils httpUtils = new HttpUtils();
		httpUtils.send(HttpRequest.HttpMethod.POST, Constants.JIAOFEI_DETAIL, params, new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException arg0, String arg1) {
				CIToast.makeText(StopCarDetailActivity.this, getString(R.string.request_fail), Toast.LENGTH_SHORT);
				ProgressBar_util.stopProgressDialog();
			}

			@Override
			public void onSuccess(ResponseInfo<String> arg0) {
				String result = arg0.result;
				System.out.println("JIAOFEI_DETAIL:" + result);
				// An empty reply shows the request_null message instead of being parsed.
				if (!Utils.StringIsNull(result)) {
					JSONObject object;
					try {
						object = new JSONObject(result);
						int code = object.getInt("code");
						// Only code 0 fills the views; Utils.getcontentByCode turns any other code
						// into the message shown.
						if (code == 0) {
							String data = object.getString("data");
							// A data string of three characters or fewer, such as "{}" or "[]", is
							// ignored, and the screen keeps what it showed before.
							boolean isDataOk = !Utils.StringIsNull(data) & data.length() > 3;
							if (isDataOk) {
								Gson gson = new Gson();
								// setValueToView runs inside this try, so a NumberFormatException
								// or NullPointerException thrown there lands in the catch below,
								// and views set before the throw keep their new text.
								feeBean = gson.fromJson(data, FeeBean.class);
								setValueToView();
							}
						} else {
							CIToast.makeText(StopCarDetailActivity.this,
									Utils.getcontentByCode(StopCarDetailActivity.this, code),
									Toast.LENGTH_SHORT);
						}
					} catch (JSONException | NumberFormatException | NullPointerException e) {
						e.printStackTrace();
					}
				} else {
					CIToast.makeText(StopCarDetailActivity.this, getString(R.string.request_null), Toast.LENGTH_SHORT);
				}
				// Runs after every onSuccess outcome, including a non-zero code, a JSON parse
				// error and a non-numeric or missing time, point or amount, so the dialog started
				// in initView is always closed.
				ProgressBar_util.stopProgressDialog();
			}
		});
	}

	/**
	 * Needs start_time, end_time and, for a bill that is not status "0", update_time as
	 * whole-number strings, along with numeric scale, points and amount.
	 */
	protected void setValueToView() {
		stop_car_detail_community_tv.setText(feeBean.getCommunity_name());
		stop_car_detail_build_tv.setText(feeBean.getBuilding_unit_room());
		stop_car_detail_car_num_tv.setText(feeBean.getCommon());
		stop_car_detail_price_tv.setText(feeBean.getUnit_price() + "元/车/月");
		// The stored value is multiplied by 1000 before formatting, for example "1500000000"
		// becomes "1500000000000"; the last eight characters of the formatted text are then cut
		// off before display.
		String starttime = Utils.DateFormat(Long.parseLong(feeBean.getStart_time()) * 1000 + "");
		stop_car_detail_begin_time_tv.setText(starttime.substring(0, starttime.length() - 8));
		String endtime = Utils.DateFormat(Long.parseLong(feeBean.getEnd_time()) * 1000 + "");
		stop_car_detail_end_time_tv.setText(endtime.substring(0, endtime.length() - 8));
		stop_car_detail_should_pay_tv.setText("￥" + feeBean.getAmount());
		stop_car_detail_points_for_tv.setText(feeBean.getUser_point());
		// Runs for every status with the box treated as checked, so real_pay is always set; it
		// also replaces the points text set on the line above.
		usePointJudge(true);
		// Status "0" keeps the payment form. Any other status hides the form and shows the result
		// block with the update time and the points actually used.
		if (feeBean.getStatus().equals("0")) {
			stop_car_detail_basic_message_rl.setVisibility(View.VISIBLE);
			stop_care_is_use_score_ll.setVisibility(View.VISIBLE);
			stop_car_detail_choose_pay_way_ll.setVisibility(View.VISIBLE);
			stop_car_pay_result_ll.setVisibility(View.GONE);
			stop_car_detail_pay_now_bt.setVisibility(View.VISIBLE);
			stop_car_detail_offline_pay_tv.setVisibility(View.GONE);
			usePointJudge(true);
		} else {
			stop_car_detail_basic_message_rl.setVisibility(View.GONE);
			findViewById(R.id.stop_care_is_use_score_view).setVisibility(View.GONE);
			stop_care_is_use_score_ll.setVisibility(View.GONE);
			stop_car_detail_choose_pay_way_ll.setVisibility(View.GONE);
			stop_car_pay_result_ll.setVisibility(View.VISIBLE);
			stop_car_detail_pay_now_bt.setVisibility(View.GONE);
			String timeString = Utils.DateFormat(Long.parseLong(feeBean.getUpdate_time()) * 1000 + "");
			stop_car_detail_pay_time_tv.setText(timeString);
			stop_car_detail_offline_pay_tv.setVisibility(View.GONE);
			// Replaces the deduction and total that usePointJudge just wrote with figures based on
			// used_point; real_pay is left unchanged.
			usedPointJudge();
		}
	}
	/**
	 * 按已使用的积分显示积分抵现
	 */
	private void usedPointJudge(){
		// Same arithmetic as the checked case of usePointJudge, but based on used_point and with
		// no cap at the amount. For example, scale 0.5, used_point 30 and amount 20 give
		// point_money 15, "- ￥15" and a total of "￥5.0".
		float scale=Float.parseFloat(feeBean.getScale());
		int point_money = (int) (Integer.parseInt(feeBean.getUsed_point()) * scale);
		float amount = Float.parseFloat(feeBean.getAmount());
		stop_car_detail_points_for_tv.setText("- ￥"+point_money);
		stop_car_detail_score_for_tv.setText(feeBean.getUsed_point()+"积分抵 ￥"+point_money);
		stop_car_detail_real_pay_tv.setText("￥"+ (amount-point_money));
	}
	/**
	 * @param isChecked 积分抵现是否选中
	 */
	private void usePointJudge(boolean isChecked) {
		float scale=Float.parseFloat(feeBean.getScale());
		// The cast truncates, so 31 points at scale 0.5 are worth 15, not 15.5.
		int point_money = (int) (Integer.parseInt(feeBean.getUser_point()) * scale);
		float amount = Float.parseFloat(feeBean.getAmount());
		// Positive when the points are worth more than the bill; each branch below then sets the
		// sum left to pay.
		real_pay=point_money-amount;
		if (isChecked) {
			// Points that do not cover the bill: with scale 0.5, user_point 30 and amount 20,
			// point_money is 15, real_pay goes from -5 to 5, and the screen shows "- ￥15" and
			// "￥5.0".
			if (real_pay <= 0) {
				real_pay = amount-point_money;
				stop_car_detail_points_for_tv.setText("- ￥"+point_money);
				stop_care_is_use_score_tv.setText("可用"+ feeBean.getUser_point()+"积分抵 ￥"+point_money);
				stop_car_detail_score_for_tv.setText(feeBean.getUser_point()+"积分抵 ￥"+point_money);
				stop_car_detail_real_pay_tv.setText("￥"+ (amount-point_money));
			}else {
				// Points that cover the whole bill: with user_point 50 at scale 0.5, point_money
				// 25 exceeds 20, so nothing is left to pay. The points needed are 20 / 0.5 = 40,
				// rounded up and shown as "40.0".
				real_pay = 0;
				stop_car_detail_points_for_tv.setText("- ￥"+amount);
				float money = amount / scale;
				money = (float) Math.ceil(money);
				stop_care_is_use_score_tv.setText("可用"+ money + "积分抵 ￥"+amount);
				stop_car_detail_score_for_tv.setText(money+"积分抵 ￥"+amount);
				stop_car_detail_real_pay_tv.setText(0+"");
			}
		}else {
			// Unchecked: the full amount is due and the deduction shows "- ￥0.0"; the two points
			// text views keep their last values.
			real_pay = amount;
			stop_car_detail_points_for_tv.setText("- ￥" + 0.0);
			stop_car_detail_real_pay_tv.setText("￥" + amount);
		}
	}

	/**
	 * Handles the three radio buttons and the pay button registered in initView.
	 */
	@Override
	public void onClick(View v) {
		// The radio buttons change only the backgrounds and trade_type; the shown deduction is
		// updated by the checked-change listener set in initView.
		switch (v.getId()) {
			case R.id.stop_car_detail_pay_treasure_pay_rb:
				trade_type="0";
				stop_car_detail_pay_treasure_pay_rb.setBackgroundResource(R.drawable.fee_choose);
				stop_car_detail_offline_pay_rb.setBackgroundResource(R.drawable.fee_not_choose);
				stop_car_detail_wechat_pay_rb.setBackgroundResource(R.drawable.fee_not_choose);
				break;
			case R.id.stop_car_detail_wechat_pay_rb:
				trade_type = "1";
				stop_car_detail_pay_treasure_pay_rb.setBackgroundResource(R.drawable.fee_not_choose);
				stop_car_detail_offline_pay_rb.setBackgroundResource(R.drawable.fee_not_choose);
				stop_car_detail_wechat_pay_rb.setBackgroundResource(R.drawable.fee_choose);
				break;
			case R.id.stop_car_detail_offline_pay_rb:
				trade_type = "2";
				stop_car_detail_pay_treasure_pay_rb.setBackgroundResource(R.drawable.fee_not_choose);
				stop_car_detail_offline_pay_rb.setBackgroundResource(R.drawable.fee_choose);
				stop_car_detail_wechat_pay_rb.setBackgroundResource(R.drawable.fee_not_choose);
				break;
			// Channel "2" has no branch here, so pressing the button while it is selected starts
			// nothing.
			case R.id.stop_car_detail_pay_now_bt:
				if (trade_type.equals("0")) {
					// The sum is multiplied by 100 before it reaches payDemoMethod, so a real_pay
					// of 5.0 becomes 500.0, while onPaySuccess later reports real_pay without
					// scaling.
					payDemoMethod(new PayEntity("alipay", real_pay*100));
				} else if (trade_type.equals("1")){
					payDemoMethod(new PayEntity("wx", real_pay*100));
				}
				break;
		}
	}

	/**
	 * Builds the payment record from the current state. trade_type "0" is sent as pay_type "1" and
	 * any other value as "2". The amount is real_pay unscaled, and use_point reflects the check
	 * box at this moment.
	 */
	@Override
	protected void onPaySuccess() {
		RequestParams params = new RequestParams();
		params.addBodyParameter("bill_id", feeBean.getBill_id());
		params.addBodyParameter("pay_type", trade_type.equals("0") ? "1" : "2");
		params.addBodyParameter("amount", real_pay + "");
		params.addBodyParameter("use_point", stop_care_is_use_score_cb.isChecked() ? "1" : "0");
		insertPay(params);
	}

	/**
	 * Reuses getDetail without opening the progress dialog, so the screen changes only when the
	 * reply arrives, with no loading indicator in between.
	 */
	@Override
	protected void onPayRecorded() {
		// 重新加载，显示已缴的结果
		getDetail();
	}

	/**
	 * Sets up the title bar from the base class: a back button that finishes the activity, the
	 * fixed title text, and the right-hand controls hidden.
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
		txt_title.setText("停车费");
		btn_title_right.setVisibility(View.INVISIBLE);
		btn_title_right_txt.setVisibility(View.GONE);
	}
}
