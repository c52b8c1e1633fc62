/*
 * Fetches the push settings using the saved token, saves them, starts PushService with them, and
 * then opens the home screen. Every outcome of the asynchronous request leads to openHome: network
 * failure, empty body, error code, success, or unparsable JSON. The screen therefore never stays
 * open waiting for the user.
 */
package com.selnetor.logistics.main;

import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.widget.Toast;

import com.google.gson.Gson;
import com.selnetor.logistics.R;
import com.selnetor.logistics.model.MessageConfig;
import com.selnetor.logistics.service.PushService;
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

/**
 * 登录后的加载页：取推送配置，保存并启动推送服务，然后进入首页
 */
public class LoadingActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature must run before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_loading);
		// The request is asynchronous, so onCreate returns at once and the callback drives
		// everything after this.
		getMessageConfig();
	}

	//获取推送配置
	private void getMessageConfig() {
		RequestParams params = new RequestParams();
		params.addBodyParameter("source", "2");
		params.addBodyParameter("platform", Constants.PLATFORM);
		params.addBodyParameter("token", CiSharedPreferences.gettoken(getApplicationContext()));
		HttpUtils httpUtils = new HttpUtils();
		httpUtils.send(HttpRequest.HttpMethod.POST, Constants.MESSAGE_CONFIG, params, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException arg0, String arg1) {
				// A network failure is reported but not retried, and the app still proceeds to the
				// home screen.
				CIToast.makeText(LoadingActivity.this, getString(R.string.request_fail), Toast.LENGTH_SHORT);
				openHome();
			}

			@Override
			public void onSuccess(ResponseInfo<String> arg0) {
				String result = arg0.result;
				System.out.println("MESSAGE_CONFIG:" + result);
				if (Utils.StringIsNull(result)) {
					CIToast.makeText(LoadingActivity.this, getString(R.string.request_null), Toast.LENGTH_SHORT);
				} else {
					try {
						JSONObject jsonObject = new JSONObject(result);
						if (jsonObject.getInt("code") == 0) {
							MessageConfig config = new Gson().fromJson(jsonObject.getString("data"), MessageConfig.class);
							// Saving the config first lets PushService fall back to
							// CiSharedPreferences.getPushConfig when it is started without the
							// extra.
							CiSharedPreferences.setPushConfig(getApplicationContext(), config);
							Intent intent = new Intent(LoadingActivity.this, PushService.class);
							// MessageConfig is Parcelable, which is what lets putExtra carry it to
							// the service.
							intent.putExtra("message_config", config);
							startService(intent);
						} else {
							CIToast.makeText(LoadingActivity.this, Utils.getcontentByCode(LoadingActivity.this, jsonObject.getInt("code")), Toast.LENGTH_SHORT);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				// Reached on every path of the success callback, including empty results, error
				// codes and caught JSON errors.
				openHome();
			}
		});
	}

	//进入首页
	private void openHome() {
		startActivity(new Intent(LoadingActivity.this, HomeActivity.class));
		// finish removes this screen, so pressing back on the home screen does not return here.
		finish();
	}
}
