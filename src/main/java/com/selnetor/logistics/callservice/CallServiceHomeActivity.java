/*
 * Shows the call-service home screen, where two radio groups act as menus: each tap opens a
 * service screen picked by Utils.isOwner, then the group's selection is reset. While the view is
 * built, it also posts the saved token to the community-info endpoint. On a zero code, the reply's
 * "data" JSON is parsed into the static CommunityInfoBean, which later screens such as key escrow
 * read. The request is asynchronous, so a screen opened before the reply arrives sees the bean as
 * it was before, which is null if no earlier reply has set it.
 */
package com.selnetor.logistics.callservice;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.google.gson.Gson;
import com.selnetor.logistics.R;
import com.selnetor.logistics.callservice.keyescrow.KeyScrowAddActivity;
import com.selnetor.logistics.callservice.maintance.MaintanceAddActivity;
import com.selnetor.logistics.callservice.neighborhelp.NeighborHelpAddActivity;
import com.selnetor.logistics.callservice.otherservice.OtherServiceActivty;
import com.selnetor.logistics.callservice.suggesstion.SuggesstionAddActivity;
import com.selnetor.logistics.callservice.visitoraccess.VisitAccessByOwnerAuthListActivity2;
import com.selnetor.logistics.callservice.visitoraccess.VisitorAccessByVisitorActivity;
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

/**
 * 
 * 叫服务主界面
 * 
 */
