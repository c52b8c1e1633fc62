/*
 * Shows the name and fee of the activity from the "playBean" extra, then starts a payment through
 * BasePayActivity's payDemoMethod on the chosen channel. The channel code is kept in pay_type so
 * the onPaySuccess override can post play_id, pay_type and amount through insertPay. The
 * onPayRecorded override only shows a success toast.
 */
package com.selnetor.logistics.play;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.selnetor.logistics.R;
import com.selnetor.logistics.main.BasePayActivity;
import com.selnetor.logistics.util.PayEntity;
import com.selnetor.logistics.util.PayHelper;
import com.selnetor.logistics.view.CIToast;
import com.lidroid.xutils.http.RequestParams;

/**
 * 选择支付方式：支付宝或微信支付活动的报名费用，支付成功后记录这笔支付（INSERT_PAY）
 */
public class ChoosePayActivity extends BasePayActivity {

	PlayBean playBean;
	TextView choose_pay_name_tv, choose_pay_amount_tv;
	RadioGroup choose_pay_way_rg;
	Button choose_pay_bt;
	/** 支付方式 1：支付宝 2：微信 */
	String pay_type;
	/**
	 * The fee in yuan, parsed once in initView; getAmount must be a numeric string, or parseFloat
	 * throws while the screen opens.
	 */
	float amount;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.activity_choose_pay);
		// The extra must be present, because initView reads playBean right away.
		playBean = (PlayBean) getIntent().getSerializableExtra("playBean");
		super.setDefaultTitle();
		initTitle();
		initView();
	}

	private void initView() {
		choose_pay_name_tv = (TextView) findViewById(R.id.choose_pay_name_tv);
		choose_pay_amount_tv = (TextView) findViewById(R.id.choose_pay_amount_tv);
		choose_pay_way_rg = (RadioGroup) findViewById(R.id.choose_pay_way_rg);
		choose_pay_bt = (Button) findViewById(R.id.choose_pay_bt);
		amount = Float.parseFloat(playBean.getAmount());
		choose_pay_name_tv.setText(playBean.getPlay_name());
		choose_pay_amount_tv.setText("￥" + playBean.getAmount());
		choose_pay_bt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Any state other than the Alipay button being checked, including nothing checked,
				// pays by WeChat.
				if (choose_pay_way_rg.getCheckedRadioButtonId() == R.id.choose_pay_alipay_rb) {
					pay_type = "1";
					// Passes 100 times the yuan fee as a float; for example, "12.5" gives 1250.0.
					payDemoMethod(new PayEntity(PayHelper.CHANNEL_ALIPAY, amount * 100));
				} else {
					pay_type = "2";
					payDemoMethod(new PayEntity(PayHelper.CHANNEL_WECHAT, amount * 100));
				}
			}
		});
	}

	@Override
	protected void onPaySuccess() {
		RequestParams params = new RequestParams();
		params.addBodyParameter("play_id", playBean.getPlay_id());
		params.addBodyParameter("pay_type", pay_type);
		// Sends the original amount text from the bean, not the scaled float that was given to the
		// payment.
		params.addBodyParameter("amount", playBean.getAmount());
		insertPay(params);
	}

	@Override
	protected void onPayRecorded() {
		// Only shows a toast; this screen stays open.
		CIToast.makeText(this, "支付成功", Toast.LENGTH_SHORT);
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
		txt_title.setText("选择支付方式");
		btn_title_right.setVisibility(View.INVISIBLE);
		btn_title_right_txt.setVisibility(View.GONE);
	}
}
