/*
 * Shows a paged list of benefit items loaded from the server, with an auto-rotating ad banner
 * above it. onCreateView inflates and caches the layout once, and lazyLoad runs initView a single
 * time once the fragment is prepared and visible. Pull-down reloads the first page and the banner,
 * while pull-up or the "more" text fetches the next page. Both requests post form parameters and
 * parse the JSON "data" with Gson into shared lists that the adapter and the banner read.
 * showPicture builds the banner pages and dots, then starts a timer thread that advances
 * currentItem, and a Handler applies that page to the pager.
 */
package com.selnetor.logistics.affordable;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.LayoutParams;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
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
import com.selnetor.logistics.homepage.ChildViewPager.OnSingleTouchListener;
import com.selnetor.logistics.homepage.HomePageWebViewDetailActivity;
import com.selnetor.logistics.homepage.HomepageImageBean;
import com.selnetor.logistics.homepage.ImagePageAdapter;
import com.selnetor.logistics.main.BaseFragment;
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
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

/****************************************
 * 功能说明: 这个Fragment用来显示优惠列表
 * 
 *
 ****************************************/
public class AffordableListFragment extends BaseFragment {
	ListViewForScrollView affordable_list;//优惠显示列表
	PullToRefreshScrollView affordable_scroll_views;//下拉刷新ScrollView
	List<AffordableBean> data;//每个item中的数据
	AffordableListAdapter adapter;
	/**
	 * Full image URLs, kept index-aligned with imageBeans; rebuilt in resolveImageJson before
	 * showPicture reads its length.
	 */
	private String[] imageUrls = null;
	/** 广告轮播图*/
	ChildViewPager imagepager;
	/** 装ImageView数组*/
	ImageView[] imageViews;
	/** 放圆点*/
	ImageView imageView;
	/** 装圆点的Group*/
	private ViewGroup group;
	/** 标记是否滑动*/
	boolean isScrolled;
	/**广告轮播图的数据*/
	List<HomepageImageBean> imageBeans;
	/**pageview*/
	ArrayList<View> pageViews;
	/**单线程轮动时间*/
	ScheduledExecutorService scheduledExecutorService;
	/**现在显示图片的索引*/
    int currentItem = 0;
    /**判断是否是第一次加载*/
	private boolean mHasLoadedOnce;
	/**view*/
	View view;
	/**更多广告内容*/
	TextView affordable_list_ad_more_tv;
	@Override
	public void onSaveInstanceState(Bundle outState) {
		/** 保存界面的状态代码开始  不要去掉这段注释*/
		setUserVisibleHint(true);
		// Forces the visible hint on and stores a fixed key/value pair before the superclass
		// writes its own state.
		outState.putString("WORKAROUND_FOR_BUG_19917_KEY", "WORKAROUND_FOR_BUG_19917_VALUE");
		super.onSaveInstanceState(outState);
		/** 保存界面的状态代码结束    */
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The inflated view is cached in the field, so later calls skip inflation, setup and
		// lazyLoad and return the same view.
		if(view==null){
			view = inflater.inflate(R.layout.frag_affordable_list, container, false);/**关联布局文件 */
			// isPrepared must be true before lazyLoad runs, or its guard returns without calling
			// initView.
			isPrepared = true;
			findViewById();
			lazyLoad();
		}
		 // A cached view may still belong to the container of an earlier call; a View cannot have
		 // two parents, so it is detached first.
		 ViewGroup parent = (ViewGroup) view.getParent();
	        if (parent != null) {
	            parent.removeView(view);
	        }
		return view;
	}



