/*
 * Lets a visitor set a password of at least six characters for the phone number passed in the
 * Intent, posts it to the server, and then signs the visitor in automatically. Each network step
 * starts only from the previous step's success callback, so the order is fixed: set password, then
 * login, then getmemberInfo, then getMemberInfoSucc. login saves the returned token, mobile and
 * password in CiSharedPreferences, and getmemberInfo reads them back. The progress dialog opened
 * in login stays up across the login and member-info requests and is closed on their failure
 * branches or in getMemberInfoSucc. The screen registers with ActivityManager so the final
 * finishAll closes it along with the other registered screens.
 */
package com.selnetor.logistics.register;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.example.androidwidgetlibrary.dialog.ProgressBar_util;
import com.google.gson.Gson;
import com.selnetor.logistics.R;
import com.selnetor.logistics.main.BaseActivity;
import com.selnetor.logistics.main.LoadingActivity;
import com.selnetor.logistics.model.UserBean;
import com.selnetor.logistics.service.ActivityManager;
import com.selnetor.logistics.util.CiSharedPreferences;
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
public class RegisterVisitorSetNewPasswordActivity extends BaseActivity {

	Button input_quth_code_next_bt;

	ImageView setpassword_show_iv;

	EditText setpassword_et;

	String code;

	/**
	 * Read from the "phone" extra; sent as "mobile" to the password request and then reused for
	 * the automatic login.
	 */
	String phonenum;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.activity_set_password);
		super.setDefaultTitle();

		// Registered here so that ActivityManager.finishAll in getMemberInfoSucc also closes this
		// screen once login succeeds.
		ActivityManager.getInstance().saveActivity(this);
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
				// The empty check runs before the length check, so blank input gets its own
				// message; "123456" (length 6) goes to setNewPassword, "12345" is rejected.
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
				// Only an input type exactly equal to the visible-password variation counts as
				// visible; any other type, including the initial one, is switched to visible.
				if(setpassword_et.getInputType() ==InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD){
					setpassword_et.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
				}else{
					setpassword_et.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
				}
			}
		});
	}

	/**
	 * password is final so the success callback can pass the same value on to login. Source "2"
	 * and the mobile from the Intent go with it to SET_VISITOR_PASSWORD.
	 */
	protected void setNewPassword(final String password) {
		RequestParams params = new RequestParams();
		params.addBodyParameter("source", "2");
		params.addBodyParameter("mobile", phonenum);
		params.addBodyParameter("password", password);

		HttpUtils httpUtils = new HttpUtils();
		httpUtils.send(HttpMethod.POST, Constants.SET_VISITOR_PASSWORD, params,
				new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException arg0, String arg1) {
						CIToast.makeText(RegisterVisitorSetNewPasswordActivity.this,
								getString(R.string.request_fail), Toast.LENGTH_SHORT);
					}

					@Override
					public void onSuccess(ResponseInfo<String> result) {
						String resultStr = result.result;
						System.out.println("SET_VISITOR_PASSWORD:"+resultStr);
						if (Utils.StringIsNull(resultStr)) {
							CIToast.makeText(RegisterVisitorSetNewPasswordActivity.this,
									getString(R.string.request_null), Toast.LENGTH_SHORT);
						} else {
							JSONObject obj;
							try {
								obj = new JSONObject(resultStr);

								// Code 0 means success; any other code becomes a message through
								// Utils.getcontentByCode. A body that is not valid JSON is only
								// printed, and no toast is shown.
								if (obj.getInt("code") == 0) {
									CIToast.makeText(RegisterVisitorSetNewPasswordActivity.this,
											getString(R.string.set_succ), Toast.LENGTH_SHORT);
									// Signs in with the just-set credentials rather than sending
									// the user back to a login form.
									login(phonenum, password);
								} else {
									CIToast.makeText(RegisterVisitorSetNewPasswordActivity.this,
											Utils.getcontentByCode(RegisterVisitorSetNewPasswordActivity.this,
													obj.getInt("code")), Toast.LENGTH_SHORT);
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}

						}

					}
				});
	}
	/**
	 * Both values are checked for emptiness before any request is sent. The progress dialog opened
	 * here is later closed by the login or member-info callbacks.
	 */
	private void login(final String mobile,final String password){
		
		if(Utils.StringIsNull(mobile)){
			CIToast.makeTextShow(getApplicationContext(), "请填写登录账号名", Toast.LENGTH_SHORT);
		}else if(Utils.StringIsNull(password)){
			CIToast.makeTextShow(getApplicationContext(), "请填写密码", Toast.LENGTH_SHORT);
		}else{
			ProgressBar_util.startProgressDialog(this, "登陆中...");
			RequestParams params = new RequestParams();
			params.addBodyParameter("mobile", mobile);
			params.addBodyParameter("password", password);
			params.addBodyParameter("platform", Constants.PLATFORM);
			HttpUtils httpUtils = new HttpUtils();
			httpUtils.send(HttpMethod.POST, Constants.LOGIN,
					params, new RequestCallBack<String>() {

						@Override
						public void onFailure(HttpException exception, String msg) {

							ProgressBar_util.stopProgressDialog();
							CIToast.makeText(RegisterVisitorSetNewPasswordActivity.this,
									getString(R.string.request_fail), Toast.LENGTH_SHORT);

						}

						@Override
						public void onSuccess(ResponseInfo<String> result) {
							String resultStr = result.result;
							if (Utils.StringIsNull(resultStr)) {
								
								ProgressBar_util.stopProgressDialog();
								
								CIToast.makeText(RegisterVisitorSetNewPasswordActivity.this,
										getString(R.string.request_null), Toast.LENGTH_SHORT);
							} else {
								JSONObject obj;
								try {
									obj = new JSONObject(resultStr);
									if (obj.getInt("code") == 0) {
										// The "data" field is read as a string and parsed a second
										// time to get the token inside it.
										String data = obj.getString("data");
										JSONObject obj2 = new JSONObject(data);
										String authtoken = obj2.getString("token");
										CiSharedPreferences.settoken(getApplicationContext(),authtoken);
										CiSharedPreferences.setLoginPassword(getApplicationContext(), password);
										CiSharedPreferences.setmobile(getApplicationContext(), mobile);
										// Reads back the three values just stored, so
										// getmemberInfo receives the stored token, password and
										// mobile.
										getmemberInfo(CiSharedPreferences.getmobile(getApplicationContext()), CiSharedPreferences.getLoginPassword(getApplicationContext()), CiSharedPreferences.gettoken(getApplicationContext()));
									} else {
										ProgressBar_util.stopProgressDialog();
										CIToast.makeText(RegisterVisitorSetNewPasswordActivity.this,
												Utils.getcontentByCode(RegisterVisitorSetNewPasswordActivity.this,
														obj.getInt("code")), Toast.LENGTH_SHORT);
									}
								} catch (JSONException e) {
									ProgressBar_util.stopProgressDialog();
									e.printStackTrace();
								}
							}
						}
					});
		}
	
	}
	
	/**
	 * Only source and token are sent. mobile and password are carried through only to be set on
	 * the parsed UserBean, because the member-info response is not used to supply them.
	 */
	protected void getmemberInfo(final String mobile, final String password, final String authtoken) {
		RequestParams params = new RequestParams();
		params.addBodyParameter("source", "2");
		params.addBodyParameter("token", authtoken);
		HttpUtils httpUtils = new HttpUtils();
		httpUtils.send(HttpMethod.POST, Constants.GET_MEMBER_INFO, params,
				new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException arg0, String arg1) {
						System.out.println("GET_MEMBER_INFO:"+arg1);
						ProgressBar_util.stopProgressDialog();
						CIToast.makeText(RegisterVisitorSetNewPasswordActivity.this,
								getString(R.string.request_fail), Toast.LENGTH_SHORT);
					}

					@Override
					public void onSuccess(ResponseInfo<String> result) {
						String resultStr = result.result;
						System.out.println("GET_MEMBER_INFO:"+resultStr);
						if (Utils.StringIsNull(resultStr)) {
							ProgressBar_util.stopProgressDialog();
							CIToast.makeText(RegisterVisitorSetNewPasswordActivity.this,
									getString(R.string.request_null), Toast.LENGTH_SHORT);
						} else {
							JSONObject obj;
							try {
								obj = new JSONObject(resultStr);
								if (obj.getInt("code") == 0) {
									String data = obj.getString("data");
									// The "data" object is mapped onto UserBean with Gson, and the
									// fields the response lacks are then filled from the
									// arguments.
									UserBean bean = new Gson().fromJson(data,
											UserBean.class);
									bean.setMobile(mobile);
									bean.setPassword(password);
									getMemberInfoSucc(bean);
								} else {
									ProgressBar_util.stopProgressDialog();
									CIToast.makeText(RegisterVisitorSetNewPasswordActivity.this,
											Utils.getcontentByCode(RegisterVisitorSetNewPasswordActivity.this,
													obj.getInt("code")), Toast.LENGTH_SHORT);
									
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}

						}
					}
				});
		}
	
	/**
	 * Copies every member field into CiSharedPreferences before the dialog is closed and
	 * LoadingActivity is started. finishAll runs after startActivity, so the new screen is
	 * launched before the registered ones close.
	 */
	protected void getMemberInfoSucc(UserBean bean) {
		
		CiSharedPreferences.setId(getApplicationContext(), bean.getId());
		CiSharedPreferences.setuser_id(getApplicationContext(), bean.getUser_id());
		CiSharedPreferences.setmobile(getApplicationContext(), bean.getMobile());
		CiSharedPreferences.setGender(getApplicationContext(), bean.getGender());
		CiSharedPreferences.setuser_name(getApplicationContext(), bean.getUsername());
		CiSharedPreferences.setcommunity_id(getApplicationContext(), bean.getCommunity_id());
		CiSharedPreferences.setbuilding_id(getApplicationContext(), bean.getBuilding_id());
		CiSharedPreferences.setunit(getApplicationContext(), bean.getUnit());
		CiSharedPreferences.setbirthday(getApplicationContext(), bean.getBirthday());
		CiSharedPreferences.setfamily_id(getApplicationContext(), bean.getFamily_id());
		CiSharedPreferences.setavatar(getApplicationContext(), bean.getAvatar());
		CiSharedPreferences.setuser_point(getApplicationContext(), bean.getUser_point());
		CiSharedPreferences.setcreate_time(getApplicationContext(), bean.getCreate_time());
		CiSharedPreferences.setupdate_time(getApplicationContext(), bean.getUpdate_time());
		CiSharedPreferences.setrole(getApplicationContext(), bean.getRole());
		CiSharedPreferences.setcom_name(getApplicationContext(), bean.getCom_name());
		CiSharedPreferences.setbuilding(getApplicationContext(), bean.getBuilding());
		CiSharedPreferences.setroom_no(getApplicationContext(), bean.getRoom_no());
		
		ProgressBar_util.stopProgressDialog();
		
		Intent intent = new Intent(this,LoadingActivity.class);
		startActivity(intent);
		ActivityManager.getInstance().finishAll();
	
	}

	/**
	 * The back button finishes only this activity and leaves the rest of the registration stack in
	 * place.
	 */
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
		txt_title.setText("设置密码");
		btn_title_right.setVisibility(View.INVISIBLE);
	}
}
