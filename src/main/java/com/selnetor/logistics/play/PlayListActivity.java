/*
 * Shows a pull-to-refresh screen with an image carousel above a paged list of PlayBean rows, both
 * loaded by POST requests through xUtils HttpUtils. A pull-down resets offset to 0 and reloads the
 * list and the carousel. A pull-up, or a tap on the "more" text, moves offset forward by
 * Constants.PERPAGE and fetches the next page. resolveJson replaces or extends the shared data
 * list, which also backs PlayListAdapter. resolveImageJson fills CONTENT, showPicture turns it
 * into pager pages and indicator dots, and GuidePageChangeListener keeps those dots in step with
 * the current page.
 */
package com.selnetor.logistics.play;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.androidwidgetlibrary.dialog.ProgressBar_util;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.selnetor.logistics.R;
import com.selnetor.logistics.homepage.ChildViewPager;
import com.selnetor.logistics.homepage.HomePageWebViewDetailActivity;
import com.selnetor.logistics.homepage.HomepageImageBean;
import com.selnetor.logistics.homepage.ImagePageAdapter;
import com.selnetor.logistics.main.BaseActivity;
import com.selnetor.logistics.util.CiSharedPreferences;
import com.selnetor.logistics.util.Constants;
import com.selnetor.logistics.util.Utils;
import com.selnetor.logistics.view.CIToast;
import com.selnetor.logistics.view.ListViewForScrollView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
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

public class PlayListActivity extends BaseActivity {

	// 轮播图
	private ViewGroup group;
	ChildViewPager imagepager;
	// 小圆点图像视图数组
	ImageView[] imageViews;
	ArrayList<View> pageViews;
	List<HomepageImageBean> imageBeans;
	// 小圆点图片
	ImageView imageView;
	// 轮播图片地址
	private String[] CONTENT = null;

