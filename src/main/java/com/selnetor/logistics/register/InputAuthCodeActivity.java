/*
 * Verifies the code sent by text message during password recovery before moving on to
 * SetNewPasswordActivity. The phone number and the expected code come from the intent, and
 * getAuthCodeFromServer can replace that code with a freshly issued mobile_code. A 120-second
 * countdown runs on a java.util.Timer thread and updates input_auth_time_tv through runOnUiThread.
 * At zero it turns that label into a resend button, which restarts the countdown and requests a
 * new code. A matching code stops the countdown, registers this activity with ActivityManager, and
 * passes phone and code on.
 */
package com.selnetor.logistics.register;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.selnetor.logistics.view.ClearEditText;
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

/**
 * 输入验证码页面
 * 
 */
public class InputAuthCodeActivity extends BaseActivity {

	TextView input_auth_telphone_tv, input_auth_time_tv;
	ClearEditText input_code_et;
	Button input_quth_code_next_bt;
	/**
	 * phonenum is shown on screen and sent with resend requests; code is the value the typed input
	 * must equal exactly.
	 */
	String phonenum,code;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 自定义标题栏
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.activity_input_auth_code);
		super.setDefaultTitle();
		Intent intent  = getIntent();
		phonenum = intent.getStringExtra("phone");
		code = intent.getStringExtra("code");
		initTitle();
		initView();
		// The countdown starts as soon as the screen opens, assuming a code was just sent by the
		// previous screen.
		startCountDown();
	}

	/**
	 * The running countdown timer; startCountDown replaces it and stopCountDown cancels it, and
	 * both rely on it being non-null after onCreate.
	 */
	private Timer mTimer;
	private void startCountDown() {
		// only one countdown may run at a time
		if (mTimer != null) {
			mTimer.cancel();
		}
		mTimer = new Timer();
		TimerTask mTimerTask = new TimerTask() {
			
			@Override
			public void run() {
				 // This runs on the Timer thread, and the first tick fires at once, so the label
				 // first reads 119 seconds rather than 120.
				 getCodeTime--;
				 runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						input_auth_time_tv.setTextColor(getResources().getColor(R.color.gray));
						input_auth_time_tv.setText(getCodeTime+"秒后重新发送");
					}
				});
				
				// After the 120th tick getCodeTime reaches 0: the label briefly shows 0 seconds,
				// then the resend text in the title colour and a click listener that restarts
				// everything.
				if(getCodeTime<=0){
					runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							input_auth_time_tv.setText("重新发送");
							input_auth_time_tv.setTextColor(getResources().getColor(R.color.title_color));
							input_auth_time_tv.setOnClickListener(new View.OnClickListener() {
								
								@Override
								public void onClick(View v) {
									startCountDown();
									getAuthCodeFromServer();
								}
							});
						}
					});
					mTimer.cancel();
					// Resetting here means the next startCountDown counts down from 120 again.
					getCodeTime = 120;
				}
			}
		};
		// A zero delay and a 1000 ms period give one tick per second starting immediately.
		mTimer.schedule(mTimerTask, 0,1000);
	}
	/**
	 * Ends the countdown early once the code matches, resets it to 120 seconds and leaves the
	 * label in its resend state with the same restart listener.
	 */
	private void stopCountDown(){
		mTimer.cancel();
		getCodeTime = 120;
		input_auth_time_tv.setText("重新发送");
		input_auth_time_tv.setTextColor(getResources().getColor(R.color.title_color));
		input_auth_time_tv.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				startCountDown();
				getAuthCodeFromServer();
			}
		});
	}
	/**
	 * Seconds left before a resend is allowed; written on the Timer thread and read inside the
	 * posted UI runnables.
	 */
	private int getCodeTime = 2*60;

	private void initView() {
		input_auth_telphone_tv = (TextView) findViewById(R.id.input_auth_telphone_tv);
		input_auth_time_tv = (TextView) findViewById(R.id.input_auth_time_tv);
		input_code_et = (ClearEditText) findViewById(R.id.input_code_et);
		input_quth_code_next_bt = (Button) findViewById(R.id.input_quth_code_next_bt);
		input_auth_telphone_tv.setText(phonenum);
		input_quth_code_next_bt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				String codeString = input_code_et.getText().toString();
				// Inputs shorter than four characters are rejected without comparing them;
				// anything longer goes to startAuth.
				if(codeString.length()<4){
					CIToast.makeText(getApplicationContext(), "请输入正确验证码", Toast.LENGTH_SHORT);
				}else{
					startAuth(codeString);
				}
			}
		});
	}

	private void getAuthCodeFromServer() {
		RequestParams params = new RequestParams();
		params.addBodyParameter("source", "2");
		// The resend request carries only the phone number and source=2; the returned mobile_code
		// becomes the new expected code.
		params.addBodyParameter("mobile", phonenum);
		HttpUtils utils = new HttpUtils();
		utils.send(HttpRequest.HttpMethod.POST,
				Constants.SEND_FIND_PASSWORD_CODE, params,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						CIToast.makeText(
								InputAuthCodeActivity.this,
								getString(R.string.request_fail), Toast.LENGTH_SHORT);
					}

					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						String result = arg0.result;
						if (Utils.StringIsNull(result)) {
							CIToast.makeText(
									InputAuthCodeActivity.this,
									getString(R.string.request_null), Toast.LENGTH_SHORT);
						} else {
							try {
								JSONObject json = new JSONObject(result);
								if (json.getInt("code") == 0) {
									// Replacing code means only the most recently issued code will
									// match in startAuth.
									code = json.getString("mobile_code");
								} else {
									CIToast.makeText(
											InputAuthCodeActivity.this,
											Utils.getcontentByCode(
													InputAuthCodeActivity.this,
													json.getInt("code")), Toast.LENGTH_SHORT);
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}
				});
	}

	protected void startAuth(String codeString) {
		// Exact string comparison: with code "1234", typing "1234 " fails; if no code was ever
		// received, equals against null is false and every attempt fails.
		if(!codeString.equals(code)){
			CIToast.makeText(this, getString(R.string.input_true_code),Toast.LENGTH_SHORT);
		}else{
			stopCountDown();
			// This screen is not finished here, so it stays on the back stack behind
			// SetNewPasswordActivity and is also handed to ActivityManager.
			ActivityManager.getInstance().saveActivity(this);
			Intent intent = new Intent(this,SetNewPasswordActivity.class);
			intent.putExtra("code", code);
			intent.putExtra("phone", phonenum);
			startActivity(intent);
		}
		
	}

	private void initTitle() {
		super.initDefaultTitle();
		btn_title_left.setVisibility(View.VISIBLE);
		btn_title_left.setBackgroundResource(R.drawable.top_but_back);
		btn_title_left_txt.setVisibility(View.GONE);
		btn_title_left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		// 中间的txt
		txt_title.setText("找回密码");
		// 右边的控件
		btn_title_right.setVisibility(View.INVISIBLE);

	}

}
