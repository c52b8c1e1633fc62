/*
 * Lets an owner edit their profile details and send them to the server. initView fills the form
 * from CiSharedPreferences and copies the cached community, building, unit and room into fields.
 * The community and building rows open list screens whose results come back through
 * onActivityResult and overwrite those fields. The birthday row opens a date dialog, and the
 * submit button validates the form and POSTs to Constants.UPDATE_MEMBER_INFO. The request sends
 * the ids and gender held in fields, not the displayed text, and opens ChangeOverActivity when the
 * server answers with code 0.
 */
package com.selnetor.logistics.my.owner;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.selnetor.logistics.R;
import com.selnetor.logistics.main.BaseActivity;
import com.selnetor.logistics.register.BuildListActivity;
import com.selnetor.logistics.register.CommunityListActivity;
import com.selnetor.logistics.register.RoomBean;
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

import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class ChangeMyDetailForOwnerActivity extends BaseActivity implements
		View.OnClickListener {

	RadioGroup change_my_detail_for_owner_sex_rg;
	Button change_my_detail_for_owner_submit_bt;
	EditText change_my_detail_for_owner_name_et, change_my_detail_for_owner_tel_et;
	RelativeLayout change_my_detail_for_owner_community_rl,change_my_detail_for_owner_build_rl,change_my_detail_for_owner_birth_rl;
	TextView change_my_detail_for_owner_community_et,change_my_detail_for_owner_build_et,change_my_detail_for_owner_birth_tv;
	/**
	 * These fields hold the values actually submitted; the text views only show them and are
	 * checked for emptiness. gender starts at the value for the first radio button and changes
	 * only through the radio group listener.
	 */
	String gender = "先生",community_id,house_id,loudong_id,unit,community_name;
	DateTimePicker mDateTimePicker;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature must be called before setContentView, or Android throws, so this
		// order must be kept.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_change_my_detail_for_owner);
		super.setDefaultTitle();
		// initTitle runs before initView.
		initTitle();
		initView();
	}

	private void initView() {
		change_my_detail_for_owner_sex_rg = (RadioGroup) findViewById(R.id.change_my_detail_for_owner_sex_rg);
		change_my_detail_for_owner_name_et = (EditText) findViewById(R.id.change_my_detail_for_owner_name_et);
		change_my_detail_for_owner_tel_et = (EditText) findViewById(R.id.change_my_detail_for_owner_tel_et);
		change_my_detail_for_owner_community_et = (TextView) findViewById(R.id.change_my_detail_for_owner_community_et);
		change_my_detail_for_owner_build_et = (TextView) findViewById(R.id.change_my_detail_for_owner_build_et);
		change_my_detail_for_owner_birth_tv = (TextView) findViewById(R.id.change_my_detail_for_owner_birth_tv);
		change_my_detail_for_owner_birth_rl = (RelativeLayout) findViewById(R.id.change_my_detail_for_owner_birth_rl);
		change_my_detail_for_owner_community_rl = (RelativeLayout) findViewById(R.id.change_my_detail_for_owner_community_rl);
		change_my_detail_for_owner_build_rl = (RelativeLayout) findViewById(R.id.change_my_detail_for_owner_build_rl);
		change_my_detail_for_owner_submit_bt = (Button) findViewById(R.id.change_my_detail_for_owner_submit_bt);
		change_my_detail_for_owner_birth_rl.setOnClickListener(this);
		change_my_detail_for_owner_community_et.setOnClickListener(this);
		change_my_detail_for_owner_build_et.setOnClickListener(this);
		change_my_detail_for_owner_submit_bt.setOnClickListener(this);
		// The listener is attached before the cached gender is applied below, so the check() call
		// there also updates the gender field.
		change_my_detail_for_owner_sex_rg
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						switch (checkedId) {
						case R.id.change_my_detail_for_owner_man_rb:
							gender="先生";
							break;
						case R.id.change_my_detail_for_owner_woman_rb:
							gender="女士";
							break;

						default:
							break;
						}
					}
				});
		// 读取缓存内容填充信息
		change_my_detail_for_owner_name_et.setText(CiSharedPreferences
				.getuser_name(getApplicationContext()));
		change_my_detail_for_owner_tel_et.setText(CiSharedPreferences
				.getmobile(getApplicationContext()));
		// Only the second value switches the radio group; any other cached gender, including none,
		// leaves the default button and gender value in place.
		if ("女士".equals(CiSharedPreferences.getGender(getApplicationContext()))) {
			change_my_detail_for_owner_sex_rg.check(R.id.change_my_detail_for_owner_woman_rb);
		}
		change_my_detail_for_owner_community_et.setText(CiSharedPreferences
				.getcom_name(getApplicationContext()));
		// The cached building, unit and room are joined with their unit words for display, unlike
		// the dash-separated text set after a fresh building pick in onActivityResult.
		change_my_detail_for_owner_build_et.setText(CiSharedPreferences
				.getbuilding(getApplicationContext())+"幢"+CiSharedPreferences
				.getunit(getApplicationContext())+"单元"+CiSharedPreferences
				.getroom_no(getApplicationContext()));
		if (!Utils.StringIsNull(CiSharedPreferences
				.getbirthday(getApplicationContext()))) {
			// The cached birthday is a string of seconds, multiplied by 1000 to give the
			// milliseconds Date expects; for example "86400" becomes 86,400,000 ms. A value that
			// is not a whole number makes Long.parseLong throw here.
			String time = Utils
					.DateFormat(new Date(
							Long.parseLong(CiSharedPreferences
									.getbirthday(getApplicationContext())) * 1000));
			// Keeps all but the last nine characters of the string from Utils.DateFormat, so only
			// the leading part reaches the birthday view; a result shorter than nine characters
			// would make subSequence throw.
			time = (String) time.subSequence(0, time.length() - 9);
			change_my_detail_for_owner_birth_tv.setText(time);
		}else {
			change_my_detail_for_owner_birth_tv.setText("");
		}
		community_id = CiSharedPreferences
				.getcommunity_id(getApplicationContext());
		// The cached room number is kept as house_id, which is later sent as family_id.
		house_id = CiSharedPreferences
				.getroom_no(getApplicationContext());
		loudong_id = CiSharedPreferences
				.getbuilding(getApplicationContext());
		unit = CiSharedPreferences
				.getunit(getApplicationContext());
		community_name =CiSharedPreferences
				.getcom_name(getApplicationContext());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		// The building list needs a community id, so a community must be known, either from the
		// cache or from a pick, before this screen opens.
		case R.id.change_my_detail_for_owner_build_et:// 楼栋地址选择界面
			if (Utils.StringIsNull(community_id)) {
				CIToast.makeText(ChangeMyDetailForOwnerActivity.this, "请先选择小区",
						Toast.LENGTH_SHORT);
			} else {
				Intent intent_build = new Intent(ChangeMyDetailForOwnerActivity.this,
						BuildListActivity.class);
				intent_build.putExtra("community_id", community_id);
				// Request code 2 is matched by case 2 in onActivityResult; the community list
				// below uses 1.
				startActivityForResult(intent_build, 2);
			}
			break;
		case R.id.change_my_detail_for_owner_birth_rl:// 生日选择界面
			showDialog();
			break;
		case R.id.change_my_detail_for_owner_community_et:
			Intent intent_communities = new Intent(this,
					CommunityListActivity.class);
			startActivityForResult(intent_communities, 1);
			break;
		case R.id.change_my_detail_for_owner_submit_bt:// 确认修改
			// The request is only attempted when Utils.isHasNet reports a connection; otherwise
			// only a toast is shown.
			if (Utils.isHasNet(ChangeMyDetailForOwnerActivity.this)) {
				change_message();
			} else {
				CIToast.makeText(getApplicationContext(),
						getString(R.string.check_net_state),
						Toast.LENGTH_SHORT);
			}

			break;
		}

	}

	/**
	 * 修改信息接口
	 */
	private void change_message() {
		// The checks run in order name, phone, birthday, community, building, and only the first
		// empty one is reported; nothing is sent until all five are filled.
		final String name= change_my_detail_for_owner_name_et.getText().toString();
		String tel=change_my_detail_for_owner_tel_et.getText().toString();
		String comunity=change_my_detail_for_owner_community_et.getText().toString();
		String build=change_my_detail_for_owner_build_et.getText().toString();
		String birth=change_my_detail_for_owner_birth_tv.getText().toString();
		if (Utils.StringIsNull(name)) {
			CIToast.makeText(getApplicationContext(), "姓名不能为空", Toast.LENGTH_SHORT);
		} else if (Utils.StringIsNull(tel)) {
			CIToast.makeText(getApplicationContext(), "手机号不能为空", Toast.LENGTH_SHORT);
		} else if (Utils.StringIsNull(birth)) {
			CIToast.makeText(getApplicationContext(), "生日不能为空", Toast.LENGTH_SHORT);
		} else if (Utils.StringIsNull(comunity)) {
			CIToast.makeText(getApplicationContext(), "小区不能为空", Toast.LENGTH_SHORT);
		} else if (Utils.StringIsNull(build)) {
			CIToast.makeText(getApplicationContext(), "楼栋地址不能为空", Toast.LENGTH_SHORT);
		} else {
			RequestParams params = new RequestParams();
			params.addBodyParameter("source", "2");
			params.addBodyParameter("token", CiSharedPreferences.gettoken(getApplicationContext()));
			params.addBodyParameter("mobile", tel);
			params.addBodyParameter("username", name);
			// Birthday is sent as the displayed text, in whichever form the cache or the date
			// dialog put there.
			params.addBodyParameter("birthday", birth);
			params.addBodyParameter("com_name", community_name);
			params.addBodyParameter("community_id", community_id);
			params.addBodyParameter("unit", unit);
			params.addBodyParameter("gender", gender);
			params.addBodyParameter("building_id", loudong_id);
			params.addBodyParameter("family_id", house_id);
			System.out.println("room_no"+house_id);
			HttpUtils httpUtils = new HttpUtils();
			// send runs asynchronously, and the callbacks below run after the response arrives.
			httpUtils.send(HttpRequest.HttpMethod.POST, Constants.UPDATE_MEMBER_INFO, params,
					new RequestCallBack<String>() {

						@Override
						public void onFailure(HttpException error, String msg) {
							CIToast.makeText(ChangeMyDetailForOwnerActivity.this,
									getString(R.string.request_fail), Toast.LENGTH_SHORT);
						}

						@Override
						public void onSuccess(ResponseInfo<String> info) {
							String jsonString = info.result;
							System.out.println("UPDATE_MEMBER_INFO:"+jsonString);
							if (Utils.StringIsNull(jsonString)) {
								CIToast.makeText(ChangeMyDetailForOwnerActivity.this,
										getString(R.string.request_null),Toast.LENGTH_SHORT);
							} else {
								try {
									JSONObject jsonObject=new JSONObject(jsonString);
									int code= jsonObject.getInt("code");
									// Code 0 opens the completion screen and finishes this one, so
									// going back does not return to the form.
									if(jsonObject.getInt("code")==0){
										
										Intent intent = new Intent(
												ChangeMyDetailForOwnerActivity.this,
												ChangeOverActivity.class);
										startActivity(intent);
										finish();

									}else{
										//获取失败一些消息的提示
										CIToast.makeText(ChangeMyDetailForOwnerActivity.this,
												Utils.getcontentByCode(ChangeMyDetailForOwnerActivity.this,
														code),Toast.LENGTH_SHORT);
										
									}
									
								} catch (JSONException e) {
									// A response that is not JSON or has no integer "code" ends
									// here with no toast.
									e.printStackTrace();
								}
							}
						}
					});
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Results that are not RESULT_OK, such as a cancelled pick, leave all fields and views
		// untouched.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 1:
				Bundle b = data.getExtras();
				if (b != null) {
					community_name = b.getString("community_name");
					change_my_detail_for_owner_community_et.setText(community_name);
					community_id = b.getString("community_id");
					// A new community makes the earlier room choice stale, so the building text,
					// house_id and loudong_id are cleared and the building must be picked again
					// before submitting.
					change_my_detail_for_owner_build_et.setText("");
					house_id="";
					loudong_id="";
				}
				break;
			case 2:

				// The building list returns its choice as a serializable RoomBean under
				// "roomBean"; its room, building and unit replace the fields sent on submit.
				RoomBean roomBean = (RoomBean) data.getSerializableExtra("roomBean");
				if (roomBean != null) {
					System.out.println("roomBean:" + roomBean.toString());
					change_my_detail_for_owner_build_et.setText(roomBean.getBuilding()
							+ "-" + roomBean.getUnit() + "单元-"
							+ roomBean.getRoom_no());
					house_id = roomBean.getRoom_no();
					loudong_id = roomBean.getBuilding();
					unit = roomBean.getUnit();
				}
				break;
			default:
				break;
			}
		}
	}

	/**
	 * 时间弹框
	 */
	private void showDialog() {
		// The dialog is built only on the first tap and reused on later taps.
		if (mDateTimePicker == null) {
			mDateTimePicker = new DateTimePicker(this,
					new DateTimePicker.OnPositiveButtonClickListener() {
						public void onStartDatePositiveClick(DatePicker view,
								TimePicker timeView) {
							int year = view.getYear();
							// DatePicker months start at zero, so one is added; a month index of 0
							// becomes 1.
							int month = view.getMonth() + 1;
							int day = view.getDayOfMonth();
							DateTime datetime = new DateTime(
									year,
									month,
									day,
									0, 0, 0,
									0);
							// The date4j pattern pads month and day to two digits, giving the
							// year, month and day joined by dashes.
							String time = datetime.format("YYYY-MM-DD",
									Locale.getDefault());
							change_my_detail_for_owner_birth_tv.setText(time);
						}
					}, false);
		}
		mDateTimePicker.show();
	}

	private void initTitle() {
		super.initDefaultTitle();
		// btn_title_left and the other title views are inherited from BaseActivity and are used
		// only after initDefaultTitle has run.
		btn_title_left.setVisibility(View.VISIBLE);
		btn_title_left.setBackgroundResource(R.drawable.top_but_back);
		btn_title_left_txt.setVisibility(View.GONE);
		btn_title_left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				finish();
			}
		});
		txt_title.setText("修改资料");
		btn_title_right.setVisibility(View.INVISIBLE);

	}

}
