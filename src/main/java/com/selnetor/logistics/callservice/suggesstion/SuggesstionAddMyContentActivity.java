/*
 * Lets the user send a supplementary reply to one complaint and hands the server's resulting
 * record back to the calling screen. onCreate sets up the custom title bar, reads the complaint id
 * from the launching Intent and wires the submit button. Submitting posts the typed text with the
 * stored token to the feedback endpoint. A success reply with usable data becomes a FeedbackBean,
 * is returned with RESULT_OK, and the screen closes. Leaving by the title back button or the back
 * key first asks for confirmation.
 */
package com.selnetor.logistics.callservice.suggesstion;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.google.gson.Gson;
import com.selnetor.logistics.R;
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
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;

import org.json.JSONException;
import org.json.JSONObject;

public class SuggesstionAddMyContentActivity extends BaseActivity {

	EditText suggesstion_add_mycontent_et;
	Button suggesstion_add_mycontent_bt;
	String complaint_id;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        // Must run before setContentView, because Android rejects window feature requests once
        // content has been added.
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.activity_suggesstion_add_my_content);
        super.setDefaultTitle();
        initTitle();
        // If the launching Intent has no "complaint_id" extra, this stays null and is sent as is.
        complaint_id = getIntent().getStringExtra("complaint_id");
        initView();
	}
	private void initView() {
		suggesstion_add_mycontent_et = (EditText)findViewById(R.id.suggesstion_add_mycontent_et);
		suggesstion_add_mycontent_bt = (Button)findViewById(R.id.suggesstion_add_mycontent_bt);
		suggesstion_add_mycontent_bt.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// An empty entry stops here with a toast, so no request is sent.
				if(Utils.StringIsNull(suggesstion_add_mycontent_et.getText().toString())){
					CIToast.makeText(getApplicationContext(), getString(R.string.content_not_null), Toast.LENGTH_SHORT);
				}else{
					addMyContent();
				}
			}
		});
	}
	/**
	 * 添加反馈补充信息方法
	 */
	protected void addMyContent(){
		RequestParams params = new RequestParams();
		// The token comes from shared preferences, so a stored login is expected before this
		// screen is used.
		params.addBodyParameter("source", "2");
	    params.addBodyParameter("token", CiSharedPreferences.gettoken(getApplicationContext()));
	    params.addBodyParameter("content", suggesstion_add_mycontent_et.getText().toString());
	    params.addBodyParameter("complaint_id",complaint_id);
	    HttpUtils httpUtils = new HttpUtils();
	    httpUtils.send(HttpMethod.POST, Constants.FEEDBACK_TOUSU_DO, params, new RequestCallBack<String>(){
			@Override
			public void onFailure(HttpException error, String arg1) {
				CIToast.makeText(SuggesstionAddMyContentActivity.this,getString(R.string.request_fail), Toast.LENGTH_SHORT);
			}
			@Override
			public void onSuccess(ResponseInfo<String> arg0) {
				String response = arg0.result;
				System.out.println("FEEDBACK_TOUSU_DO:" + response);
				if (Utils.StringIsNull(response)) {
					CIToast.makeText(SuggesstionAddMyContentActivity.this,getString(R.string.request_null), Toast.LENGTH_SHORT);
				}else {
					try {
						JSONObject json = new JSONObject(response);
						// A reply without an integer "code" throws JSONException, which is only
						// printed below, so the user sees no message.
						int code = json.getInt("code");
						if(code == 0){
							CIToast.makeText(SuggesstionAddMyContentActivity.this,getString(R.string.submit_cc), Toast.LENGTH_SHORT);
							// For example, data of {"id":"5"} passes the length check, is parsed
							// into a FeedbackBean, and is returned under the key "feedbackBean".
							String data = json.getString("data");
							// Only data that is non-empty and longer than 3 characters is read; a
							// 3-character data still shows the success toast but leaves the screen
							// open with no result.
							if(!Utils.StringIsNull(data) && data.length() > 3){
								Gson gson = new Gson();
							    FeedbackBean feedbackbean = gson.fromJson(data, FeedbackBean.class);
							    Intent intent = new Intent();
							    Bundle bundle = new Bundle();
							    bundle.putSerializable("feedbackBean",feedbackbean);
							    intent.putExtras(bundle);
								setResult(RESULT_OK, intent);
								finish();
							}
						}else{
							// Any nonzero code shows the text Utils.getcontentByCode gives for
							// that code, and the screen stays open for another try.
							CIToast.makeText(SuggesstionAddMyContentActivity.this,Utils.getcontentByCode(SuggesstionAddMyContentActivity.this,code), Toast.LENGTH_SHORT);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		});
	}
	//点击返回提示
	private void isBack() {
		// Both back paths end here, so the screen closes only through the sure button; cancel just
		// dismisses the dialog.
		final TextDialog infoDialog = new TextDialog(
				SuggesstionAddMyContentActivity.this, R.style.CustomDialog, " ",
				"确定返回？", false, true);
		infoDialog.setTitle("");
	    infoDialog.setCancelable(true);
		infoDialog.setSureButtonListener(new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface v, int arg1) {
				infoDialog.dismiss();
				finish();
			}
		});
		infoDialog.setCancleButtonListener(new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface v, int arg1) {
				infoDialog.dismiss();
			}
		});
		infoDialog.show();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Other keys do nothing here, and the method returns false for every key, including back.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			isBack();
		}
		return false;
	}
	private void initTitle() {
		super.initDefaultTitle();
		btn_title_left.setVisibility(View.VISIBLE);
		btn_title_left.setBackgroundResource(R.drawable.top_but_back);
		btn_title_left_txt.setVisibility(View.GONE);
		btn_title_left.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				isBack();
			}
		});
		// The right-hand title button is made invisible, so it still keeps its space in the
		// layout, while its text is removed entirely.
		txt_title.setText("回复");
		btn_title_right.setVisibility(View.INVISIBLE);
		btn_title_right_txt.setVisibility(View.GONE);
	}
}
