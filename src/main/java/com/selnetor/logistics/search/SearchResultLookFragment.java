/*
 * Loads search results of type 2 for a keyword, one page at a time, and lists them in a
 * pull-to-refresh list. Setup waits until the view exists and the inherited isVisible flag is set;
 * onCreateView and lazyLoad then run initView a single time, which wires the pull listeners and
 * starts a refresh. Each pull calls getDataFromServer with the shared offset. The reply goes
 * through resolveJson, which replaces the rows on offset 0 and appends otherwise. Tapping a row
 * opens one of two detail screens, depending on the row's type.
 */
package com.selnetor.logistics.search;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.selnetor.logistics.R;
import com.selnetor.logistics.affordable.AffordableDetailActivityActivity;
import com.selnetor.logistics.affordable.AffordableDetailShakeActivity;
import com.selnetor.logistics.main.BaseFragment;
import com.selnetor.logistics.util.CiSharedPreferences;
import com.selnetor.logistics.util.Constants;
import com.selnetor.logistics.util.Utils;
import com.selnetor.logistics.view.CIToast;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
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
 * 封装基本的查询及加载数据显示
 * 
 */
@SuppressLint("ValidFragment")
public class SearchResultLookFragment extends BaseFragment {
	
	View view;
	PullToRefreshListView maintancelist;
	SearchResultNotificationAdapter adapter;
	List<SearchResultNotificationBean> data;
	int offset = 0;
	String keywords;
	
	/**
	 * Storing the keyword in the arguments lets a fragment recreated through the no-argument
	 * constructor read it back in onCreateView.
	 */
	public SearchResultLookFragment(String keywords){
		this.keywords = keywords;
		Bundle arguments = new Bundle();
		arguments.putString("keywords", keywords);
		setArguments(arguments);
	}

	public SearchResultLookFragment(){
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The inflated view is kept across calls. On reuse it is detached from its old parent
		// first, since a view can have only one parent.
		if (null == view) {
            keywords = getArguments().getString("keywords");
            view = inflater.inflate(R.layout.activity_maintance_list, container, false);
            maintancelist = (PullToRefreshListView) view.findViewById(R.id.maintancelist);
            isPrepared = true;
            lazyLoad();
        }
        ViewGroup parent = (ViewGroup) view.getParent();
        if (null != parent) {
            parent.removeView(view);
        }
		return view;
	}
	
