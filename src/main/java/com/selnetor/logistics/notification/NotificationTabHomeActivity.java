/*
 * Hosts a three-page ViewPager of notification fragments under four tab labels, with a sliding
 * cursor image beneath them. onCreate builds the title bar, binds the views, places the cursor,
 * then wires the pager. InitImageView must run before InitViewPager because the page-change
 * listener copies offset and bmpW into its step width when it is constructed. A label click sets
 * the pager page and recolors the labels. A page change, from a swipe or a click, slides the
 * cursor from currIndex to the new page and recolors the labels again.
 */
package com.selnetor.logistics.notification;

import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.selnetor.logistics.R;
import com.selnetor.logistics.main.BaseFragmentActivityNotHome;

public class NotificationTabHomeActivity extends BaseFragmentActivityNotHome{
	private TextView notification_tab_home_event_notify_tv; // 小区通知
	private TextView notification_tab_home_community_announce_tv; // 小区公告
	private TextView notification_tab_home_pay_notify_tv; // 缴费通知
	private TextView notification_tab_home_service_notify_tv; // 服务通知

	private ViewPager notification_tab_home_vPager;
	private ImageView notification_tab_home_cursor_iv;
	/**
	 * Left margin in pixels that centres the cursor image inside a one-third-screen slot; set by
	 * InitImageView.
	 */
	private int offset = 0;// 动画图片偏移量
	
