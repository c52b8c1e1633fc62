/*
 * First step of visitor registration. It validates the typed phone number and asks the server to
 * send a code. On acceptance it opens RegisterVisitorInputAuthCodeActivity, passing the phone and
 * the returned mobile_code, so the next screen can verify locally without another request. The
 * network call runs only after the number passes both the emptiness check and Utils.isMobileNO.
 */
package com.selnetor.logistics.register;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.Toast;

import com.selnetor.logistics.R;
import com.selnetor.logistics.main.BaseActivity;
import com.selnetor.logistics.service.ActivityManager;
import com.selnetor.logistics.util.Constants;
import com.selnetor.logistics.util.Utils;
import com.selnetor.logistics.view.CIToast;
import com.selnetor.logistics.view.ClearEditText;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterVisitorInputTelphoneActivity extends BaseActivity{
	Button find_password_next_bt;
	ClearEditText input_telphone_et;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The feature request has to precede setContentView. The title views set up in initTitle
		// depend on it.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.activity_find_password);
		ActivityManager.getInstance().saveActivity(this);
		super.setDefaultTitle();
		initTitle();
		initView();
	}

	private void initView(){
		find_password_next_bt = (Button) findViewById(R.id.find_password_next_bt);
		input_telphone_et = (ClearEditText) findViewById(R.id.input_telphone_et);
		find_password_next_bt.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Emptiness is checked before format so a blank field gets its own message instead
				// of the format error.
				if(Utils.StringIsNull(input_telphone_et.getText().toString())){
					CIToast.makeText(getApplicationContext(),"\u624b\u673a\u53f7\u4e0d\u80fd\u4e3a\u7a7a",Toast.LENGTH_SHORT);
				}else if(Utils.isMobileNO(input_telphone_et.getText().toString())){
					getAuthCode();
				}else{
					CIToast.makeText(getApplicationContext(),"\u8bf7\u8f93\u5165\u6b63\u786e\u624b\u673a\u53f7",Toast.LENGTH_SHORT);
				}
			}
		});
	}
	
	private void getAuthCode(){
		RequestParams params = new RequestParams();
		// The request body matches the one sent from the auth-code screen's re-send: source "2"
		// plus the mobile number.
		params.addBodyParameter("source", "2");
		params.addBodyParameter("mobile", input_telphone_et.getText().toString());
		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST, Constants.SEND_VISITOR_CODE, params, new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException error, String msg) {
				// Transport failures are logged and shown as a generic toast, and the user stays
				// on this screen to retry.
				System.out.println("onFailure:"+msg);
				CIToast.makeText(RegisterVisitorInputTelphoneActivity.this, getString(R.string.request_fail), Toast.LENGTH_SHORT);
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				String result = responseInfo.result;
				System.out.println("SEND_VISITOR_CODE:"+result);
				if (Utils.StringIsNull(result)) {
					CIToast.makeText(RegisterVisitorInputTelphoneActivity.this, getString(R.string.request_null), Toast.LENGTH_SHORT);
				} else {
					try {
						JSONObject jobj = new JSONObject(result);
						int code = jobj.getInt("code");
						// Only code 0 moves forward. Any other value is turned into a message by
						// Utils.getcontentByCode, and the user stays here.
						if (code == 0) {
							Intent intent = new Intent(RegisterVisitorInputTelphoneActivity.this, RegisterVisitorInputAuthCodeActivity.class);
							// The phone is re-read from the field when the response arrives, and
							// both extras feed the next screen's onCreate.
							intent.putExtra("phone", input_telphone_et.getText().toString());
							intent.putExtra("current_auth_code", jobj.getString("mobile_code"));
							startActivity(intent);
						} else {
							CIToast.makeText(RegisterVisitorInputTelphoneActivity.this, Utils.getcontentByCode(RegisterVisitorInputTelphoneActivity.this, code), Toast.LENGTH_SHORT);
						}
					} catch (JSONException e) {
						// A body that is not valid JSON or lacks code or mobile_code is only
						// printed, with no toast.
						e.printStackTrace();
					}
				}
			}
		});
	}

	private void initTitle() {
		// The back button simply finishes this screen, and the right title button is hidden.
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
		txt_title.setText("\u8bbf\u5ba2\u6ce8\u518c");
		btn_title_right.setVisibility(View.INVISIBLE);
	}

}
