/*
 * Shows one shake-to-win benefit and runs its draw. onCreate sets up the title and views, then
 * getAffordDetail fetches the detail. Its success path parses an AffordableBean and passes it to
 * setValueToView, which fills the page, creates the ShakeListener and vibrator and, while chances
 * remain, schedules an idle wobble and attaches a shake handler. A shake runs shakePhone and then
 * startAnim; when the hand animation ends, requestShakeing posts the draw, and the reply leads to
 * a win dialog, a no-win dialog or a disabled state. isShaking is set in shakePhone and cleared by
 * dialog dismissal or failure paths, so a second shake cannot start another draw while one runs.
 */
package com.selnetor.logistics.affordable;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.view.Display;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.androidwidgetlibrary.dialog.ProgressBar_util;
import com.google.gson.Gson;
import com.selnetor.logistics.R;
import com.selnetor.logistics.main.BaseActivity;
import com.selnetor.logistics.util.CiSharedPreferences;
import com.selnetor.logistics.util.Constants;
import com.selnetor.logistics.util.ShakeListener;
import com.selnetor.logistics.util.Utils;
import com.selnetor.logistics.view.CIToast;
import com.selnetor.logistics.view.ListViewForScrollView;
import com.selnetor.logistics.view.RulesDialog;
import com.selnetor.logistics.view.WinningDialog;
import com.selnetor.logistics.view.WinningNotDialog;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;

import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Most view fields are filled once in initView. affordableBean stays null until the detail request
 * succeeds, so the provider, winner-list and rules handlers check it for null. The shake path uses
 * it without a check, because that path can only start after setValueToView has run.
 */
