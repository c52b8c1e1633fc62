/*
 * Shows search results for one keyword in three swipeable tabs, each a fragment built with the
 * keyword from the launching intent. A ViewPager holds the fragments through
 * MyFragmentPagerAdapter. Tapping a tab label or swiping changes the page, and initTextView
 * colours the selected label. A cursor image under the labels slides between thirds of the screen.
 * InitImageView computes its start offset and width, which MyOnPageChangeListener reads when it is
 * built, so InitImageView must run before InitViewPager.
 */
package com.selnetor.logistics.search;

import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.selnetor.logistics.R;
import com.selnetor.logistics.main.BaseFragmentActivitySearch;

import java.util.ArrayList;
import java.util.List;

/**
 * 登录用户为业主时的搜索结果页
 */
public class SearchResultIsOwnerActivity extends BaseFragmentActivitySearch {
	ArrayList<Fragment> fragments;

	private ViewPager search_result_vPager;
	private TextView search_result_notification_tv, search_result_look_tv, search_result_message_center_tv;// 顶部标签文本
	private ImageView search_result_cursor_iv;// 滚动条
	private int offset = 0;// 滚动条偏移
	private int currIndex = 0;
	private int bmpW;// 滚动条宽度

	private View view1, view2, view3;// 页卡
	private List<View> views;// Tab页面列表

	String keywords;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Android requires a window feature to be requested before setContentView, otherwise it
		// throws.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.activity_search_result_is_owner);
		// keywords has to be read before InitViewPager, which passes it to each fragment's
		// constructor.
		keywords = getIntent().getStringExtra("keywords");
		super.setDefaultTitle();
		initTitle();
		initView();