	private void findViewById() {
		affordable_list = (ListViewForScrollView) view.findViewById(R.id.affordable_list);
		affordable_scroll_views = (PullToRefreshScrollView) view.findViewById(R.id.affordable_scroll_views);
		imagepager = (ChildViewPager) view.findViewById(R.id.affordable_list_pager);
		group = (ViewGroup) view.findViewById(R.id.affordable_list_viewGroup);
		affordable_list_ad_more_tv = (TextView) view.findViewById(R.id.affordable_list_ad_more_tv);
	}
	/**
	 * Runs once per fragment because lazyLoad checks mHasLoadedOnce, which is set at the end. The
	 * data list created here is the same instance the adapter later holds, so it is only cleared
	 * and filled afterwards, never replaced.
	 */
	private void initView() {
		data = new ArrayList<AffordableBean>();
		imageBeans = new ArrayList<HomepageImageBean>();
		affordable_scroll_views.setMode(Mode.BOTH);
		affordable_list.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Only users passing Utils.isOwner can open details; others get the register
				// prompt.
				if(Utils.isOwner(getActivity())){
					// Type "1" opens the detail screen with request code 1, whose result
					// onActivityResult handles; any other type opens the shake screen without a
					// result.
					if(data.get(position).getType().equals("1")){//通用福利
						Intent intent = new Intent(getActivity(),AffordableDetailActivityActivity.class);
						intent.putExtra("bid", data.get(position).getBid());
						intent.putExtra("name", data.get(position).getName());
						startActivityForResult(intent, 1);
					}
					else {//摇一摇福利
						Intent intent = new Intent(getActivity(),AffordableDetailShakeActivity.class);
						intent.putExtra("bid", data.get(position).getBid());
						intent.putExtra("name", data.get(position).getName());
						startActivity(intent);
					}
				}else {
					Utils.promptRegisterOwner(getActivity());
				}
			}
		});
		affordable_scroll_views
		.setOnRefreshListener(new OnRefreshListener2<ScrollView>() {
			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ScrollView> refreshView) {
				// Resetting offset to 0 makes resolveJson replace the list instead of appending.
				offset = 0;
				getDataFromServer();
				getAllImageFromServer();
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ScrollView> refreshView) {
				offset += Constants.PERPAGE;
				getDataFromServer();
			}
		});
		// Puts the scroll view into its refreshing state, which fires the refresh listener and so
		// requests the first page and the banner without a user pull.
		affordable_scroll_views.setRefreshing();
		mHasLoadedOnce =true;
		
		affordable_list_ad_more_tv.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Advances the same offset as a pull-up; the progress dialog started here is
				// stopped in both callbacks of getDataFromServer.
				offset += Constants.PERPAGE;
				ProgressBar_util.startProgressDialog(getActivity(), getActivity().getString(R.string.loading));
				getDataFromServer();
			}
		});

		
	}


	
	/**
	 * 从服务器获取所有广告的图片地址信息
	 */
	private void getAllImageFromServer() {
		RequestParams requestParams = new RequestParams();

		requestParams.addBodyParameter("source", "2");
		requestParams.addBodyParameter("position_id", "2");
		requestParams.addBodyParameter("token", CiSharedPreferences.gettoken(getActivity()));
		
		HttpUtils httpUtils = new HttpUtils();
		httpUtils.send(HttpRequest.HttpMethod.POST,
				Constants.HOMEPAGE_IMAGE,
				requestParams,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException error, String msg) {
						// The response can arrive after the fragment has been detached, when
						// getActivity and getString are no longer usable.
						if (!isAdded()) {//已离开界面
							return;
						}
						CIToast.makeText(getActivity(), getString(R.string.request_null), Toast.LENGTH_SHORT);
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						if (!isAdded()) {//已离开界面
							return;
						}
						String result = responseInfo.result;
						System.out.println("HOMEPAGE_IMAGE:"+result);
						if(Utils.StringIsNull(result)){
							CIToast.makeText(getActivity(), getString(R.string.request_null), Toast.LENGTH_SHORT);
						}else {
							try {
								JSONObject jsonObject = new JSONObject(result);
								int code = jsonObject.getInt("code");//0代表没有错误，其他的输出错误信息
								// Only code 0 carries a "data" array; other codes are turned into
								// a message by Utils.getcontentByCode. Malformed JSON is only
								// printed.
								if(code==0){
									String jsonData = jsonObject.getString("data");
									resolveImageJson(jsonData);
								}else {
									CIToast.makeText(getActivity(), Utils.getcontentByCode(getActivity(), jsonObject.getInt("code")), Toast.LENGTH_SHORT);
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}
				});
		
	}
	/**
	 * 解析从服务器获取的图片地址的json数据
	 * @param jsonData
	 */
	protected void resolveImageJson(String jsonData) {
		Gson gson = new Gson();
		if(imageBeans!=null){
			imageBeans.clear();
			// An empty array returns before showPicture, so the banner keeps its previous pages
			// and timer.
			List<HomepageImageBean> temdata = gson.fromJson(jsonData, new TypeToken<List<HomepageImageBean>>(){}.getType());
			if(temdata.size()==0){
				return;
			}
			imageBeans.clear();
			imageBeans.addAll(temdata);
			//添加图片地址
			imageUrls = new String[imageBeans.size()];
			for (int i = 0; i < imageBeans.size(); i++) {
				// The regex "\\\\" matches one backslash, so an escaped path such as upload\/a.jpg
				// becomes upload/a.jpg before the server address is prefixed.
				imageUrls[i] = Constants.getIMageSERVERADDRESS()+imageBeans.get(i).getImage_path().replaceAll("\\\\", "");
			}
			//开始轮播图片
			showPicture();
		}
	}
	
	
	/**
	 * 生成轮播图的view，并每隔四秒切换一次
	 *
	 */
	protected void showPicture(){
		//有旧数据，移除。防止进一步加倍
		if(group!=null){
			// Removes the old dots and pages so a refresh does not show them twice.
			group.removeAllViews();
		}
		if (pageViews != null) {
			pageViews.clear();
		}else {
			pageViews = new ArrayList<View>();
		}
		//得到ViewPager显示的View
		for (int i = 0; i < imageUrls.length; i++) {
			LinearLayout layout = new LinearLayout(getActivity());
			LayoutParams ltp = new LayoutParams();
			// 创建图片出现的方式
			ImageView imageView = new ImageView(getActivity());
			// 设置ImageView控件中图片的显示样式，以适应控件的大小
			imageView.setScaleType(ImageView.ScaleType.FIT_XY);
			// Each page gets its own BitmapUtils with a gray fallback, so a failed download still
			// fills the page.
			BitmapUtils bitmapUtils = new BitmapUtils(getActivity(),Constants.fileName);
			// 默认加载失败的图片
			bitmapUtils.configDefaultLoadFailedImage(R.color.gray3);
			bitmapUtils.display(imageView, imageUrls[i]);// 加载图片
			imageView.setPadding(0, 10, 0, 10);
			layout.addView(imageView,ltp);
			
			//每个ImageView加载到ViewPager控件中
			pageViews.add(layout);
		}
		
		//得到用于显示焦点的ImageView
        imageViews = new ImageView[pageViews.size()];
        
        // One dot per page; index 0 starts focused, matching the pager's first page, and
        // onPageSelected moves the focus later.
        for (int i = 0; i < pageViews.size(); i++) {
        	//布局配置
        	LinearLayout.LayoutParams margin = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            margin.setMargins(10, 0, 0, 0);
            
        	//循环添加ImageView
        	//构造默认的LayoutParams
            imageView=new ImageView(getActivity());
           
        	imageView.setLayoutParams(new LayoutParams());
        	imageViews[i] = imageView;
        	
        	if (i == 0) {
        		//默认点中的样式
        		imageViews[i].setBackgroundResource(R.drawable.page_indicator_focused);
			}else{
				//默认没点中的样式
				imageViews[i].setBackgroundResource(R.drawable.page_indicator_unfocused);
			}
        	
        	group.addView(imageViews[i],margin);
		}
		
        imagepager.setAdapter(new ImagePageAdapter(pageViews));
		
        imagepager.setOnPageChangeListener(new GuidePageChangeListener());
        
        // Finds the bean whose index equals the current page and opens the web detail only when
        // that bean has a non-empty URL, passing its ad fields along.
        imagepager.setOnSingleTouchListener(new OnSingleTouchListener() {
			
			@Override
			public void onSingleTouch() {
				System.out.println("clickck"+imagepager.getCurrentItem());
				 for (int i = 0; i < imageBeans.size(); i++) {
					if(i==imagepager.getCurrentItem()){
						if(!Utils.StringIsNull(imageBeans.get(i).getUrl())){
							Intent intent = new Intent(getActivity(), HomePageWebViewDetailActivity.class);
							intent.putExtra("url", imageBeans.get(i).getUrl());
							intent.putExtra("ad_name", imageBeans.get(i).getAd_name());
							intent.putExtra("ad_id", imageBeans.get(i).getAd_id());
							intent.putExtra("position_id", imageBeans.get(i).getPosition_id());
							startActivity(intent);
						
						}
					}
				}
			}
		});
        
        //停止上一次的轮播任务，避免刷新后多个任务同时切换
        if (scheduledExecutorService != null) {
        	// Only one rotation task may run; without this a refresh would leave two timers
        	// advancing the pager.
        	scheduledExecutorService.shutdown();
        }
        scheduledExecutorService = Executors.newSingleThreadScheduledExecutor();
        // The first step comes after 1 second, then one every 4 seconds. With three images
        // currentItem goes 0, 1, 2, 0, and so on.
        scheduledExecutorService.scheduleAtFixedRate(new ScrollTask(), 1, 4, TimeUnit.SECONDS);
	}
	
	
	 /**
	  * Wraps the banner at its ends and keeps the dots in step with the selected page.
	  */
	 class GuidePageChangeListener implements OnPageChangeListener {

			@Override
			public void onPageScrollStateChanged(int state) {
				switch (state) {
				// isScrolled is still false at idle only when a drag ended without settling, as
				// when pulling past the first or last page. Then the last page jumps to 0 and the
				// first to the last. Timer moves go through settling, so they never trigger this.
				case ViewPager.SCROLL_STATE_IDLE://No operation
					//后一个新闻页imagePager.getAdapter().getCount() - 1
					if (imagepager.getCurrentItem() == imagepager.getAdapter().getCount() - 1 && !isScrolled) {
						//当在最后一个新闻页，又向后滑动时
						imagepager.setCurrentItem(0);
					}else if (imagepager.getCurrentItem() == 0 && !isScrolled) {
						imagepager.setCurrentItem(imagepager.getAdapter().getCount() - 1);
					}
					break;
				case ViewPager.SCROLL_STATE_DRAGGING://start Sliding
					isScrolled = false;
					break;
				case ViewPager.SCROLL_STATE_SETTLING://end Sliding
					isScrolled = true;
					break;
				}
			}

			@Override
			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels) {
			}

			@Override
			public void onPageSelected(int position) {
				// Focuses the dot at position and unfocuses every other dot; imageViews has one
				// entry per page.
				for(int i = 0;i<imageViews.length;i++){  
					imageViews[position].setBackgroundResource(R.drawable.page_indicator_focused);
					if (position !=i) {
						imageViews[i].setBackgroundResource(R.drawable.page_indicator_unfocused);
					}
				}
			}
	    	
		}
	 
	 
	 /**
		 * 执行轮播图切换任务
		 *
		 */
		 private class ScrollTask implements Runnable {
		        /**
		         * Runs on the executor thread, so it only updates currentItem and posts a message;
		         * the pager itself is changed in handleMessage. The modulo keeps the index within
		         * imageViews, which holds at least one entry because an empty image list never
		         * reaches showPicture.
		         */
		        public void run() {
		            synchronized (imagepager) {
		                currentItem = (currentItem + 1)%imageViews.length;
		                handler.obtainMessage().sendToTarget();
		                
		            }
		        }

		    }
		 /**
			 * 接收子线程传递过来的数据
			 */
			@SuppressLint("HandlerLeak")
			Handler handler = new Handler() {

				@Override
				public void handleMessage(Message msg) {
					 // Runs on the looper of the thread that built the fragment and shows the
					 // index computed by ScrollTask.
					 imagepager.setCurrentItem(currentItem);
				}
			};

	/**
	 * Start index of the next page request: reset to 0 on pull-down and advanced by PERPAGE on
	 * pull-up or "more".
	 */
	int offset = 0;

	boolean isPrepared;
	/**
	 * 联网获取数据
	 */
	private void getDataFromServer() {

		RequestParams requestParams = new RequestParams();

		requestParams.addBodyParameter("source", "2");
		requestParams.addBodyParameter("token", CiSharedPreferences.gettoken(getActivity()));
		// Paging is by offset and count, so offset 2*PERPAGE asks for the third page.
		requestParams.addBodyParameter("offset", offset+"");
		requestParams.addBodyParameter("perpage", Constants.PERPAGE+"");
		
		HttpUtils httpUtils = new HttpUtils();
		httpUtils.send(HttpRequest.HttpMethod.POST,
				Constants.BENEFIT_LIST,
				requestParams,
				new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException error, String msg) {
						affordable_scroll_views.onRefreshComplete();
						// 加载失败，退回所请求的那一页，下次上拉重新请求它
						offset = Math.max(0, offset - Constants.PERPAGE);
						System.out.println("BENEFIT_LIST onFailure:"+msg);
						ProgressBar_util.stopProgressDialog();//停止加载进度条
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						if (!isAdded()) {//已离开界面
							return;
						}
						// The refresh indicator is cleared before parsing, so it stops even when
						// the response is empty or has an error code.
						affordable_scroll_views.onRefreshComplete();
						String result = responseInfo.result;
						System.out.println("BENEFIT_LIST:"+result);
						if(!Utils.StringIsNull(result)){
							try {
								JSONObject jsonObject = new JSONObject(result);
								int code = jsonObject.getInt("code");//0代表没有错误，其他的输出错误信息
								if(code==0){
									String jsonData = jsonObject.getString("data");
									resolveJson(jsonData);
								}else {
									CIToast.makeText(getActivity(), Utils.getcontentByCode(getActivity(), jsonObject.getInt("code")), Toast.LENGTH_SHORT);
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
						ProgressBar_util.stopProgressDialog();//停止加载进度条
					}
				});

	}

	/**
	 * 解析json数据给data
	 * 
	 * @param jsonData
	 */
	protected void resolveJson(String jsonData) {
		affordable_scroll_views.onRefreshComplete();
		// Anything shorter than 3 characters, such as "[]", returns here, so an empty page from
		// the server shows no "no more data" message.
		if (Utils.StringIsNull(jsonData)||jsonData.length()<3) {
			return;
		}
		Gson gson = new Gson();
		if (data != null) {
			List<AffordableBean> temdata = gson.fromJson(jsonData, new TypeToken<List<AffordableBean>>(){}.getType());
			if(temdata.size()==0){
				CIToast.makeText(getActivity(), getString(R.string.no_more_data), Toast.LENGTH_SHORT);
			}else {		
				affordable_list_ad_more_tv.setVisibility(View.VISIBLE);
				// The first page replaces the list; later pages append to it.
				if (offset == 0) {//如果是加载的第一页数据，用temData覆盖data
					data.clear();
				}
				data.addAll(temdata);
			}
		}
		System.out.println("data.size():"+data.size());
		
		// The adapter is built on the first result and keeps the data reference, so later loads
		// only notify it.
		if (adapter == null) {
			adapter = new AffordableListAdapter(getActivity(), data);
			affordable_list.setAdapter(adapter);
		} else {
			adapter.notifyDataSetChanged();
		}
	}
	/**
	 * 点击item跳转后返回的结果
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		// Only request code 1 (the general detail screen) is handled, and only when it reports
		// isjoin. Every item with the returned bid is marked joined and its join count string goes
		// up by one, e.g. "7" to "8". A non-numeric count throws NumberFormatException.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case 1:
				Bundle bundle = intent.getExtras();
				if (bundle != null) {
					boolean is_join = bundle.getBoolean("isjoin");
					if(is_join){
						String bid = bundle.getString("bid");
						for (int i = 0; i < data.size(); i++) {
							if(data.get(i).getBid().equals(bid)){
								data.get(i).setIs_join("1");
								int join_number = Integer.parseInt(data.get(i).getJoin());
								join_number++;
								data.get(i).setJoin(join_number+"");
							}
						}
						adapter.notifyDataSetChanged();
					}
				}
				break;
			}
		}
	}
	@Override
	public void onDestroy() {
		// 界面销毁时停止轮播，线程不再持有本Fragment
		if (scheduledExecutorService != null) {
			// Stops the rotation timer, so no ScrollTask keeps posting to the handler after the
			// fragment is gone.
			scheduledExecutorService.shutdown();
		}
		super.onDestroy();
	}
	@Override
	protected void lazyLoad() {
		// Loads only when the view is prepared, the inherited isVisible flag is set, and nothing
		// has been loaded yet; onCreateView calls this, and other calls can retry it.
		if(!isPrepared || !isVisible||mHasLoadedOnce) {
            return;
        }
		initView();
		System.out.println("2");
	}
}
