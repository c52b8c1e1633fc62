/*
 * Lets a user set a new password when recovering an account: the password must be non-empty and at
 * least six characters, and it is posted with the phone number from the Intent to SET_PASSWORD_DO.
 * On a response with code 0, every activity registered with ActivityManager is closed, this one
 * included, and a change_succ toast is shown. Unlike the visitor flow, no automatic login follows.
 */
package com.selnetor.logistics.register;

import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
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
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 设置密码
 */
public class SetNewPasswordActivity extends BaseActivity {

	Button input_quth_code_next_bt;
	

	
	ImageView setpassword_show_iv;

	EditText setpassword_et;
	
	String code;
	
	/**
	 * Taken from the "phone" extra and sent as "mobile"; the account whose password changes is
	 * chosen by this value alone.
	 */
	String phonenum;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.activity_set_password);
		super.setDefaultTitle();

		initTitle();
		initView();
	}

	private void initView() {
		this.code = getIntent().getStringExtra("code");
		this.phonenum = getIntent().getStringExtra("phone");

		input_quth_code_next_bt = (Button) findViewById(R.id.input_quth_code_next_bt);
		setpassword_et = (EditText) findViewById(R.id.setpassword_et);
		setpassword_show_iv =(ImageView) findViewById(R.id.setpassword_show_iv);
		
		input_quth_code_next_bt.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Blank input is rejected first, then anything shorter than six characters; only
				// longer input reaches the server.
				if (Utils.StringIsNull(setpassword_et.getText().toString())) {
					CIToast.makeText(getApplicationContext(), "密码不能为空", Toast.LENGTH_SHORT);
				}else if(setpassword_et.getText().toString().length()<6){
					CIToast.makeText(getApplicationContext(), "请至少输入6个字符", Toast.LENGTH_SHORT);
				}else{
					setNewPassword(setpassword_et.getText().toString());
				}

			}
		});
		
		// toggles between visible text and hidden password input
		setpassword_show_iv.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// Input that is not exactly the visible-password type is switched to visible;
				// otherwise it is masked again.
				if(setpassword_et.getInputType() ==InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD){
					setpassword_et.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
				}else{
					setpassword_et.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
				}
			}
		});
	}

	/**
	 * Unlike the visitor flow, the callback does not reuse the password, so it need not be final.
	 */
	protected void setNewPassword(String password) {
		RequestParams params = new RequestParams();
		params.addBodyParameter("source", "2");
		params.addBodyParameter("mobile", phonenum);
		params.addBodyParameter("password", password);

		HttpUtils httpUtils = new HttpUtils();
		httpUtils.send(HttpMethod.POST, Constants.SET_PASSWORD_DO, params,
				new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException arg0, String arg1) {
						CIToast.makeText(SetNewPasswordActivity.this,
								getString(R.string.request_fail), Toast.LENGTH_SHORT);
					}

					@Override
					public void onSuccess(ResponseInfo<String> result) {
						String resultStr = result.result;
						System.out.println("SET_PASSWORD_DO:"+resultStr);
						if (Utils.StringIsNull(resultStr)) {
							CIToast.makeText(SetNewPasswordActivity.this,
									getString(R.string.request_null), Toast.LENGTH_SHORT);
						} else {
							JSONObject obj;
							try {
								obj = new JSONObject(resultStr);

								// Any code other than 0 is turned into a message through
								// Utils.getcontentByCode. A JSON parse error is only printed, and
								// no toast is shown.
								if (obj.getInt("code") == 0) {
									// This screen is registered only at success, just before
									// finishAll, so it closes together with the earlier registered
									// screens of the recovery flow.
									ActivityManager.getInstance().saveActivity(SetNewPasswordActivity.this);
									ActivityManager.getInstance().finishAll();
									CIToast.makeText(SetNewPasswordActivity.this,
											getString(R.string.change_succ), Toast.LENGTH_SHORT);
								} else {
									CIToast.makeText(SetNewPasswordActivity.this,
											Utils.getcontentByCode(SetNewPasswordActivity.this,
													obj.getInt("code")), Toast.LENGTH_SHORT);
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}

						}

					}
				});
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
		// The title says password recovery, though the layout is the same one the visitor flow
		// uses.
		txt_title.setText("找回密码");
		btn_title_right.setVisibility(View.INVISIBLE);
	}
}