public class CallServiceHomeActivity extends BaseActivity
{
	RadioGroup call_service_firstline_rg;
	RadioGroup call_service_secondline_rg;
	/**
	 * Shared across screens and written only by getCommunityInfoFromServer on a successful reply;
	 * KeyScrowAddActivity reads it. A failed request leaves any earlier value in place.
	 */
	public static CommunityInfoBean communityInfoBean;
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to run before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.activity_call_service);
		super.setDefaultTitle();
		initTitle();
		initView();
	}
	/** 初始化view */
	private void initView()
	{
		call_service_firstline_rg = (RadioGroup) findViewById(R.id.call_service_firstline_rg);
		call_service_secondline_rg = (RadioGroup) findViewById(R.id.call_service_secondline_rg);
		// First-row menu: the checked id picks the screen to open, and the group is reset after
		// each pick.
		call_service_firstline_rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener()
		{
			public void onCheckedChanged(RadioGroup group, int checkedId)
			{

				switch (checkedId)
				{
				// Non-owners get no screen and no prompt here. Key escrow, by contrast, calls
				// Utils.promptRegisterOwner for them.
				case R.id.call_service_maintence_rb:
					if (Utils.isOwner(getApplicationContext()))
					{
						// 业主维护时
						Intent intent = new Intent(CallServiceHomeActivity.this, MaintanceAddActivity.class);
						CallServiceHomeActivity.this.startActivity(intent);
					}
					// 业主维护
					call_service_firstline_rg.check(0);
					break;
				// This is the only option that opens a screen for everyone: owners get the
				// authorisation list, and everyone else gets the visitor screen.
				case R.id.call_service_visitor_access_rb:
					// 访客通行
					if (Utils.isOwner(getApplicationContext()))
					{// 业主通行
						Intent intent = new Intent(CallServiceHomeActivity.this, VisitAccessByOwnerAuthListActivity2.class);
						CallServiceHomeActivity.this.startActivity(intent);

					} else
					{// 访客通行
						Intent intent = new Intent(CallServiceHomeActivity.this, VisitorAccessByVisitorActivity.class);
						CallServiceHomeActivity.this.startActivity(intent);

					}
					// Checking id 0, which no case matches, moves the selection off the tapped
					// button, so the same option can be tapped again. The extra callback this
					// fires with id 0 falls through the switch.
					call_service_firstline_rg.check(0);
					break;
				case R.id.call_service_key_escrow_rb:
					if (Utils.isOwner(getApplicationContext()))
					{
						Intent intent = new Intent(CallServiceHomeActivity.this, KeyScrowAddActivity.class);
						CallServiceHomeActivity.this.startActivity(intent);
					}else {
						Utils.promptRegisterOwner(CallServiceHomeActivity.this);
					}
					// 钥匙托管
					call_service_firstline_rg.check(0);
					break;
				case R.id.call_service_other_service_rb:
					if (Utils.isOwner(getApplicationContext()))
					{
						Intent intent = new Intent(CallServiceHomeActivity.this, OtherServiceActivty.class);
						CallServiceHomeActivity.this.startActivity(intent);
					}
					// 其他服务
					call_service_firstline_rg.check(0);
					break;
				}

			}

		});
		// Second-row menu, with the same pattern: open the screen for owners, call
		// promptRegisterOwner for everyone else, then reset the group.
		call_service_secondline_rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener()
		{

			@Override
			public void onCheckedChanged(RadioGroup arg0, int checkedId)
			{
				switch (checkedId)
				{
				case R.id.call_service_neighbor_help_rb:
					if (Utils.isOwner(getApplicationContext()))
					{
						Intent intent = new Intent(CallServiceHomeActivity.this, NeighborHelpAddActivity.class);
						CallServiceHomeActivity.this.startActivity(intent);
					}else {
						Utils.promptRegisterOwner(CallServiceHomeActivity.this);
					}
					
					call_service_secondline_rg.check(0);
					break;
				case R.id.call_service_suggesstion_rb:
					if (Utils.isOwner(getApplicationContext()))
					{// 业主登录时
						Intent intent = new Intent(CallServiceHomeActivity.this, SuggesstionAddActivity.class);
						CallServiceHomeActivity.this.startActivity(intent);
					}else {
						Utils.promptRegisterOwner(CallServiceHomeActivity.this);
					}
					
					call_service_secondline_rg.check(0);
					break;
				// This id is also handled in the first group's listener. Here, non-owners also get
				// the Utils.promptRegisterOwner call.
				case R.id.call_service_other_service_rb:
					if (Utils.isOwner(getApplicationContext()))
					{
						Intent intent = new Intent(CallServiceHomeActivity.this, OtherServiceActivty.class);
						CallServiceHomeActivity.this.startActivity(intent);
					}else {
						Utils.promptRegisterOwner(CallServiceHomeActivity.this);
					}
					call_service_secondline_rg.check(0);
					break;
				}
			}
		});
		// Runs on every creation of this activity, so the shared bean is refetched each time the
		// home screen opens.
		getCommunityInfoFromServer();
	}
	/**
	 * 从服务器获取小区信息
	 */
	private void getCommunityInfoFromServer()
	{
		// 使用httpUtil请求
		RequestParams params = new RequestParams();
		// The body carries the stored token and a fixed "source" value of "2", the same pair that
		// the key-escrow submit sends.
		params.addBodyParameter("token", CiSharedPreferences.gettoken(getApplicationContext()));
		params.addBodyParameter("source", "2");
		HttpUtils httpUtils = new HttpUtils();
		// xUtils sends the request in the background; exactly one of the two callbacks below runs
		// later.
		httpUtils.send(HttpRequest.HttpMethod.POST, Constants.XIAOQU_INFO, params, new RequestCallBack<String>()
		{
			@Override
			public void onFailure(HttpException arg0, String arg1)
			{
				// On failure it only shows a toast; the static bean keeps whatever value it had.
				CIToast.makeText(CallServiceHomeActivity.this, getString(R.string.request_fail), Toast.LENGTH_SHORT);
			}

			@Override
			public void onSuccess(ResponseInfo<String> resultinfo)
			{
				String result = resultinfo.result;
				System.out.println("XIAOQU_INFO:" + result);
				if (Utils.StringIsNull(result))
				{// 如果请求结果为空
					CIToast.makeText(CallServiceHomeActivity.this, getString(R.string.request_null), Toast.LENGTH_SHORT);
				} else
				{
					
					try
					{
						JSONObject jsonobj = new JSONObject(result);
						// getInt throws JSONException when "code" is missing or not a number; the
						// catch below only prints the stack trace.
						int code = jsonobj.getInt("code");
						if (code == 0)
						{
							String communityinfo = jsonobj.getString("data");
							// hasInfo is true when data is present. It must also
							// be longer than 3 characters, so "{}" (2 chars) or "[]" is skipped
							// and no bean is built.
							boolean hasInfo = Utils.StringIsNull(communityinfo)?false:true;
							hasInfo&=(communityinfo.length()>3); 
							if (hasInfo) {
								// Replaces the shared bean with a new one. Gson fills fields whose
								// names match JSON keys, and any key that is absent leaves its
								// field null.
								CallServiceHomeActivity.communityInfoBean=new Gson().fromJson(communityinfo, CommunityInfoBean.class);
							}
								
						}else
						{
							// A nonzero code is turned into a user message by
							// Utils.getcontentByCode, and the bean is left untouched.
							CIToast.makeText(CallServiceHomeActivity.this, Utils.getcontentByCode(CallServiceHomeActivity.this, jsonobj.getInt("code")), Toast.LENGTH_SHORT);
						}
					} catch (JSONException e)
					{
						e.printStackTrace();
					}
				}
			}

		});
	}

	/**
	 * Sets up the title bar: the left back button finishes the activity, and the right button is
	 * made INVISIBLE, so it still keeps its layout space.
	 */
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
				finish();
			}
		});
		txt_title.setText("叫服务");
		btn_title_right.setVisibility(View.INVISIBLE);
	}

	
}
