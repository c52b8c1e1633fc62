/*
 * Verifies a phone code locally on the device and throttles re-sending with a countdown. The phone
 * number and the expected code arrive as Intent extras. initView starts the first countdown at
 * once. The countdown ticks on a java.util.Timer thread and posts label changes through
 * runOnUiThread. When it reaches zero, it makes the time label clickable so the user can restart
 * the countdown and request a new code. A successful re-send overwrites current_auth_code with the
 * server's mobile_code. startAuth compares the typed text against that field and opens
 * RegisterVisitorSetNewPasswordActivity on a match.
 */
package com.selnetor.logistics.register;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.selnetor.logistics.R;
import com.selnetor.logistics.main.BaseActivity;
import com.selnetor.logistics.service.ActivityManager;
import com.selnetor.logistics.util.Constants;
import com.selnetor.logistics.util.Utils;
import com.selnetor.logistics.view.CIToast;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterVisitorInputAuthCodeActivity extends BaseActivity {
	Button input_quth_code_next_bt;

	TextView input_auth_telphone_tv;
	TextView input_auth_time_tv;
	EditText input_code_et;
	private Timer mTimer;
	/**
	 * Seconds left before re-sending is allowed. The timer thread decrements it, and it is reset
	 * to 120 when the count reaches zero or is stopped.
	 */
	private int getCodeTime = 120;
	/**
	 * current_auth_code starts as the extra from the phone screen and is replaced whenever a
	 * re-send returns code 0.
	 */
	String phonenum, current_auth_code;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Android requires window features to be requested before setContentView.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.activity_input_auth_code);
		ActivityManager.getInstance().saveActivity(this);
		super.setDefaultTitle();
		// The keys "phone" and "current_auth_code" must match the putExtra calls in
		// RegisterVisitorInputTelphoneActivity.
		phonenum = getIntent().getStringExtra("phone");
		current_auth_code = getIntent().getStringExtra("current_auth_code");
		initTitle();
		initView();
	}

	private void startCountDown() {
		// only one countdown may run at a time
		if (mTimer != null) {
			mTimer.cancel();
		}
		// A cancelled Timer cannot schedule new tasks, so each start creates a fresh one.
		// getCodeTime is not reset here, so a restart continues from the remaining value.
		mTimer = new Timer();
		TimerTask mTimerTask = new TimerTask() {
			@Override
			public void run() {
				// Decrementing before the label update means the first tick, at delay 0, shows 119
				// rather than 120.
				getCodeTime--;
				runOnUiThread(new Runnable() {
					public void run() {
						input_auth_time_tv.setTextColor(getResources().getColor(R.color.gray));
						input_auth_time_tv.setText(getCodeTime + "\u79d2\u540e\u91cd\u65b0\u53d1\u9001");
					}
				});
				// Tick n (at n seconds) leaves 119 - n, so zero is reached about 119 seconds after
				// the start. That tick's gray label update is posted first and then replaced by
				// the posted reset below.
				if (getCodeTime <= 0) {
					runOnUiThread(new Runnable() {
						public void run() {
							input_auth_time_tv.setText("\u91cd\u65b0\u53d1\u9001");// 倒计时完毕，停止取消
							input_auth_time_tv.setTextColor(getResources().getColor(R.color.title_color));
							input_auth_time_tv.setOnClickListener(new OnClickListener() {

								@Override
								public void onClick(View v) {
									startCountDown();
									getAuthCode();
								}
							});
						}
					});
					mTimer.cancel();
					// Resetting here lets the next startCountDown begin from 120 again.
					getCodeTime = 120;
				}
			}
		};
		mTimer.schedule(mTimerTask, 0, 1000);
	}

	/** 停止倒计时 */
	private void stopCountDown() {
		// mTimer is non-null here because initView always starts a countdown before the button can
		// be pressed.
		mTimer.cancel();
		getCodeTime = 120;
		input_auth_time_tv.setText("\u91cd\u65b0\u53d1\u9001");
		input_auth_time_tv.setTextColor(getResources().getColor(R.color.title_color));
		input_auth_time_tv.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				startCountDown();
				getAuthCode();
			}
		});
	}

	private void initView() {
		input_auth_telphone_tv = (TextView) findViewById(R.id.input_auth_telphone_tv);
		input_auth_time_tv = (TextView) findViewById(R.id.input_auth_time_tv);
		input_code_et = (EditText) findViewById(R.id.input_code_et);
		input_quth_code_next_bt = (Button) findViewById(R.id.input_quth_code_next_bt);
		input_auth_telphone_tv.setText(phonenum);
		input_quth_code_next_bt.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				String authCode = input_code_et.getText().toString();
				// Input under 4 characters is rejected without comparing. Anything of 4 or more
				// characters goes to startAuth.
				if (authCode.length() < 4) {
					CIToast.makeText(getApplicationContext(), "\u8bf7\u8f93\u5165\u6b63\u786e\u9a8c\u8bc1\u7801", Toast.LENGTH_SHORT);
				} else {
					startAuth(authCode);
				}
			}
		});
		// No request is made on entry because the previous screen already triggered the send.
		startCountDown();
	}

	private void getAuthCode() {
		RequestParams params = new RequestParams();
		params.addBodyParameter("source", "2");
		params.addBodyParameter("mobile", phonenum);

		HttpUtils http = new HttpUtils();
		// The request posts source "2" and the current phone number. The callbacks update this
		// screen's state.
		http.send(HttpRequest.HttpMethod.POST, Constants.SEND_VISITOR_CODE, params, new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException error, String msg) {// 请求不到
				CIToast.makeText(RegisterVisitorInputAuthCodeActivity.this,
						getString(R.string.request_fail), Toast.LENGTH_SHORT);
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				String result = responseInfo.result;
				System.out.println("SEND_FIND_PASSWORD_CODE:" + result);
				if (Utils.StringIsNull(result)) {
					CIToast.makeText(RegisterVisitorInputAuthCodeActivity.this, getString(R.string.request_null),
							Toast.LENGTH_SHORT);
				} else {
					try {
						JSONObject jobj = new JSONObject(result);
						int code = jobj.getInt("code");
						// On code 0 the newest code is stored and the next button is re-enabled.
						// The countdown restarts from its remaining seconds. Any other code
						// disables the button through setClickable(false) and shows
						// Utils.getcontentByCode text.
						if (code == 0) {
							current_auth_code = jobj.getString("mobile_code");
							input_quth_code_next_bt.setClickable(true);
							startCountDown();
						} else {
							input_quth_code_next_bt.setClickable(false);
							CIToast.makeText(RegisterVisitorInputAuthCodeActivity.this, Utils
									.getcontentByCode(RegisterVisitorInputAuthCodeActivity.this, code), Toast.LENGTH_SHORT);
						}
					} catch (JSONException e) {
						// A malformed JSON body is only printed, and the user sees no message.
						e.printStackTrace();
					}
				}
			}
		});
	}

	protected void startAuth(String authCode) {
		// The comparison is an exact, case-sensitive String.equals. If the expected code is null,
		// it never matches.
		if (authCode.equals(current_auth_code)) {
			// Stopping first keeps the timer from ticking behind the next screen. This activity is
			// not finished, so Back returns here with the label already reset.
			stopCountDown();
			Intent intent = new Intent(this,RegisterVisitorSetNewPasswordActivity.class);
			intent.putExtra("code", current_auth_code);
			intent.putExtra("phone", phonenum);
			startActivity(intent);
		} else {
			CIToast.makeText(RegisterVisitorInputAuthCodeActivity.this, getString(R.string.input_true_code),
					Toast.LENGTH_SHORT);
		}
	}

	private void initTitle() {
		super.initDefaultTitle();
		btn_title_left.setVisibility(View.VISIBLE);
		btn_title_left.setBackgroundResource(R.drawable.top_but_back);
		btn_title_left_txt.setVisibility(View.GONE);
		btn_title_left.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		txt_title.setText("\u624b\u673a\u9a8c\u8bc1\u7801");
		btn_title_right.setVisibility(View.INVISIBLE);
	}

}
