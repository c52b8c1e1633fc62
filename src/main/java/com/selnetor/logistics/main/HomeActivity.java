/*
 * Hosts the main screen: a home page built into this layout plus three fragments behind bottom
 * tabs. onCreate wires every click to onClick, shows tab 0 and requests the banner images;
 * onResume refreshes the unread badge each time the screen returns. showTab is the one place that
 * switches content, adding fragments on first use, hiding the rest and driving their visibility
 * hints so BaseFragment subclasses load lazily. Banner data flows from getAllImageFromServer into
 * imageBeans and then showPicture, which builds the pager pages and the tap handler that opens an
 * ad.
 */
package com.selnetor.logistics.main;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.selnetor.logistics.R;
import com.selnetor.logistics.affordable.AffordableListFragment;
import com.selnetor.logistics.callservice.CallServiceHomeActivity;
import com.selnetor.logistics.homepage.ChildViewPager;
import com.selnetor.logistics.homepage.HomePageWebViewDetailActivity;
import com.selnetor.logistics.homepage.HomepageImageBean;
import com.selnetor.logistics.homepage.ImagePageAdapter;
import com.selnetor.logistics.messagecenter.MessageCenterListActivity;
import com.selnetor.logistics.my.MyCenterFragment;
import com.selnetor.logistics.my.owner.ServiceRecordActivity;
import com.selnetor.logistics.notification.NotificationTabHomeActivity;
import com.selnetor.logistics.onlinepay.OnlinePayHomeActivity;
import com.selnetor.logistics.play.PlayListFragment;
import com.selnetor.logistics.research.ResearchListActivity;
import com.selnetor.logistics.search.SearchActivity;
import com.selnetor.logistics.util.CiSharedPreferences;
import com.selnetor.logistics.util.Constants;
import com.selnetor.logistics.util.Utils;
import com.selnetor.logistics.util.VersionCheack;
import com.selnetor.logistics.view.CIToast;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 首页：标题栏（搜索、消息及未读数），底部标签 首页、福利、说走就走、我的
 */
