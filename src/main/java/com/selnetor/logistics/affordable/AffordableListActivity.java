/*
 * Shows a paged list of benefit offers under an image banner. Both are loaded by POST requests
 * whose JSON envelope uses code 0 for success. Pull-down resets offset to zero and reloads the
 * first page and the banner. Pull-up and the more-text advance offset by Constants.PERPAGE and
 * append the next page. The request callbacks, resolveJson and the adapter all share offset and
 * the data list, and the adapter holds the same list object. Tapping an item opens one of two
 * detail screens by its type, and a result from the type "1" screen updates that item's joined
 * state in place.
 */
package com.selnetor.logistics.affordable;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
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
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class AffordableListActivity extends BaseActivity {
	PullToRefreshScrollView affordable_scroll_views;
	ListViewForScrollView affordable_list;
	TextView affordable_list_ad_more_tv;
	AffordableListAdapter adapter;
	/**
	 * Backing list handed to the adapter by reference; it is created once in initView and
	 * afterwards only cleared, appended to or edited in place, so notifyDataSetChanged sees every
	 * change.
	 */
	List<AffordableBean> data;
	boolean isScrolled;
	ImageView imageView;
	ImageView[] imageViews;
	ArrayList<View> pageViews;
	ChildViewPager imagepager;
	private ViewGroup group;
	List<HomepageImageBean> imageBeans;
	/**
	 * One full image URL per banner bean, rebuilt by resolveImageJson; showPicture makes one pager
	 * page per entry.
	 */
	private String[] imageUrls = null;
	/**
	 * Index of the first list row requested. Pull-down resets it to 0, and pull-up and the
	 * more-text advance it one page at a time, so with a page size of 10 the third page is asked
	 * for at offset 20.
	 */
	int offset=0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, otherwise Android throws.
		this.requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.frag_affordable_list);
		super.setDefaultTitle();
		initTitle();
		// Views must be looked up before initView, which attaches listeners to them and starts the
		// first refresh.
		findViewById();
		initView();
	}

	private void findViewById() {
		affordable_list=(ListViewForScrollView)findViewById(R.id.affordable_list);
		affordable_scroll_views=(PullToRefreshScrollView)findViewById(R.id.affordable_scroll_views);
		imagepager = (ChildViewPager) findViewById(R.id.affordable_list_pager);
		group = (ViewGroup) findViewById(R.id.affordable_list_viewGroup);
		affordable_list_ad_more_tv=(TextView)findViewById(R.id.affordable_list_ad_more_tv);
	}

	private void initView() {
		data=new ArrayList<AffordableBean>();
		imageBeans=new ArrayList<HomepageImageBean>();
		// BOTH enables pull-down to reload from the start and pull-up to load the next page.
		affordable_scroll_views.setMode(Mode.BOTH);
		affordable_list.setOnItemClickListener(new OnItemClickListener(){
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
				if (Utils.isOwner(AffordableListActivity.this)) {// 先判断是否是房东，不是则提示注册
					// Type "1" items open their detail screen for a result, so onActivityResult
					// can mark the item joined; all other types open the shake screen without a
					// result. Both screens receive the item's bid and name.
					if (data.get(position).getType().equals("1")) {
						Intent intent=new Intent(AffordableListActivity.this, AffordableDetailActivityActivity.class);
						intent.putExtra("bid", data.get(position).getBid());
						intent.putExtra("name", data.get(position).getName());
						startActivityForResult(intent, 1);
					} else {
						Intent intent=new Intent(AffordableListActivity.this, AffordableDetailShakeActivity.class);
						intent.putExtra("bid", data.get(position).getBid());
						intent.putExtra("name", data.get(position).getName());
						startActivity(intent);
					}
				}else{
					Utils.promptRegisterOwner(AffordableListActivity.this);
				}
			}
			
		});
		
		affordable_scroll_views.setOnRefreshListener(new OnRefreshListener2<ScrollView>(){
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
				// Reset before fetching so resolveJson sees offset 0 and replaces the old rows;
				// the banner is reloaded only on this path.
				offset=0;
				getDataFromServer();
				getAllImageFromServer();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {
				// Advanced before the request so resolveJson, seeing a nonzero offset, appends
				// instead of replacing.
				offset=offset+Constants.PERPAGE;
				getDataFromServer();
			}
		});
		// Puts the view into its refreshing state at startup; nothing else in onCreate requests
		// data, so the first load relies on the refresh listener above.
		affordable_scroll_views.setRefreshing();
		affordable_list_ad_more_tv.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Same step as pull-up, but a progress dialog is shown because no pull indicator
				// is visible; both callbacks of getDataFromServer stop it.
				offset=offset+Constants.PERPAGE;
				ProgressBar_util.startProgressDialog(AffordableListActivity.this,getString(R.string.loading));
				getDataFromServer();
			}
		});
	}
	private void getAllImageFromServer() {
		RequestParams params = new RequestParams();
		params.addBodyParameter("source", "2");
		params.addBodyParameter("position_id", "2");
		params.addBodyParameter("token", CiSharedPreferences.gettoken(this));
		HttpUtils httpUtils = new HttpUtils();
		httpUtils.send(HttpMethod.POST, Constants.HOMEPAGE_IMAGE, params, new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException exception, String arg1) {
				// A failed banner request only shows a toast; the current banner pages are kept.
				CIToast.makeText(AffordableListActivity.this, getString(R.string.request_null), Toast.LENGTH_SHORT);
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				String result = responseInfo.result;
				System.out.println("HOMEPAGE_IMAGE:" + result);
				if (Utils.StringIsNull(result)) {
					CIToast.makeText(AffordableListActivity.this, getString(R.string.request_null), Toast.LENGTH_SHORT);
				} else {
					try {
						JSONObject jsonObject = new JSONObject(result);
						// Code 0 means data holds the bean array as a JSON string; any other code
						// is turned into a message by Utils.getcontentByCode.
						if (jsonObject.getInt("code") == 0) {
							String jsonData = jsonObject.getString("data");
							resolveImageJson(jsonData);
						} else {
							CIToast.makeText(AffordableListActivity.this,Utils.getcontentByCode(AffordableListActivity.this,jsonObject.getInt("code")), Toast.LENGTH_SHORT);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		});
	}
	/**
	 * Replaces the banner beans and builds imageUrls with one full image URL per bean, in the same
	 * order. Escaped slashes are stripped, so "\/img\/a.jpg" becomes "/img/a.jpg".
	 */
	protected void resolveImageJson(String jsonData) {
		Gson gson=new Gson();
		if (imageBeans!=null) {
			imageBeans.clear();
			List<HomepageImageBean> temdata=gson.fromJson(jsonData, new TypeToken<List<HomepageImageBean>>() {}.getType());
			// An empty array leaves imageBeans empty while imageUrls and the pager keep their
			// previous content.
			if (temdata.size()==0) {
				
			}else {
				imageBeans.clear();
				imageBeans.addAll(temdata);
				imageUrls = new String[imageBeans.size()];
				for (int i = 0; i < imageBeans.size(); i++) {
					imageUrls[i] =Constants.getIMageSERVERADDRESS()+imageBeans.get(i).getImage_path().replaceAll("\\\\", "");
				}
				showPicture();
			}
		}
	}
	/**
	 * Rebuilds the pager pages and indicator dots from imageUrls. Old dots are removed first so a
	 * refresh does not add duplicates. Page i matches imageBeans index i, which the touch handler
	 * relies on.
	 */
	protected void showPicture() {
		if (group != null) {
			group.removeAllViews();
		}
		if (pageViews != null) {
			pageViews.clear();
		} else
			pageViews = new ArrayList<View>();
		// Each page wraps its ImageView in a LinearLayout; BitmapUtils loads the image into it
		// asynchronously and shows the gray3 color if loading fails.
		for (int i = 0; i < imageUrls.length; i++) {
			LinearLayout layout = new LinearLayout(this);
			ViewPager.LayoutParams ltp = new ViewPager.LayoutParams();
			ImageView imageView = new ImageView(this);
			imageView.setScaleType(ImageView.ScaleType.FIT_XY);
			BitmapUtils bitmapUtils = new BitmapUtils(this,Constants.fileName);
			bitmapUtils.configDefaultLoadFailedImage(R.color.gray3);
			bitmapUtils.display(imageView,imageUrls[i]);
			imageView.setPadding(0, 10, 0, 10);
			layout.addView(imageView, ltp);
			pageViews.add(layout);
		}
		// One indicator dot per page; the first starts focused, matching the pager's initial item
		// 0.
		imageViews = new ImageView[pageViews.size()];
		for (int i = 0; i < pageViews.size(); i++) {
			LinearLayout.LayoutParams margin = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
			margin.setMargins(10, 0, 0, 0);
			// The imageView field is reused as a scratch reference, so after the loop it holds the
			// last dot.
			imageView = new ImageView(this);
			imageView.setLayoutParams(new ViewPager.LayoutParams());
			imageViews[i] = imageView;
			if (i == 0) {
				imageViews[i].setBackgroundResource(R.drawable.page_indicator_focused);
			} else {
				imageViews[i].setBackgroundResource(R.drawable.page_indicator_unfocused);
			}
			group.addView(imageViews[i], margin);
		}
		// A new adapter and new listeners are set on every rebuild, replacing those of the
		// previous refresh.
		imagepager.setAdapter(new ImagePageAdapter(pageViews));
		imagepager.setOnPageChangeListener(new GuidePageChangeListener());
		imagepager.setOnSingleTouchListener(new ChildViewPager.OnSingleTouchListener() {
			@Override
			public void onSingleTouch() {
				System.out.println("clickck"+imagepager.getCurrentItem());
				// Finds the bean at the current page index and opens its web detail with the url,
				// ad name, ad id and position id; at most one index can match.
				for (int i = 0; i < imageBeans.size(); i++) {
					if (i==imagepager.getCurrentItem()) {
						Intent intent=new Intent(AffordableListActivity.this, HomePageWebViewDetailActivity.class);
						intent.putExtra("url", imageBeans.get(i).getUrl());
						intent.putExtra("ad_name", imageBeans.get(i).getAd_name());
						intent.putExtra("ad_id", imageBeans.get(i).getAd_id());
						intent.putExtra("position_id", imageBeans.get(i).getPosition_id());
						startActivity(intent);
					}
				}
			}

		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only request code 1, the type "1" detail screen, returns a result here. The Intent
		// parameter named data shadows the list field, hence this.data below.
		if (resultCode==RESULT_OK&&requestCode==1) {
			Bundle bundle=data.getExtras();
			if (bundle!=null) {
				boolean is_join=bundle.getBoolean("isjoin");
				// Every row with the returned bid is marked joined and its join count, stored as a
				// string, goes up by one, for example "12" becomes "13". The adapter then redraws
				// the row with the joined button.
				if (is_join) {
					String bid=bundle.getString("bid");
					for (int i = 0; i < this.data.size(); i++) {
						if (this.data.get(i).getBid().equals(bid)) {
							this.data.get(i).setIs_join("1");
							int join_number=Integer.parseInt(this.data.get(i).getJoin());
							join_number++;
							this.data.get(i).setJoin(join_number+"");
						}
					}
					adapter.notifyDataSetChanged();
				}
			}
		}
	}

	/**
	 * Requests one page from the current offset. Every answer ends the refresh animation; a page
	 * goes on to resolveJson.
	 */
	private void getDataFromServer() {
		RequestParams params = new RequestParams();
		params.addBodyParameter("source", "2");
		params.addBodyParameter("token", CiSharedPreferences.gettoken(this));
		// The offset string is built when the request is made, so later changes to the field do
		// not affect a request already in flight.
		params.addBodyParameter("offset", offset+"");
		params.addBodyParameter("perpage", Constants.PERPAGE+"");
		HttpUtils httpUtils = new HttpUtils();
		httpUtils.send(HttpMethod.POST, Constants.BENEFIT_LIST, params,new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException arg0, String arg1) {
				affordable_scroll_views.onRefreshComplete();
				// A failed page is stepped back, so the next pull-up asks for it again.
				offset = Math.max(0, offset - Constants.PERPAGE);
				System.out.println("BENEFIT_LIST onFailure:" + arg1);
				ProgressBar_util.stopProgressDialog();
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				affordable_scroll_views.onRefreshComplete();
				String result = responseInfo.result;
				System.out.println("BENEFIT_LIST:" + result);
				// A blank body or a JSON parse error is dropped without a message, while a nonzero
				// code is shown as a toast; in every case the dialog is stopped below.
				if (!Utils.StringIsNull(result)) {
					try {
						JSONObject jsonObject=new JSONObject(result);
						if (jsonObject.getInt("code")==0) {
							String jsonData=jsonObject.getString("data");
							resolveJson(jsonData);
						}else {
							CIToast.makeText(AffordableListActivity.this,Utils.getcontentByCode(AffordableListActivity.this,jsonObject.getInt("code")), Toast.LENGTH_SHORT);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				ProgressBar_util.stopProgressDialog();
			}
		});
	}

	protected void resolveJson(String jsonData) {
		affordable_scroll_views.onRefreshComplete();
		if (Utils.StringIsNull(jsonData)){
			
		}else if (jsonData.length()<3) {
			
		}else {
			Gson gson=new Gson();
			if (data!=null) {
				List<AffordableBean> temdata=gson.fromJson(jsonData, new TypeToken<List<AffordableBean>>() {}.getType());
				// An empty page only shows the no-more-data toast; existing rows stay.
				if (temdata.size()==0) {
					CIToast.makeText(AffordableListActivity.this, getString(R.string.no_more_data), Toast.LENGTH_SHORT);
				}else {
					// The more-text is made visible once a page with rows arrives.
					affordable_list_ad_more_tv.setVisibility(View.VISIBLE);
					// Only the first page replaces the list; later pages append. For example,
					// offset 0 with 10 rows gives 10 rows, then offset 10 with 10 more gives 20.
					if (offset == 0) {
						data.clear();
					}
					data.addAll(temdata);
				}
			}
			System.out.println("data.size():"+data.size());
			// The adapter is created on the first response that passes the length check and shares
			// the data list; later responses only notify it.
			if (adapter == null) {
				adapter = new AffordableListAdapter(this, data);
				affordable_list.setAdapter(adapter);
				if (data == null||data.size() == 0) {
				}
			} else {
				adapter.notifyDataSetChanged();
			}
		}
	}
	private void initTitle() {
		super.initDefaultTitle();
		btn_title_left.setVisibility(View.VISIBLE);
		btn_title_left.setBackgroundResource(R.drawable.top_but_back);
		btn_title_left_txt.setVisibility(View.GONE);
		btn_title_left.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		txt_title.setText("免费福利");
		btn_title_right.setVisibility(View.VISIBLE);
		btn_title_right.setBackground(null);
		btn_title_right_txt.setVisibility(View.VISIBLE);
		btn_title_right_txt.setText("我的福利");
		// The right-side text opens MyWelfareListActivity, behind the same owner check as item
		// taps.
		btn_title_right_txt.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (Utils.isOwner(AffordableListActivity.this)) {// 先判断是否是房东，不是则提示注册
					Intent intent=new Intent(AffordableListActivity.this, MyWelfareListActivity.class);
					startActivity(intent);
				}else {
					Utils.promptRegisterOwner(AffordableListActivity.this);
				}
			}
		});
	}

	class GuidePageChangeListener implements OnPageChangeListener {
		@Override
		public void onPageScrollStateChanged(int arg0) {
			// DRAGGING marks the start of a user swipe and SETTLING the snap to a page; other
			// states leave isScrolled as it is.
			switch (arg0) {
			case ViewPager.SCROLL_STATE_DRAGGING:
				isScrolled = false;
				break;

			case ViewPager.SCROLL_STATE_SETTLING:
				isScrolled = true;
				break;
			}
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageSelected(int position) {
			// Marks the selected dot focused and every other dot unfocused, so exactly one dot is
			// highlighted.
			for (int i = 0; i < imageViews.length; i++) {
				imageViews[position].setBackgroundResource(R.drawable.page_indicator_focused);
				if (position != i) {
					imageViews[i].setBackgroundResource(R.drawable.page_indicator_unfocused);
				}
			}
		}
	}
}
