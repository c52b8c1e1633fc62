/*
 * Shows the details of one benefit activity. onCreate reads "name" and "bid" from the intent,
 * builds the custom title, binds the views and posts a detail request. A code-0 response has its
 * "data" JSON parsed by Gson into affordableBean, and setValueToView fills the screen from it.
 * Clicks on the join button, the title's right text, the provider row, the two expand toggles and
 * the winner-list row all go through onClick, which does nothing until affordableBean is loaded.
 * Joining posts a second request and updates the button and participant count locally. Leaving by
 * the back key or the title button returns bid and isjoin with RESULT_OK.
 */
package com.selnetor.logistics.affordable;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.androidwidgetlibrary.dialog.ProgressBar_util;
import com.google.gson.Gson;
import com.selnetor.logistics.R;
import com.selnetor.logistics.main.BaseActivity;
import com.selnetor.logistics.util.CiSharedPreferences;
import com.selnetor.logistics.util.Constants;
import com.selnetor.logistics.util.Utils;
import com.selnetor.logistics.view.CIToast;
import com.selnetor.logistics.view.ListViewForScrollView;
import com.selnetor.logistics.view.RulesDialog;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 福利活动详情
 */
public class AffordableDetailActivityActivity extends BaseActivity implements
		View.OnClickListener {
	/**
	 * 视频描述 收起状态
	 */
	private static final int SHRINK_UP_STATE = 1;
	private static final int SPREAD_STATE = 2;
	private static final int SHOW_CONTENT_NONE_STATE = 0;
	/**
	 * 视频描述默认最大显示行数
	 */
	private static final int VIDEO_CONTENT_DESC_MAX_LINE = 3;

	/**
	 * Static, so a single value is shared by every instance of this activity, including the nested
	 * instances opened from the recommend list.
	 */
	private static int mState = SHRINK_UP_STATE;

	/**
	 * 奖品提供者
	 */
	TextView affordable_detail_provider_content_tv;
	TextView affordable_detail_provider_name_tv;
	ImageView affordable_detail_provider_iv;
	LinearLayout affordable_detail_provider_ll;

	/**
	 * 奖品介绍 使用规则 领取方式
	 */
	TextView affordable_detail_prize_introduce_show_all_tv;
	TextView affordable_detail_rules_show_all_tv;
	TextView affordable_detail_prize_introduce_tv;
	TextView affordable_detail_rules_tv;
	TextView affordable_detail_get_ways_tv;

	LinearLayout affordable_detail_prize_introduce_show_all_ll;
	LinearLayout affordable_detail_rules_show_all_ll;
	ImageView affordable_detail_prize_introduce_show_all_iv;
	ImageView affordable_detail_rules_show_all_iv;
	Button affordable_activity_detail_join_bt;

	ListViewForScrollView affordable_detail_list;
	TextView affordable_activity_detail_time_tv;
	ImageView affordable_activity_detail_bg_iv;

	/**
	 * 上方时间展示等
	 */
	TextView affordable_detail_name_tv;
	TextView affordable_detail_money_tv;
	TextView affordable_detail_number_tv;
	TextView affordable_detail_joinnumber_tv;
	TextView affordable_detail_time_tv;
	LinearLayout affordable_activity_detail_ll;
	/**
	 * 获奖人全部
	 */
	RelativeLayout affordable_detail_to_all_rl;
	/**
	 * Stays null until a detail response passes every check in getAffordDetail; onClick and back
	 * test for null before reading it.
	 */
	AffordableBean affordableBean;
	/**
	 * Read from the intent in onCreate; sent as "bid" in the detail request, as "benefit_id" when
	 * joining, and returned by back if the bean never loaded.
	 */
	String bid;
	String name;
	RulesDialog rulesDialog;
	/**
	 * Becomes true only after a successful join response, and is returned to the caller in back's
	 * result intent.
	 */
	boolean isjoin = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView adds content, so this call has
		// to come first.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.activity_affordable_activity_detail);
		// The extras are read before the title and views are built because initTitle shows name
		// and initView's request sends bid.
		name = getIntent().getStringExtra("name");
		bid = getIntent().getStringExtra("bid");
		super.setDefaultTitle();
		initTitle();
		initView();
	}

	private void initView() {
		affordable_detail_list = (ListViewForScrollView) findViewById(R.id.affordable_detail_list);
		affordable_detail_prize_introduce_show_all_ll = (LinearLayout) findViewById(R.id.affordable_detail_prize_introduce_show_all_ll);
		affordable_detail_rules_show_all_ll = (LinearLayout) findViewById(R.id.affordable_detail_rules_show_all_ll);
		affordable_activity_detail_ll = (LinearLayout) findViewById(R.id.affordable_activity_detail_ll);
		affordable_detail_provider_ll = (LinearLayout) findViewById(R.id.affordable_detail_provider_ll);
		affordable_detail_to_all_rl = (RelativeLayout) findViewById(R.id.affordable_detail_to_all_rl);
		affordable_activity_detail_bg_iv = (ImageView) findViewById(R.id.affordable_activity_detail_bg_iv);

		affordable_detail_prize_introduce_show_all_iv = (ImageView) findViewById(R.id.affordable_detail_prize_introduce_show_all_iv);
		affordable_detail_rules_show_all_iv = (ImageView) findViewById(R.id.affordable_detail_rules_show_all_iv);

		affordable_activity_detail_time_tv = (TextView) findViewById(R.id.affordable_activity_detail_time_tv);
		affordable_detail_name_tv = (TextView) findViewById(R.id.affordable_detail_name_tv);
		affordable_detail_number_tv = (TextView) findViewById(R.id.affordable_detail_number_tv);
		affordable_detail_money_tv = (TextView) findViewById(R.id.affordable_detail_money_tv);
		affordable_detail_joinnumber_tv = (TextView) findViewById(R.id.affordable_detail_joinnumber_tv);
		affordable_activity_detail_join_bt = (Button) findViewById(R.id.affordable_activity_detail_join_bt);

		affordable_detail_provider_iv = (ImageView) findViewById(R.id.affordable_detail_provider_iv);
		affordable_detail_provider_name_tv = (TextView) findViewById(R.id.affordable_detail_provider_name_tv);
		affordable_detail_provider_content_tv = (TextView) findViewById(R.id.affordable_detail_provider_content_tv);
		affordable_detail_time_tv = (TextView) findViewById(R.id.affordable_detail_time_tv);
		affordable_detail_prize_introduce_tv = (TextView) findViewById(R.id.affordable_detail_prize_introduce_tv);
		affordable_detail_rules_tv = (TextView) findViewById(R.id.affordable_detail_rules_tv);
		affordable_detail_get_ways_tv = (TextView) findViewById(R.id.affordable_detail_get_ways_tv);
		affordable_detail_rules_show_all_tv = (TextView) findViewById(R.id.affordable_detail_rules_show_all_tv);
		affordable_detail_prize_introduce_show_all_tv = (TextView) findViewById(R.id.affordable_detail_prize_introduce_show_all_tv);
		/**
		 * 设置点击事件
		 */
		affordable_activity_detail_join_bt.setOnClickListener(this);
		affordable_detail_provider_ll.setOnClickListener(this);
		affordable_detail_to_all_rl.setOnClickListener(this);
		affordable_detail_prize_introduce_show_all_ll.setOnClickListener(this);
		affordable_detail_rules_show_all_ll.setOnClickListener(this);

		// The dialog is stopped at the end of both request callbacks, including after empty,
		// non-zero-code or unparseable responses.
		ProgressBar_util.startProgressDialog(this,
				getString(R.string.loading));
		getAffordDetail();
	}

	/**
	 * 获取详情
	 */
	private void getAffordDetail() {
		// The body carries source "2", the stored login token, type "1" and the benefit id. Type
		// is fixed at "1" here, even when the screen is reached from a list item.
		RequestParams params = new RequestParams();
		// source
		params.addBodyParameter("source", "2");
		// token
		params.addBodyParameter("token",
				CiSharedPreferences.gettoken(getApplicationContext()));
		// type
		// 参数（1：常规活动；2：摇一摇
		params.addBodyParameter("type", "1");
		// bid
		// 福利活动ID
		params.addBodyParameter("bid", bid);
		HttpUtils httpUtils = new HttpUtils();
		httpUtils.send(HttpRequest.HttpMethod.POST, Constants.BENEFIT_DETAIL, params,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException error, String msg) {
						CIToast.makeText(AffordableDetailActivityActivity.this,
								getString(R.string.request_fail), Toast.LENGTH_SHORT);
						ProgressBar_util.stopProgressDialog();
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String result = responseInfo.result;
						System.out.println("BENEFIT_DETAIL:" + result);
						// An empty response only shows a toast; affordableBean stays null, so the
						// screen remains blank and inert.
						if (Utils.StringIsNull(result)) {
							CIToast.makeText(
									AffordableDetailActivityActivity.this,
									getString(R.string.request_null), Toast.LENGTH_SHORT);
						} else {

							try {
								JSONObject jsonObject = new JSONObject(result);
								// Code 0 means success. Any other code is turned into a message by
								// Utils.getcontentByCode and shown as a toast.
								if (jsonObject.getInt("code") == 0) {
									String dataString = jsonObject.getString("data");
									
									/**
									 * 此处为活动信息不为null
									 * 活动当前集合不为null
									 */
									if (!Utils.StringIsNull(dataString)	&& dataString.length()>3) {
										affordableBean = new Gson().fromJson(
												dataString, AffordableBean.class);
										setValueToView();
									}

								} else {
									CIToast.makeText(
											AffordableDetailActivityActivity.this,
											Utils.getcontentByCode(
													AffordableDetailActivityActivity.this,
													jsonObject.getInt("code")), Toast.LENGTH_SHORT);
								}

							} catch (JSONException e) {
								// Malformed JSON is only printed. The progress dialog is still
								// stopped below.
								e.printStackTrace();
							}

						}

						ProgressBar_util.stopProgressDialog();
					}
				});
	}

	/**
	 * Requires affordableBean to be non-null; it is called only after a successful parse.
	 */
	protected void setValueToView() {
		affordable_detail_name_tv.setText(affordableBean.getName());
		// Adds the yuan sign before the value, "份" after the amount and "人已参与" after the join
		// count.
		affordable_detail_money_tv.setText("￥" + affordableBean.getValue());
		affordable_detail_number_tv.setText(affordableBean.getAmount() + "份");
		affordable_detail_joinnumber_tv.setText(affordableBean.getJoin()
				+ "人已参与");
		affordable_detail_provider_name_tv.setText(affordableBean
				.getMerchant_name());
		// A single BitmapUtils, using the Constants.fileName cache, loads both the merchant logo
		// and the background image.
		BitmapUtils bitmapUtils = new BitmapUtils(this, Constants.fileName);
		bitmapUtils.display(
				affordable_detail_provider_iv,
				Constants.getIMageSERVERADDRESS()
						+ affordableBean.getMerchant_logo().replaceAll("\\\\",
								""));

		affordable_detail_provider_content_tv.setText(affordableBean
				.getMerchant_desc());
		// Start and end times arrive as second counts in strings. They are multiplied by 1000 to
		// get milliseconds, formatted by Utils.DateFormat, and each formatted string loses its
		// last three characters before the two are joined with "  至  ".
		String starttime = Utils.DateFormat(Long.parseLong(affordableBean
				.getStart_time()) * 1000 + "");
		String endttime = Utils.DateFormat(Long.parseLong(affordableBean
				.getEnd_time()) * 1000 + "");
		affordable_detail_time_tv.setText(starttime
				.substring(0, starttime.length() - 3)
				+ "  至  "
				+ endttime.substring(0, endttime.length() - 3));
		affordable_detail_prize_introduce_tv.setText(affordableBean.getPrize());
		// Prize text longer than two lines is clamped to two, and its "show all" toggle is made
		// visible; onClick later expands or collapses it.
		if(affordable_detail_prize_introduce_tv.getLineCount()>2){
			affordable_detail_prize_introduce_tv.setMaxLines(2);
			affordable_detail_prize_introduce_show_all_ll.setVisibility(View.VISIBLE);
		}
		
		affordable_detail_rules_tv.setText(affordableBean.getRule());
		// Applies the same two-line clamp and toggle to the rules text.
		if(affordable_detail_rules_tv.getLineCount()>2){
			affordable_detail_rules_tv.setMaxLines(2);
			affordable_detail_rules_show_all_ll.setVisibility(View.VISIBLE);
		}
		
		affordable_detail_get_ways_tv.setText(affordableBean.getGet_way());

		bitmapUtils.display(
				affordable_activity_detail_bg_iv,
				Constants.getIMageSERVERADDRESS()
						+ affordableBean.getImage_path()
								.replaceAll("\\\\", ""));

		// Elapsed time past the end, in milliseconds. For example, with end_time "1000" and now
		// 1,000,500 ms, timeLong is 500, so the activity counts as over. An exact match with the
		// end time also counts as over.
		Long timeLong = System.currentTimeMillis()
				- Long.parseLong(affordableBean.getEnd_time()) * 1000;
		if (timeLong >= 0) {
			// 过期
			affordable_activity_detail_time_tv.setText("已抢光");
			// Once the activity is over the join button is hidden, and the container's padding is
			// set to zero.
			affordable_activity_detail_join_bt.setVisibility(View.GONE);
			affordable_activity_detail_ll.setPadding(0, 0, 0, 0);
		} else {
			// 0 - timeLong is the remaining time in milliseconds, which Utils.formatDuring turns
			// into text.
			affordable_activity_detail_time_tv.setText("还有"
					+ Utils.formatDuring(0 - timeLong) + "结束");
			affordable_activity_detail_join_bt.setVisibility(View.VISIBLE);
			// is_join "1" means the user already joined: the button turns grey, reads "已参加" and
			// stops taking clicks. Any other value gives a clickable blue "我要参加" button.
			if (affordableBean.getIs_join().equals("1")) {
				affordable_activity_detail_join_bt.setText("已参加");
				affordable_activity_detail_join_bt
						.setBackgroundResource(R.drawable.rectangle_radius_circle_bt_greybg);
				affordable_activity_detail_join_bt.setClickable(false);
			} else {
				affordable_activity_detail_join_bt
						.setBackgroundResource(R.drawable.rectangle_radius_circle_bt_bluebg);
				affordable_activity_detail_join_bt.setText("我要参加");
				affordable_activity_detail_join_bt.setClickable(true);
			}
		}

		// Declared final so the item listener can index the same list the adapter shows.
		final List<AffordableBean> data = affordableBean.getRecommend();
		ProviderDetailListAdapter adapter = new ProviderDetailListAdapter(this,
				data, false);
		affordable_detail_list.setAdapter(adapter);

		affordable_detail_list
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// Items of type "1" open another instance of this activity; every other
						// type opens AffordableDetailShakeActivity. Both receive the "bid" and
						// "name" extras that onCreate reads.
						if (data.get(position).getType().equals("1")) {
							Intent intent = new Intent(
									AffordableDetailActivityActivity.this,
									AffordableDetailActivityActivity.class);
							intent.putExtra("bid", data.get(position).getBid());
							intent.putExtra("name", data.get(position).getName());
							startActivity(intent);

						} else {
							Intent intent = new Intent(
									AffordableDetailActivityActivity.this,
									AffordableDetailShakeActivity.class);
							intent.putExtra("bid", data.get(position).getBid());
							intent.putExtra("name", data.get(position).getName());
							startActivity(intent);
						}
					}
				});
	}

	/**
	 * Handles the five views registered in initView plus the title's right text registered in
	 * initTitle.
	 */
	@Override
	public void onClick(View v) {
		// 详情未加载成功时不响应：参加、规则、商户、中奖名单都要读 affordableBean
		if (affordableBean == null) {
			return;
		}
		switch (v.getId()) {
		/**
		 * 参加活动
		 */
		case R.id.affordable_activity_detail_join_bt:
			joinActivity();
			break;
		// The title's right text ("活动规则") opens the rules dialog.
		case R.id.btn_title_right_txt:
			ShowRulesDialog();
			break;

		/**
		 * 进入提供者详情
		 */
		case R.id.affordable_detail_provider_ll:
			Intent intent = new Intent(this, ProviderDetailActivity.class);
			// The provider screen gets only the merchant id.
			intent.putExtra("merchant_id", affordableBean.getMerchant_id());
			startActivity(intent);
			break;
		/**
		 * 奖品详情
		 */
		case R.id.affordable_detail_prize_introduce_show_all_ll:
			// The label's current text serves as the toggle state. "查看全部" expands the text to 100
			// lines and relabels it "收起"; any other label collapses the text back to two lines.
			if (affordable_detail_prize_introduce_show_all_tv.getText()
					.toString().equals("查看全部")) {
				affordable_detail_prize_introduce_tv.setMaxLines(100);
				affordable_detail_prize_introduce_show_all_tv.setText("收起");
				affordable_detail_prize_introduce_show_all_iv
						.setImageResource(R.drawable.ic_collapse_small_holo_light);
			} else {
				affordable_detail_prize_introduce_tv.setMaxLines(2);
				affordable_detail_prize_introduce_show_all_tv.setText("查看全部");
				affordable_detail_prize_introduce_show_all_iv
						.setImageResource(R.drawable.ic_collapse_small_holo_light_2);
			}
			
			break;

		/**
		 * 使用规则
		 */
		case R.id.affordable_detail_rules_show_all_ll:
			// Uses the same label-driven toggle as the prize text, applied to the rules text.
			if (affordable_detail_rules_show_all_tv.getText().toString()
					.equals("查看全部")) {
				affordable_detail_rules_tv.setMaxLines(100);
				affordable_detail_rules_show_all_tv.setText("收起");
				affordable_detail_rules_show_all_iv
						.setImageResource(R.drawable.ic_collapse_small_holo_light);
			} else {
				affordable_detail_rules_tv.setMaxLines(2);
				affordable_detail_rules_show_all_tv.setText("查看全部");
				affordable_detail_rules_show_all_iv
						.setImageResource(R.drawable.ic_collapse_small_holo_light_2);
			}
			break;
		case R.id.affordable_detail_to_all_rl:
			// The winner list gets the benefit id, the activity name and the merchant name from
			// the loaded bean.
			Intent intent1 = new Intent(this, WinningMemberListActivity.class);
			intent1.putExtra("benefit_id", affordableBean.getBid());
			intent1.putExtra("name", affordableBean.getName());
			intent1.putExtra("merchant_name", affordableBean.getMerchant_name());
			startActivity(intent1);
			break;
		default:
			break;
		}
	}

	/**
	 * Called only from onClick, so affordableBean is already loaded. The request sends the
	 * intent's bid as benefit_id and the bean's amount.
	 */
	private void joinActivity() {
		RequestParams params = new RequestParams();
		params.addBodyParameter("source", "2");
		params.addBodyParameter("token",
				CiSharedPreferences.gettoken(getApplicationContext()));
		params.addBodyParameter("benefit_id", bid);
		params.addBodyParameter("amount", affordableBean.getAmount());
		HttpUtils httpUtils = new HttpUtils();
		httpUtils.send(HttpRequest.HttpMethod.POST, Constants.BENEFIT_JOIN, params,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException error, String msg) {
						CIToast.makeText(AffordableDetailActivityActivity.this,
								getString(R.string.request_fail), Toast.LENGTH_SHORT);
					}

					@Override
					public void onSuccess(ResponseInfo<String> res) {
						String result = res.result;
						System.out.println("BENEFIT_JOIN:" + result);
						if (Utils.StringIsNull(result)) {
							CIToast.makeText(
									AffordableDetailActivityActivity.this,
									getString(R.string.request_null), Toast.LENGTH_SHORT);
						} else {
							try {
								JSONObject jsonObject = new JSONObject(result);
								if (jsonObject.getInt("code") == 0) {
									// On success the screen is updated locally instead of
									// reloading the details.
									affordable_activity_detail_join_bt
											.setText("已参加");
									affordable_activity_detail_join_bt
											.setBackgroundColor(getResources()
													.getColor(R.color.gray));
									// Turning off clicks stops the user from sending the join
									// request again while this screen is open.
									affordable_activity_detail_join_bt.setClickable(false);
									CIToast.makeText(
											AffordableDetailActivityActivity.this,
											"参加成功", Toast.LENGTH_SHORT);
									// The participant count is bumped by one in the bean and on
									// screen. For example, "12" becomes 13 and is shown as
									// "13人已参与".
									int join = Integer
											.parseInt(affordableBean.getJoin());
									join++;
									affordableBean.setJoin(join + "");
									affordable_detail_joinnumber_tv
											.setText(affordableBean.getJoin()
													+ "人已参与");
									isjoin = true;
								} else {
									CIToast.makeText(
											AffordableDetailActivityActivity.this,
											Utils.getcontentByCode(
													AffordableDetailActivityActivity.this,
													jsonObject.getInt("code")), Toast.LENGTH_SHORT);
								}

							} catch (JSONException e) {
								e.printStackTrace();
							}

						}

					}
				});

	}

	/**
	 * Builds a new dialog with the loaded rule text on every call; its close callback dismisses
	 * it.
	 */
	private void ShowRulesDialog() {
		rulesDialog = new RulesDialog(this, affordableBean.getRule());
		rulesDialog.setCanceledOnTouchOutside(true);
		rulesDialog.close(new RulesDialog.MC_DialogClick() {

			@Override
			public void click(Dialog dialog, View v) {
				rulesDialog.dismiss();
			}
		});
		// 设置弹出的位置
		rulesDialog.getWindow().setGravity(Gravity.CENTER);
		rulesDialog.show();
		/** 设置宽度，要设置在show的后面 */
		WindowManager windowManager = getWindowManager();
		Display display = windowManager.getDefaultDisplay();
		WindowManager.LayoutParams lp = rulesDialog.getWindow().getAttributes();
		// The dialog is made 100 pixels narrower than the display. For example, a 1080-pixel-wide
		// screen gives a 980-pixel dialog.
		lp.width = display.getWidth() - 100; // 设置宽度

		rulesDialog.getWindow().setAttributes(lp);
	}

	/**
	 * super is not called, so the Activity's default key handling never runs. The back key
	 * finishes through back(), and false is returned for every key.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			back();
		}
		return false;
	}

	/**
	 * Always finishes with RESULT_OK, passing the bid and whether a join succeeded on this screen.
	 */
	private void back() {
		Intent intent = new Intent();
		// 详情未加载成功时使用传入的 bid
		intent.putExtra("bid", affordableBean != null ? affordableBean.getBid() : bid);
		intent.putExtra("isjoin", isjoin);
		setResult(RESULT_OK, intent);
		finish();
	}

	/**
	 * Runs after setDefaultTitle in onCreate and sets up the title widgets inherited from
	 * BaseActivity.
	 */
	private void initTitle() {
		super.initDefaultTitle();
		btn_title_left.setVisibility(View.VISIBLE);
		btn_title_left.setBackgroundResource(R.drawable.top_but_back);
		btn_title_left_txt.setVisibility(View.GONE);
		btn_title_left.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				back();
			}
		});
		// Shows the name extra from the intent, so the title is set before the details load.
		txt_title.setText(name);
		// The right image button is hidden and its background removed, leaving only the right text
		// ("活动规则"), which routes to onClick.
		btn_title_right.setVisibility(View.INVISIBLE);
		btn_title_right.setBackground(null);
		btn_title_right_txt.setVisibility(View.VISIBLE);
		btn_title_right_txt.setText("活动规则");
		btn_title_right_txt.setOnClickListener(this);
	}

}