public class HomeActivity extends BaseFragmentActivityHome implements View.OnClickListener {
	ScrollView home_page_sv;
	RelativeLayout home_page_rl;
	/** 广告轮播图 */
	ChildViewPager home_page_pager;
	List<HomepageImageBean> imageBeans;
	/** 底部标签 */
	TextView[] tabs;
	/** 标签对应的 Fragment，首页不是 Fragment */
	Fragment[] fragments = new Fragment[] { null, new AffordableListFragment(), new PlayListFragment(), new MyCenterFragment() };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.activity_home);
		setDefaultTitle();
		initDefaultTitle();
		title_search_rl.setOnClickListener(this);
		title_msg_iv.setOnClickListener(this);
		home_page_sv = (ScrollView) findViewById(R.id.home_page_sv);
		home_page_rl = (RelativeLayout) findViewById(R.id.home_page_rl);
		home_page_pager = (ChildViewPager) findViewById(R.id.home_page_pager);
		findViewById(R.id.home_page_callservice_tv).setOnClickListener(this);
		findViewById(R.id.home_page_onlinepay_tv).setOnClickListener(this);
		findViewById(R.id.home_page_notification_tv).setOnClickListener(this);
		findViewById(R.id.home_page_research_tv).setOnClickListener(this);
		findViewById(R.id.home_page_service_record_tv).setOnClickListener(this);
		tabs = new TextView[] { (TextView) findViewById(R.id.home_tab_home_tv), (TextView) findViewById(R.id.home_tab_affordable_tv),
				(TextView) findViewById(R.id.home_tab_play_tv), (TextView) findViewById(R.id.home_tab_mycenter_tv) };
		for (TextView tab : tabs) {
			tab.setOnClickListener(this);
		}
		// On this first call no fragment is added yet, so the transaction is empty and only the
		// home page shows.
		showTab(0);
		getAllImageFromServer();
		// 自动检查更新
		VersionCheack.getInstance().cheackVersion(this, 0);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every return to the screen, so the badge reflects messages read elsewhere.
		getNotReadCount();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_search_rl:
			startActivity(new Intent(this, SearchActivity.class));
			break;
		case R.id.title_msg_iv:
			startActivity(new Intent(this, MessageCenterListActivity.class));
			break;
		case R.id.home_page_callservice_tv:
			startActivity(new Intent(this, CallServiceHomeActivity.class));
			break;
		case R.id.home_page_onlinepay_tv:
			startActivity(new Intent(this, OnlinePayHomeActivity.class));
			break;
		case R.id.home_page_notification_tv:
			startActivity(new Intent(this, NotificationTabHomeActivity.class));
			break;
		case R.id.home_page_research_tv:
			startActivity(new Intent(this, ResearchListActivity.class));
			break;
		case R.id.home_page_service_record_tv:
			startActivity(new Intent(this, ServiceRecordActivity.class));
			break;
		default:
			// Any other view is one of the four tabs; its array position is the tab index.
			for (int i = 0; i < tabs.length; i++) {
				if (v == tabs[i]) {
					showTab(i);
				}
			}
			break;
		}
	}

	/**
	 * 显示第 index 个标签：首页是本页的内容，其余是 Fragment，显示时 setUserVisibleHint(true) 让它加载；
	 * “我的”换成个人中心的标题
	 */
	void showTab(int index) {
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		// Starts at 1 to skip the null home slot.
		for (int i = 1; i < fragments.length; i++) {
			if (i == index) {
				// A fragment is added only the first time it is chosen; later it is just shown
				// again.
				if (!fragments[i].isAdded()) {
					transaction.add(R.id.home_content_fl, fragments[i]);
				}
				transaction.show(fragments[i]);
			} else if (fragments[i].isAdded()) {
				transaction.hide(fragments[i]);
				// Hidden fragments get a false hint so their isVisible flag drops.
				fragments[i].setUserVisibleHint(false);
			}
		}
		transaction.commit();
		if (index > 0) {
			// Set right after commit, which the framework runs later, so lazyLoad can fire before
			// the fragment's view exists; subclasses must check they are ready. Example: the first
			// tap on tab 1 adds it and calls lazyLoad at once.
			fragments[index].setUserVisibleHint(true);
		}
		// The home content is a plain view toggled alongside the fragments.
		home_page_sv.setVisibility(index == 0 ? View.VISIBLE : View.GONE);
		for (int i = 0; i < tabs.length; i++) {
			tabs[i].setTextColor(getResources().getColor(i == index ? R.color.title_color : R.color.gray3));
		}
		// Tab 3 swaps the normal title bar for the personal-centre title.
		home_other_rl.setVisibility(index == 3 ? View.GONE : View.VISIBLE);
		txt_title_mycenter.setVisibility(index == 3 ? View.VISIBLE : View.GONE);
	}

	/** 未读消息数 */
	private void getNotReadCount() {
		RequestParams params = new RequestParams();
		params.addBodyParameter("source", "2");
		params.addBodyParameter("token", CiSharedPreferences.gettoken(getApplicationContext()));
		HttpUtils httpUtils = new HttpUtils();
		httpUtils.send(HttpRequest.HttpMethod.POST, Constants.MESSAGE_NOT_READ, params, new RequestCallBack<String>() {

			// Failures are ignored, leaving the badge as it was.
			@Override
			public void onFailure(HttpException arg0, String arg1) {
			}

			@Override
			public void onSuccess(ResponseInfo<String> arg0) {
				String result = arg0.result;
				System.out.println("MESSAGE_NOT_READ:" + result);
				if (!Utils.StringIsNull(result)) {
					try {
						JSONObject jsonObject = new JSONObject(result);
						if (jsonObject.getInt("code") == 0) {
							// data is read as text; "0" hides the badge, and any other value, such
							// as "5", is shown as is.
							String count = jsonObject.getString("data");
							title_right_tv.setText(count);
							title_right_tv.setVisibility("0".equals(count) ? View.GONE : View.VISIBLE);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		});
	}

	/** 首页广告 */
	protected void getAllImageFromServer() {
		RequestParams requestParams = new RequestParams();
		requestParams.addBodyParameter("source", "2");
		requestParams.addBodyParameter("position_id", "1");
		requestParams.addBodyParameter("token", CiSharedPreferences.gettoken(getApplicationContext()));
		HttpUtils httpUtils = new HttpUtils();
		httpUtils.send(HttpRequest.HttpMethod.POST, Constants.HOMEPAGE_IMAGE, requestParams, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException arg0, String arg1) {
				CIToast.makeText(HomeActivity.this, getString(R.string.request_fail), Toast.LENGTH_SHORT);
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				String result = responseInfo.result;
				System.out.println("HOMEPAGE_IMAGE:" + result);
				if (Utils.StringIsNull(result)) {
					CIToast.makeText(HomeActivity.this, getString(R.string.request_null), Toast.LENGTH_SHORT);
				} else {
					try {
						JSONObject jsonObject = new JSONObject(result);
						if (jsonObject.getInt("code") == 0) {
							// The TypeToken carries the element type, which a plain List class
							// would lose at runtime, so Gson builds HomepageImageBean objects.
							imageBeans = new Gson().fromJson(jsonObject.getString("data"), new TypeToken<List<HomepageImageBean>>() {
							}.getType());
							// Reached only on code 0; other codes show a mapped message and leave
							// the pager as it was.
							showPicture();
						} else {
							CIToast.makeText(HomeActivity.this, Utils.getcontentByCode(HomeActivity.this, jsonObject.getInt("code")),
									Toast.LENGTH_SHORT);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		});
	}

	/** 轮播图，点击打开广告详情 */
	protected void showPicture() {
		// An empty list hides the whole banner area instead of showing a blank pager.
		home_page_rl.setVisibility(imageBeans.size() == 0 ? View.GONE : View.VISIBLE);
		ArrayList<View> pageViews = new ArrayList<View>();
		// A new BitmapUtils with Constants.fileName as its disk cache path is made on each call.
		BitmapUtils bitmapUtils = new BitmapUtils(this, Constants.fileName);
		// Pages whose image fails to load show the gray3 colour instead.
		bitmapUtils.configDefaultLoadFailedImage(R.color.gray3);
		for (HomepageImageBean imageBean : imageBeans) {
			ImageView imageView = new ImageView(this);
			imageView.setScaleType(ImageView.ScaleType.FIT_XY);
			// The regex removes every backslash from image_path before it is appended to the
			// server address, e.g. upload\/a.jpg becomes upload/a.jpg.
			bitmapUtils.display(imageView, Constants.getIMageSERVERADDRESS() + imageBean.getImage_path().replaceAll("\\\\", ""));
			// Views follow the order of imageBeans, so a pager position is also an index into that
			// list.
			pageViews.add(imageView);
		}
		// Setting a new adapter rebuilds all pages whenever banner data arrives.
		home_page_pager.setAdapter(new ImagePageAdapter(pageViews));
		home_page_pager.setOnSingleTouchListener(new ChildViewPager.OnSingleTouchListener() {
			@Override
			public void onSingleTouch() {
				// Uses the page on screen when the tap ends; ads with an empty url do nothing.
				HomepageImageBean imageBean = imageBeans.get(home_page_pager.getCurrentItem());
				if (!Utils.StringIsNull(imageBean.getUrl())) {
					Intent intent = new Intent(HomeActivity.this, HomePageWebViewDetailActivity.class);
					intent.putExtra("url", imageBean.getUrl());
					intent.putExtra("ad_name", imageBean.getAd_name());
					intent.putExtra("ad_id", imageBean.getAd_id());
					intent.putExtra("position_id", imageBean.getPosition_id());
					startActivity(intent);
				}
			}
		});
	}

	/** 两秒内按两次返回键退出 */
	@Override
	public void onBackPressed() {
		// Example: a press at time t shows the hint and stores t; another press by t+2000 ms
		// finishes, while one at t+2500 shows the hint again and restarts the window.
		if (System.currentTimeMillis() - _pressKeyDownTime > 2000) {
			CIToast.makeText(getApplicationContext(), getString(R.string.exit_once_again), Toast.LENGTH_SHORT);
			_pressKeyDownTime = System.currentTimeMillis();
		} else {
			finish();
		}
	}
}