	ListViewForScrollView play_list;
	PullToRefreshScrollView play_scroll_views;
	TextView play_list_ad_more_tv;
	/**
	 * Row offset sent with the next list request; it moves in steps of Constants.PERPAGE and is
	 * moved back one step when a page request fails or returns a non-zero code.
	 */
	int offset = 0;
	/**
	 * The same list instance is handed to PlayListAdapter, so changing it and calling
	 * notifyDataSetChanged refreshes the rows; row clicks index into it directly.
	 */
	List<PlayBean> data;
	PlayListAdapter adapter;
	/**
	 * Set true while the carousel settles and false while it is dragged.
	 */
	boolean isScrolled;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Android requires window features to be requested before setContentView adds content.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.frag_play_list);
		super.setDefaultTitle();
		initTitle();
		// Must run before initView, which registers listeners on these fields and triggers the
		// first load.
		findViewById();
		initView();
	}

	private void findViewById() {
		play_list = (ListViewForScrollView) findViewById(R.id.play_list);
		play_scroll_views = (PullToRefreshScrollView) findViewById(R.id.play_scroll_views);
		imagepager = (ChildViewPager) findViewById(R.id.play_list_pager);
		group = (ViewGroup) findViewById(R.id.play_list_viewGroup);
		play_list_ad_more_tv = (TextView) findViewById(R.id.play_list_ad_more_tv);
	}

	private void initView() {
		data = new ArrayList<PlayBean>();
		imageBeans = new ArrayList<HomepageImageBean>();
		// BOTH enables both callbacks of OnRefreshListener2: pull-down reloads and pull-up pages.
		play_scroll_views.setMode(PullToRefreshBase.Mode.BOTH);

		play_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Only owners open the detail page; other users are handed to
				// Utils.promptRegisterOwner.
				if (Utils.isOwner(PlayListActivity.this)) {
					Intent intent = new Intent(PlayListActivity.this,
							PlayDetailPayActivity.class);
					// Row position maps straight to data because the adapter shows the same list
					// in the same order.
					intent.putExtra("playBean", data.get(position));
					startActivity(intent);
				} else {
					Utils.promptRegisterOwner(PlayListActivity.this);
				}
			}
		});

		play_scroll_views
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {

					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ScrollView> refreshView) {
						// Offset 0 makes resolveJson clear the old rows before adding the fresh
						// first page.
						offset = 0;
						getDataFromServer();
						getAllImageFromServer();
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ScrollView> refreshView) {
						// The offset is advanced before the request; onFailure and non-zero codes
						// step it back.
						offset += Constants.PERPAGE;
						getDataFromServer();
					}
				});
		// Puts the view into the refreshing state, which through the pull-to-refresh library fires
		// the refresh callback so the first page and the carousel load on start.
		play_scroll_views.setRefreshing();

		play_list_ad_more_tv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Same paging step as a pull-up, plus a progress dialog that both
				// getDataFromServer callbacks close.
				offset += Constants.PERPAGE;
				ProgressBar_util.startProgressDialog(PlayListActivity.this,
						getString(R.string.loading));
				getDataFromServer();
			}
		});
	}

	/**
	 * Asks for carousel images; on code 0 the "data" string goes to resolveImageJson, other codes
	 * show the message Utils.getcontentByCode maps them to, and malformed JSON is only printed.
	 */
	private void getAllImageFromServer() {
		RequestParams params = new RequestParams();
		params.addBodyParameter("source", "2");
		params.addBodyParameter("position_id", "3");
		params.addBodyParameter("token", CiSharedPreferences.gettoken(this));
		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST, Constants.HOMEPAGE_IMAGE,
				params, new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException error, String msg) {
						CIToast.makeText(PlayListActivity.this,
								getString(R.string.request_null), Toast.LENGTH_SHORT);
					}

					@Override
					public void onSuccess(ResponseInfo<String> response) {
						String result = response.result;
						System.out.println("HOMEPAGE_IMAGE:" + result);

						if (Utils.StringIsNull(result)) {
							CIToast.makeText(PlayListActivity.this,
									getString(R.string.request_null), Toast.LENGTH_SHORT);
						} else {
							JSONObject jsonObject;
							try {
								jsonObject = new JSONObject(result);
								if (jsonObject.getInt("code") == 0) {// 成功获取到数据
									String jsonData = jsonObject
											.getString("data");

									resolveImageJson(jsonData);
								} else {
									CIToast.makeText(
											PlayListActivity.this,
											Utils.getcontentByCode(
													PlayListActivity.this,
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
	 * imageBeans is cleared before parsing, but CONTENT and the pager are rebuilt only when the
	 * parsed list has at least one entry.
	 */
	protected void resolveImageJson(String jsonData) {
		Gson gson = new Gson();
		if (imageBeans != null) {
			imageBeans.clear();
			List<HomepageImageBean> temdata = gson.fromJson(jsonData,
					new TypeToken<List<HomepageImageBean>>() {
					}.getType());
			if (temdata.size() != 0) {
				imageBeans.clear();
				imageBeans.addAll(temdata);
				CONTENT = new String[imageBeans.size()];
				for (int i = 0; i < imageBeans.size(); i++) {
					// replaceAll strips every backslash from the path before the server prefix is
					// added, so "ad\/1.jpg" becomes "ad/1.jpg".
					CONTENT[i] = Constants.getIMageSERVERADDRESS()
							+ imageBeans.get(i).getImage_path()
									.replaceAll("\\\\", "");
				}

				showPicture();
			}
		}
	}

	/**
	 * Rebuilds the carousel from CONTENT, which must be non-null: one page and one dot per URL, so
	 * index i of CONTENT, pageViews, imageViews and imageBeans all refer to the same ad.
	 */
	protected void showPicture() {

		// Dots from an earlier load are removed so a reload does not add a second set.
		if (group != null) {
			// 轮播小圆点
			group.removeAllViews();
		}

		if (pageViews != null) {
			pageViews.clear();
		} else {
			pageViews = new ArrayList<View>();
		}
		for (int i = 0; i < CONTENT.length; i++) {
			LinearLayout layout = new LinearLayout(this);
			ViewPager.LayoutParams ltp = new ViewPager.LayoutParams();
			ImageView imageView = new ImageView(this);
			imageView.setScaleType(ImageView.ScaleType.FIT_XY);
			// Images are cached under Constants.fileName; a failed load shows the gray3 colour
			// instead.
			BitmapUtils bitmapUtils = new BitmapUtils(this, Constants.fileName);
			bitmapUtils.configDefaultLoadFailedImage(R.color.gray3);
			bitmapUtils.display(imageView, CONTENT[i]);
			imageView.setPadding(0, 10, 0, 10);
			layout.addView(imageView, ltp);
			pageViews.add(layout);
		}
		// Sized to the page count so onPageSelected can index dots by page position.
		imageViews = new ImageView[pageViews.size()];
		for (int i = 0; i < pageViews.size(); i++) {

			LinearLayout.LayoutParams margin = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			// A 10 px left margin separates the dots.
			margin.setMargins(10, 0, 0, 0);
			// 创建一个布局对象
			ViewPager.LayoutParams ltp = new ViewPager.LayoutParams();

			// 创建一个View对象
			imageView = new ImageView(this);
			imageView.setLayoutParams(ltp);
			// 设置容器的每一个对象
			imageViews[i] = imageView;
			if (i == 0) {
				// 默认选中的是第一张图片，所以第一个小圆点是深颜色
				imageViews[i]
						.setBackgroundResource(R.drawable.page_indicator_focused);
			} else {
				imageViews[i]
						.setBackgroundResource(R.drawable.page_indicator_unfocused);
			}
			group.addView(imageViews[i], margin);
		}

		// A fresh adapter is set on every rebuild, so the pager shows the new pageViews from the
		// first page.
		imagepager.setAdapter(new ImagePageAdapter(pageViews));
		imagepager.setOnPageChangeListener(new GuidePageChangeListener());
		imagepager
				.setOnSingleTouchListener(new ChildViewPager.OnSingleTouchListener() {

					@Override
					public void onSingleTouch() {
						System.out.println("clickck"
								+ imagepager.getCurrentItem());
						// 启动广告详情页
						for (int i = 0; i < imageBeans.size(); i++) {
							if (i == imagepager.getCurrentItem()) {
								Intent intent = new Intent(
										PlayListActivity.this,
										HomePageWebViewDetailActivity.class);
								intent.putExtra("url", imageBeans.get(i)
										.getUrl());
								intent.putExtra("ad_name", imageBeans.get(i)
										.getAd_name());
								intent.putExtra("ad_id", imageBeans.get(i)
										.getAd_id());
								intent.putExtra("position_id", imageBeans
										.get(i).getPosition_id());
								startActivity(intent);
							}
						}
					}
				});
	}

	/**
	 * Sends the current offset and page size; the response reaches resolveJson only when its code
	 * is 0.
	 */
	private void getDataFromServer() {
		RequestParams params = new RequestParams();
		params.addBodyParameter("source", "2");
		params.addBodyParameter("token", CiSharedPreferences.gettoken(this));
		params.addBodyParameter("offset", offset + "");
		params.addBodyParameter("perpage", Constants.PERPAGE + "");
		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST, Constants.PLAY_LIST, params,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException error, String msg) {

						// The pull indicator is closed here and at the top of onSuccess; a page
						// that failed is asked for again by the next pull-up.
						play_scroll_views.onRefreshComplete();
						// Steps back the page that failed, floored at 0; for example offset
						// 2×PERPAGE becomes PERPAGE, so the next pull-up asks for the same page
						// again.
						offset = Math.max(0, offset - Constants.PERPAGE);
						System.out.println("PLAY_LIST onFailure:" + msg);
						ProgressBar_util.stopProgressDialog();
					}

					@Override
					public void onSuccess(ResponseInfo<String> response) {
						play_scroll_views.onRefreshComplete();
						String result = response.result;
						System.out.println("PLAY_LIST:" + result);

						if (!Utils.StringIsNull(result)) {
							JSONObject jsonObject;
							try {
								jsonObject = new JSONObject(result);
								if (jsonObject.getInt("code") == 0) {// 成功获取到数据
									String jsonData = jsonObject
											.getString("data");

									resolveJson(jsonData);
								} else {
									// A non-zero code also rolls back the offset, so that page is
									// not skipped.
									offset = Math.max(0, offset - Constants.PERPAGE);
									CIToast.makeText(
											PlayListActivity.this,
											Utils.getcontentByCode(
													PlayListActivity.this,
													jsonObject.getInt("code")),
											Toast.LENGTH_SHORT);
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}

						// Runs after every non-throwing success path, including an empty result
						// and a JSON error, so the dialog from the "more" tap does not stay open.
						ProgressBar_util.stopProgressDialog();
					}
				});
	}

	/**
	 * Input shorter than three characters, such as "" or "[]", is treated as no data and changes
	 * neither the list nor the adapter.
	 */
	protected void resolveJson(String jsonData) {

		play_scroll_views.onRefreshComplete();
		if (Utils.StringIsNull(jsonData) || jsonData.length() < 3) {

		} else {
			Gson gson = new Gson();
			if (data != null) {
				List<PlayBean> temdata = gson.fromJson(jsonData,
						new TypeToken<List<PlayBean>>() {
						}.getType());

				// An empty page keeps the current rows and only shows the no-more-data toast.
				if (temdata.size() == 0) {
					CIToast.makeText(this, getString(R.string.no_more_data), Toast.LENGTH_SHORT);
				} else {
					// The "more" link appears once any page has returned rows.
					play_list_ad_more_tv.setVisibility(View.VISIBLE);
					// Offset 0 means a pull-down reload, so old rows are replaced; any other
					// offset appends.
					if (offset == 0) {
						data.clear();
					}
					data.addAll(temdata);
				}
			}
			System.out.println("data.size():" + data.size());
			// The adapter is created on the first parsed response and then reused, with
			// notifyDataSetChanged refreshing it after later loads.
			if (adapter == null) {
				adapter = new PlayListAdapter(this, data);
				play_list.setAdapter(adapter);
				if (data != null) {
					data.size();
				}

			} else {
				adapter.notifyDataSetChanged();
			}
		}
	}

	/**
	 * 初始化标题栏
	 */
	private void initTitle() {
		super.initDefaultTitle();
		// Left title button closes this screen; its text label is hidden so only the back icon
		// shows.
		btn_title_left.setVisibility(View.VISIBLE);
		btn_title_left.setBackgroundResource(R.drawable.top_but_back);
		btn_title_left_txt.setVisibility(View.GONE);
		btn_title_left.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				PlayListActivity.this.finish();
			}
		});
		txt_title.setText("\u8bf4\u8d70\u5c31\u8d70");
		// 设置右侧 按钮
		btn_title_right.setVisibility(View.VISIBLE);
		// Removes the button drawable so only the right text label is visible.
		btn_title_right.setBackground(null);
		btn_title_right_txt.setVisibility(View.VISIBLE);
		btn_title_right_txt.setText("\u67e5\u770b\u8bb0\u5f55");
		// Like the list rows, the record screen opens only for owners; other users get the
		// registration prompt.
		btn_title_right_txt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (Utils.isOwner(PlayListActivity.this)) {
					Intent intent = new Intent(PlayListActivity.this,
							MyPlayListActivity.class);
					startActivity(intent);
				} else {
					Utils.promptRegisterOwner(PlayListActivity.this);
				}
			}
		});
	}

	/**
	 * 当ViewPager中页面的状态发生改变时调用
	 * 
	 */
	class GuidePageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int state) {
			// The state is only recorded in isScrolled; page selection itself is handled in
			// onPageSelected.
			switch (state) {
			case ViewPager.SCROLL_STATE_SETTLING:
				isScrolled = true;
				break;
			case ViewPager.SCROLL_STATE_DRAGGING:
				isScrolled = false;
				break;
			default:
				break;
			}
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageSelected(int position) {
			// Marks the selected dot focused and every other dot unfocused; position must be below
			// imageViews.length, which holds because dots and pages are built from the same count.
			for (int i = 0; i < imageViews.length; i++) {
				imageViews[position]
						.setBackgroundResource(R.drawable.page_indicator_focused);
				// 不是当前选中的page，其小圆点设置为未选中的状态
				if (position != i) {
					imageViews[i]
							.setBackgroundResource(R.drawable.page_indicator_unfocused);
				}
			}

		}
	}

}
