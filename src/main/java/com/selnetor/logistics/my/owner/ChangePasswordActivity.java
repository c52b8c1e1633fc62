/*
 * Lets a logged-in user set a new password. The password is typed twice, checked on the device,
 * and POSTed with the cached token to Constants.UPDATE_PASSWORD. On success the stored login
 * password is updated to match, and the screen stays open. Two eye icons switch each field between
 * masked and visible text.
 */
package com.selnetor.logistics.my.owner;

import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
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

import org.json.JSONException;
import org.json.JSONObject;

public class ChangePasswordActivity extends BaseActivity {

	/**
	 * Both fields must hold the same text; the first field's value is the one sent.
	 */
	Button changepassword_sure_bt;
	EditText changepassword_et, changepassword1_et;
	ImageView changepassword_show_iv, changepassword1_show_iv;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.activity_change_password);
		super.setDefaultTitle();
		initTitle();
		initView();
	}

	private void initView() {
		changepassword_sure_bt = (Button) findViewById(R.id.changepassword_sure_bt);
		changepassword_et = (EditText) findViewById(R.id.changepassword_et);
		changepassword_show_iv = (ImageView) findViewById(R.id.changepassword_show_iv);
		changepassword1_et = (EditText) findViewById(R.id.changepassword1_et);
		changepassword1_show_iv = (ImageView) findViewById(R.id.changepassword1_show_iv);
		changepassword_sure_bt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Checks run in order: both fields filled, first at least six characters, then
				// both equal. Only the first field's length is tested, but equal texts have equal
				// lengths. For example "abc12" has five characters and is rejected with the length
				// toast.
				if (Utils.StringIsNull(changepassword_et.getText().toString())
						|| Utils.StringIsNull(changepassword1_et.getText()
								.toString())) {
					CIToast.makeText(getApplicationContext(), "密码不能为空",
							Toast.LENGTH_SHORT);
				} else if (changepassword_et.getText().toString().length() < 6) {
					CIToast.makeText(getApplicationContext(), "请至少输入6个字符",
							Toast.LENGTH_SHORT);

				} else if (!changepassword_et.getText().toString()
						.equals(changepassword1_et.getText().toString())) {
					CIToast.makeText(getApplicationContext(), "两次密码不一致",
							Toast.LENGTH_SHORT);
				} else {
					setNewPassword(changepassword_et.getText().toString());

				}
			}
		});
		changepassword_show_iv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The input type is compared with the visible-password variation alone. Setting
				// that same value below makes the next tap match and restore the masked
				// class-plus-variation type, so taps alternate.
				if (changepassword_et.getInputType() == InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD) {
					changepassword_et
							.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);

				} else {
					changepassword_et
							.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);

				}
			}
		});
		changepassword1_show_iv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (changepassword1_et.getInputType() == InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD) {
					changepassword1_et
							.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);

				} else {
					changepassword1_et
							.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);

				}
			}
		});
	}

	/**
	 * newPass is final so the callback can store it once the server accepts it.
	 */
	protected void setNewPassword(final String newPass) {
		RequestParams params = new RequestParams();
		// The "source" value of "2" matches the one sent with the profile update.
		params.addBodyParameter("source", "2");
		params.addBodyParameter("password", newPass);
		params.addBodyParameter("token",CiSharedPreferences.gettoken(getApplicationContext()));
		HttpUtils httpUtils = new HttpUtils();
		// send is asynchronous, so a toast from one of these callbacks appears after the request
		// returns.
		httpUtils.send(HttpRequest.HttpMethod.POST, Constants.UPDATE_PASSWORD, params,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException error, String msg) {
						CIToast.makeText(ChangePasswordActivity.this,
								getString(R.string.request_fail),
								Toast.LENGTH_SHORT);
					}

					@Override
					public void onSuccess(ResponseInfo<String> info) {
						String jsonString = info.result;
						System.out.println("UPDATE_PASSWORD:"+jsonString);
						if (Utils.StringIsNull(jsonString)) {
							CIToast.makeText(ChangePasswordActivity.this,
									getString(R.string.request_null),
									Toast.LENGTH_SHORT);
						} else {
							try {
								JSONObject jsonObject=new JSONObject(jsonString);
								int code= jsonObject.getInt("code");
								if(jsonObject.getInt("code")==0){
									CIToast.makeText(ChangePasswordActivity.this,
											getString(R.string.change_succ),Toast.LENGTH_SHORT);
									// The stored login password is replaced only on code 0, so a
									// failed change keeps the old cached value.
									CiSharedPreferences.setLoginPassword(getApplicationContext(), newPass);
								}else{
									//获取失败一些消息的提示
									CIToast.makeText(ChangePasswordActivity.this,
											Utils.getcontentByCode(ChangePasswordActivity.this,
													code),Toast.LENGTH_SHORT);
									
								}
								
							} catch (JSONException e) {
								// A body that is not JSON or lacks an integer "code" is only
								// printed, with no toast.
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
		btn_title_left.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				finish();

			}
		});
		txt_title.setText("修改密码");
		btn_title_right.setVisibility(View.INVISIBLE);
	}
}
