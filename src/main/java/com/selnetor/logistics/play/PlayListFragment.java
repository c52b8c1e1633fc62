/*
 * Shows a paged list of play items fetched from the server, with a banner carousel of ad images
 * above it, inside a pull-to-refresh scroll view. The inflated view is kept across onCreateView
 * calls, and lazyLoad runs initView once, only after inflation and while the fragment is visible.
 * Pulling down resets offset to zero and reloads both the list and the banner, while pulling up or
 * tapping the "more" text advances offset by one page. List replies go through resolveJson, which
 * replaces data for the first page and appends to it otherwise. Banner replies go through
 * resolveImageJson and showPicture, which build the pages and indicator dots and start a timer
 * thread that advances currentItem and asks handler to move the pager on the main thread.
 */
package com.selnetor.logistics.play;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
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
import com.selnetor.logistics.main.BaseFragment;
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
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public class PlayListFragment extends BaseFragment {
    View view;
    TextView play_list_ad_more_tv;
    PlayListAdapter adapter;
    List<PlayBean> data;
    ListViewForScrollView play_list;
    PullToRefreshScrollView play_scroll_views;
    RelativeLayout play_list_rl;

    /**
     * 表头*
     */
    ChildViewPager imagepager;
    List<HomepageImageBean> imageBeans;
    private ViewGroup group;
    ArrayList<View> pageViews;
    /**
     * One indicator dot per banner page, in page order; onPageSelected and ScrollTask both index
     * into it, so its length is the page count.
     */
    ImageView[] imageViews;
    ImageView imageView;
    /**
     * Full image URLs for the banner, one per entry in imageBeans, rebuilt on each banner reply.
     */
    private String[] CONTENT = null;

    /**
     * Start index of the list page sent to the server: zero on pull-down, raised by
     * Constants.PERPAGE for each further page, and lowered again when a request fails.
     */
    int offset = 0;
    /**
     * Set once the layout is inflated and its views are looked up, so lazyLoad cannot run initView
     * against missing views.
     */
    boolean isPrepared;
    private boolean mHasLoadedOnce;
    /**
     * True once the current banner drag has started settling toward a page;
     * GuidePageChangeListener uses it to tell a real page turn from a push against an edge.
     */
    boolean isScrolled;
    ScheduledExecutorService scheduledExecutorService;
    /**
     * Written on the timer thread by ScrollTask and read on the main thread by handler.
     */
    int currentItem = 0;// 当前图片的索引号

    @Override
    public void onSaveInstanceState(Bundle outState) {
        setUserVisibleHint(true);
        // Marks the fragment as visible and writes a fixed key-value pair into the bundle before
        // the base class saves its own state.
        outState.putString("WORKAROUND_FOR_BUG_19917_KEY", "WORKAROUND_FOR_BUG_19917_VALUE");
        super.onSaveInstanceState(outState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated and initialised only on the first call; later calls return the same
        // view, so loaded data and the running carousel survive.
        if (view == null) {
            view = inflater.inflate(R.layout.frag_play_list, container, false);
            isPrepared = true;
            findViewById();
            lazyLoad();
        }
        // A reused view may still be attached to the container from a previous call, and Android
        // will not add a child that already has a parent, so it is detached first.
        ViewGroup parent = (ViewGroup) view.getParent();
        if (null != parent) {
            parent.removeView(view);
        }
        return view;
    }

    private void findViewById() {
        play_list_rl = (RelativeLayout) view.findViewById(R.id.play_list_rl);
        play_list = (ListViewForScrollView) view.findViewById(R.id.play_list);
        play_scroll_views = (PullToRefreshScrollView) view.findViewById(R.id.play_scroll_views);

        imagepager = (ChildViewPager) view.findViewById(R.id.play_list_pager);
        group = (ViewGroup) view.findViewById(R.id.play_list_viewGroup);
        play_list_ad_more_tv = (TextView) view.findViewById(R.id.play_list_ad_more_tv);

    }

    /**
     * Sets up both lists, the listeners and the first load; lazyLoad calls this at most once
     * because it sets mHasLoadedOnce.
     */
    private void initView() {
        data = new ArrayList<PlayBean>();
        imageBeans = new ArrayList<HomepageImageBean>();
        // BOTH enables pull-down for reload and pull-up for the next page.
        play_scroll_views.setMode(PullToRefreshBase.Mode.BOTH);
        play_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                if (Utils.isOwner(getActivity())) {
                    Intent intent = new Intent(getActivity(), PlayDetailPayActivity.class);
                    // The bean at the tapped position goes to the detail screen, so it must be
                    // Serializable or Parcelable to fit in the Intent.
                    intent.putExtra("playBean", data.get(arg2));
                    startActivity(intent);
                } else {
                    // When Utils.isOwner is false, no detail screen opens and the user gets the
                    // register prompt instead.
                    Utils.promptRegisterOwner(getActivity());
                }
            }
        });

        play_scroll_views.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
                // Resetting offset to zero makes resolveJson clear data before adding the reply,
                // so a reload replaces the list instead of extending it.
                offset = 0;
                getDataFromServer();
                getAllImageFromServer();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {
                offset = offset + Constants.PERPAGE;
                getDataFromServer();
            }
        });
        // Set before setRefreshing so that any later lazyLoad call returns at once instead of
        // registering the listeners again.
        mHasLoadedOnce = true;
        // Starts a refresh from the pull-down side with the listener already set, which performs
        // the first load of both the list and the banner.
        play_scroll_views.setRefreshing();
        play_list_ad_more_tv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Same paging step as pull-up, but with a progress dialog, which getDataFromServer
                // closes whether the request succeeds or fails.
                offset = offset + Constants.PERPAGE;
                ProgressBar_util.startProgressDialog(getActivity(), getActivity().getString(R.string.loading));
                getDataFromServer();
            }
        });
    }

    /**
     * 表头的请求*
     */
    protected void getAllImageFromServer() {
        // Asks for the banner entries with source "2" and position_id "3" plus the stored token.
        RequestParams requestParams = new RequestParams();
        requestParams.addBodyParameter("source", "2");
        requestParams.addBodyParameter("position_id", "3");
        requestParams.addBodyParameter("token", CiSharedPreferences.gettoken(getActivity()));
        HttpUtils httpUtils = new HttpUtils();
        httpUtils.send(HttpRequest.HttpMethod.POST, Constants.HOMEPAGE_IMAGE, requestParams, new RequestCallBack<String>() {

            @Override
            public void onFailure(HttpException arg0, String arg1) {
                // The reply can arrive after the fragment has left its activity, when getActivity
                // is null, so such replies are ignored.
                if (!isAdded()) {
                    return;
                }
                CIToast.makeText(getActivity(), getString(R.string.request_null), Toast.LENGTH_SHORT);
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                if (!isAdded()) {
                    return;
                }
                String result = responseInfo.result;
                System.out.println("HOMEPAGE_IMAGE:" + result);
                if (!Utils.StringIsNull(result)) {
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        int code = jsonObject.getInt("code");
                        // Only code 0 carries banner data; any other code shows the message
                        // Utils.getcontentByCode gives for it and hides the banner area.
                        if (code == 0) {
                            String jsonData = jsonObject.getString("data");
                            resolveImageJson(jsonData);
                        } else {
                            CIToast.makeText(getActivity(), Utils.getcontentByCode(getActivity(), jsonObject.getInt("code")),
                                    Toast.LENGTH_SHORT);
                            play_list_rl.setVisibility(View.GONE);
                        }
                    } catch (JSONException e) {
                        // A malformed reply is only logged, and the banner keeps whatever it
                        // showed before.
                        e.printStackTrace();
                    }
                } else {
                    CIToast.makeText(getActivity(), getString(R.string.request_null), Toast.LENGTH_SHORT);
                    play_list_rl.setVisibility(View.GONE);
                }

            }
        });
    }

    protected void resolveImageJson(String jsonData) {
        Gson gson = new Gson();
        if (imageBeans != null) {
            imageBeans.clear();
            // Gson turns the data array into banner beans; a reply with no entries hides the
            // banner area and leaves the current pages untouched.
            List<HomepageImageBean> temdata = gson.fromJson(jsonData, new TypeToken<List<HomepageImageBean>>() {
            }.getType());
            if (temdata.size() != 0) {
                imageBeans.clear();
                imageBeans.addAll(temdata);
                CONTENT = new String[imageBeans.size()];
                for (int i = 0; i < imageBeans.size(); i++) {
                    // The pattern matches one literal backslash, so escaped slashes are removed
                    // before the server address is prefixed: a path "upload\/a.jpg" becomes
                    // "upload/a.jpg".
                    CONTENT[i] = Constants.getIMageSERVERADDRESS() + imageBeans.get(i).getImage_path().replaceAll("\\\\", "");
                }

                showPicture();
            } else {
                play_list_rl.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Rebuilds every banner page and indicator from CONTENT, so it may run again on each pull-down
     * without leaving old pages or dots behind.
     */
    protected void showPicture() {
        if (group != null) {
            group.removeAllViews();
        }
        if (pageViews != null) {
            pageViews.clear();
        } else {
            pageViews = new ArrayList<View>();
        }
        for (int i = 0; i < CONTENT.length; i++) {
            LinearLayout layout = new LinearLayout(getActivity());
            ViewPager.LayoutParams ltp = new ViewPager.LayoutParams();
            ImageView imageView = new ImageView(getActivity());
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            // Each page loads its image asynchronously through BitmapUtils and shows the gray3
            // colour if loading fails.
            BitmapUtils bitmapUtils = new BitmapUtils(getActivity(), Constants.fileName);

            bitmapUtils.configDefaultLoadFailedImage(R.color.gray3);
            bitmapUtils.display(imageView, CONTENT[i]);
            imageView.setPadding(0, 10, 0, 10);
            layout.addView(imageView, ltp);
            pageViews.add(layout);
        }

        // Dots are created one per page, and only the first starts as focused because the pager
        // opens on page 0.
        imageViews = new ImageView[pageViews.size()];
        for (int i = 0; i < pageViews.size(); i++) {

            LinearLayout.LayoutParams margin = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            margin.setMargins(10, 0, 0, 0);
            imageView = new ImageView(getActivity());
            imageView.setLayoutParams(new ViewPager.LayoutParams());

            imageViews[i] = imageView;

            if (i == 0) {
                imageViews[i].setBackgroundResource(R.drawable.page_indicator_focused);
            } else {
                imageViews[i].setBackgroundResource(R.drawable.page_indicator_unfocused);
            }

            group.addView(imageViews[i], margin);

        }
        imagepager.setAdapter(new ImagePageAdapter(pageViews));

        imagepager.setOnPageChangeListener(new GuidePageChangeListener());
        imagepager.setOnSingleTouchListener(new ChildViewPager.OnSingleTouchListener() {
            @Override
            public void onSingleTouch() {
                System.out.println("clickck" + imagepager.getCurrentItem());

                // The loop only opens the bean at the current page, and only when it has a
                // non-empty url; its url, name, id and position go to the web view screen.
                for (int i = 0; i < imageBeans.size(); i++) {
                    if (i == imagepager.getCurrentItem()) {
                        if (!Utils.StringIsNull(imageBeans.get(i).getUrl())) {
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
        // 自动轮播
        if (scheduledExecutorService != null) {
            // A previous timer is stopped first, so repeated refreshes never leave two timers
            // advancing the same pager.
            scheduledExecutorService.shutdownNow();
        }
        scheduledExecutorService = Executors.newSingleThreadScheduledExecutor();
        // 1秒后开始，每四秒钟切换一次图片显示
        scheduledExecutorService.scheduleAtFixedRate(new ScrollTask(), 1, 4, TimeUnit.SECONDS);
    }

    /**
     * Created on the thread that builds the fragment, so handleMessage moves the pager on that
     * thread even though ScrollTask runs on the timer thread.
     */
    Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            imagepager.setCurrentItem(currentItem);
        }

    };

    class GuidePageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrollStateChanged(int arg0) {
            // When a drag goes idle without settling, the user pushed against an edge. The pager
            // then wraps from the last page to the first or from the first to the last.
            switch (arg0) {
                case ViewPager.SCROLL_STATE_DRAGGING:
                    // A new drag clears the flag, so only a settle that follows this drag counts
                    // as a page turn.
                    isScrolled = false;
                    break;
                case ViewPager.SCROLL_STATE_SETTLING:
                    isScrolled = true;
                    break;
                case ViewPager.SCROLL_STATE_IDLE:
                    // With three pages, an unsettled drag that ends on page 2 jumps to page 0, and
                    // one that ends on page 0 jumps to page 2.
                    if (imagepager.getCurrentItem() == imagepager.getAdapter().getCount() - 1 && !isScrolled) {
                        imagepager.setCurrentItem(0);
                    } else if (imagepager.getCurrentItem() == 0 && !isScrolled) {
                        imagepager.setCurrentItem(imagepager.getAdapter().getCount() - 1);
                    }
                    break;
            }
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {

        }

        @Override
        public void onPageSelected(int arg0) {
            for (int i = 0; i < imageViews.length; i++) {
                // The selected page's dot is set to focused and every other dot to unfocused, so
                // exactly one dot is highlighted.
                imageViews[arg0].setBackgroundResource(R.drawable.page_indicator_focused);

                if (arg0 != i) {
                    imageViews[i].setBackgroundResource(R.drawable.page_indicator_unfocused);
                }

            }

        }
    }

    private class ScrollTask implements Runnable {

        public void run() {
            synchronized (imagepager) {
                // Wraps at the page count: with three images currentItem goes 0, 1, 2 and then
                // back to 0. The view change itself is left to handler on the main thread.
                currentItem = (currentItem + 1) % imageViews.length;
                handler.obtainMessage().sendToTarget(); // 通过Handler切换图片
            }
        }

    }

    /**
     * Requests one page of the play list, using offset as the start index and Constants.PERPAGE as
     * the page size.
     */
    private void getDataFromServer() {
        RequestParams requestParams = new RequestParams();
        requestParams.addBodyParameter("source", "2");
        requestParams.addBodyParameter("token", CiSharedPreferences.gettoken(getActivity()));
        requestParams.addBodyParameter("offset", offset + "");
        requestParams.addBodyParameter("perpage", Constants.PERPAGE + "");
        HttpUtils httpUtils = new HttpUtils();
        httpUtils.send(HttpRequest.HttpMethod.POST, Constants.PLAY_LIST, requestParams, new RequestCallBack<String>() {

            @Override
            public void onFailure(HttpException arg0, String arg1) {
                play_scroll_views.onRefreshComplete();
                // A failed request undoes the offset step taken before it, and never goes below
                // zero; if PERPAGE were 10, offset 20 falls back to 10, so the next pull asks for
                // the same page again.
                offset = Math.max(0, offset - Constants.PERPAGE);
                System.out.println("BENEFIT_LIST onFailure:" + arg1);
                ProgressBar_util.stopProgressDialog();
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                if (!isAdded()) {
                    return;
                }
                // The refresh indicator is stopped before parsing, so it also ends when the body
                // is empty or malformed.
                play_scroll_views.onRefreshComplete();
                String result = responseInfo.result;
                System.out.println("PLAY_LIST:" + result);
                if (!Utils.StringIsNull(result)) {
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        int code = jsonObject.getInt("code");
                        if (code == 0) {
                            String jsonData = jsonObject.getString("data");
                            resolveJson(jsonData);
                        } else {
                            // A non-zero code is also treated as a failed page and rolls offset
                            // back one step.
                            offset = Math.max(0, offset - Constants.PERPAGE);
                            CIToast.makeText(getActivity(), Utils.getcontentByCode(getActivity(), jsonObject.getInt("code")),
                                    Toast.LENGTH_SHORT);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // The progress dialog from the "more" button closes once the reply has been
                // handled, whatever its content.
                ProgressBar_util.stopProgressDialog();
            }
        });
    }

    protected void resolveJson(String jsonData) {
        play_scroll_views.onRefreshComplete();
        // A body shorter than three characters, such as an empty array "[]", is dropped without
        // the "no more data" message and without touching the list.
        if (Utils.StringIsNull(jsonData) || jsonData.length() < 3) {
            return;
        }
        Gson gson = new Gson();
        if (data != null) {
            List<PlayBean> temdata = gson.fromJson(jsonData, new TypeToken<List<PlayBean>>() {
            }.getType());
            // An empty but well-formed array means no further pages; only the toast is shown and
            // data stays as it was.
            if (temdata.size() == 0) {
                CIToast.makeText(getActivity(), getString(R.string.no_more_data), Toast.LENGTH_SHORT);
            } else {
                play_list_ad_more_tv.setVisibility(View.VISIBLE);
                // Offset zero marks a reload, so old items are cleared; for any other offset the
                // new page is appended after the existing items.
                if (offset == 0) {
                    data.clear();
                }
                data.addAll(temdata);
            }
        }
        // The adapter is created once on the shared data list; later replies change that same list
        // and only need notifyDataSetChanged.
        if (adapter == null) {
            adapter = new PlayListAdapter(getActivity(), data);
            play_list.setAdapter(adapter);
            if (data != null) {
                data.size();
            }
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stopping the timer ends ScrollTask, so no more messages reach handler after the fragment
        // is destroyed.
        if (scheduledExecutorService != null) {
            scheduledExecutorService.shutdownNow();
        }
    }

    @Override
    protected void lazyLoad() {
        // Runs only when the layout is ready, the fragment is visible and the first load has not
        // happened yet.
        if (!isPrepared || !isVisible || mHasLoadedOnce) {
            return;
        }
        initView();
        System.out.println("3");
    }
}