	/**
	 * Page the cursor currently sits under; read as the animation start and updated on every page
	 * selection.
	 */
	private int currIndex = 0;// 当前页卡编号
	private int bmpW;// 横线图片宽度
	String category_id;

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.notification_tab_home);
		super.setDefaultTitle();
		initTitle();
		initView();
		InitImageView();
		InitViewPager();
	}

	/**
	 * 初始化控件
	 */
	private void initView() {
		notification_tab_home_vPager = (ViewPager) findViewById(R.id.notification_tab_home_vPager);
		notification_tab_home_cursor_iv = (ImageView) findViewById(R.id.notification_tab_home_cursor_iv);

		notification_tab_home_event_notify_tv = (TextView) findViewById(R.id.notification_tab_home_event_notify_tv);
		notification_tab_home_community_announce_tv = (TextView) findViewById(R.id.notification_tab_home_community_announce_tv);
		notification_tab_home_pay_notify_tv = (TextView) findViewById(R.id.notification_tab_home_pay_notify_tv);
		notification_tab_home_service_notify_tv = (TextView) findViewById(R.id.notification_tab_home_service_notify_tv);

		// Each listener carries the page index it opens; the pay and service labels both open page
		// 2, the last of the adapter's three pages.
		notification_tab_home_event_notify_tv.setOnClickListener(new MyOnClickListener(0));
		notification_tab_home_community_announce_tv.setOnClickListener(new MyOnClickListener(1));
		notification_tab_home_pay_notify_tv.setOnClickListener(new MyOnClickListener(2));
		notification_tab_home_service_notify_tv.setOnClickListener(new MyOnClickListener(2));
	}

	/**
	 * Listeners实现点击
	 */
	private class MyOnClickListener implements View.OnClickListener {
		private int index = 0;

		public MyOnClickListener(int position) {
			index = position;
		}

		/**
		 * 标签点击事件：切换到对应页卡
		 */
		@Override
		public void onClick(View v) {
			// Selecting a new page also fires MyOnPageChangeListener.onPageSelected, which moves
			// the cursor and recolors the labels; the initTextView call here recolors at once.
			notification_tab_home_vPager.setCurrentItem(index);
			initTextView(index);// 初始化按钮颜色
		}
	}
	
	/**
	 * Fragment适配器
	 */
	public class MyFragmentPagerAdapter extends FragmentPagerAdapter{
		public MyFragmentPagerAdapter(FragmentManager fm){
			super(fm);
		}
		@Override
		public int getCount(){
			// Fixed at three, so the pager only asks getItem for positions 0 to 2 and does not
			// reach its null default branch.
			return 3;
		}
		@Override
		public Fragment getItem(int position){
			Fragment fragment = null;
			switch(position) {
			case 0://小区通知
				// Each page is an EventNotifyFragment built with its own number: 1, 2 and 4 for
				// pages 0, 1 and 2.
				fragment = new EventNotifyFragment(1);
				break;
			case 1://小区公告
				fragment = new EventNotifyFragment(2);
				break;
			case 2://服务通知
				fragment = new EventNotifyFragment(4);
				break;
			default:
				break;
			}
			return fragment;
		}
	}
	
	/**
	 * 初始化ViewPager
	 */
	private void InitViewPager() {
		notification_tab_home_vPager = (ViewPager) findViewById(R.id.notification_tab_home_vPager);
		FragmentManager mFragmentManager = getSupportFragmentManager();
		MyFragmentPagerAdapter adapter = new MyFragmentPagerAdapter(mFragmentManager);
		// Keeps one page on each side of the current one alive, so from the middle page both
		// neighbours stay loaded.
		notification_tab_home_vPager.setOffscreenPageLimit(1);
		notification_tab_home_vPager.setAdapter(adapter);
		// The pager starts on page 0, so the first label is highlighted before any page change
		// arrives.
		initTextView(0);
		notification_tab_home_vPager.setOnPageChangeListener(new MyOnPageChangeListener());
	}
	
	/**
	 * Highlights one label with title_color and grays the other three; index 2 highlights the
	 * service label. Any index outside 0 to 2 leaves the colors as they were.
	 */
	private void initTextView(int tabIndex) {
		switch (tabIndex) {
		case 0:
			notification_tab_home_event_notify_tv.setTextColor(getResources()
					.getColor(R.color.title_color));
			notification_tab_home_community_announce_tv.setTextColor(getResources().getColor(
							R.color.gray_qian));
			notification_tab_home_pay_notify_tv.setTextColor(getResources()
					.getColor(R.color.gray_qian));
			notification_tab_home_service_notify_tv.setTextColor(getResources().getColor(
					R.color.gray_qian));
			break;
		case 1:
			notification_tab_home_event_notify_tv.setTextColor(getResources().getColor(
					R.color.gray_qian));
			notification_tab_home_community_announce_tv.setTextColor(getResources()
					.getColor(R.color.title_color));
			notification_tab_home_pay_notify_tv.setTextColor(getResources()
					.getColor(R.color.gray_qian));
			notification_tab_home_service_notify_tv.setTextColor(getResources().getColor(
					R.color.gray_qian));
			break;
		case 2:
			notification_tab_home_event_notify_tv.setTextColor(getResources().getColor(
					R.color.gray_qian));
			notification_tab_home_community_announce_tv.setTextColor(getResources().getColor(
					R.color.gray_qian));
			notification_tab_home_pay_notify_tv.setTextColor(getResources().getColor(
					R.color.gray_qian));
			notification_tab_home_service_notify_tv.setTextColor(getResources().getColor(
					R.color.title_color));
			break;
		}
	}

	/**
	 * 页卡切换监听 <br/>
	 * <br/>
	 * onPageScrolled 的三个参数说明： <br/>
	 * 1、arg0 :是当前页面，及你点击滑动的页面 <br/>
	 * 2、arg1:是当前页面偏移的百分比 <br/>
	 * 3、arg2:是当前页面偏移的像素位置
	 */
	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {
		/**
		 * Evaluated once when the listener is created, so offset and bmpW must already be set. One
		 * step is a full slot: with a 1080-pixel screen and a 60-pixel line, offset is 150 and one
		 * is 150*2+60 = 360, exactly a third of the screen.
		 */
		int one = offset * 2 + bmpW;// 页卡1 -> 页卡2 偏移量
		int two = one * 2;// 页卡1 -> 页卡3 偏移量

		public void onPageScrollStateChanged(int arg0) {
		}
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}
		public void onPageSelected(int arg0) {
			// The animation runs from the old page's x to the new one's, both multiples of one,
			// and currIndex is updated only after it is read as the start. Moving from page 0 to
			// page 2 with one = 360 slides the cursor from 0 to 720.
			Animation animation = new TranslateAnimation(one * currIndex, one * arg0, 0, 0);
			currIndex = arg0;
			animation.setFillAfter(true);// True:图片停在动画结束位置
			animation.setDuration(300);
			notification_tab_home_cursor_iv.startAnimation(animation);
			// Reads the pager's current item, which equals arg0 here, to pick the label colors.
			initTextView(notification_tab_home_vPager.getCurrentItem());
		}
	}
	

	private void InitImageView() {
		bmpW = BitmapFactory.decodeResource(getResources(), R.drawable.vipager_line).getWidth();// 获取图片宽度
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int screenW = dm.widthPixels;// 获取分辨率宽度
		// Centres the line in the first third: 1080 / 3 = 360, minus a 60-pixel line gives 300,
		// halved to 150. If the image is wider than a third of the screen, the offset goes
		// negative.
		offset = (screenW / 3 - bmpW) / 2;// 计算偏移量
		Matrix matrix = new Matrix();
		// The matrix shift only places the cursor at its starting slot; later moves come from the
		// TranslateAnimation in onPageSelected.
		matrix.postTranslate(offset, 0);
		notification_tab_home_cursor_iv.setImageMatrix(matrix);// 设置动画初始位置
	}
	
	/**
	 * 设置Title
	 */
	private void initTitle() {
		super.initDefaultTitle();
		// The left button becomes a back button that finishes the activity; the right button is
		// made INVISIBLE, so it stays hidden but keeps its space.
		btn_title_left.setVisibility(View.VISIBLE);
		btn_title_left.setBackgroundResource(R.drawable.top_but_back);
		btn_title_left_txt.setVisibility(View.GONE);
		btn_title_left.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		txt_title.setText(getString(R.string.notification));
		btn_title_right.setVisibility(View.INVISIBLE);
	}
}