	/**
	 * Set once maintancelist has been found, so lazyLoad never runs initView before the list view
	 * exists.
	 */
	boolean isPrepared;
    /**
     * 标志位，标志已经初始化完成。
     */
    private boolean mHasLoadedOnce;

    
    private void initView() {
    	data = new ArrayList<SearchResultNotificationBean>();
    	maintancelist.setMode(PullToRefreshBase.Mode.BOTH);
		maintancelist.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				offset = 0;
				getDataFromServer();
			}
			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Pull-up asks for the next page: offset 0 becomes 20 if PERPAGE is 20. Pull-down
				// restarts at 0, and resolveJson then replaces the rows.
				offset = offset + Constants.PERPAGE;
				getDataFromServer();
			}
		});
		maintancelist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Positions here start one above data indices, so each lookup uses position - 1.
				// Type "1" opens AffordableDetailActivityActivity; any other type opens the shake
				// screen.
				if(data.get(position-1).getType().equals("1")){
					Intent intent = new Intent(getActivity(), AffordableDetailActivityActivity.class);
					intent.putExtra("bid",data.get(position-1).getId());
					intent.putExtra("name", data.get(position-1).getTitle());
					startActivity(intent);
				}else{
					Intent intent = new Intent(getActivity(), AffordableDetailShakeActivity.class);
					intent.putExtra("bid",data.get(position-1).getId());
					intent.putExtra("name", data.get(position-1).getTitle());
					startActivity(intent);
				}
			}
		});
		// Shows the refreshing state and lets the refresh listener issue the first request.
		// mHasLoadedOnce then stops lazyLoad from repeating initView.
		maintancelist.setRefreshing();
		mHasLoadedOnce = true;
    }
    
    protected void getDataFromServer() {
		RequestParams params = new RequestParams();
		// Sent as a POST form. type 2 and the keyword as tag choose what this tab lists, while
		// offset and perpage pick the page.
		params.addBodyParameter("source", "2");
		params.addBodyParameter("token", CiSharedPreferences.gettoken(getActivity()));
		params.addBodyParameter("offset", offset+"");//数据偏移量 默认0
		params.addBodyParameter("perpage", Constants.PERPAGE+"");
		params.addBodyParameter("type", 2+"");
		params.addBodyParameter("tag", keywords);
		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST, Constants.SEARCH, params, new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						// The reply can arrive after the fragment is detached, when getString and
						// the list would have no attached activity, so such replies are dropped.
						if (!isAdded()) {
							return;
						}
						maintancelist.onRefreshComplete();
						maintancelist.setFailureLoadBg(R.drawable.pub_fauseload_icon,
								getString(R.string.load_error_txt));
						// After a failure only pull-down stays enabled, so reloading restarts from
						// the first page; a page with rows enables both again.
						maintancelist.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
					}

					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						if (!isAdded()) {
							return;
						}
						String result = arg0.result;
						System.out.println("SEARCH:"+result);
						// The pull animation is ended before parsing, so it stops whether the body
						// is empty, carries an error code or holds rows.
						maintancelist.onRefreshComplete();
						if (Utils.StringIsNull(result)) {
							// 服务器异常
							maintancelist.setFailureLoadBg(
									R.drawable.pub_fauseload_icon,
									getString(R.string.load_error_txt));
							maintancelist.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
						}else{
							try {
								JSONObject jsonObject = new JSONObject(result);
								// Only code 0 carries rows, in the data field. Any other code is
								// shown as the text Utils.getcontentByCode returns for it. A body
								// that is not JSON is only logged.
								if(jsonObject.getInt("code")==0){
									resolveJson(jsonObject.getString("data"));
									
								}else{
									CIToast.makeText(getActivity(), Utils.getcontentByCode(getActivity(),jsonObject.getInt("code")), Toast.LENGTH_SHORT);
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}
			
		});
	}

	protected void resolveJson(String datas) {
		// A length under 3 treats an empty JSON array "[]" (length 2) as no data, and the old rows
		// remain.
		if (Utils.StringIsNull(datas) || datas.length() < 3) {
			// 服务器返回无数据，保留旧数据
			maintancelist.setFailureLoadBg(R.drawable.pub_fauseload_icon,
					getString(R.string.load_error_txt));
		} else {
			Gson gson = new Gson();
			if (data != null) {
				List<SearchResultNotificationBean> temdata = gson
						.fromJson(
								datas,
								new TypeToken<List<SearchResultNotificationBean>>() {}.getType());
				if (temdata.size() == 0) {
					CIToast.makeText(getActivity(),
							getString(R.string.no_more_data), Toast.LENGTH_SHORT);
				} else {
					// Offset 0 comes from a pull-down or the first load, so the old rows are
					// replaced; a later page is appended. An empty page only shows a toast and
					// keeps the current rows.
					if (offset == 0) {
						data.clear();
					}
					data.addAll(temdata);
					maintancelist.setMode(PullToRefreshBase.Mode.BOTH);
				}
			}
			// The adapter is made on the first parsed reply and holds the data list itself, so
			// later replies need only notifyDataSetChanged.
			if (adapter == null) {
				adapter = new SearchResultNotificationAdapter(getActivity(), data);
				maintancelist.setAdapter(adapter);
				if (data == null) {
					maintancelist.setFailureLoadBg(
							R.drawable.pub_fauseload_icon,
							getString(R.string.no_more_data));
					maintancelist.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
				} else if (data.size() == 0) {
					maintancelist.setFailureLoadBg(
							R.drawable.pub_fauseload_icon,
							getString(R.string.no_more_data));
					maintancelist.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
				}
			} else {
				adapter.notifyDataSetChanged();
			}
		}
	}

	@Override
	protected void lazyLoad() {
		// initView runs at most once, and only after the view is ready and the fragment is
		// visible.
		if (!isPrepared || !isVisible || mHasLoadedOnce) {
            return;
        }
        //填充各控件的数据
		initView();
	}

}
