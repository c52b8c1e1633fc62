/*
 * Lists messages that match a search keyword, fetched from the search endpoint page by page into a
 * pull-to-refresh list. Tapping a row opens SearchResultMessageDetailActivity for that message.
 * The keyword is kept in the fragment arguments, and onCreateView reads it back from there.
 * Loading is lazy: onCreateView marks the view as ready, and lazyLoad sets up the list only when
 * the page is also visible and has not loaded before. Pull-down resets offset to 0 and pull-up
 * advances it by Constants.PERPAGE. getDataFromServer posts that offset, and resolveJson replaces
 * the shared data list at offset 0 or appends to it otherwise.
 */
package com.selnetor.logistics.search;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.selnetor.logistics.R;
import com.selnetor.logistics.main.BaseFragment;
import com.selnetor.logistics.util.CiSharedPreferences;
import com.selnetor.logistics.util.Constants;
import com.selnetor.logistics.util.Utils;
import com.selnetor.logistics.view.CIToast;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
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

@SuppressLint("ValidFragment")
public class SearchResultMessageFragment extends BaseFragment {

	PullToRefreshListView maintancelist;

	/**
	 * Root view kept across onCreateView calls, so the inflated list and its loaded rows are
	 * reused.
	 */
	View view;

	List<SearchResultNotificationBean> data;

	SearchResultMessageAdapter adapter;

	/**
	 * Row offset sent with the next request; 0 means the first page.
	 */
	int offset = 0;

	@SuppressLint("ValidFragment")
	public SearchResultMessageFragment(String keywords) {
		// The keyword also goes into the arguments, because the platform re-creates fragments
		// through the no-argument constructor and onCreateView reads keywords from the arguments.
		this.keywords = keywords;
		Bundle arguments = new Bundle();
		arguments.putString("keywords", keywords);
		setArguments(arguments);
	}

	public SearchResultMessageFragment() {
	}

	String keywords;

	/**
	 * 标志位，标志已经初始化完成
	 */
	boolean isPrepared;

	private boolean mHasLoadedOnce;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// Inflates only on the first call; later calls return the same view with its rows.
		if (view == null) {
			keywords = getArguments().getString("keywords");
			view = inflater.inflate(R.layout.activity_maintance_list, container, false);
			maintancelist = (PullToRefreshListView) view.findViewById(R.id.maintancelist);
			isPrepared = true;
			lazyLoad();
		}

