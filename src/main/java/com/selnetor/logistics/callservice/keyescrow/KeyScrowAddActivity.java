/*
 * Lets a resident file a key-escrow request. The form shows the key-service phone, hours and
 * description from CallServiceHomeActivity.communityInfoBean, and the submit button posts the
 * typed reason with the saved token to the apply-key endpoint. A progress dialog opens before the
 * post and is stopped in both callbacks. On a zero code, the reason box is cleared and the record
 * list opens; the title's right text opens the same list. The back key and the title back button
 * both ask for confirmation before finishing.
 */
package com.selnetor.logistics.callservice.keyescrow;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.example.androidwidgetlibrary.dialog.ProgressBar_util;
import com.selnetor.logistics.R;
import com.selnetor.logistics.callservice.CallServiceHomeActivity;
import com.selnetor.logistics.main.BaseActivity;
import com.selnetor.logistics.util.CiSharedPreferences;
import com.selnetor.logistics.util.Constants;
import com.selnetor.logistics.util.Utils;
import com.selnetor.logistics.view.CIToast;
import com.selnetor.logistics.view.TextDialog;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * 
 * 钥匙托管的主界面
 * 
 */
public class KeyScrowAddActivity extends BaseActivity
{
	TextView key_escrow_add_contact_phone_tv;
	TextView key_escrow_add_contact_phone_call_tv;
	TextView key_escrow_add_service_time_tv;
	TextView key_escrow_add_introduce_tv;
	EditText key_escrow_add_reason_et;
	Button key_escrow_submit_bt;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.activity_key_escrow_add);
		super.setDefaultTitle();
		initTitle();
		initView();
	}

	private void initView()
	{
		key_escrow_add_contact_phone_tv = (TextView) findViewById(R.id.key_escrow_add_contact_phone_tv);
		key_escrow_add_contact_phone_call_tv = (TextView) findViewById(R.id.key_escrow_add_contact_phone_call_tv);
		key_escrow_add_service_time_tv = (TextView) findViewById(R.id.key_escrow_add_service_time_tv);
		key_escrow_add_introduce_tv = (TextView) findViewById(R.id.key_escrow_add_introduce_tv);
		key_escrow_add_reason_et = (EditText) findViewById(R.id.key_escrow_add_reason_et);
		key_escrow_submit_bt = (Button) findViewById(R.id.key_escrow_submit_bt);
		key_escrow_submit_bt.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{

				// A reason that Utils.StringIsNull rejects only triggers a toast: no dialog opens
				// and no request is sent.
				if (Utils.StringIsNull(key_escrow_add_reason_et.getText().toString()))
				{
					CIToast.makeText(KeyScrowAddActivity.this, "托管原因不能为空", Toast.LENGTH_SHORT);
				} else
				{
					// The dialog is started here, before the request, so every callback path in
					// addkeyScrow has to stop it.
					ProgressBar_util.startProgressDialog(KeyScrowAddActivity.this, getString(R.string.submitting));
					addkeyScrow(key_escrow_add_reason_et.getText().toString());
				}

			}
		});

		key_escrow_add_contact_phone_call_tv.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{

				// ACTION_DIAL opens the dialer with the number filled in and does not place the
				// call. Dashes become spaces, so "123-456" is sent as "tel:123 456".
				Intent phoneIntent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + key_escrow_add_contact_phone_tv.getText().toString().replace('-', ' ')));
				startActivity(phoneIntent);

			}
		});

		// Fields are filled only when the shared bean exists and its key-service phone is non-blank.
		// Otherwise the layout's own text stays.
		if(null!=CallServiceHomeActivity.communityInfoBean&&!Utils.StringIsNull(CallServiceHomeActivity.communityInfoBean.getKey_service_phone())){
			key_escrow_add_contact_phone_tv.setText(CallServiceHomeActivity.communityInfoBean.getKey_service_phone());
			key_escrow_add_service_time_tv.setText(CallServiceHomeActivity.communityInfoBean.getKey_service_time());
			key_escrow_add_introduce_tv.setText(CallServiceHomeActivity.communityInfoBean.getKey_service_content());
		}
		
	}

	/**
	 * 添加托管信息
	 * 
	 * @param des 托管原因
	 */
	protected void addkeyScrow(String des)
	{
		// 使用httpUtil请求
		RequestParams params = new RequestParams();
		params.addBodyParameter("source", "2");
		params.addBodyParameter("token", CiSharedPreferences.gettoken(getApplicationContext()));
		params.addBodyParameter("description", des);
		HttpUtils httpUtils = new HttpUtils();
		// The post runs in the background; the activity stays usable, with the progress dialog up,
		// until a callback fires.
		httpUtils.send(HttpRequest.HttpMethod.POST, Constants.APPLY_KEY_ADD, params, new RequestCallBack<String>()
		{
			@Override
			public void onFailure(HttpException arg0, String arg1)
			{
				// On network failure a toast is shown and the dialog is stopped; the typed reason
				// stays in the box for a retry.
				CIToast.makeText(KeyScrowAddActivity.this, getString(R.string.request_fail), Toast.LENGTH_SHORT);
				ProgressBar_util.stopProgressDialog();
			}

			@Override
			public void onSuccess(ResponseInfo<String> resultinfo)
			{
				String result = resultinfo.result;
				System.out.println("APPLY_KEY_ADD:" + result);
				if (Utils.StringIsNull(result))
				{// 如果请求结果为空
					CIToast.makeText(KeyScrowAddActivity.this, getString(R.string.request_null), Toast.LENGTH_SHORT);
				} else
				{

					try
					{
						JSONObject jsonobj = new JSONObject(result);
						int code = jsonobj.getInt("code");
						if (code == 0)
						{
							CIToast.makeText(KeyScrowAddActivity.this, getString(R.string.scrow_succ), Toast.LENGTH_SHORT);
							// The reason is cleared before the list opens, so returning to this
							// screen, which stays in the stack, shows an empty box.
							key_escrow_add_reason_et.setText("");
							Intent intent = new Intent(KeyScrowAddActivity.this,KeyScrowListActivity.class);
							startActivity(intent);
						}else
						{
							// A nonzero code is shown as the message from Utils.getcontentByCode,
							// and the reason is kept.
							CIToast.makeText(KeyScrowAddActivity.this, Utils.getcontentByCode(KeyScrowAddActivity.this, jsonobj.getInt("code")), Toast.LENGTH_SHORT);
						}
					} catch (JSONException e)
					{
						// A malformed reply is only printed; the dialog is still stopped by the
						// line below.
						e.printStackTrace();
					}
				}
				// Runs after every success path, whether the reply was empty, a JSON error, or a
				// zero or nonzero code, so the progress dialog never stays open after a reply.
				ProgressBar_util.stopProgressDialog();
			}

		});
	}

	/**
	 * 退出前提示
	 */
	private void isBack()
	{
		final TextDialog infoDialog = new TextDialog(KeyScrowAddActivity.this, R.style.CustomDialog, " ", "确定返回？", false, true);
		infoDialog.setTitle("");
		infoDialog.setCancelable(true);
		// Confirming dismisses the dialog and finishes the activity, while cancelling only
		// dismisses it.
		infoDialog.setSureButtonListener(new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				infoDialog.dismiss();
				KeyScrowAddActivity.this.finish();
			}
		});

		infoDialog.setCancleButtonListener(new DialogInterface.OnClickListener()
		{

			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				infoDialog.dismiss();
			}
		});
		infoDialog.show();
	}

	/**
	 * The back key opens the confirm dialog instead of leaving at once. The method returns false
	 * for every key code, back included.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		switch (keyCode)
		{
		case KeyEvent.KEYCODE_BACK:
			isBack();
			break;
		}
		return false;
	}

	private void initTitle()
	{
		super.initDefaultTitle();
		/* 标题 */
		btn_title_left.setVisibility(View.VISIBLE);
		btn_title_left.setBackgroundResource(R.drawable.top_but_back);
		btn_title_left_txt.setVisibility(View.GONE);
		btn_title_left.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				isBack();
			}
		});
		txt_title.setText("钥匙托管");
		// The right slot is turned into a plain "记录" text link by clearing the button background
		// and showing the text view.
		btn_title_right.setVisibility(View.VISIBLE);
		btn_title_right.setBackground(null);
		btn_title_right_txt.setVisibility(View.VISIBLE);
		btn_title_right_txt.setText("记录");
		btn_title_right_txt.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{

				Intent intent = new Intent(KeyScrowAddActivity.this, KeyScrowListActivity.class);
				KeyScrowAddActivity.this.startActivity(intent);
			}
		});
	}

}
