/*
 * Collects a visitor-pass application and posts it to the server: the authorizer's mobile, the
 * visitor's name and gender, a visit date and an optional car number. A text watcher on the
 * authorizer field looks the number up remotely once it is 11 characters long, and shows the
 * authorizer's name and community in a label. The number can also be filled from a picked contact,
 * and setting it runs the same watcher. The gender and is_car fields hold the literal strings sent
 * in the request. Submit checks the fields in order, shows a progress dialog and posts; on success
 * it sets the static ischange flag, then either finishes (owners) or resets the form and opens the
 * record list.
 */
package com.selnetor.logistics.callservice.visitoraccess;

import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.example.androidwidgetlibrary.dialog.ProgressBar_util;
import com.selnetor.logistics.R;
import com.selnetor.logistics.main.BaseActivity;
import com.selnetor.logistics.util.CiSharedPreferences;
import com.selnetor.logistics.util.Constants;
import com.selnetor.logistics.util.Utils;
import com.selnetor.logistics.view.CIToast;
import com.selnetor.logistics.view.DateTimePicker;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import hirondelle.date4j.DateTime;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class VisitorAccessByVisitorActivity extends BaseActivity implements View.OnClickListener{
	ImageView visitor_access_byvisitor_to_all_contacters_iv,visitor_access_byvisitor_is_with_car_iv;
	TextView visitor_access_byvisitor_auth_judge_tv,visitor_access_byvisitor_visitor_time_tv;
	EditText visitor_access_byvisitor_auth_man_et,visitor_access_byvisitor_visitor_name_et,visitor_access_byvisitor_car_number_et;
	RadioGroup visitor_access_byvisitor_sex_rg;
	RelativeLayout visitor_access_byvisitor_visit_time_rl,visitor_access_byvisitor_car_number_rl;
	Button visitor_access_byvisitor_sure_bt;
	/**
	 * Last phone number read from a picked contact; only onActivityResult writes it, and it is
	 * never cleared between picks.
	 */
	String usernumber;
	/**
	 * Sent verbatim as the "gender" parameter: "男" (male) or "女" (female); it is set back to "男"
	 * after a non-owner's successful submission.
	 */
	String gender="男";
	/**
	 * Yes/no flag kept as the strings "是"/"否", flipped by the car icon; it is sent as-is and
	 * decides whether a car number is required and sent.
	 */
	String is_car="否";

	/**
	 * Created on the first tap of the visit-time row and reused, so later taps reopen the same
	 * dialog.
	 */
	private DateTimePicker visitTimePicker;
	
	/**
	 * Static, so it outlives this instance; after each successful submission it is true only if
	 * the authorizer number equals the account mobile stored in CiSharedPreferences.
	 */
	public static boolean ischange=false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_visitor_access_by_visitor);
		initTitle();
		initView();
	}

	private void initView() {
		visitor_access_byvisitor_visitor_name_et=(EditText) findViewById(R.id.visitor_access_byvisitor_visitor_name_et);
		visitor_access_byvisitor_car_number_et=(EditText) findViewById(R.id.visitor_access_byvisitor_car_number_et);
		visitor_access_byvisitor_auth_man_et = (EditText) findViewById(R.id.visitor_access_byvisitor_auth_man_et);
		visitor_access_byvisitor_to_all_contacters_iv = (ImageView) findViewById(R.id.visitor_access_byvisitor_to_all_contacters_iv);
		visitor_access_byvisitor_is_with_car_iv=(ImageView) findViewById(R.id.visitor_access_byvisitor_is_with_car_iv);
		visitor_access_byvisitor_auth_judge_tv = (TextView) findViewById(R.id.visitor_access_byvisitor_auth_judge_tv);
		visitor_access_byvisitor_visitor_time_tv = (TextView) findViewById(R.id.visitor_access_byvisitor_visitor_time_tv);
		visitor_access_byvisitor_sex_rg=(RadioGroup) findViewById(R.id.visitor_access_byvisitor_sex_rg);
		visitor_access_byvisitor_visit_time_rl = (RelativeLayout) findViewById(R.id.visitor_access_byvisitor_visit_time_rl);
		visitor_access_byvisitor_car_number_rl=(RelativeLayout) findViewById(R.id.visitor_access_byvisitor_car_number_rl);
		visitor_access_byvisitor_sure_bt = (Button) findViewById(R.id.visitor_access_byvisitor_sure_bt);

		visitor_access_byvisitor_to_all_contacters_iv.setOnClickListener(this);
		visitor_access_byvisitor_is_with_car_iv.setOnClickListener(this);
		visitor_access_byvisitor_visit_time_rl.setOnClickListener(this);
		visitor_access_byvisitor_sure_bt.setOnClickListener(this);
		
		// Runs on every change, including setText from the contact picker and the clear after
		// submission. An empty field hides the label, exactly 11 characters starts a lookup, and
		// any other length shows the red not-found text at once; e.g. typing the 11th digit fires
		// checkMobile, and deleting one shows the red text again.
		visitor_access_byvisitor_auth_man_et.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (Utils.StringIsNull(visitor_access_byvisitor_auth_man_et.getText().toString())){
					visitor_access_byvisitor_auth_judge_tv.setVisibility(View.INVISIBLE);
				}else{
					visitor_access_byvisitor_auth_judge_tv.setVisibility(View.VISIBLE);
					// Counts characters, not digits, so any 11-character entry is sent to the
					// server.
					if (visitor_access_byvisitor_auth_man_et.getText().toString().length()==11){
						checkMobile();
					}else{
						visitor_access_byvisitor_auth_judge_tv.setTextColor(getResources().getColor(R.color.red));
						visitor_access_byvisitor_auth_judge_tv.setText(getString(R.string.no_such_auth_man));
					}
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
		
		visitor_access_byvisitor_sex_rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Any other id leaves gender unchanged.
				switch(checkedId){
				case R.id.visitor_access_byvisitor_man_rb:
					gender="男";
					break;
				case R.id.visitor_access_byvisitor_woman_rb:
					gender="女";
					break;
				}
			}
		});
		
	}
	/** Looks up the authorizer by mobile number and shows the name and community. **/
	private void checkMobile() {

		// Posts the token, source and current authorizer text; the reply updates the label, or
		// shows a toast for other codes.
		RequestParams params = new RequestParams();
		params.addBodyParameter("token", CiSharedPreferences.gettoken(getApplicationContext()));
		params.addBodyParameter("source", "2");
		params.addBodyParameter("mobile",visitor_access_byvisitor_auth_man_et.getText().toString());
		
		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST, Constants.CHECK_MOBILE,
				params, new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException error, String msg) {
						CIToast.makeText(VisitorAccessByVisitorActivity.this,getString(R.string.request_fail), Toast.LENGTH_SHORT);
					}

					@Override
					public void onSuccess(ResponseInfo<String> response) {
						String result = response.result;
						System.out.println("CHECK_MOBILE:" + result);
						if (Utils.StringIsNull(result)) {
							CIToast.makeText(VisitorAccessByVisitorActivity.this,getString(R.string.request_null), Toast.LENGTH_SHORT);
							return;
						}
						try {
							JSONObject jsonObject = new JSONObject(result);
							// getString returns the JSON text of "data", so re-parsing works
							// whether the server nests an object or sends it as an encoded string.
							if (jsonObject.getInt("code") == 0) {
								JSONObject dataObject = new JSONObject(jsonObject.getString("data"));
								String nameString=dataObject.getString("accredit_name");
								String xiaoqu_name=dataObject.getString("accredit_com_name");
								visitor_access_byvisitor_auth_judge_tv.setTextColor(getResources().getColor(R.color.gray));
								visitor_access_byvisitor_auth_judge_tv.setText(nameString + "   " + xiaoqu_name);
							}else if (jsonObject.getInt("code") == 4200) {
								visitor_access_byvisitor_auth_judge_tv.setTextColor(getResources().getColor(R.color.red));
								visitor_access_byvisitor_auth_judge_tv.setText(getString(R.string.no_such_auth_man));
							} else {
								// Any other code is mapped to a message by Utils.getcontentByCode
								// and shown as a toast; the label keeps its previous text.
								CIToast.makeText(VisitorAccessByVisitorActivity.this,Utils.getcontentByCode(VisitorAccessByVisitorActivity.this,jsonObject.getInt("code")), Toast.LENGTH_SHORT);
								return;
							}
						} catch (JSONException e) {
							// A malformed reply is only logged, and the label is left as it was.
							e.printStackTrace();
						}
						
					}
				});	
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.visitor_access_byvisitor_to_all_contacters_iv:
			// Request code 0 is the case onActivityResult handles for the picked contact.
			Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
			startActivityForResult(intent, 0);
			break;
		case R.id.visitor_access_byvisitor_visit_time_rl:
			if (visitTimePicker == null) {
				visitTimePicker = new DateTimePicker(VisitorAccessByVisitorActivity.this,new DateTimePicker.OnPositiveButtonClickListener() {
							@Override
							public void onStartDatePositiveClick(
									DatePicker datePicker, TimePicker timePicker) {
									int year = datePicker.getYear();
									// DatePicker months are zero-based: picking March gives
									// getMonth() 2, stored as 3.
									int month = datePicker.getMonth() + 1;
									int day = datePicker.getDayOfMonth();
									
									// The time fields are zero; only the date part is formatted
									// into the zero-padded year-month-day text later sent as
									// visitor_time.
									DateTime dateTime = new DateTime(year,month,day,0,0,0,0);
									String visitDay = dateTime.format("YYYY-MM-DD",Locale.getDefault());
									visitor_access_byvisitor_visitor_time_tv.setText(visitDay);
							}
						}, false);
			}
			visitTimePicker.show();
			break;
		case R.id.visitor_access_byvisitor_is_with_car_iv:
			// Each tap flips the flag and shows or hides the car-number row; the icon background
			// tracks the state.
			if (is_car.equals("否")){
				is_car="是";
				visitor_access_byvisitor_car_number_rl.setVisibility(View.VISIBLE);
				visitor_access_byvisitor_is_with_car_iv.setBackgroundResource(R.drawable.toggle_button_on);
			}else{
				is_car="否";
				visitor_access_byvisitor_car_number_rl.setVisibility(View.GONE);
				visitor_access_byvisitor_is_with_car_iv.setBackgroundResource(R.drawable.toggle_button_off);
			}
			break;
		case R.id.visitor_access_byvisitor_sure_bt:
			// Checks run in this order and the first failure shows its toast and stops. The
			// authorizer is only checked for being non-empty, not for a successful lookup. The car
			// number is required only while is_car is "是".
			if (Utils.StringIsNull(visitor_access_byvisitor_auth_man_et.getText().toString())) {
				CIToast.makeText(VisitorAccessByVisitorActivity.this, "授权人电话不能为空", Toast.LENGTH_SHORT);
				return;
			}
			if (Utils.StringIsNull(visitor_access_byvisitor_visitor_name_et.getText().toString())) {
				CIToast.makeText(VisitorAccessByVisitorActivity.this, "访客姓名不能为空", Toast.LENGTH_SHORT);
				return;
			}
			if (Utils.StringIsNull(visitor_access_byvisitor_visitor_time_tv.getText().toString())) {
				CIToast.makeText(VisitorAccessByVisitorActivity.this, "到访时间不能为空", Toast.LENGTH_SHORT);
				return;
			}
			if (is_car.equals("是")&&Utils.StringIsNull(visitor_access_byvisitor_car_number_et.getText().toString())) {
				CIToast.makeText(VisitorAccessByVisitorActivity.this, "车牌号不能为空", Toast.LENGTH_SHORT);
				return;
			}
			// The dialog started here is stopped in applyAccess's failure callback and at the end
			// of its success callback.
			ProgressBar_util.startProgressDialog(VisitorAccessByVisitorActivity.this, getString(R.string.submitting));
			applyAccess();
			break;
		}
	}