		// A reused view may still be attached to its former container, and a view that has a
		// parent cannot be added again, so it is detached first.
		ViewGroup parent = (ViewGroup) view.getParent();
		if (parent != null) {
			parent.removeView(view);
		}
		return view;

	}

	private void initView() {
		data = new ArrayList<SearchResultNotificationBean>();
		maintancelist = (PullToRefreshListView) view.findViewById(R.id.maintancelist);
		maintancelist.setMode(Mode.BOTH);
		maintancelist.setOnRefreshListener(new OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				offset = 0;
				getDataFromServer();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Each pull-up moves the window forward one page; with a page size of 20, offset
				// goes 0, 20, 40.
				offset += Constants.PERPAGE;
				getDataFromServer();
			}
		});
		maintancelist.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				Intent intent = new Intent(SearchResultMessageFragment.this.getActivity(), SearchResultMessageDetailActivity.class);

				// Positions are shifted by one from the data list, so position 1 maps to data
				// index 0.
				SearchResultNotificationBean searchResultMessageBean = data.get(position - 1);

				Bundle bundle = new Bundle();

				bundle.putSerializable("searchResultMessageBean", searchResultMessageBean);

				intent.putExtras(bundle);

				startActivityForResult(intent, 1);

			}
		});
		maintancelist.setRefreshing();
		// Setting this right after setup makes later lazyLoad calls return early, so the listeners
		// and the data list are created only once.
		mHasLoadedOnce = true;
	}

	/**
	 * 从服务器获取数据
	 * */
	protected void getDataFromServer() {
		RequestParams requestParams = new RequestParams();
		// POST body. The page window comes from offset and PERPAGE, the keyword is sent as "tag",
		// and "type" is 3 here while the notification list sends 1.
		requestParams.addBodyParameter("source", "2");
		requestParams.addBodyParameter("token", CiSharedPreferences.gettoken(getActivity()));
		requestParams.addBodyParameter("offset", offset + "");
		requestParams.addBodyParameter("perpage", Constants.PERPAGE + "");
		requestParams.addBodyParameter("type", "3");
		requestParams.addBodyParameter("tag", keywords);
		HttpUtils httpUtils = new HttpUtils();
		httpUtils.send(HttpMethod.POST, Constants.SEARCH, requestParams, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException arg0, String arg1) {
				// The reply can arrive after the fragment is detached; getString would fail then,
				// so the callback returns without touching the list.
				if (!isAdded()) {
					return;
				}
				maintancelist.onRefreshComplete();
				maintancelist.setFailureLoadBg(R.drawable.pub_fauseload_icon, getString(R.string.load_error_txt));
				// Leaves only pull-down enabled, so the user can retry from the start; a page with
				// rows enables both again.
				maintancelist.setMode(Mode.PULL_FROM_START);

			}

			@Override
			public void onSuccess(ResponseInfo<String> arg0) {
				if (!isAdded()) {
					return;
				}
				maintancelist.onRefreshComplete();
				String result = arg0.result;
				System.out.println("SEARCH:" + result);
				if (!Utils.StringIsNull(result)) {
					JSONObject jsonObject;
					try {
						jsonObject = new JSONObject(result);
						// Code 0 passes the "data" string to resolveJson. Any other code is shown
						// as a toast whose text comes from Utils.getcontentByCode. A missing key
						// raises JSONException, which is only printed.
						if (jsonObject.getInt("code") == 0) {
							resolveJson(jsonObject.getString("data"));
						} else {
							CIToast.makeText(getActivity(), Utils.getcontentByCode(getActivity(), jsonObject.getInt("code")), Toast.LENGTH_SHORT);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else {
					maintancelist.setFailureLoadBg(R.drawable.pub_fauseload_icon, getString(R.string.load_error_txt));
					maintancelist.setMode(Mode.PULL_FROM_START);
				}

			}
		});

	}

	protected void resolveJson(String jsonData) {
		maintancelist.onRefreshComplete();
		// Payloads shorter than three characters take the load-error branch below. The
		// two-character "[]" is one example.
		if (!Utils.StringIsNull(jsonData) && jsonData.length() >= 3) {
			List<SearchResultNotificationBean> temdata;
			Gson gson = new Gson();
			if (data != null) {
				temdata = gson.fromJson(jsonData, new TypeToken<List<SearchResultNotificationBean>>() {
				}.getType());
				// An empty page leaves the current rows in place and only shows a toast, so
				// pulling up past the end changes nothing.
				if (temdata.size() == 0) {
					CIToast.makeText(getActivity(), getString(R.string.no_more_data), Toast.LENGTH_SHORT);
				} else {
					// Offset 0 means a fresh pull-down, so old rows are cleared before the first
					// page is added; later pages are appended.
					if (offset == 0) {
						data.clear();
					}
					data.addAll(temdata);
					maintancelist.setMode(Mode.BOTH);
				}
			}

			// The adapter is created on the first parsed reply over the data list; later replies
			// only call notifyDataSetChanged.
			if (adapter == null) {
				adapter = new SearchResultMessageAdapter(getActivity(), data);
				maintancelist.setAdapter(adapter);
				// If even the first reply brings no rows, the list shows the no-more-data
				// background and only pull-down stays enabled.
				if (data == null || data.size() == 0) {
					maintancelist.setFailureLoadBg(R.drawable.pub_fauseload_icon, getString(R.string.no_more_data));
					maintancelist.setMode(Mode.PULL_FROM_START);
				}
			} else {
				adapter.notifyDataSetChanged();
			}

		} else {
			maintancelist.setFailureLoadBg(R.drawable.pub_fauseload_icon, getString(R.string.load_error_txt));
			maintancelist.setMode(Mode.PULL_FROM_START);
		}

	}

	@Override
	protected void lazyLoad() {
		// 只在视图已创建、页面可见且尚未加载过时初始化
		if (!isPrepared || !isVisible || mHasLoadedOnce) {
			return;
		}
		// isVisible comes from BaseFragment. Because initView sets mHasLoadedOnce, this runs at
		// most once per fragment instance, whether onCreateView or a visibility change calls it
		// first.
		initView();
	}
}
