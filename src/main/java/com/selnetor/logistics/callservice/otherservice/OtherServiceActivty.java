/*
 * Shows a pull-to-refresh list of service entries loaded from the server, with a back button in a
 * custom title bar. initView enables only pull-down and calls setRefreshing, so the first load
 * goes through the same listener as a manual pull into getDataFromServer. The POST callback checks
 * the response "code" and hands the "data" array to resolveJson. resolveJson refills the data list
 * in place and then either creates the adapter over that same list or notifies it. Network
 * failures and empty or too-short responses end with the list showing a failure background and set
 * to pull-from-start, so the user can pull again.
 */
package com.selnetor.logistics.callservice.otherservice;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ListView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.selnetor.logistics.R;
import com.selnetor.logistics.main.BaseActivity;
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

/**
 * @Description:其他服务
 * 
 */
public class OtherServiceActivty extends BaseActivity {
	PullToRefreshListView maintancelist;
	OtherServiceAdapter adapter;
	/**
	 * Created once in initView and handed to the adapter by reference, so resolveJson must clear
	 * and refill this list rather than assign a new one, or the adapter would keep showing the old
	 * entries.
	 */
	List<OtherServiceBean> data;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Android requires window features to be requested before setContentView adds content;
		// requesting one after that throws.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.activity_maintance_list);
		super.setDefaultTitle();
		initTitle();
		initView();
	}

	private void initView() {
		data = new ArrayList<OtherServiceBean>();
		maintancelist = (PullToRefreshListView) findViewById(R.id.maintancelist);
		// Only pull-down is enabled, so onPullDownToRefresh is the only listener method that loads
		// data.
		maintancelist.setMode(Mode.PULL_DOWN_TO_REFRESH);
		maintancelist
				.setOnRefreshListener(new OnRefreshListener2<ListView>() {

					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						getDataFromServer();
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {

					}
				});
		// Puts the list into its refreshing state, which calls the refresh listener and so starts
		// the first request without user input.
		maintancelist.setRefreshing();
	}

	private void getDataFromServer() {
		RequestParams params = new RequestParams();
		// Each request asks for the first page only (offset 0, ten per page), so a refresh always
		// replaces the list with the start of the result set.
		params.addBodyParameter("source", "2");
		params.addBodyParameter("token", CiSharedPreferences.gettoken(getApplicationContext()));
		params.addBodyParameter("offset", "0");
		params.addBodyParameter("perpage",
				"10");
		HttpUtils utils = new HttpUtils();
		utils.send(HttpMethod.POST, Constants.XIAOQU_SERVICE_INFO, params,
				new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException arg0, String arg1) {
						// Ends the refresh animation before any other handling, so the spinner
						// stops whichever branch follows.
						maintancelist.onRefreshComplete();
						maintancelist.setFailureLoadBg(R.drawable.pub_fauseload_icon, getString(R.string.load_error_txt));
						maintancelist.setMode(Mode.PULL_FROM_START);
					}

					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						maintancelist.onRefreshComplete();
						String result = arg0.result;
						System.out.println("XIAOQU_SERVICE_INFO:" + result);
						// An empty body is handled the same way as a network failure.
						if (Utils.StringIsNull(result)) {
							maintancelist.setFailureLoadBg(R.drawable.pub_fauseload_icon, getString(R.string.load_error_txt));
							maintancelist.setMode(Mode.PULL_FROM_START);
						} else {
							// A JSONException from a malformed body or a missing "code" or "data"
							// key is only printed in the catch below, so the list keeps its
							// previous state and no failure background is shown.
							try {
								JSONObject jsonObject = new JSONObject(result);
								// Code 0 means success; any other code is turned into a message by
								// Utils.getcontentByCode for CIToast, and the list keeps its
								// previous contents.
								if (jsonObject.getInt("code") == 0) {
									String jsonData = jsonObject
											.getString("data");
									resolveJson(jsonData);
								} else {
									CIToast.makeText(
											OtherServiceActivty.this,
											Utils.getcontentByCode(
													OtherServiceActivty.this,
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

	protected void resolveJson(String jsonData) {
		maintancelist.onRefreshComplete();
		// Needs at least three characters, so an empty array "[]" (length 2) takes the else branch
		// and shows the load-error text rather than the no-more-data message.
		if (!Utils.StringIsNull(jsonData) && jsonData.length() >= 3) {
			Gson gson = new Gson();
			if (data != null) {
				List<OtherServiceBean> temdata = gson.fromJson(jsonData,
						new TypeToken<List<OtherServiceBean>>() {
						}.getType());
				// With an empty parsed list, data keeps its earlier entries and only the
				// no-more-data message is shown.
				if (temdata.size() == 0) {
					CIToast.makeText(getApplicationContext(),
							getString(R.string.no_more_data), Toast.LENGTH_SHORT);
				} else {
					data.clear();
					data.addAll(temdata);
				}
			}
			// The adapter and the empty-state background are set up only on the first successful
			// parse; later refreshes just notify the adapter, because it already reads the shared
			// list.
			if (adapter == null) {
				adapter = new OtherServiceAdapter(this, data);
				maintancelist.setAdapter(adapter);
				if(data==null||data.size()==0){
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

	private void initTitle() {
		super.initDefaultTitle();
		btn_title_left.setVisibility(View.VISIBLE);
		btn_title_left.setBackgroundResource(R.drawable.top_but_back);
		btn_title_left_txt.setVisibility(View.GONE);
		btn_title_left.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		txt_title.setText("其他服务");
		// INVISIBLE hides the right button but keeps its space in the title layout, unlike GONE
		// used for the left text above.
		btn_title_right.setVisibility(View.INVISIBLE);

	}
}