/**visitor_name,accredit_mobile**/
	private void applyAccess() {

		RequestParams params = new RequestParams();
		// The parameters mirror the form; car_number is added only when the visitor comes by car.
		params.addBodyParameter("source", "2");
		params.addBodyParameter("token", CiSharedPreferences.gettoken(getApplicationContext()));
		params.addBodyParameter("accredit_mobile",visitor_access_byvisitor_auth_man_et.getText().toString());
		params.addBodyParameter("visitor_name",visitor_access_byvisitor_visitor_name_et.getText().toString());
		params.addBodyParameter("visitor_time",visitor_access_byvisitor_visitor_time_tv.getText().toString());
		params.addBodyParameter("is_car",is_car);
		if (is_car.equals("是")){
			params.addBodyParameter("car_number",visitor_access_byvisitor_car_number_et.getText().toString());
		}
		params.addBodyParameter("gender",gender);
		
		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST, Constants.APPLY_VISITOR,
				params, new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException error, String msg) {
						CIToast.makeText(VisitorAccessByVisitorActivity.this,getString(R.string.request_fail), Toast.LENGTH_SHORT);
						ProgressBar_util.stopProgressDialog();
					}

					@Override
					public void onSuccess(ResponseInfo<String> response) {
						String result = response.result;
						System.out.println("APPLY_VISITOR:" + result);
						// An empty reply and a JSON error both fall through to the
						// stopProgressDialog call at the end, so every success path closes the
						// dialog.
						if (Utils.StringIsNull(result)) {
							CIToast.makeText(VisitorAccessByVisitorActivity.this,getString(R.string.request_null), Toast.LENGTH_SHORT);
						} else {
						try {
							JSONObject jsonObject = new JSONObject(result);
							if (jsonObject.getInt("code") == 0) {
								// Compares the submitted authorizer text with the stored account
								// mobile to set ischange for this submission.
								if (visitor_access_byvisitor_auth_man_et.getText().toString().equals(CiSharedPreferences.getmobile(getApplicationContext()))){
									ischange=true;
								}else{
									ischange=false;
								}
								CIToast.makeText(VisitorAccessByVisitorActivity.this,getString(R.string.submit_cc), Toast.LENGTH_SHORT);
								// Owners return to the previous screen. Other users get the form
								// reset and are sent to the record list.
								if (Utils.isOwner(getApplicationContext())) {
									finish();
								}else {
									// Clearing the authorizer fires the text watcher, which hides
									// the judge label.
									visitor_access_byvisitor_auth_man_et.setText("");
									visitor_access_byvisitor_visitor_name_et.setText("");
									visitor_access_byvisitor_car_number_et.setText("");
									gender="男";
									is_car="否";
									visitor_access_byvisitor_car_number_rl.setVisibility(View.GONE);
									visitor_access_byvisitor_is_with_car_iv.setBackgroundResource(R.drawable.toggle_button_off);
									// check() fires the radio listener, which sets gender to "男"
									// again.
									visitor_access_byvisitor_sex_rg.check(R.id.visitor_access_byvisitor_man_rb);
									visitor_access_byvisitor_visitor_time_tv.setText("");
									Intent intent = new Intent(VisitorAccessByVisitorActivity.this,VisitorAccessListByVisitorActivity.class);
									startActivity(intent);
								}
							}else{
								CIToast.makeText(VisitorAccessByVisitorActivity.this,Utils.getcontentByCode(VisitorAccessByVisitorActivity.this,jsonObject.getInt("code")), Toast.LENGTH_SHORT);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						}
						ProgressBar_util.stopProgressDialog();
					}
				});
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case 0:
			ContentResolver contentResolver = getContentResolver();
			// A null intent, as when nothing is picked, leaves the field unchanged.
			if (data != null) {
				Uri contactData = data.getData();
				// The picked contact row is read first to get its _ID, which then filters the
				// phone-number query.
				Cursor cursor = managedQuery(contactData, null, null, null, null);
				cursor.moveToFirst();
				// 联系人ID
				String contactId = cursor.getString(cursor.getColumnIndex(android.provider.ContactsContract.Contacts._ID));
				// 条件为联系人ID
				Cursor phone = contentResolver.query(android.provider.ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,android.provider.ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?",new String[]{contactId},null);

				// Each phone row overwrites usernumber, so for a contact with several numbers the
				// last row wins.
				while (phone.moveToNext()) {
					usernumber = phone.getString(phone.getColumnIndex(android.provider.ContactsContract.CommonDataKinds.Phone.NUMBER));
				}
				phone.close();
				System.out.println("usernumber:"+usernumber);
				// Because usernumber is not reset before the loop, this stops only when no number
				// has been read in this or any earlier pick.
				if (usernumber == null) {
					break;
				}
				// Strips spaces and the plus sign, then a leading 86. For example "+86 138 0000
				// 0000" becomes "8613800000000" and then "13800000000", which has 11 characters
				// and so triggers the lookup.
				usernumber = usernumber.replace(" ", "");
				usernumber = usernumber.replace("+", "");
				
				// 去掉国家码86
				char[] numberChars=usernumber.toCharArray();
					// Any number starting with 86 is trimmed, whether or not it had a plus sign,
					// because the plus is already gone.
					if (numberChars.length>1&&numberChars[0]=='8'&&numberChars[1]=='6'){
						usernumber= usernumber.substring(2, usernumber.length());
					}
				System.out.println("usernumbe new r:"+usernumber);
				// setText fires the authorizer text watcher, so the number shown is validated or
				// looked up the same way as typed input.
				visitor_access_byvisitor_auth_man_et.setText(Utils.getStringNum(usernumber));
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Activity Title bar的初始化.
	 */
	private void initTitle() {
		super.initDefaultTitle();

		// 左方按钮-返回
		this.btn_title_left.setVisibility(View.VISIBLE);
		this.btn_title_left.setBackgroundResource(R.drawable.top_but_back);
		this.btn_title_left_txt.setVisibility(View.GONE);
		this.btn_title_left.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});

		// Title
		this.txt_title.setText("访客通行");
		
		// Owners get no right-hand button. Other users get a "记录" (records) text button that opens
		// the same list they are sent to after submitting.
		if (Utils.isOwner(getApplicationContext())){
			this.btn_title_right.setVisibility(View.INVISIBLE);
		}else{
			this.btn_title_right.setVisibility(View.VISIBLE);
			this.btn_title_right.setBackground(null);
			this.btn_title_right_txt.setVisibility(View.VISIBLE);
			this.btn_title_right_txt.setText("记录");
			this.btn_title_right_txt.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					Intent intent = new Intent(VisitorAccessByVisitorActivity.this,VisitorAccessListByVisitorActivity.class);
					startActivity(intent);
				}
			});
		}
		
	}
}