		InitImageView();// 初始化滚动条
		InitViewPager();// 初始化页卡内容
	}

	// 初始化
	private void initView() {
		search_result_vPager = (ViewPager) findViewById(R.id.search_result_vPager);
		search_result_cursor_iv = (ImageView) findViewById(R.id.search_result_cursor_iv);

		search_result_notification_tv = (TextView) findViewById(R.id.search_result_notification_tv);
		search_result_look_tv = (TextView) findViewById(R.id.search_result_look_tv);
		search_result_message_center_tv = (TextView) findViewById(R.id.search_result_message_center_tv);

		search_result_notification_tv.setOnClickListener(new MyOnClickListener(
				0));
		search_result_look_tv
				.setOnClickListener(new MyOnClickListener(1));
		search_result_message_center_tv.setOnClickListener(new MyOnClickListener(2));

	}

	// 初始化ViewPager
	private void InitViewPager() {
		search_result_vPager = (ViewPager) findViewById(R.id.search_result_vPager);
		views = new ArrayList<View>();
		
		fragments = new ArrayList<Fragment>();
		fragments.add(new SearchResultNotificationFragment(keywords));
		fragments.add(new SearchResultLookFragment(keywords));
		fragments.add(new SearchResultMessageFragment(keywords));

		FragmentManager mFragmentManager = getSupportFragmentManager();
		// Keeps one page on each side of the current one alive, so from the middle tab all three
		// fragments stay created.
		search_result_vPager.setOffscreenPageLimit(1);
		search_result_vPager.setAdapter(new MyFragmentPagerAdapter(
				mFragmentManager, fragments));
		search_result_vPager.setCurrentItem(0);
		// The page listener is attached only after this call, so the first label is coloured here
		// directly.
		initTextView(0);
		search_result_vPager
				.setOnPageChangeListener(new MyOnPageChangeListener());
	}

	/**
	 * Index 0, 1 or 2 gives that label title_color and the other two gray; any other index changes
	 * nothing.
	 */
	private void initTextView(int index) {
		switch (index) {
		case 0:
			search_result_notification_tv.setTextColor(getResources().getColor(
					R.color.title_color));
			search_result_look_tv.setTextColor(getResources().getColor(
					R.color.gray));
			search_result_message_center_tv.setTextColor(getResources().getColor(
					R.color.gray));
			break;
		case 1:
			search_result_notification_tv.setTextColor(getResources().getColor(
					R.color.gray));
			search_result_look_tv.setTextColor(getResources().getColor(
					R.color.title_color));
			search_result_message_center_tv.setTextColor(getResources().getColor(
					R.color.gray));
			break;
		case 2:
			search_result_notification_tv.setTextColor(getResources().getColor(
					R.color.gray));
			search_result_look_tv.setTextColor(getResources().getColor(
					R.color.gray));
			search_result_message_center_tv.setTextColor(getResources().getColor(
					R.color.title_color));
			break;

		default:
			break;
		}
	}

	/**
	 * 初始化滚动条
	 */
	private void InitImageView() {
		bmpW = BitmapFactory.decodeResource(getResources(),
				R.drawable.vipager_line).getWidth();// 获取图片宽度
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int screenW = dm.widthPixels;// 获取分辨率宽度
		// Centres the cursor within the first third of the screen. For example, a 1080-pixel
		// screen and a 120-pixel image give (1080 / 3 - 120) / 2 = (360 - 120) / 2 = 120.
		offset = (screenW / 3 - bmpW) / 2;// 计算偏移量
		Matrix matrix = new Matrix();
		matrix.postTranslate(offset, 0);
		search_result_cursor_iv.setImageMatrix(matrix);// 设置动画初始位置
	}

	private void initTitle() {
		super.initDefaultTitle();
		btn_title_left.setVisibility(View.VISIBLE);
		btn_title_left.setBackgroundResource(R.drawable.top_but_back);
		btn_title_left_txt.setVisibility(View.GONE);
		btn_title_left.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// SearchActivity adds the keyword to its list on any result; the system back key
				// leaves the default RESULT_CANCELED.
				setResult(RESULT_OK);
				finish();
			}
		});
		txt_title.setText("搜索结果");
		btn_title_right.setVisibility(View.INVISIBLE);
	}

	/**
	 * ViewPager切换监听
	 */
	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

		/**
		 * These initializers run when the listener is created in InitViewPager, using offset and
		 * bmpW as they are then. one spans a whole tab: with the numbers above, 2 * 120 + 120 =
		 * 360 = 1080 / 3.
		 */
		int one = offset * 2 + bmpW;// 页卡1 -> 页卡2 偏移量
		int two = one * 2;// 页卡1 -> 页卡3 偏移量

		@Override
		public void onPageScrollStateChanged(int arg0) {

		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		@Override
		public void onPageSelected(int arg0) {
			// Slides from the previous tab's x position to the new one. With one = 360, going from
			// tab 0 to tab 2 moves from 0 to 720. currIndex is updated afterwards so the next move
			// starts where this one ended.
			Animation animation = new TranslateAnimation(one * currIndex, one
					* arg0, 0, 0);
			currIndex = arg0;
			animation.setFillAfter(true);// True:图片停在动画结束位置
			animation.setDuration(300);
			search_result_cursor_iv.startAnimation(animation);
			initTextView(search_result_vPager.getCurrentItem());
		}

	}

	/**
	 * 顶部标签点击事件监听者
	 * 
	 */
	private class MyOnClickListener implements View.OnClickListener {
		private int index = 0;

		public MyOnClickListener(int i) {
			index = i;
		}

		@Override
		public void onClick(View v) {
			// When index differs from the current page, this also fires onPageSelected, which
			// moves the cursor; initTextView colours the label at once in either case.
			search_result_vPager.setCurrentItem(index);
			initTextView(index);
		}
	}

	public class MyViewPagerAdapter extends PagerAdapter {

		private List<Fragment> fragments;

		public MyViewPagerAdapter(List<Fragment> fragments) {
			this.fragments = fragments;
		}

		@Override
		public int getCount() {

			return fragments.size();
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == (arg1);
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeViewAt(position);
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			return fragments.get(position);
		}
	}

	/**
	 * This is the adapter set on the pager. FragmentPagerAdapter calls getItem only when it holds
	 * no fragment for a position, so the list's fragments serve as the first instances.
	 */
	public class MyFragmentPagerAdapter extends FragmentPagerAdapter {
		ArrayList<Fragment> list;

		public MyFragmentPagerAdapter(FragmentManager fm,
				ArrayList<Fragment> list) {
			super(fm);
			this.list = list;
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Fragment getItem(int arg0) {
			return list.get(arg0);
		}
	}
}
