/*
 * Shows, inside a support Fragment, the owner's visitor-access applications as a paged
 * pull-to-refresh list loaded by POST from APPLY_LIST with source 2 and type 1. Pull-down resets
 * offset to 0 and pull-up moves it one page forward. getDataFromServer passes the response's data
 * field to resolveJson, which fills the shared data list, labels rows by status, and creates or
 * notifies the adapter. Tapping a row starts the detail screen with request code 1, and an OK
 * result carrying ischange swaps the edited row in. onResume reloads from the first page whenever
 * the static flag on VisitorAccessByVisitorActivity is set.
 */
package com.selnetor.logistics.callservice.visitoraccess;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.selnetor.logistics.R;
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
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class VisitAccessByOwnerApplyListFragment extends Fragment  {
	PullToRefreshListView maintancelist;
	/**
	 * Row offset of the requested page. It is 0 for the first page, and each pull-up adds
	 * Constants.PERPAGE.
	 */
	int offset=0;
	/**
	 * Shared with the adapter, so it is cleared and refilled in place rather than replaced.
	 */
	List<VisitBean> data;
	VisitByVisitorAdapter adapter;
	/**
	 * Inflated root, kept so initView can look up the list inside it.
	 */
	View view;
	List<VisitBean> data_change;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// With attachToRoot false, adding the view to the container is left to the fragment
		// framework.
		view=inflater.inflate(R.layout.activity_maintance_list, container,false);
		initView();
		System.out.println("1");
		return view;
	}
	/**
	 * Runs on every onCreateView, so a recreated view starts with an empty data list, a new
	 * adapter and a new load.
	 */
	private void initView() {
		data=new ArrayList<VisitBean>();
		adapter=null;
		maintancelist=(PullToRefreshListView)view.findViewById(R.id.maintancelist);
		maintancelist.setMode(Mode.BOTH);
		maintancelist.setOnRefreshListener(new OnRefreshListener2() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase refreshView) {
				offset = 0;
				getDataFromServer();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase refreshView) {
				offset+= Constants.PERPAGE;
				getDataFromServer();
			}
		});
		maintancelist.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(getActivity(),
						VisitorAccessDetailActivity.class);			
				// The list's header row takes position 0, so the data index is position minus one.
				VisitBean visitBean=data.get(position-1);
				Bundle bundle=new Bundle();
				bundle.putSerializable("visitBean", visitBean);
				intent.putExtras(bundle); //存入数据

				// Started from the fragment, so the result is delivered to this fragment's
				// onActivityResult.
				startActivityForResult(intent, 1);
				
			}
		});
		// Enters the refresh state, which runs the pull-down callback and loads the first page.
		maintancelist.setRefreshing();
		
	}
	
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case 1:
				Bundle bundle=data.getExtras();
				VisitBean visitBean=( VisitBean)bundle.getSerializable("visitBean");	
				boolean ischange=data.getBooleanExtra("ischange", false);

				if(this.data!=null){
					if(requestCode==1&&ischange){
						data_change=new ArrayList<VisitBean>();
						// Each row whose visitor_id matches the returned bean is replaced by that
						// bean, in the same position. All other rows are kept.
						for(int i=0;i<this.data.size();i++){
							if(this.data.get(i).getVisitor_id().equals(visitBean.getVisitor_id())){
								data_change.add(visitBean);
							}else{
								data_change.add(this.data.get(i));
							}
						}
						// Clearing and refilling keeps the list object that the adapter holds.
						this.data.clear();
						this.data.addAll(data_change);
						adapter.notifyDataSetChanged();
					}
										
				}
				break;

			}
		} 
		
	}
	
	protected void getDataFromServer() {
		RequestParams params = new RequestParams();
		params.addBodyParameter("source", "2");
		params.addBodyParameter("token",CiSharedPreferences.gettoken(getActivity()));
		// For example, with PERPAGE 10, the first pull-up sends offset 10 and perpage 10.
		params.addBodyParameter("offset", offset+"");
		params.addBodyParameter("perpage", Constants.PERPAGE+"");
		params.addBodyParameter("type","1");

		HttpUtils httpUtils = new HttpUtils();
		httpUtils.send(HttpRequest.HttpMethod.POST, Constants.APPLY_LIST, params,
				new RequestCallBack<String>() {

					public void onFailure(HttpException arg0, String arg1) {
						// The callback can arrive after the fragment is detached. getString and
						// getActivity need an attached fragment, so the response is dropped.
						if (!isAdded()) return;
						maintancelist.onRefreshComplete();
						maintancelist.setFailureLoadBg(R.drawable.pub_fauseload_icon,
								getString(R.string.load_error_txt));
						// After a failure only pull-down stays active, restarting from offset 0, until a
						// page with rows comes in.
						maintancelist.setMode(Mode.PULL_FROM_START);
						System.out.println("APPLY_LIST wrong:" + arg1);

					}

					public void onSuccess(ResponseInfo<String> responseInfo) {
						if (!isAdded()) return;
						maintancelist.onRefreshComplete();
						String result = responseInfo.result;
						System.out.println("APPLY_LIST:" + result);
						// An empty body is treated the same as a network failure.
						if (Utils.StringIsNull(result)) {
							maintancelist.onRefreshComplete();
							maintancelist.setFailureLoadBg(R.drawable.pub_fauseload_icon,
									getString(R.string.load_error_txt));
							maintancelist.setMode(Mode.PULL_FROM_START);
						} else {
							try {
								JSONObject jsonObject = new JSONObject(result);
								int code = jsonObject.getInt("code");
								// Only code 0 carries rows. Other codes show the message that
								// Utils maps from the code.
								if (0 == code) {
									String jsonData = jsonObject.getString("data");
									resolveJson(jsonData);
								} else {
									// A failed pull-up asks for the same page again next time.
									offset = Math.max(0, offset - Constants.PERPAGE);
									CIToast.makeText(getActivity(),
											Utils.getcontentByCode(
													getActivity(), code),
											Toast.LENGTH_SHORT);
								}
							} catch (JSONException e) {
								// A parse error is only logged, and the mode and offset stay
								// unchanged.
								e.printStackTrace();
							}
						}
					}
				});

	}
	protected void resolveJson(String jsonData) {
		maintancelist.onRefreshComplete();
		// A payload under 3 characters, such as "[]", is shown as a load error.
		// An empty first page drops the rows listed before it.
		if(Utils.StringIsNull(jsonData)||jsonData.length()<3){
			if(offset==0 && adapter!=null){
				data.clear();
				adapter.notifyDataSetChanged();
			}
			maintancelist.setFailureLoadBg(R.drawable.pub_fauseload_icon,
			getString(R.string.load_error_txt));
			maintancelist.setMode(Mode.PULL_FROM_START);
		}else{
			Gson gson = new Gson();
			if (data != null) {
				List<VisitBean> temdata = gson.fromJson(jsonData,
						new TypeToken<List<VisitBean>>(){}.getType());
				// An empty JSON array only shows the no-more-data toast. The rows, the mode and
				// the advanced offset stay as they are.
				if(temdata.size()==0){
					CIToast.makeText(getActivity(),
							getString(R.string.no_more_data), Toast.LENGTH_SHORT);
				}else{
					// The first page replaces the rows, and later pages are appended.
					if (offset == 0) {					
						data.clear();				
					} 					
					data.addAll(temdata);
					maintancelist.setMode(Mode.BOTH);
					if(data.size()>0){
						// Every row is relabelled, not just the new ones. Status 0, 1 and 2 each
						// map to a label, and anything else maps to the last label.
						for (int i = 0; i < data.size(); i++) {
							if(data.get(i).getStatus().equals("0")){
								data.get(i).setStep_str("等待授权");
							}else if(data.get(i).getStatus().equals("1")){
								data.get(i).setStep_str("已授权");
							}else if(data.get(i).getStatus().equals("2")){
								data.get(i).setStep_str("未授权");
							}else{
								data.get(i).setStep_str("已取消");
							}
						}				
					}					
				}				
			} 
			// The adapter is created on the first payload that parses after initView. An empty
			// first result shows the no-more-data background and allows only pull-down.
			if(adapter==null){
				adapter=new VisitByVisitorAdapter(getActivity(), data);			
				maintancelist.setAdapter(adapter);	
				
				if((null==data)||data.size()==0){
					maintancelist.setFailureLoadBg(R.drawable.pub_fauseload_icon,
							getString(R.string.no_more_data));
					maintancelist.setMode(Mode.PULL_FROM_START);
				}
				
			}else{
				adapter.notifyDataSetChanged();
			}
		}
	}
	@Override
	public void onResume() {
		super.onResume();
		// Reloads from the first page while the static flag is true, then clears the flag.
		if(VisitorAccessByVisitorActivity.ischange){
			offset = 0;
			getDataFromServer();
			VisitorAccessByVisitorActivity.ischange = false;
		}
	}
}
