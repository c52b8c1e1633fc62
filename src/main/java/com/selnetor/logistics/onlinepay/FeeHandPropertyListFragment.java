/*
 * Shows one paged list of fee records, for property fees when type is "0" and parking fees
 * otherwise, fetched from the JIAOFEI_LIST endpoint. Every onResume resets offset to 0 and
 * reloads. Pulling down reloads from the start, and pulling up asks for the next page at offset +
 * PERPAGE. getDataFromServer posts the request and, on a code 0 reply, hands the data string to
 * resolveJson, which parses it into FeeBean items, merges them into data and binds or refreshes
 * the FeeHandAdapter. Tapping a row opens the detail screen for that list's type.
 */
package com.selnetor.logistics.onlinepay;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.selnetor.logistics.R;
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
 * Lint check suppressed because the fragment takes its list type through a constructor argument;
 * the type is kept in its arguments too, so that a fragment the framework re-creates has it.
 */
@SuppressLint("ValidFragment")
public class FeeHandPropertyListFragment extends Fragment {
	View view;
	PullToRefreshListView maintancelist;
	List< FeeBean> data;
	FeeHandAdapter adapter;
	/**
	 * Index of the first record requested; 0 means the next non-empty reply replaces the list
	 * instead of extending it.
	 */
	int offset = 0;
	String type;
	public FeeHandPropertyListFragment() {
	}
	public FeeHandPropertyListFragment(String type) {
		this.type=type;
		Bundle args = new Bundle();
		args.putString("type", type);
		setArguments(args);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.activity_maintance_list, container, false);
		type = getArguments().getString("type");
		initView();
		System.out.println(type);
		return view;
	}
	
    
	private void initView() {
		// resolveJson adds into this list in place, and the adapter reads the same instance.
		data = new ArrayList<FeeBean>();
		maintancelist = (PullToRefreshListView) view.findViewById(R.id.maintancelist);
		// BOTH allows pull-down refresh and pull-up paging; failures narrow it to pull-down only
		// until a non-empty page sets BOTH again.
		maintancelist.setMode(PullToRefreshBase.Mode.BOTH);
		maintancelist.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2() {
			
			@Override
			public void onPullDownToRefresh(PullToRefreshBase refreshView) {
				offset = 0;
				getDataFromServer();
			}
			@Override
			public void onPullUpToRefresh(PullToRefreshBase refreshView) {
				// With a PERPAGE of 10, successive pull-ups request offsets 10, 20, 30 and so on,
				// each appended to the list.
				offset = offset+Constants.PERPAGE;
				getDataFromServer();
			}
		});
		maintancelist.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The click position is one ahead of the data index, hence position-1.
				FeeBean bean = data.get(position-1);
				// Only "0" opens the property detail, and any other type opens the parking detail;
				// in both cases the tapped FeeBean is passed as a serializable extra named
				// "feeBean".
				if(type.equals("0"))
				{
					Intent intent = new Intent(getActivity(), PropertyFeeDetailActivity.class);
					Bundle bundle = new Bundle();
					bundle.putSerializable("feeBean", bean);
					intent.putExtras(bundle);
					startActivity(intent);
				}
				else
				{
					Intent intent = new Intent(getActivity(), StopCarDetailActivity.class);
					Bundle bundle = new Bundle();
					bundle.putSerializable("feeBean", bean);
					intent.putExtras(bundle);
					startActivity(intent);
				}
			}
		});
		
	}
 
	protected void getDataFromServer() {
		RequestParams requestParams = new RequestParams();
		// status is fixed at "1", while offset and perpage select the page; the token is read from
		// shared preferences on each call.
		requestParams.addBodyParameter("source", "2");
		requestParams.addBodyParameter("token", CiSharedPreferences.gettoken(getActivity()));
		requestParams.addBodyParameter("offset", offset + "");
		requestParams.addBodyParameter("perpage", Constants.PERPAGE + "");
		requestParams.addBodyParameter("status", "1");
		requestParams.addBodyParameter("type", type);//	0 物业费 1 停车费
		HttpUtils httpUtils=new HttpUtils();
		httpUtils.send(HttpRequest.HttpMethod.POST, Constants.JIAOFEI_LIST, requestParams,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						// The reply can arrive after the fragment is detached; returning early
						// avoids touching its views or calling getString without an activity.
						if (!isAdded()) {
							return;
						}
						maintancelist.onRefreshComplete();
						maintancelist.setFailureLoadBg(R.drawable.pub_fauseload_icon,getString(R.string.load_error_txt));
						// After a failure only pull-down stays enabled, so the user retries from
						// the top.
						maintancelist.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
					}

						@Override
					public void onSuccess(ResponseInfo<String> arg0) {
							if (!isAdded()) {
								return;
							}
							maintancelist.onRefreshComplete();
							String result = arg0.result;
							System.out.println("JIAOFEI_LIST:"+result);
							if(Utils.StringIsNull(result))
							{
								maintancelist.setFailureLoadBg(R.drawable.pub_fauseload_icon,getString(R.string.load_error_txt));
								maintancelist.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
							}
							else
							{
								try {
									JSONObject jsonObject = new JSONObject(result);
									// Code 0 means success; any other code is turned into a
									// message by Utils.getcontentByCode and shown as a toast,
									// leaving the list as it was. A reply that is not valid JSON
									// or lacks code only prints the stack trace.
									if(jsonObject.getInt("code")==0)
									{	
										String jsonData = jsonObject.getString("data");
										resolveJson(jsonData);
									}
									else
									{
										CIToast.makeText(getActivity(), Utils.getcontentByCode(getActivity(), jsonObject.getInt("code")), Toast.LENGTH_SHORT);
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
		Gson gson=new Gson();
		if(data != null) {
			List< FeeBean> temdata = gson.fromJson(jsonData, new TypeToken<List< FeeBean>>() {
			}.getType());
			// An empty page leaves data and the pull mode unchanged and only shows the
			// no-more-data toast.
			if(temdata.size() == 0)
			{
				CIToast.makeText(getActivity(), getString(R.string.no_more_data), Toast.LENGTH_SHORT);
			}
			else
			{
				// Offset 0 marks a fresh load, so the old rows are cleared before the new ones are
				// added; later pages append.
				if(offset == 0)
					data.clear();
				data.addAll(temdata);
				maintancelist.setMode(PullToRefreshBase.Mode.BOTH);
			}
		}
		// The adapter is created on the first reply and bound once; later replies only notify it,
		// because it reads the same data list.
		if(adapter == null) {
			adapter = new FeeHandAdapter(getActivity(), data);
			maintancelist.setAdapter(adapter);
			// If the first reply yields no rows, an empty-list background is shown and only
			// pull-down is left enabled.
			if(data == null || data.size()==0)
			{
				maintancelist.setFailureLoadBg(R.drawable.pub_fauseload_icon,getString(R.string.no_more_data));
				maintancelist.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
			}
		} else {
			adapter.notifyDataSetChanged();
		}
		
	}

	
	@Override
	public void onResume() {
		super.onResume();
		// Resuming always reloads the first page, so returning from a detail screen replaces the
		// list with fresh data.
		offset = 0;
		
		getDataFromServer();	
    }
}
