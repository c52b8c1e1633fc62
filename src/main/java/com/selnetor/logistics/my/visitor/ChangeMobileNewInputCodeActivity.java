/*
 * Final step of changing the bound mobile: shows the new number received as the "phone" extra,
 * requests an SMS code for it during creation and starts a 120-second resend countdown. getAuth
 * posts source, token and mobile to SEND_CHANGE_MOBILE_CODE and keeps the returned mobile_code in
 * current_auth_code. startAuth compares the typed code with that value, and only when they match
 * does it post the code and number to CHECK_CHANGE_MOBILE; a zero response code stores the new
 * number in CiSharedPreferences. startCountDown and stopCountDown share mTimer and getCodeTime.
 * The title back button finishes every activity collected in
 * MyDetailForVisitorActivity.activities.
 */
package com.selnetor.logistics.my.visitor;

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
import com.selnetor.logistics.util.CiSharedPreferences;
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

public class ChangeMobileNewInputCodeActivity extends BaseActivity {

	TextView input_auth_telphone_tv;
	TextView input_auth_time_tv;
	EditText input_code_et;
	Button input_quth_code_next_bt;
	private Timer mTimer; // 计时器
	/**
	 * Seconds left before a resend is offered; each timer tick decrements it, and both stop paths
	 * reset it to 120.
	 */
	private int getCodeTime = 120; // 获取验证码时间
	/**
	 * Set only by a successful getAuth response and null until then, so any code typed before the
	 * reply arrives fails the equals check in startAuth.
	 */
	String current_auth_code;
	String phone;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.activity_input_auth_code);
		// Read before initView and startCountDown, because both the displayed number and the
		// getAuth request that initView fires depend on it.
		phone = getIntent().getStringExtra("phone");
		super.setDefaultTitle();
		initTitle();
		initView();
		// getAuth has already run inside initView, so the code request and the countdown start
		// together.
		startCountDown();
	}

	private void initView() {
		input_auth_telphone_tv = (TextView) findViewById(R.id.input_auth_telphone_tv);
		input_auth_time_tv = (TextView) findViewById(R.id.input_auth_time_tv);
		input_code_et = (EditText) findViewById(R.id.input_code_et);
		input_quth_code_next_bt = (Button) findViewById(R.id.input_quth_code_next_bt);
		input_quth_code_next_bt.setText("绑定新手机");
		input_code_et.setHint("请输入手机验证码");
		input_auth_telphone_tv.setText(phone);
		input_quth_code_next_bt.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				String codeString = input_code_et.getText().toString();
				// Input of fewer than four characters is rejected without a request; anything
				// longer goes on to the exact comparison in startAuth.
				if (codeString.length() < 4) {
					CIToast.makeText(getApplicationContext(), "请输入正确验证码", Toast.LENGTH_SHORT);
					return;
				} else {
					startAuth(codeString);
				}

			}
		});
		getAuth();
	}

	protected void startAuth(String codeString) {
		// codeString is the receiver, so a null current_auth_code just makes equals return false
		// and shows the wrong-code message.
		if (!codeString.equals(current_auth_code)) {
			CIToast.makeText(ChangeMobileNewInputCodeActivity.this, getString(R.string.input_true_code), Toast.LENGTH_SHORT);
		} else {
			// The countdown is stopped before the request is sent, so the label becomes a resend
			// link whatever the server later answers.
			stopCountDown();
			RequestParams params = new RequestParams();
			params.addBodyParameter("source", "2");
			params.addBodyParameter("token", CiSharedPreferences.gettoken(getApplicationContext()));
			params.addBodyParameter("code", codeString);
			params.addBodyParameter("mobile", phone);
			HttpUtils http = new HttpUtils();
			http.send(HttpRequest.HttpMethod.POST, Constants.CHECK_CHANGE_MOBILE, params, new RequestCallBack<String>() {
				@Override
				public void onFailure(HttpException arg0, String arg1) {
					CIToast.makeText(ChangeMobileNewInputCodeActivity.this, getString(R.string.request_fail), Toast.LENGTH_SHORT);
				}

				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					String result = responseInfo.result;
					System.out.println("CHECK_CHANGE_MOBILE:" + result);
					if (Utils.StringIsNull(result)) {
						CIToast.makeText(ChangeMobileNewInputCodeActivity.this, getString(R.string.request_null), Toast.LENGTH_SHORT);
						return;
					}
					try {
						JSONObject jsobj = new JSONObject(result);
						// getInt throws JSONException when code is missing or not numeric; the
						// catch below only prints the trace, so the user sees no message in that
						// case.
						int code = jsobj.getInt("code");
						if (code == 0) {
							CIToast.makeText(getApplicationContext(), "绑定成功", Toast.LENGTH_SHORT);
							// Only a zero code saves the new number as the current mobile; any
							// other code is turned into text by Utils.getcontentByCode and shown.
							CiSharedPreferences.setmobile(getApplicationContext(), phone);
							// Adding itself to the shared list means the title back button, which
							// finishes every listed activity, closes this screen as well.
							MyDetailForVisitorActivity.activities.add(ChangeMobileNewInputCodeActivity.this);
						} else {
							CIToast.makeText(ChangeMobileNewInputCodeActivity.this, Utils.getcontentByCode(ChangeMobileNewInputCodeActivity.this, code), Toast.LENGTH_SHORT);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			});
		}
	}

	private void getAuth() {
		RequestParams params = new RequestParams();
		params.addBodyParameter("source", "2");
		params.addBodyParameter("token", CiSharedPreferences.gettoken(getApplicationContext()));
		params.addBodyParameter("mobile", phone);
		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST, Constants.SEND_CHANGE_MOBILE_CODE, params, new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException arg0, String arg1) {
				CIToast.makeText(ChangeMobileNewInputCodeActivity.this, getString(R.string.request_fail), Toast.LENGTH_SHORT);
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				String result = responseInfo.result;
				if (Utils.StringIsNull(result)) {
					CIToast.makeText(ChangeMobileNewInputCodeActivity.this, getString(R.string.request_null), Toast.LENGTH_SHORT);
					return;
				}
				try {
					JSONObject jsobj = new JSONObject(result);
					int code = jsobj.getInt("code");
					if (code == 0) {
						// Each successful send overwrites the stored code, so after a resend only
						// the newest code matches.
						current_auth_code = jsobj.getString("mobile_code");
					} else {
						CIToast.makeText(ChangeMobileNewInputCodeActivity.this, Utils.getcontentByCode(ChangeMobileNewInputCodeActivity.this, code), Toast.LENGTH_SHORT);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * 开启计时器
	 */
	private void startCountDown() {
		mTimer = new Timer();
		TimerTask mTimerTask = new TimerTask() {
			@Override
			public void run() {
				// Runs on the Timer's background thread, so label changes are posted with
				// runOnUiThread. Starting from 120, the first tick at delay 0 shows 119, and the
				// 120th tick, about two minutes later, reaches 0.
				getCodeTime--;
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						input_auth_time_tv.setTextColor(getResources().getColor(R.color.gray));
						input_auth_time_tv.setText(getCodeTime + "秒后重新发送");
					}
				});
				// At zero the label becomes a coloured resend link whose click only calls getAuth,
				// the timer is cancelled, and the counter is reset to 120.
				if (getCodeTime <= 0) {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							input_auth_time_tv.setText("重新获取");
							input_auth_time_tv.setTextColor(getResources().getColor(R.color.title_color));
							input_auth_time_tv.setOnClickListener(new OnClickListener() {
								@Override
								public void onClick(View v) {
									getAuth();
								};
							});
						}
					});
					mTimer.cancel();
					getCodeTime = 120;
				}
			}
		};
		mTimer.schedule(mTimerTask, 0, 1000);
	}

	/**
	 * 停止计时
	 */
	private void stopCountDown() {
		// mTimer is created in startCountDown during onCreate, before any path that calls this
		// method can run, so it is never null here.
		mTimer.cancel();
		getCodeTime = 120;
		input_auth_time_tv.setText("重新获取");
		input_auth_time_tv.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				getAuth();
			}
		});
	}

	/**
	 * 初始化标题栏
	 */
	private void initTitle() {
		super.initDefaultTitle();
		btn_title_left.setVisibility(View.VISIBLE);
		btn_title_left.setBackgroundResource(R.drawable.top_but_back);
		btn_title_left_txt.setVisibility(View.GONE);
		btn_title_left.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Finishes each non-null activity in the shared list, closing the earlier steps of
				// the flow; this screen is closed by this loop only if a successful bind has added
				// it to the list.
				for (int i = 0; i < MyDetailForVisitorActivity.activities.size(); i++) {
					if (MyDetailForVisitorActivity.activities.get(i) != null) {
						MyDetailForVisitorActivity.activities.get(i).finish();
					}
				}
			}
		});
		txt_title.setText("换绑手机");
		btn_title_right.setVisibility(View.INVISIBLE);
	}
}