public class AffordableDetailShakeActivity extends BaseActivity implements
		OnClickListener {
	RelativeLayout affordable_shake_detail_all_rl;
	TextView affordable_shake_detail_info_tv;
	AffordableBean affordableBean;
	TextView affordable_shake_detail_time_tv;
	RelativeLayout affordable_detail_to_all_rl;
	TextView affordable_detail_joinnumber_tv;
	TextView affordable_detail_name_tv;
	TextView affordable_detail_money_tv;
	TextView affordable_detail_number_tv;
	ImageView affordable_detail_provider_iv;
	TextView affordable_detail_provider_name_tv;
	TextView affordable_detail_provider_content_tv;
	TextView affordable_detail_time_tv;
	TextView affordable_detail_prize_introduce_tv;
	TextView affordable_detail_rules_tv;
	TextView affordable_detail_get_ways_tv;
	LinearLayout affordable_detail_prize_introduce_show_all_ll;
	LinearLayout affordable_detail_rules_show_all_ll;
	TextView affordable_detail_rules_show_all_tv;
	ImageView affordable_detail_rules_show_all_iv;
	TextView affordable_shake_detail_info2_tv;
	TextView affordable_detail_prize_introduce_show_all_tv;
	ImageView affordable_detail_prize_introduce_show_all_iv;
	/**
	 * Both result dialogs are built anew for each draw result, so these fields always hold the
	 * latest dialog. Their dismiss listeners are what clear isShaking after a win or a loss.
	 */
	WinningDialog winningDialog;
	WinningNotDialog winningNotDialog;
	// 设置要摇动的imageview
	ImageView shake_hand_iv;
	ImageView shaking_iv;
	// 设置Animation对象
	Animation animation;
	/**
	 * Shows the benefit's recommend list, filled at the end of setValueToView; a tap opens the
	 * matching detail page.
	 */
	ListViewForScrollView affordable_detail_list;
	RelativeLayout affordable_shake_detail_bg_rl;
	ImageView shake_hand_hand_iv;
	/**
	 * downY and upY hold the touch Y at press and at release on the scroll view; their difference
	 * in pixels decides whether the header hides or returns.
	 */
	float downY;
	float upY;
	/**
	 * These two buttons are the click form of the swipe in the touch listener: is_show_more_rl
	 * hides the header and is_show_more2_rl brings it back, and exactly one of them is visible at
	 * a time.
	 */
	RelativeLayout is_show_more2_rl;
	RelativeLayout is_show_more_rl;
	ScrollView affordable_detail_scrollView_sv;
	View affordable_shake_detail_content_include;
	RelativeLayout affordable_shake_detail_bg20_rl;
	/**
	 * Built each time the rules are shown, so the close callback can dismiss it through this
	 * field.
	 */
	RulesDialog rulesDialog;

	/**
	 * Runs on the scheduler's worker thread and only posts an empty message to handler. The
	 * rotation therefore starts on the main thread, where handler was created along with the
	 * activity.
	 */
	private class ScrollTask implements Runnable {

		@Override
		public void run() {
			synchronized (shake_hand_iv) {
				handler.obtainMessage().sendToTarget();
			}
		}
	}

	/**
	 * 伺服线程池
	 */
	ScheduledExecutorService scheduledExecutorService;
	/**
	 * 手机摇动监听
	 */
	ShakeListener mShakeListener = null;
	/**
	 * 是否正在摇动
	 */
	boolean isShaking = false;
	/**
	 * 震动
	 */
	Vibrator mVibrator;
	/**
	 * name comes from the launching intent and is used only for the title; bid also comes from the
	 * intent and is sent with both the detail request and the draw request.
	 */
	String name;
	String bid;
	/**
	 * Receives ScrollTask's ticks and rocks the hand image from 0 to 8 degrees about the pixel
	 * point (340, 340). With 400 ms and two repeats the image swings three times, 1200 ms per
	 * tick, which fits inside the 4-second period.
	 */
	Handler handler = new Handler() {
        public void handleMessage (Message msg) {
        	RotateAnimation rotateAnimation = new RotateAnimation(0,
        			8, 340, 340);
        	rotateAnimation.setDuration(400);
        	rotateAnimation.setRepeatCount(2);
    		shake_hand_iv.startAnimation(rotateAnimation);
       }
    };
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The custom title feature has to be requested before setContentView, because the window
		// refuses feature requests once content is set.
		getWindow().requestFeature(Window.FEATURE_CUSTOM_TITLE);

		setContentView(R.layout.activity_affordable_shake_detail);
		name = this.getIntent().getStringExtra("name");
		bid = this.getIntent().getStringExtra("bid");
		super.setDefaultTitle();
		initTitle();
		initView();
	}

	private void initView() {
		affordable_detail_list = (ListViewForScrollView) findViewById(R.id.affordable_detail_list);
		shake_hand_hand_iv = (ImageView) findViewById(R.id.shake_hand_hand_iv);
		shaking_iv = (ImageView) findViewById(R.id.shaking_iv);
		shake_hand_iv = (ImageView) findViewById(R.id.shake_hand_iv);
		shake_hand_no_chase_iv = (ImageView) findViewById(R.id.shake_hand_no_chase_iv);
		
		affordable_detail_prize_introduce_show_all_ll = (LinearLayout) findViewById(R.id.affordable_detail_prize_introduce_show_all_ll);
		affordable_detail_rules_show_all_ll = (LinearLayout) findViewById(R.id.affordable_detail_rules_show_all_ll);
		affordable_detail_prize_introduce_show_all_iv = (ImageView) findViewById(R.id.affordable_detail_prize_introduce_show_all_iv);
		affordable_detail_rules_show_all_iv = (ImageView) findViewById(R.id.affordable_detail_rules_show_all_iv);

		affordable_detail_scrollView_sv = (ScrollView) this
				.findViewById(R.id.affordable_detail_scrollView_sv);
		affordable_shake_detail_all_rl = (RelativeLayout) findViewById(R.id.affordable_shake_detail_all_rl);
		affordable_shake_detail_bg20_rl = (RelativeLayout) findViewById(R.id.affordable_shake_detail_bg20_rl);
		affordable_shake_detail_content_include = findViewById(R.id.affordable_shake_detail_content_include);
		affordable_shake_detail_info_tv = (TextView) findViewById(R.id.affordable_shake_detail_info_tv);
		affordable_shake_detail_info2_tv = (TextView) findViewById(R.id.affordable_shake_detail_info2_tv);
		affordable_detail_provider_ll = (LinearLayout) findViewById(R.id.affordable_detail_provider_ll);
		affordable_detail_to_all_rl = (RelativeLayout) findViewById(R.id.affordable_detail_to_all_rl);
		is_show_more_rl = (RelativeLayout) findViewById(R.id.is_show_more_rl);
		is_show_more2_rl = (RelativeLayout) findViewById(R.id.is_show_more2_rl);
		affordable_shake_detail_bg_rl = (RelativeLayout) findViewById(R.id.affordable_shake_detail_bg_rl);
		affordable_detail_name_tv = (TextView) findViewById(R.id.affordable_detail_name_tv);
		affordable_detail_number_tv = (TextView) findViewById(R.id.affordable_detail_number_tv);
		affordable_detail_money_tv = (TextView) findViewById(R.id.affordable_detail_money_tv);
		affordable_detail_joinnumber_tv = (TextView) findViewById(R.id.affordable_detail_joinnumber_tv);
		affordable_detail_provider_iv = (ImageView) findViewById(R.id.affordable_detail_provider_iv);
		affordable_detail_provider_name_tv = (TextView) findViewById(R.id.affordable_detail_provider_name_tv);
		affordable_detail_provider_content_tv = (TextView) findViewById(R.id.affordable_detail_provider_content_tv);
		affordable_detail_time_tv = (TextView) findViewById(R.id.affordable_detail_time_tv);
		affordable_detail_prize_introduce_tv = (TextView) findViewById(R.id.affordable_detail_prize_introduce_tv);
		affordable_detail_rules_tv = (TextView) findViewById(R.id.affordable_detail_rules_tv);
		affordable_detail_get_ways_tv = (TextView) findViewById(R.id.affordable_detail_get_ways_tv);
		affordable_detail_rules_show_all_tv = (TextView) findViewById(R.id.affordable_detail_rules_show_all_tv);
		affordable_detail_prize_introduce_show_all_tv = (TextView) findViewById(R.id.affordable_detail_prize_introduce_show_all_tv);
		// Scrolling starts switched off while the header covers the page; the expand and collapse
		// paths below toggle these two flags.
		affordable_detail_scrollView_sv.setScrollContainer(false);
		affordable_detail_scrollView_sv.setFocusable(false);
		is_show_more_rl.setOnClickListener(this);
		is_show_more2_rl.setOnClickListener(this);
		affordable_detail_provider_ll.setOnClickListener(this);
		affordable_detail_to_all_rl.setOnClickListener(this);

		affordable_detail_prize_introduce_show_all_ll.setOnClickListener(this);
		affordable_detail_rules_show_all_ll.setOnClickListener(this);
		// 通过滑动，自动展现下面的内容
		affordable_detail_scrollView_sv.setOnTouchListener(new OnTouchListener() {

					@Override
					public boolean onTouch(View v, MotionEvent event) {
						// While the header is hidden, returning false lets the scroll view handle
						// the touch normally. Any release that has not moved up by at least 100
						// pixels since the press brings the header back with zero margins.
						// Example: a press at Y 600 and a release at Y 550 give 50, which is under
						// 100, so the header returns.
						if (affordable_shake_detail_bg_rl.getVisibility() == View.GONE) {
							if (event.getAction() == MotionEvent.ACTION_DOWN) {
								downY = event.getY();
							}
							if (event.getAction() == MotionEvent.ACTION_UP) {
								upY = event.getY();
								System.out.println("ey:" + upY);
								System.out.println("by:" + downY);
								if (downY - upY < 100) {
									affordable_shake_detail_bg20_rl
											.setVisibility(View.VISIBLE);
									affordable_shake_detail_bg_rl
											.setVisibility(View.VISIBLE);
									FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
											FrameLayout.LayoutParams.WRAP_CONTENT,
											FrameLayout.LayoutParams.WRAP_CONTENT);
									lp.setMargins(0, 0, 0, 0);
									affordable_shake_detail_content_include
											.setLayoutParams(lp);
									is_show_more_rl.setVisibility(View.VISIBLE);
									is_show_more2_rl.setVisibility(View.GONE);
									affordable_detail_scrollView_sv
											.setScrollContainer(true);
									affordable_detail_scrollView_sv
											.setFocusable(true);
								}
							}
							return false;
						} else {
							// While the header shows, returning true consumes every touch, so the
							// page does not scroll. Only a swipe up of more than 100 pixels hides
							// the header and moves the content down by an 80-pixel top margin.
							// Example: a press at 600 and a release at 450 give 150, so the header
							// hides.
							if (event.getAction() == MotionEvent.ACTION_DOWN) {
								downY = event.getY();
							}
							if (event.getAction() == MotionEvent.ACTION_UP) {
								upY = event.getY();
								System.out.println("ey:" + upY);
								System.out.println("by:" + downY);
								// 向上
								if (downY - upY > 100) {
									affordable_shake_detail_bg20_rl
											.setVisibility(View.GONE);
									affordable_shake_detail_bg_rl
											.setVisibility(View.GONE);
									FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
											FrameLayout.LayoutParams.WRAP_CONTENT,
											FrameLayout.LayoutParams.WRAP_CONTENT);
									lp.setMargins(0, 80, 0, 0);
									affordable_shake_detail_content_include
											.setLayoutParams(lp);
									is_show_more_rl.setVisibility(View.GONE);
									is_show_more2_rl.setVisibility(View.VISIBLE);
								}
							}
							return true;
						}

					}
				});
		// The dialog stays up until either callback of getAffordDetail stops it, on success and on
		// failure alike.
		ProgressBar_util
				.startProgressDialog(this, getString(R.string.loading));
		getAffordDetail();
	}

	/**
	 * Reached only from the shake handlers, and only while isShaking is false. The listener is
	 * stopped so further shakes raise no events during the draw; the draw request's callbacks
	 * start it again. The vibration pattern lasts 1400 ms in all, longer than the 1200 ms hand
	 * animation that triggers the request, so both callbacks cancel whatever is left of it.
	 */
	protected void shakePhone() {
		// 正在摇动
		isShaking = true;
		// 摇动动画控制
		startAnim();
		// 停止监听
		mShakeListener.stop();
		// 显示正在摇取福利
		affordable_shake_detail_info_tv.setText("正在摇取福利");

		// 震动一下
		// 第一个参数为：长度为4的一个矩阵，参数意义为：不震动时长，震动时长，不震动时长，震动时长
		// 第二个参数为：重复起始下标，-1表示不重复
		mVibrator.vibrate(new long[] { 500, 200, 500, 200 }, -1);
	}

    /**
     * 摇动手机摇一摇的HTTP请求
     */
	private void requestShakeing() {
		// Sends the draw using the loaded benefit's name, probability, amount, merchant and claim
		// fields, together with the intent's bid, so it needs affordableBean to be set.
		// HttpUtils(10000) gives this request a 10000 ms timeout. The reply code selects the
		// outcome: 0 means a win, 10026 a loss with a chance count, and 10025 and 10024 end the
		// draws.
		RequestParams params = new RequestParams();
		params.addBodyParameter("source", "2");
		params.addBodyParameter("token",
				CiSharedPreferences.gettoken(getApplicationContext()));
		params.addBodyParameter("name", affordableBean.getName());
		params.addBodyParameter("bid", bid);
		params.addBodyParameter("probability", affordableBean.getProbability());
		params.addBodyParameter("amount", affordableBean.getAmount());
		params.addBodyParameter("merchant_id", affordableBean.getMerchant_id());
		params.addBodyParameter("get_way", affordableBean.getGet_way());
		params.addBodyParameter("get_rule", affordableBean.getGet_rule());
		HttpUtils http = new HttpUtils(10000);
		http.send(HttpMethod.POST, Constants.BENEFIT_SHAKE, params,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException exception, String msg) {
						CIToast.makeText(AffordableDetailShakeActivity.this,
								getString(R.string.request_fail),
								Toast.LENGTH_SHORT);
						// Restores the prompt, stops any remaining vibration and re-arms shake
						// detection. No result dialog comes, so isShaking is cleared here.
						isShaking = false;
						affordable_shake_detail_info_tv.setText("马上摇一摇");
						System.out.println("BENEFIT_SHAKE onFailure:" + msg);
						// 重新开始监听
						mVibrator.cancel();
						mShakeListener.start();
						shaking_iv.setVisibility(View.GONE);
						shaking_iv.clearAnimation();
					}

					@Override
					public void onSuccess(ResponseInfo<String> response) {
						// 重新开始监听
						mVibrator.cancel();
						// The listener is restarted before the code is read, so the surplus-0
						// branch below has to stop it again.
						mShakeListener.start();
						shaking_iv.setVisibility(View.GONE);
						shaking_iv.clearAnimation();
						String result = response.result;
						System.out.println("BENEFIT_SHAKE:" + result);
						if (Utils.StringIsNull(result)) {
							CIToast.makeText(
									AffordableDetailShakeActivity.this,
									getString(R.string.request_null),
									Toast.LENGTH_SHORT);
						} else {
							try {
								JSONObject jsonObject = new JSONObject(result);
								// Code 0 is a win. The dialog is shown first and prizeBean is
								// parsed after it, in the same main-thread callback, so prizeBean
								// is set before the claim button can be tapped, unless data is
								// too short to hold a prize.
								if (jsonObject.getInt("code") == 0) {
									affordable_shake_detail_info_tv
											.setText("恭喜中奖");
									initWinningDialog(true, affordableBean.getName());
									String data = jsonObject.getString("data");
									if (!Utils.StringIsNull(data) & data.length() > 3) {
										prizeBean = new Gson().fromJson(
												data,
												PrizeBean.class);
									}
								} else if(jsonObject.getInt("code") == 10026){
									// For 10026, data is itself a JSON string whose surplus is the
									// number of chances left after this shake. Values 2 and 1
									// update the prompt, and 0 switches to the no-chance state.
									// The no-win dialog is then shown, and dismissing it clears
									// isShaking.
									String data = jsonObject.getString("data");
									int surplus = Integer.parseInt(new JSONObject(data).getString("surplus"));
									if(surplus == 2){
										affordable_shake_detail_info_tv.setText("还有两次机会");
										affordable_shake_detail_info_tv.setOnClickListener(null);
										affordable_shake_detail_info2_tv.setVisibility(View.INVISIBLE);
									} else if(surplus == 1){
										affordable_shake_detail_info_tv.setText("还有一次机会");
										affordable_shake_detail_info_tv.setOnClickListener(null);
										affordable_shake_detail_info2_tv.setVisibility(View.INVISIBLE);
									} else if(surplus == 0){
										// With no chances left, shake detection stops and the
										// no-chance image replaces the hand. onStart will not
										// restart the listener, because shake_hand_iv is now gone.
										mShakeListener.stop();
										affordable_shake_detail_info_tv.setVisibility(View.GONE);
										affordable_shake_detail_info2_tv.setVisibility(View.VISIBLE);
										affordable_shake_detail_info2_tv.setText("机会用光了！ ");
										shake_hand_no_chase_iv.setVisibility(View.VISIBLE);
										shake_hand_no_chase_iv.setImageResource(R.drawable.no_chance);
										shake_hand_iv.setVisibility(View.GONE);
										shaking_iv.setVisibility(View.GONE);
										shake_hand_hand_iv.setVisibility(View.GONE);
										
									}
									initWinningNotDialog(false, "继续加油噢~");
								} else if(jsonObject.getInt("code") == 10025){
									// Codes 10025 and 10024 only change the display. Neither shows
									// a dialog, so isShaking stays true and later shake events are
									// ignored.
									affordable_shake_detail_info_tv.setVisibility(View.GONE);
									affordable_shake_detail_info2_tv.setVisibility(View.VISIBLE);
									affordable_shake_detail_info2_tv.setText("精品没有了");
								} else if(jsonObject.getInt("code") == 10024){
									affordable_shake_detail_info_tv.setVisibility(View.GONE);
									affordable_shake_detail_info2_tv.setVisibility(View.VISIBLE);
									affordable_shake_detail_info2_tv.setText("机会用光了！ ");
									shake_hand_no_chase_iv.setVisibility(View.VISIBLE);
									shake_hand_no_chase_iv.setImageResource(R.drawable.no_chance);
									shake_hand_iv.setVisibility(View.GONE);
									shaking_iv.setVisibility(View.GONE);
									shake_hand_hand_iv.setVisibility(View.GONE);
								}else {
									// Any other code is turned into text by Utils.getcontentByCode
									// and shown both in the prompt and as a toast. No result dialog
									// comes, so isShaking is cleared here.
									isShaking = false;
									affordable_shake_detail_info_tv.setText(Utils
											.getcontentByCode(
													AffordableDetailShakeActivity.this,
													jsonObject.getInt("code")));
									CIToast.makeText(
											AffordableDetailShakeActivity.this,
											Utils.getcontentByCode(
													AffordableDetailShakeActivity.this,
													jsonObject.getInt("code")),
											Toast.LENGTH_SHORT);
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}
				});
	}

	/**
	 * Holds the prize parsed from the latest winning reply; its cid is what getWelfare sends to
	 * claim the prize.
	 */
	PrizeBean prizeBean;
	/**
	 * Shows the no-chance image in place of the hand images once draws can no longer be made.
	 */
	ImageView shake_hand_no_chase_iv;

	/**
	 * Builds and shows the no-win dialog, passing flag and newname straight to the
	 * WinningNotDialog constructor. The shakeAgain action only closes the dialog, and the dismiss
	 * listener then clears isShaking so the next shake draws again. The OtherWelfare action also
	 * stops detection and finishes the activity.
	 */
	private void initWinningNotDialog(boolean flag, String newname) {
		winningNotDialog = new WinningNotDialog(this, flag, newname);
	    winningNotDialog.setCanceledOnTouchOutside(true);
	    // 继续摇动
	    winningNotDialog.shakeAgain(new WinningNotDialog.MC_DialogClick(){
			@Override
			public void click(Dialog dialog, View view) {
				winningNotDialog.dismiss();
			}
        });

	    // 其它福利
	    winningNotDialog.OtherWelfare(new WinningNotDialog.MC_DialogClick(){
			@Override
			public void click(Dialog dialog, View view) {
				winningNotDialog.dismiss();
				mShakeListener.stop();
				finish();
			}
        });
	    // 对话框关闭监听
        winningNotDialog.setOnDismissListener(new OnDismissListener(){
			@Override
			public void onDismiss(DialogInterface dialog) {
				isShaking = false;
			}      
        });
        winningNotDialog.getWindow().setGravity(Gravity.CENTER);
        winningNotDialog.show();
		// The width is applied after show(), once the dialog has its window attributes; on a
		// 1080-pixel-wide screen the dialog comes out 880 pixels wide.
		WindowManager m = getWindowManager();
	    Display d = m.getDefaultDisplay();  //为获取屏幕宽、高
	    LayoutParams p = winningNotDialog.getWindow().getAttributes();  //获取对话框当前的参数值
	    p.width = d.getWidth() - 200;    //宽度为屏幕宽度减200
	    winningNotDialog.getWindow().setAttributes(p);     //设置生效
	}

	/**
	 * 显示“恭喜中奖”对话框
	 */
	private void initWinningDialog(boolean flag, String newname) {
		// The dialog's name, value and merchant text are all read from affordableBean.
		winningDialog = new WinningDialog(this, affordableBean.getName(),
				affordableBean.getValue(), affordableBean.getMerchant_name());
		winningDialog.setCanceledOnTouchOutside(true);
		// 领取按钮
		winningDialog.getWelfare(new WinningDialog.MC_DialogClick(){
			@Override
			public void click(Dialog dialog, View view) {
				winningDialog.dismiss();
				// Claiming needs a non-empty cid from the winning response. Without one (no prize
				// parsed from short data) the dialog only closes.
				if (prizeBean != null && !Utils.StringIsNull(prizeBean.getCid())) {
					getWelfare();
				}
			}
        });

        // After a win, dismissal is what re-enables shakes, because onShake ignores events while
        // isShaking is true.
        winningDialog.setOnDismissListener(new OnDismissListener(){
			@Override
			public void onDismiss(DialogInterface dialog) {
				isShaking = false;
			}      
        });
        winningDialog.getWindow().setGravity(Gravity.CENTER);
		winningDialog.show();
		// Sized like the no-win dialog: screen width minus 200 pixels, applied after show().
		WindowManager m = getWindowManager();
	    Display d = m.getDefaultDisplay();  //为获取屏幕宽、高
	    LayoutParams p = winningDialog.getWindow().getAttributes();  //获取对话框当前的参数值
	    p.width = d.getWidth() - 200;    //宽度为屏幕宽度减200
	    winningDialog.getWindow().setAttributes(p);     //设置生效
	}

	/**
	 * “恭喜中奖”领取HTTP请求
	 */
	protected void getWelfare() {
		// Claims the prize identified by prizeBean's cid. Callers must already have checked
		// prizeBean, as the win dialog's claim button does; otherwise reading the cid here would
		// fail. Non-zero codes only produce a toast, and the page is left unchanged.
		RequestParams params = new RequestParams();
		params.addBodyParameter("source", "2");
		params.addBodyParameter("token",
				CiSharedPreferences.gettoken(getApplicationContext()));
		params.addBodyParameter("cid", prizeBean.getCid());
		HttpUtils http = new HttpUtils();
		http.send(HttpMethod.POST, Constants.BENEFIT_GET, params,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException exception, String msg) {
						CIToast.makeText(AffordableDetailShakeActivity.this,
								getString(R.string.request_fail),
								Toast.LENGTH_SHORT);
						System.out.println("BENEFIT_DETAIL onFailure:" + msg);
					}

					@Override
					public void onSuccess(ResponseInfo<String> response) {
						String result = response.result;
						System.out.println("BENEFIT_GET:" + result);
						if (Utils.StringIsNull(result)) {
							CIToast.makeText(
									AffordableDetailShakeActivity.this,
									getString(R.string.request_null),
									Toast.LENGTH_SHORT);
						} else {
							try {
								JSONObject jsonObject = new JSONObject(result);
								if (jsonObject.getInt("code") == 0) {
									CIToast.makeText(
											AffordableDetailShakeActivity.this,
											"领取成功", Toast.LENGTH_SHORT);
									// join is a decimal string from the detail reply; "12" becomes
									// "13". It is written back to the bean and the label is
									// rebuilt from it, so the page matches without reloading.
									int join = Integer
											.parseInt(affordableBean.getJoin());
									affordableBean.setJoin((join + 1) + "");
									affordable_detail_joinnumber_tv
											.setText(affordableBean.getJoin()
													+ "人已领取");
								} else {
									CIToast.makeText(
											AffordableDetailShakeActivity.this,
											Utils.getcontentByCode(
													AffordableDetailShakeActivity.this,
													jsonObject.getInt("code")),
											Toast.LENGTH_SHORT);
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}
				});
	}

	LinearLayout affordable_detail_provider_ll;
	/**
	 * Loads the benefit detail with type 2 and the intent's bid. Only code 0 with a data string
	 * longer than 3 characters reaches setValueToView. Any other reply leaves affordableBean null,
	 * the shake listener uncreated and the page unfilled.
	 */
	private void getAffordDetail() {
		RequestParams params = new RequestParams();
		params.addBodyParameter("source", "2");
		params.addBodyParameter("token",
				CiSharedPreferences.gettoken(getApplicationContext()));
		params.addBodyParameter("type", 2 + "");
		params.addBodyParameter("bid", bid);
		HttpUtils http = new HttpUtils();
		http.send(HttpMethod.POST, Constants.BENEFIT_DETAIL, params,
				new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException exception, String msg) {
						CIToast.makeText(AffordableDetailShakeActivity.this,
								getString(R.string.request_fail),
								Toast.LENGTH_SHORT);
						System.out.println("BENEFIT_DETAIL onFailure:" + msg);
						ProgressBar_util.stopProgressDialog();
					}

					@Override
					public void onSuccess(ResponseInfo<String> response) {
						String result = response.result;
						System.out.println("BENEFIT_DETAIL:" + result);
						if (Utils.StringIsNull(result)) {
							CIToast.makeText(
									AffordableDetailShakeActivity.this,
									getString(R.string.request_null),
									Toast.LENGTH_SHORT);
						} else {
							try {
								JSONObject jsonObject = new JSONObject(result);
								if (jsonObject.getInt("code") == 0) {
									String data = jsonObject.getString("data");
									if (!Utils.StringIsNull(data) & data.length() > 3) {
										affordableBean = new Gson().fromJson(
												data,
												AffordableBean.class);
										setValueToView();
									}
								} else {
									CIToast.makeText(
											AffordableDetailShakeActivity.this,
											Utils.getcontentByCode(
													AffordableDetailShakeActivity.this,
													jsonObject
															.getInt("code")),
											Toast.LENGTH_SHORT);
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
						// The dialog is stopped after every outcome of onSuccess, including an
						// empty body and a JSON parse error.
						ProgressBar_util.stopProgressDialog();
					}
				});
	}
 
	/**
	 * Only setValueToView creates the scheduler, once per detail load, so the idle wobble does not
	 * come back after the activity returns from a stop. Shake detection stops here and starts again
	 * in onStart while the hand still shows, that is while chances remain.
	 */
	@Override
	protected void onStop() {
		// 伺服线程停止滚动
		if (scheduledExecutorService != null)
			scheduledExecutorService.shutdown();
		// 停止摇动监听
		if (mShakeListener != null)
			mShakeListener.stop();

		super.onStop();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// 回到前台，仍有机会时重新开始监听
		if (mShakeListener != null && shake_hand_iv.getVisibility() == View.VISIBLE)
			mShakeListener.start();
	}
	protected void setValueToView() {
		// Runs on the main thread after each successful detail load. It is the only place
		// mShakeListener and mVibrator are created, so shakePhone and the draw callbacks rely on
		// it having run first.
		mShakeListener = new ShakeListener(this);
		mVibrator = (Vibrator) getApplication().getSystemService(
				VIBRATOR_SERVICE);
		affordable_detail_name_tv.setText(affordableBean.getName());
		affordable_detail_money_tv.setText("￥" + affordableBean.getValue());
		affordable_detail_number_tv.setText(affordableBean.getAmount() + "份");
		affordable_detail_joinnumber_tv.setText(affordableBean.getJoin()
				+ "人已领取");
		affordable_detail_provider_name_tv.setText(affordableBean
				.getMerchant_name());
		// Images are cached under Constants.fileName. The logo URL is the image server address
		// plus the logo path with every backslash removed by the regex, so a path written as
		// "a\/b.png" becomes "a/b.png".
		BitmapUtils bitmapUtils = new BitmapUtils(this, Constants.fileName);
		bitmapUtils.display(affordable_detail_provider_iv, Constants
				.getIMageSERVERADDRESS()
				+ affordableBean.getMerchant_logo().replaceAll("\\\\", ""));
		affordable_detail_provider_content_tv.setText(affordableBean
				.getMerchant_desc());
		// Start and end times arrive in seconds. They are multiplied by 1000 into milliseconds,
		// turned into strings for Utils.DateFormat, and the last three characters of each
		// formatted result are dropped before the two are joined.
		String starttime = Utils.DateFormat(Long.parseLong(affordableBean
				.getStart_time()) * 1000 + "");
		String endttime = Utils.DateFormat(Long.parseLong(affordableBean
				.getEnd_time()) * 1000 + "");
		affordable_detail_time_tv.setText(starttime.substring(0,
				starttime.length() - 3)
				+ "  至  "
				+ endttime.substring(0, endttime.length() - 3));
		affordable_detail_prize_introduce_tv.setText(affordableBean
				.getDescription());
		affordable_detail_prize_introduce_tv
				.setText(affordableBean.getPrize());

		// The line count is read right after setText. When it is above two, the text is clipped to
		// two lines and the show-all toggle appears; onClick then switches it between 2 and 100
		// lines.
		if (affordable_detail_prize_introduce_tv.getLineCount() > 2) {
			affordable_detail_prize_introduce_tv.setMaxLines(2);
			affordable_detail_prize_introduce_show_all_ll
					.setVisibility(View.VISIBLE);
		}
		affordable_detail_rules_tv.setText(affordableBean.getRule());

		if (affordable_detail_rules_tv.getLineCount() > 2) {
			affordable_detail_rules_tv.setMaxLines(2);
			affordable_detail_rules_show_all_ll.setVisibility(View.VISIBLE);
		}
		affordable_detail_get_ways_tv.setText(affordableBean.getGet_way());

		// surplus is the number of chances left, parsed as an integer from the detail reply. Any
		// positive value starts the wobble, first after 1 second and then every 4 seconds, until
		// startAnim shuts it down. Only 3, 2 and 1 set a prompt and attach a shake handler, and
		// each handler ignores shakes while isShaking is true. Zero or less shows the no-chance
		// state, makes the prompt finish the activity and removes the handler.
		int surplus = Integer.parseInt(affordableBean.getSurplus());
		// 如果剩余机会大于0
		if (surplus > 0) {
			// 一个滚动的任务
			ScrollTask scrollTask = new ScrollTask();

			// 创建一个伺服线程池
			scheduledExecutorService = Executors
					.newSingleThreadScheduledExecutor();

			// 每隔4秒执行一次
			scheduledExecutorService.scheduleAtFixedRate(scrollTask, 1, 4,
					TimeUnit.SECONDS);
			// 初始化要执行的具体的操作
			if (surplus == 3) {
				affordable_shake_detail_info_tv.setText("马上摇一摇");
				affordable_shake_detail_info_tv.setOnClickListener(null);
				affordable_shake_detail_info2_tv.setVisibility(View.INVISIBLE);
				// 设置摇动手机监听
				mShakeListener
						.setOnShakeListener(new ShakeListener.OnShakeListener() {

							@Override
							public void onShake() {
								if (!isShaking) {
									shakePhone();
								}
							}
						});
			} else if (surplus == 2) {
				affordable_shake_detail_info_tv.setText("还有两次机会");
				affordable_shake_detail_info_tv.setOnClickListener(null);
				affordable_shake_detail_info2_tv.setVisibility(View.INVISIBLE);
				// 设置摇动手机监听
				mShakeListener
						.setOnShakeListener(new ShakeListener.OnShakeListener() {

							@Override
							public void onShake() {
								if (!isShaking) {
									shakePhone();
								}
							}
						});

			} else if (surplus == 1) {
				affordable_shake_detail_info_tv.setText("还有一次机会");
				affordable_shake_detail_info_tv.setOnClickListener(null);
				affordable_shake_detail_info2_tv.setVisibility(View.INVISIBLE);
				// 设置摇动手机监听
				mShakeListener
						.setOnShakeListener(new ShakeListener.OnShakeListener() {

							@Override
							public void onShake() {
								if (!isShaking) {
									shakePhone();
								}
							}
						});
			}
		} else {
			affordable_shake_detail_info2_tv.setVisibility(View.VISIBLE);
			affordable_shake_detail_info2_tv.setText("机会用光了！ ");
			shake_hand_no_chase_iv.setVisibility(View.VISIBLE);
			shake_hand_no_chase_iv.setImageResource(R.drawable.no_chance);
			shake_hand_iv.setVisibility(View.GONE);
			shaking_iv.setVisibility(View.GONE);
			shake_hand_hand_iv.setVisibility(View.GONE);

			affordable_shake_detail_info_tv.setText("查看更多福利");
			affordable_shake_detail_info_tv
					.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							finish();
						}
					});
			affordable_shake_detail_info2_tv.setVisibility(View.VISIBLE);
			// 取消摇动手机监听
			mShakeListener.setOnShakeListener(null);
		}
		// This check and the new_amount check below run after the surplus branch and override it.
		// Either one stops the wobble, shows the no-chance image, makes the prompt finish the
		// activity and removes the shake handler, whatever surplus was.
		if (affordableBean.getIs_coupon().equals("1")) {// 已经中过奖啦
			// 伺服线程停止滚动
			if (scheduledExecutorService != null)
				scheduledExecutorService.shutdown();
			affordable_shake_detail_info2_tv.setVisibility(View.VISIBLE);
			affordable_shake_detail_info2_tv.setText("已经中奖了！ ");
			shake_hand_no_chase_iv.setVisibility(View.VISIBLE);
			shake_hand_no_chase_iv.setImageResource(R.drawable.no_chance);
			shake_hand_iv.setVisibility(View.GONE);
			shaking_iv.setVisibility(View.GONE);
			shake_hand_hand_iv.setVisibility(View.GONE);

			affordable_shake_detail_info_tv.setText("查看更多福利");
			affordable_shake_detail_info_tv
					.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							finish();
						}
					});
			// 取消摇动手机监听
			mShakeListener.setOnShakeListener(null);
		}
		// new_amount is parsed as an integer; a value such as "0" or "-1" selects the state below.
		int new_amountInt = Integer.parseInt(affordableBean.getNew_amount());
		if (new_amountInt <= 0) {
			// 伺服线程停止滚动

			if (scheduledExecutorService != null)
				scheduledExecutorService.shutdown();
			affordable_shake_detail_info2_tv.setVisibility(View.VISIBLE);
			affordable_shake_detail_info2_tv.setText("抢光了！ ");
			shake_hand_no_chase_iv.setVisibility(View.VISIBLE);
			shake_hand_no_chase_iv.setImageResource(R.drawable.no_chance);
			shake_hand_iv.setVisibility(View.GONE);
			shaking_iv.setVisibility(View.GONE);
			shake_hand_hand_iv.setVisibility(View.GONE);
			affordable_shake_detail_info_tv.setText("查看更多福利");
			affordable_shake_detail_info_tv
					.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							finish();
						}
					});
			// 取消摇动手机监听
			mShakeListener.setOnShakeListener(null);
		}
	   // The list is final so the item listener can read it. Items of type "1" open
	   // AffordableDetailActivityActivity, and all others open another instance of this shake
	   // page, each with its own bid and name.
	   final List<AffordableBean> data = affordableBean.getRecommend();
	ProviderDetailListAdapter adapter = new ProviderDetailListAdapter(this,
				data, false);
		affordable_detail_list.setAdapter(adapter);
		affordable_detail_list
				.setOnItemClickListener(new OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						if (data.get(position).getType().equals("1")) {
							Intent intent = new Intent(
									AffordableDetailShakeActivity.this,
									AffordableDetailActivityActivity.class);
							intent.putExtra("bid", data.get(position).getBid());
							intent.putExtra("name", data.get(position).getName());
							startActivity(intent);
						} else {
							Intent intent = new Intent(
									AffordableDetailShakeActivity.this,
									AffordableDetailShakeActivity.class);
							intent.putExtra("bid", data.get(position).getBid());
							intent.putExtra("name", data.get(position).getName());
							startActivity(intent);
						}
					}
				});
	}

	/**
	 * Plays the hand rotation three times, 400 ms with two repeats, 1200 ms in all, while
	 * shaking_iv spins at an even speed. When the hand animation ends, the wobble scheduler is
	 * stopped for good with shutdownNow and the draw request is sent. The request therefore
	 * follows the animation, not the shake event itself, and shaking_iv keeps spinning until a
	 * draw callback hides it.
	 */
	protected void startAnim() {

		RotateAnimation rotateAnimation = new RotateAnimation(0,
				8, 340, 340);
		rotateAnimation.setDuration(400);
		rotateAnimation.setRepeatCount(2);
		shake_hand_iv.startAnimation(rotateAnimation);
		rotateAnimation.setAnimationListener(new AnimationListener() {

			@Override
			public void onAnimationStart(Animation arg0) {
			}

			@Override
			public void onAnimationRepeat(Animation arg0) {
			}

			@Override
			public void onAnimationEnd(Animation arg0) {

				// 伺服线程停止滚动

				scheduledExecutorService.shutdownNow();
				requestShakeing();

			}
		});

		// 摇动效果
		shaking_iv.setVisibility(View.VISIBLE);
		animation = AnimationUtils.loadAnimation(this, R.anim.shaking_rotate);

		// 匀速
		animation.setInterpolator(new LinearInterpolator());
		shaking_iv.startAnimation(animation);
	}

	AnimationDrawable animationDrawable;

	@Override
	public void onClick(View v) {
		// The two header buttons mirror the swipe. Expanding hides the header, adds an 80-pixel
		// top margin and enables scrolling. Collapsing restores the header with zero margins,
		// scrolls back to the top and disables scrolling again.
		switch (v.getId()) {
		// 展开内容
		case R.id.is_show_more_rl:
			affordable_shake_detail_bg20_rl.setVisibility(View.GONE);
			affordable_shake_detail_bg_rl.setVisibility(View.GONE);
			FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
					FrameLayout.LayoutParams.WRAP_CONTENT,
					FrameLayout.LayoutParams.WRAP_CONTENT);
			lp.setMargins(0, 80, 0, 0);
			affordable_shake_detail_content_include.setLayoutParams(lp);
			is_show_more_rl.setVisibility(View.GONE);
			is_show_more2_rl.setVisibility(View.VISIBLE);
			affordable_detail_scrollView_sv.setScrollContainer(true);
			affordable_detail_scrollView_sv.setFocusable(true);
			break;
		// 收起内容
		case R.id.is_show_more2_rl:
			affordable_shake_detail_bg20_rl.setVisibility(View.VISIBLE);
			affordable_shake_detail_bg_rl.setVisibility(View.VISIBLE);
			FrameLayout.LayoutParams lp0 = new FrameLayout.LayoutParams(
					FrameLayout.LayoutParams.WRAP_CONTENT,
					FrameLayout.LayoutParams.WRAP_CONTENT);
			lp0.setMargins(0, 0, 0, 0);
			affordable_shake_detail_content_include.setLayoutParams(lp0);
			is_show_more_rl.setVisibility(View.VISIBLE);
			is_show_more2_rl.setVisibility(View.GONE);
			affordable_detail_scrollView_sv.scrollTo(0, 0);
			affordable_detail_scrollView_sv.setScrollContainer(false);
			affordable_detail_scrollView_sv.setFocusable(false);

			break;
		case R.id.affordable_detail_provider_ll:// 商户详情
			// Does nothing until the detail has loaded, because the merchant id comes from
			// affordableBean.
			if (affordableBean == null)
				return;
			Intent intent = new Intent(AffordableDetailShakeActivity.this,
					ProviderDetailActivity.class);
			intent.putExtra("merchant_id", affordableBean.getMerchant_id());
			startActivity(intent);
			break;
		case R.id.affordable_detail_prize_introduce_show_all_ll:// 奖品介绍
			// Each show-all toggle uses its own label text as its state: when the label reads the
			// view-all text the body opens to 100 lines, otherwise it goes back to 2 lines and the
			// label and arrow are reset.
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
		case R.id.affordable_detail_rules_show_all_ll:// 规则查看全部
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
		case R.id.affordable_detail_to_all_rl://中奖名单
			// Does nothing until the detail has loaded; the winner list is opened with the
			// benefit's bid, name and merchant name.
			if (affordableBean == null)
				return;
			Intent intent2 = new Intent(AffordableDetailShakeActivity.this,
					WinningMemberListActivity.class);
			intent2.putExtra("benefit_id", affordableBean.getBid());
			intent2.putExtra("name", affordableBean.getName());
			intent2.putExtra("merchant_name", affordableBean.getMerchant_name());
			startActivity(intent2);
			break;
		}
	}
	class RunAnim extends AsyncTask<String, String, String> {
		@Override
		protected String doInBackground(String... params) {
			if (!animationDrawable.isRunning()) {
				animationDrawable.stop();
				animationDrawable.start();
			}
			return "";
		}
	}
	/**
	 * Shows affordableBean's rule text in a RulesDialog whose close button dismisses it. The width
	 * is the screen width minus 100 pixels, so a 1080-pixel screen gives 980.
	 */
	private void ShowRulesDialog() {
		// 详情未加载成功时没有规则可显示
		if (affordableBean == null)
			return;
		// 商家规则
		rulesDialog = new RulesDialog(this,affordableBean.getRule());
		rulesDialog.setCanceledOnTouchOutside(true);
		rulesDialog.close(new RulesDialog.MC_DialogClick(){
			@Override
			public void click(Dialog dialog, View view) {
				rulesDialog.dismiss();
			}
        });
		rulesDialog.getWindow().setGravity(Gravity.CENTER);
		rulesDialog.show();
		WindowManager m = getWindowManager();
		Display d = m.getDefaultDisplay();  //为获取屏幕宽、高
		LayoutParams p = rulesDialog.getWindow().getAttributes();  //获取对话框当前的参数值
		p.width = d.getWidth() - 100;    //宽度为屏幕宽度减100
		rulesDialog.getWindow().setAttributes(p);     //设置生效
	}
	
	/**
	 * Sets up the inherited title bar. The back button stops shake detection, if it exists, before
	 * finishing. The right-hand button itself is made invisible, while its text label gets the
	 * click listener that opens the rules dialog.
	 */
	private void initTitle() {
		super.initDefaultTitle();
		btn_title_left.setVisibility(View.VISIBLE);
		btn_title_left.setBackgroundResource(R.drawable.top_but_back);
		btn_title_left_txt.setVisibility(View.GONE);
		btn_title_left.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// 详情未加载时监听尚未创建
				if (mShakeListener != null)
					mShakeListener.stop();
				AffordableDetailShakeActivity.this.finish();
			}
		});
		// When Utils.StringIsNull reports the name as missing, the title keeps the text that
		// setDefaultTitle set.
		if (!Utils.StringIsNull(name))
			txt_title.setText(name);

		btn_title_right.setVisibility(View.INVISIBLE);
		btn_title_right.setBackground(null);
		btn_title_right_txt.setText("活动规则");
		btn_title_right_txt.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				ShowRulesDialog();
			}
		});
	}
}
